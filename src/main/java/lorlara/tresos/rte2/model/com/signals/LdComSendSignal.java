package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;

import java.util.EnumSet;
import java.util.List;

/**********************************************************************************************************************
 * Abstract LdCom Send Signal
 *  
 */
public abstract class LdComSendSignal extends SendSignal {

	/**
	 * Also set only once; the superclass gets null in its place.
	 */
	private final LdComSignalContainer m_container;

	/** TX buffer */
	private CArray m_globalBuffer = null;

	/** TX buffer length */
	private CPrimitiveVariable m_globalBufferLength = null;

	/**
	 * Buffers stay null until allocateCallbacks runs for an unserialized signal.
	 */
	protected LdComSendSignal(Partition partition, String name, final LdComSignalContainer container) {
		super(partition, null, name);
		m_container = container;
	}

	/**
	 * Allocates the necessary LdCom callbacks
	 */
	protected abstract void allocateLdComCallbacks();

	/**
	 * @return Reference to the associated signal configuration container
	 */
	@Override
	public LdComSignalContainer getSignalContainer() {
		return m_container;
	}

	/**
	 * Gets the global TX buffer
	 * @return the global TX buffer
	 */
	public CArray getGlobalBuffer() {
		return m_globalBuffer;
	}

	/**
	 * Gets the global TX buffer length
	 * @return the global TX buffer length
	 */
	public CPrimitiveVariable getGlobalBufferLength() {
		return m_globalBufferLength;
	}

	/**
	 * Allocates a call to the SVC AS in the beginning of the given function, which 
    * enables to collect C/S signals
	 * not supported
    * @param signals Collected signal entries
    * @param status Indicator for errors in this operation
	 */
	@Override
	public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signals, final APIOperationStatus status) {
		// Not supported in LdCom
	}

	/**
	 * @return invoked callout for trace hooks
	 */
	@Override
	public TraceHookFunction getTraceHookFunction() {
		return null;
	}

	/**
	 * Prepares the PduInfo structure that is then passed to LdCom_Transmit().
	 */
	@Override
	public Pair<CVariable, CBlock> generateSendDataPreparation(final CBlock block, final CVariable data, final CPrimitiveVariable dataLength,
		   final CVariable metaDataVariable, final CVariable statusVariable, final CVariable feedbackBufferVariable) {
	   // Declare variable for PduInfo
	ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo = (ImplementationDataTypes.PduInfoType.PduInfoInstance) block.addLocalVariable(ImplementationDataTypes.getInstance().getPduInfoType()
	   .createCVariable("pduInfo", null, CScope.LOCAL));

	// Serialized data is referenced in place with its transformer length. Otherwise the global
	// buffer must already be allocated and filled.
	if (isSerialized()) {
		block.appendsn(pduInfo.getSduDataPtr().assignValue(data));
		block.appendsn(XfrmUtils.generateTransformerBufferLengthAssignmentToSduLength(dataLength, pduInfo.getSduLength()));
	}  else {
		// Send from the global TX buffer
		block.appendsn(pduInfo.getSduDataPtr().assignValue(getGlobalBuffer()));
		block.appendsn(pduInfo.getSduLength().assignValue(getGlobalBufferLength()));
	}

	// Meta data is attached to the PduInfo after the pointer and length are set.
	if (getSignalContainer().isMetaDataRequired()) {
		block.appendsn(IntermediateModel.getInstance().getEcuCAPI().ecuCSetMetaData(
		getSignalContainer().getEcucHandleId(), pduInfo, metaDataVariable));
	}
	return new Pair<>(pduInfo, block);
	}

	/**
	 * Allocates transmit buffer and LdCom callbacks
	 */
	@Override
	public void allocateCallbacks() {
	   // Nothing is allocated when data type verification fails, so getGlobalBuffer stays null.
	   if (LdComSignalContainer.verifySignalDataTypes(this)) {
	      if (!isSerialized()) {
	         // The buffer must hold the largest payload of all connected data instances
	         @SuppressWarnings("unchecked")
	         final ArrayImplementationDataType largestByteArray =
	            (ArrayImplementationDataType) getVariableDataInstances().stream()
	            .map(vdi -> vdi.getDataTypesOfOuterPort().getDataType().getPayloadDataType())
	            .max((dt1, dt2) -> {
	               // The largest payload by size sets the buffer size. Example: payloads of 4 and
	               // 8 bytes give an 8-byte buffer. get() requires at least one connected
	               // instance.
	               return Integer.compare(dt1.getSizeOf(), dt2.getSizeOf());
	            }).get();

	         // Allocate transmit buffer.
	         final int arraySize = largestByteArray.getSizeOf();
	         // The length variable starts at the full array size.
	         allocateTransmitBufferVariables(largestByteArray,
	            getSignalContainer().getDynamicLengthDataType(), CPrimitiveValue.unsignedValue(arraySize));
	      }

	      // Allocate LdCom callbacks
	      allocateLdComCallbacks();
	   }
	}

	/**
	* Allocates the global buffer and the buffer length variable
	* @param dt Array type of the global buffer
	* @param lengthDt Buffer length type
	* @param lengthInitVal Buffer length initialization value
	*/
	public void allocateTransmitBufferVariables(final ArrayImplementationDataType dt, final PrimitiveImplementationDataType lengthDt,
	final ICPrimitive lengthInitVal) {
		// Both variables are static and global, and their names derive from the signal name, so
		// signal names must be unique.
		EnumSet<CVariable.Options> varOptions = EnumSet.of(CVariable.Options.STATIC);

		// Allocate global buffer
		m_globalBuffer = new CArray(dt, "LdComTransmit_" + getName(), null,
			varOptions, CScope.GLOBAL);

		// Allocate global buffer length
		m_globalBufferLength = new CPrimitiveVariable(lengthDt, "LdComTransmitLength_" + getName(), lengthInitVal,
			varOptions, CScope.GLOBAL);

		// Add variables to partition
		getPartition().addTransformerVariable(m_globalBuffer);
		// Registration with the partition lets the variables be emitted alongside the transformer
		// buffers.
		getPartition().addTransformerVariable(m_globalBufferLength);
	}
}
