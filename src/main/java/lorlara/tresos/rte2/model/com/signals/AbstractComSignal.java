package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.DataTypePolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalProps;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.CSTransformerErrorReactionEnum;

import eb.tresos.com.svcneeds.ComSignal;

import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**********************************************************************************************************************
 * Abstract base class for Com Signals. It contains common values, so they're not duplicated in the subclasses
 * Send and Receive Signals 
 */
public abstract class AbstractComSignal extends Transformable {
   
   /** Prefix for fully qualified names of COM signal handle IDs */
   private static final String COM_SIGNAL_HANDLE_ID_INFIX = "ComSignal";
   /**
    * Unused here; the LdCom handle ID below is built from the literal prefix
    * "LdComConf_LdComIPdu_", not from this constant.
    */
   private static final String LDCOM_SIGNAL_HANDLE_ID_INFIX = "LdComIPdu";
   /** Prefix for the fully qualified names of ECU-C PDU IDs */
   private static final String ECUC_PDU_ID_INFIX = "Pdu";
   /** Prefix for fully qualified names of COM group signal handle IDs */
   protected static final String COM_GROUP_SIGNAL_HANDLE_ID_INFIX = "ComGroupSignal";

   /** Prefix for fully qualified names of COM signal group handle IDs */
   protected static final String COM_SIGNAL_GROUP_HANDLE_ID_INFIX = "ComSignalGroup";

   /**
    * Constructor
    * @param partition Partition to which this instance is allocated
    * @param name Name of the instance
    */
   public AbstractComSignal(Partition partition, String name) {
      super(partition, name);
      // Runs after the super constructor, so the SVC entry takes the name already stored there;
      // the field initializer below has run by this point.
      m_svcAsEntry.setName(getName());
   }
   @XmlElement(name="signalContainerRef")
   @XmlIDREF
   public abstract SignalContainer getSignalContainer();
   
   final protected ComSignal.SignalEntry m_svcAsEntry = new ComSignal.SignalEntry();
   
   /**
    * Returns the value that is regarded as invalid for this signal's data type
    * @return Invalid value
    */
   public CValue getInvalidValue() {
      SignalContainer signalContainer = getSignalContainer();
      // A null container, a null invalid value and an empty string all fall back to "0", so a
      // signal without a configured invalid value reads as zero in its own type.
      if (signalContainer == null || signalContainer.getInvalidValue() == null || "".equals(signalContainer.getInvalidValue())) {  
         return SenderReceiverHelpers.generateSignalInvalidValue("0", getType());
      }
      
      return SenderReceiverHelpers.generateSignalInvalidValue(signalContainer.getInvalidValue(), getType());
   }
   
   /**
    * The base type of the signal i.e. "UINT8", "UINT16" etc.
    * This depends on the length and the C Type that have been set during the 
    * model building
    * @return Base type of the signal
    */
   @XmlElement(name="type")
   public SignalContainer.SignalType getType() {
      // Without a container the signal is treated as UINT8, so getInvalidValue and getBufferType
      // still give a usable result.
      SignalContainer signalContainer = getSignalContainer();
      if (signalContainer != null) {
         return signalContainer.getType();
      }
      
      return SignalContainer.SignalType.UINT8;
   }

   /**
    * Returns type required to buffer this signal.
    * @param idt ImplementationDataType
    * @return Buffer type
    */
   public AbstractImplementationDataType getBufferType(final AbstractImplementationDataType idt) {
      return getType().getBufferType(idt);
   }
   
   /**
    * Returns the EcuC handle ID of this signal
    * @param signalName Name instance
    * @return Full path to the handle
    */
   public static String getSignalHandleId(String signalName) {
      // Example: signal "Speed" gives "ComConf_ComSignal_Speed". The prefix must match the names
      // of the generated COM handle defines.
      return "ComConf_ComSignal_" + signalName;
   }
   
   /**
    * Returns the LdCom handle ID of this signal
    * @param signalName Name of the instance
    * @return Full path to the handle
    */
   public static String getLdComSignalHandleId(String signalName) {
      // Example: "Speed" gives "LdComConf_LdComIPdu_Speed"; LdCom handles are named after the
      // IPdu, not a COM signal.
      return "LdComConf_LdComIPdu_" + signalName;
   }
   
   /**
    * Returns the EcuC PDU ID of a given PDU
    * @param pduName
    * @return the EcuC PDU ID of the given pdu
    */
   public static String getEcuCPduId(String pduName) {
      // Example: "PduA" gives "EcuCConf_Pdu_PduA".
      return "EcuCConf_Pdu_" + pduName;
   }
   
   /**
    * Returns the handle ID of this Group signal
    * @param groupSignalName Name instance
    * @return Full path to the handle
    */
   public static String getGroupSignalHandleId(String groupSignalName) {
      return "ComConf_ComGroupSignal_" + groupSignalName;
   }

   /**
    * Returns the handle Id of this signal group handle
    */
   public static String getSignalGroupHandleId(String signalGroupName) {
      return "ComConf_ComSignalGroup_" + signalGroupName;
   }
   
   /**
    * Returns the network or physical representation of this signal
    * @return ISwDataDefProps
    */
   public ISwDataDefProps getNetworkRepresentationOrPhysicalProps(final AbstractVariableDataInstance<?> vdi, final VariableDescriptor element) {
      SignalContainer signalContainer = getSignalContainer();
      if (signalContainer != null) {
         IISignal signal = signalContainer.getISignal();
         if (signal != null) {
            // Fails at once when the ISignal has no system signal, since the physical props below
            // are read from it without a null check.
            Assert.assertNotNull("A valid system signal reference is mandatory for an ISignal", signal.getSystemSignal());
            ISwDataDefProps physicalProps = signal.getSystemSignal().getPhysicalProps();
            // OVERRIDE and LEGACY prefer the network representation and use the physical props
            // only when it is null. NETWORKREPRESENTATIONFROMCOMSPEC takes them from the
            // port's ComSpec. Any other policy, or a missing container or ISignal, gives null.
            if ((signal.getDataTypePolicy() == DataTypePolicyEnum.OVERRIDE) || 
               (signal.getDataTypePolicy() == DataTypePolicyEnum.LEGACY)) {
               return signal.getNetworkRepresentationProps() != null ? signal.getNetworkRepresentationProps() : physicalProps;
            }
            else if (signal.getDataTypePolicy() == DataTypePolicyEnum.NETWORKREPRESENTATIONFROMCOMSPEC) {
               return vdi.getNetworkRepresentationPropsFromComSpec(element);
            }
         }
      }
      return null;
   }

   /**
    * Unlike getNetworkRepresentationOrPhysicalProps, OVERRIDE and LEGACY read only the network
    * representation props here. Returns null when the selected props are absent or the policy does
    * not match.
    */
   public ISwBaseType getBaseTypeFromNetworkRepresentation(final AbstractVariableDataInstance<?> vdi, final VariableDescriptor element) {
      ISwBaseType networkRepBaseType = null;
      SignalContainer signalContainer = getSignalContainer();
      if (signalContainer != null) {
         IISignal signal = signalContainer.getISignal();
         if (signal != null) {
            if ( (((signal.getDataTypePolicy() == DataTypePolicyEnum.OVERRIDE) ||
                  (signal.getDataTypePolicy() == DataTypePolicyEnum.LEGACY)) && 
                  (signal.getNetworkRepresentationProps() != null)) ) {
               networkRepBaseType = signal.getNetworkRepresentationProps().getBaseType();
            }
            else if ((signal.getDataTypePolicy() == DataTypePolicyEnum.NETWORKREPRESENTATIONFROMCOMSPEC) &&
                     (vdi.getNetworkRepresentationPropsFromComSpec(element) != null)) {
               networkRepBaseType = vdi.getNetworkRepresentationPropsFromComSpec(element).getBaseType();
            }
         }
      }
      return networkRepBaseType;
   }

   /**
    * Returns a additional com signal trace hook function
    * @return Trace hook function
    */
   public abstract TraceHookFunction getTraceHookFunction();

   /**
    * Generate the actual communication signal as well as the trace hook call.
    * @param stmts the Statement Block to place the generated code in
    * @param dest the destination Variable where to write the Value to Send to
    */
   public void generateComHookSignal(final CStatements stmts, final CVariable dest) { 
      TraceHookFunction hook = getTraceHookFunction();
      if (hook != null) {
         // Emits a call to the trace hook with dest as its argument. If there is no hook, nothing
         // is appended.
         stmts.appendsn(CFunctionPrototype.Builder.create(hook.getName()).setArguments(hook.getArguments()).build().call(dest));
      }
   }
   
   /**
    * Returns string value of {@link ICValue}
    * @param value
    * @return string value of {@link ICValue}
    */
   public static String formatTransformedValue(final ICValue value) {
      // Null gives "". Example: "{1U, 2U}" becomes "1 2", and "3.5f" becomes "3.5". Every 'U' and
      // 'f' is removed wherever it appears, not only as a suffix.
      String s = value != null ? value.toString() : "";
      if ("FALSE".equals(s)) {
         return "0";
      }
      else if ("TRUE".equals(s)) {
         return "1";
      }
      else {
         if (s.contains("{")) {
            s = s.replaceAll("[{} ]", "").replace(',', ' ');
         }
         if (s.contains("U")) {
            s = s.replace("U", "");
         }
         if (s.contains("f")) {
            s = s.replace("f", "");
         }
      }
      return s;
   }
   
   /**
    * Allocates a call to the SVC AS in the beginning of the given function, which 
    * enables to collect C/S signals
    * @param signals Collected signal entries
    * @param status Indicator for errors in this operation
    */
   public abstract void allocateSvcAsRequestOperation(final List<ComSignal.SignalEntry> signals, final APIOperationStatus status);

   @Override
   public CExternalDefine getHandleId() {
      // Assumes a container exists; the null-tolerant getters above do not protect this call.
      return getSignalContainer().getHandleId();
   }
   
   /**
    * @return the SendQueueLength of the ComTaskConfigContainer where this signal is sent
    */
   @Override
   public long getSendQueueLength() {
      Optional<ComTaskConfigContainer> comConfigContainer = getComTaskConfigContainer();
      // With no ComTaskConfigContainer the queue length defaults to 1.
      return comConfigContainer.isPresent() ? comConfigContainer.get().sendSignalQueueLength : 1;
   }
   
   /**
    * @param length the length
    * @return true if this MetaSignal has a size that is compatible to the specified length
    */
   public abstract boolean isArraySizeCompatibleToSignalLength(long length);
   
   public boolean hasAutonomousErrorReaction() {
      // A missing ISignal counts as no autonomous reaction. Otherwise it is true if any
      // transformation props request AUTONOMOUS.
      if (getSignalContainer().getISignal() == null) {
         return false;
      }
      return getSignalContainer().getISignal().getTransformationISignalPropss().stream().filter(p -> p.getCsErrorReaction() == CSTransformerErrorReactionEnum.AUTONOMOUS).count() > 0;
   }

   /**
    * @return true, if handleOutOfRange is set for iSignal
    */
   @XmlElement
   public boolean isHandleOutOfRange() {
      IISignal iSignal = getSignalContainer().getISignal();
      if (iSignal != null) {
         IISignalProps signalProps = iSignal.getISignalProps();
         if (signalProps != null) {
            // A null or NONE handling both count as not set.
            if (signalProps.getHandleOutOfRange() != null && !HandleOutOfRangeEnum.NONE.equals(signalProps.getHandleOutOfRange())) {
               return true;
            }
         }
      }
      return false;
   }
   
}
