package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.LdComTxConfirmationCallback;
import lorlara.tresos.rte2.model.callbacks.com.LdComTxTriggerTransmitCallback;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.EnumSet;

/**********************************************************************************************************************
 * LdCom interface Send Signal
 *  
 */
public class LdComIfSendSignal extends LdComSendSignal {
	
   /** GlobalBufferLockState variable */
   private CVariable m_globalBufferLockState = null;

   /**
    * Constructor; the buffer lock state stays null until allocateTransmitBufferVariables runs.
    */
   public LdComIfSendSignal(Partition partition, String name, LdComSignalContainer container) {
      super(partition, name, container);
   }
   
   /**
    * Allocates necessary callbacks
    */
   @Override
   protected void allocateLdComCallbacks() {
      // The TxConfirmation callback is needed only when some connected instance needs transmission
      // status.
      if (getVariableDataInstances().stream().anyMatch(vdi -> vdi.isStatusRequired())) {
         new LdComTxConfirmationCallback(m_partition, this);
      }
      // TriggerTransmit is allocated only when no meta data is required.
      if (!getSignalContainer().isMetaDataRequired()) {
         new LdComTxTriggerTransmitCallback(m_partition, this);
      }
   }

   /**
    * Generates the actual signal transmission
    * @param data Data to be send
    * @param dataLength Length of the data
    * @return Call to transmit data via LdCom
    */
   @Override
   public ICPrimitive generateCall(CVariable data, @SuppressWarnings("unused") ICPrimitive dataLength) {
      return IntermediateModel.getInstance().getComAPI().ldComTransmit(getHandleId(), data);
   }

   /**
    * Copies unserialized user data into the global TX buffer, then prepares the PduInfo structure.
    */
   @Override
   public Pair<CVariable, CBlock> generateSendDataPreparation(final CBlock block, final CVariable data, final CPrimitiveVariable dataLength,
      final CVariable metaDataVariable, final CVariable statusVariable, final CVariable feedbackBufferVariable) {
      // Serialized data is already a byte buffer and goes straight to the PduInfo in the
      // superclass. Unserialized data is copied into the global buffer first.
      if (!isSerialized()) {
         // collect data
         ICPrimitive byteArraySize = data.getSizeIndicator(data.getSizeOfExpression());
         // Locks the buffer before the copy, so a TriggerTransmit cannot read a half-written
         // buffer. This class never emits the matching unlock.
         generateTriggerTransmitBufferLockState(block, true);
         block.appendsn(getGlobalBuffer().assignValue(data.getPayload(), byteArraySize));
         block.appendsn(getGlobalBufferLength().assignValue(byteArraySize));
      }
      return super.generateSendDataPreparation(block, data, dataLength, metaDataVariable, statusVariable,
         feedbackBufferVariable);
   }
   
   /**
    * Allocates the global buffer and the buffer length variable
    * @param dt Datatype of the variable Array of the buffer
    * @param lengthDt Datatype of the buffer length variable
    * @param lengthInitVal Variable's value after initialization
    */
   @Override
   public void allocateTransmitBufferVariables(final ArrayImplementationDataType dt, final PrimitiveImplementationDataType lengthDt,
      final ICPrimitive lengthInitVal) {
      super.allocateTransmitBufferVariables(dt, lengthDt, lengthInitVal);
      
      // The lock state is a static global Atomic_t with the name "LdComTransmit_<name>_Locked",
      // initialised to FALSE.
      EnumSet<CVariable.Options> varOptions = EnumSet.of(CVariable.Options.STATIC);
      // Allocate global buffer lock state
      m_globalBufferLockState = new CPrimitiveVariable(
         ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.Atomic_t), "LdComTransmit_" + getName() + "_Locked",
         CDefine.FALSE, varOptions, CScope.GLOBAL);
      getPartition().addTransformerVariable(m_globalBufferLockState);
   }
   
   /**
    * Updates the global buffer lock state based on input parameter
    * @param body Location to add statements
    * @param lockState Requested lock state
    */
   @Override
   public void generateTriggerTransmitBufferLockState(final CStatements body, final boolean lockState) {
      // Emits nothing when the buffer was never allocated, for example for serialized signals.
      if (m_globalBufferLockState != null) {
         body.appendsn(OsAPI.AtomicsStore(m_globalBufferLockState, lockState ? CDefine.TRUE : CDefine.FALSE));
      }
   }
   
   /**
    * Gets the global buffer lock state
    * @return Buffer lock state variable if allocated, null otherwise;
    */
   public CVariable getGlobalBufferLockState() {
      return m_globalBufferLockState;
   }
}
