/*
 * Models one step of a transformer chain and produces the C code that passes data through a byte
 * buffer. The constructor links each step to its predecessor, so the steps form a tree through
 * m_nextTransformers. It also registers the step with its partition and with XfrmMappingFactory,
 * so constructing a step has side effects. Subclasses report the LdCom send signal and whether the
 * step runs on that signal's partition, and these answers decide whether generated functions reuse
 * the global buffer and length variables or declare "_local" copies. setBuffer must run before
 * getBufferVar or getBufferAccess, because both read m_buffer.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.XfrmEcuCAccessor;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractTransformer extends AbstractUUID {

   /**
    * Set in the constructor from the buffer policy of the transformer data and written out as
    * "inPlace".
    */
   @XmlElement(name = "inPlace")
   private final boolean                                               m_isInplace;

   @XmlElement(name = "transformerModuleInfo")
   private final XfrmEcuCAccessor.TransformerModuleInfo                m_transformerModuleInfo;

   @SuppressWarnings("unused")
   protected final Partition                                           m_partition;
   @SuppressWarnings("unused")
   @XmlElement(name = "bufferLength")
   protected final long                                                m_bufferLength;

   @XmlElement(name = "transformerDataRef")
   @XmlIDREF
   protected final TransformerData                                     m_transformerData;

   @SuppressWarnings("unused")
   protected final ArrayImplementationDataType                         m_byteArrayType;

   /**
    * Ordered argument list of the generated transformer function. Subclasses fill it after the
    * super constructor returns, and getArguments wraps it in a new Arguments object on every call.
    */
   protected final LinkedList<Argument>                                m_arguments            = new LinkedList<>();

   /**
    * Successors of this step. Each successor's constructor adds itself here, and several
    * successors may share one predecessor, so the chain can branch.
    */
   @XmlElementWrapper(name = "nextTransformers")
   @XmlElement(name = "transformerRef")
   @XmlIDREF
   protected final ArrayList<AbstractTransformer>                      m_nextTransformers     = new ArrayList<>();

   protected final AbstractVariableDataInstance< ? extends AbstractSwcPortInstance> m_vdi;

   /**
    * Stays null until a subclass calls setBuffer.
    */
   protected TransformerBuffer                                         m_buffer;

   /**
    * Created lazily by getBufferLengthVar(), then reused by every generated function for this
    * transformer.
    */
   protected CPrimitiveVariable                                        m_bufferLengthVar;

   /*
    * To create the linked-list-like structure of the transformers chain we need to have a link between the xfrm obj and
    * the previous one
    */
   protected AbstractTransformer                                       m_previousTransformer;

   protected AbstractTransformer(AbstractTransformer previousTransformer, TransformerData transformerData,
      AbstractVariableDataInstance< ? extends AbstractSwcPortInstance> vdi, Partition partition, XfrmEcuCAccessor.TransformerModuleInfo transformerModuleInfo, long bufferLength) {

      m_previousTransformer = previousTransformer;

      m_transformerData = transformerData;
      m_vdi = vdi;

      // True only for INPLACE_BUFFER; any other policy means the step has its own output buffer.
      m_isInplace = m_transformerData.getBufferPolicy() == BufferPolicy.INPLACE_BUFFER ? true : false;

      m_partition = partition;
      m_bufferLength = bufferLength;

      m_transformerModuleInfo = transformerModuleInfo;
      RteTransformerErrorType.getInstance();
      /*
       * we create an array in which we store the xfrm buffer, and we take an array of bytes
       */
      m_byteArrayType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance().getUint8(), 1L);

      /*
       * link this transformer as successor of the previous one
       */
      if (m_previousTransformer != null) {
         // The step is added to the predecessor's list while subclass constructors have not run
         // yet, so subclass fields and m_arguments are still unset at this point.
         m_previousTransformer.m_nextTransformers.add(this);
      }

      // Must stay after the assignment of m_partition, because getPartition reads that field.
      getPartition().addTransformer(this);

      // register this transformer in the transformer mapping
      XfrmMappingFactory.allocateEntry(vdi, this);
   }

   protected abstract LdComSendSignal getLdComSendSignal(APIOperationStatus opStatus);

   protected abstract boolean isOnLdComSendSignalPartition();

   /**
    * @return the partition
    */
   public Partition getPartition() {
      return m_partition;
   }

   @Override
   public String getName() {
      return m_transformerData.getName();
   }

   /**
    * @return the transformerData
    */
   public TransformerData getTransformerData() {
      return m_transformerData;
   }

   /**
    * @return the transformerModuleInfo
    */
   public XfrmEcuCAccessor.TransformerModuleInfo getTransformerModuleInfo() {
      return m_transformerModuleInfo;
   }

   public AbstractVariableDataInstance< ? extends AbstractSwcPortInstance> getVariableDataInstance() {
      return m_vdi;
   }

   /**
    * Three cases. A global buffer is returned as is when the step is intra-ECU or runs on the
    * LdCom send signal partition. Any other global buffer gets a local copy of the same type and
    * initial value, for example "Xfrm_Buf" becomes "Xfrm_Buf_local". A buffer that is not global
    * is declared as a local of the block itself.
    */
   public CArray getBufferVar(CBlock block) {
      CArray bufferVar = m_buffer.getBufferVar();
      if (m_buffer.isDefinedAsGlobalVariable()) {
         if (!isIntraEcu() && !isOnLdComSendSignalPartition()) {
            // create local variable with a different name
            return (CArray) block.addLocalVariable(
               new CArray(bufferVar.getDataType(), bufferVar.getName() + "_local", bufferVar.getInitValue(), null, CScope.LOCAL)); //$NON-NLS-1$
         }
         return bufferVar;
      }
      else {
         // msg local pointer buffer
         return (CArray) block.addLocalVariable(bufferVar);
      }
   }

   /**
    * Indexes the buffer at this step's offset, so steps that share one buffer each address their
    * own position in it.
    */
   protected CVariable getBufferAccess(CBlock function) {
      return getBufferVar(function).getElement(m_buffer.getOffset(this));
   }

   /**
    * Only an LdComIf signal whose container needs no metadata can use the shared global length
    * variable, and only on its own partition. Elsewhere such a signal gets a "_local" copy; every
    * other case declares the length variable itself as a local. getLdComSendSignal is called with
    * a null status.
    */
   public CPrimitiveVariable getBufferLengthVar(CBlock function) {
      LdComSendSignal signal = getLdComSendSignal(null);
      if (signal instanceof LdComIfSendSignal && !signal.getSignalContainer().isMetaDataRequired()) {
         if (isOnLdComSendSignalPartition()) {
            // global variable
            return getBufferLengthVar();
         }
         // create local variable with a different name
         return (CPrimitiveVariable) function.addLocalVariable(new CPrimitiveVariable(
            getBufferLengthVar().getDataType(), getBufferLengthVar().getName() + "_local", getBufferLengthVar() //$NON-NLS-1$
               .getInitValue(), null, CScope.LOCAL));

      }
      else {
         return (CPrimitiveVariable) function.addLocalVariable(getBufferLengthVar());
      }
   }

   /**
    * Name example: transformer "SomeIp" on signal "Sig1" gives "SomeIp_Sig1_Length", initialised
    * to m_bufferLength as an unsigned value. getChainData() must not be null.
    */
   protected CPrimitiveVariable getBufferLengthVar() {
      if (m_bufferLengthVar == null) {
         m_bufferLengthVar = new CPrimitiveVariable(
            ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
            m_transformerData.getName() + "_" + getChainData().getSignalName() + "_Length",//$NON-NLS-1$//$NON-NLS-2$
            CPrimitiveValue.unsignedValue(m_bufferLength), null, CScope.LOCAL);
      }


      return m_bufferLengthVar;
   }

   /**
    * Maps the transformer class to the C define passed to the error macro in
    * generateErrorHandlingBlock.
    */
   protected CDefine getType() {
      return RteTransformerErrorType.RteTransformerClassType.getRteConstant(m_transformerData.getTransformerClass());
   }

   public AbstractTransformer getPrev() {
      return m_previousTransformer;
   }

   /**
    * @return the headerLength
    */
   public long getHeaderLength() {
      return m_transformerData.getHeaderLength();
   }

   /**
    * @return the chainData
    */
   public ChainData getChainData() {
      return m_transformerData.getChainData();
   }

   /**
    * @return the isInplace
    */
   public boolean isInPlace() {
      return m_isInplace;
   }

   /**
    * @return the buffer
    */
   public TransformerBuffer getBuffer() {
      return m_buffer;
   }

   protected void setBuffer(TransformerBuffer transformerBuffer) {
      m_buffer = transformerBuffer;
   }

   public boolean isOnComPartition(Transformable transformable) {
      // Compares partition objects by identity, not by equals.
      return m_partition == transformable.getPartition();
   }

   @Override
   public String toString() {
      return getName();
   }

   /**
    * Declares a local "Rte_Status" of the standard return type, initialised to RTE_E_OK.
    */
   public CPrimitiveVariable getStatusVariable(CBlock function) {
      return (CPrimitiveVariable) function.addLocalVariable(
         ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", //$NON-NLS-1$
         IRteErrorCodes.RTE_E_OK);
   }

   /**
    * Generates "if (status != RTE_E_HARD_TRANSFORMER_ERROR) { xfrmErrorCode = call; update status
    * }". When every step of a chain is wrapped this way, a hard error skips all later steps.
    */
   public IfBlock generateWrapCall(CStatements statements, ICPrimitive xfrmCall, CPrimitiveVariable status, XfrmErrorVariable xfrmError, CPrimitiveVariable xfrmErrorCode) {

      IfBlock xfrmBlock = statements.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
      xfrmBlock.appendsn(xfrmErrorCode.assignValue(xfrmCall));

      generateErrorHandlingBlock(xfrmBlock, status, xfrmError, xfrmErrorCode);

      return xfrmBlock;
   }

   protected void generateErrorHandlingBlock(CStatements xfrmBlock, CVariable status, XfrmErrorVariable xfrmError,
      CPrimitiveVariable xfrmErrorCode) {

      // When an error variable is given, the macro also records the error and this step's class
      // type; otherwise only the status is updated.
      if (xfrmError != null) {
         xfrmBlock.appendsn(XfrmUtils.generateXfrmUpdateStatusAndXfrmErrorMacro().call(xfrmErrorCode, status, xfrmError,
            getType()));
      }
      else {
         xfrmBlock.appendsn(XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmErrorCode, status));
      }

   }

   @SuppressWarnings("unused") // JAXB
   @XmlElement(name = "function")
   public String getFunction() {
      return m_transformerModuleInfo.getFunction();
   }

   private boolean isIntraEcu() {
      // A null vdi counts as not intra-ECU.
      return m_vdi != null && m_vdi.hasIntraEcuTransformer();
   }

   @SuppressWarnings("unused")
   public long getBufferLength() {
      return m_bufferLength;
   }

   protected final Arguments getArguments() {
      return new Arguments(m_arguments);
   }

   /**
    * Depth-first, self first. For A with successors B then C, the result is A, then B's subtree,
    * then C's subtree. The recursion only ends if the links form no cycle.
    */
   protected List< ? extends AbstractTransformer> getAllNextTransformersAndSelf() {
      List<AbstractTransformer> ret = new LinkedList<AbstractTransformer>();
      ret.add(this);
      for (AbstractTransformer next : m_nextTransformers) {
         ret.addAll(next.getAllNextTransformersAndSelf());
      }
      return ret;
   }

   @SuppressWarnings("unused")
   @XmlElement
   public boolean getNeedsOriginalData() {
      // Always false here; overrides may change it.
      return false;
   }
}
