/*
 * Generates the LdCom trigger-transmit callback for one send signal, a C function returning
 * Std_ReturnType that takes an in-out PduInfoType "SduInfoPtr". The constructor builds that
 * prototype and registers the function name on the signal container's service entry. The generated
 * body copies the signal's global buffer into the caller's SDU and returns E_OK, but returns
 * E_NOT_OK when the partition is inactive or the buffer is locked.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTxTriggerTransmitCallback extends AbstractComCallback {
	private final LdComIfSendSignal m_sendSignal;

	private final PrimitiveImplementationDataType m_returnType;

	private static final String RET_VAL_NAME = "retVal";

	private static final String NAME_PREFIX = "Rte_LdComCbkTriggerTransmit_";

	public LdComTxTriggerTransmitCallback(Partition parent, LdComIfSendSignal ldComSendSignal) {
		super(parent, CFunctionPrototype.Builder
				.create(NAME_PREFIX + ldComSendSignal.getName(), ImplementationDataTypes.getInstance().getStdReturnType())
				.setArguments(createArguments())
				.build());

		ldComSendSignal.getSignalContainer().getSvcAsEntry().setTxTriggerTransmit(getName());

		m_returnType = ImplementationDataTypes.getInstance().getStdReturnType();
		m_sendSignal = ldComSendSignal;
	}

	private static Arguments createArguments() {
		Argument argument = new Argument(
				ImplementationDataTypes.getInstance().getPduInfoType(),
				"SduInfoPtr",
				ArgumentDirectionType.INOUT);

		return new Arguments(argument);
	}

	@Override
	protected void generateCFunctionImplementation() {
		// Starts as E_NOT_OK, so every path that skips the copy (inactive partition, locked
		// buffer) reports failure.
		CVariable retVal = addLocalVariable(m_returnType, RET_VAL_NAME, IStdErrorCodes.E_NOT_OK);
		IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
		CStatements criticalSectionBlock = RteAPI.criticalSectionBlock(partitionActiveBlock);
		// The lookup key must match the argument name given in createArguments.
		ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfoInstance = (ImplementationDataTypes.PduInfoType.PduInfoInstance) getArguments().get("SduInfoPtr").getCVariable();
		CArray sduData = pduInfoInstance.getSduDataPtr().asCArray();
		// Rebinding to the nested if makes the length, copy and E_OK statements below run only
		// inside the critical section and only while the buffer lock flag reads false.
		criticalSectionBlock = criticalSectionBlock.ifBlock(OsAPI.AtomicsLoad(m_sendSignal.getGlobalBufferLockState()).logicalNot());

		criticalSectionBlock.appendsn(
				XfrmUtils.generateTransformerBufferLengthAssignmentToSduLength(m_sendSignal.getGlobalBufferLength(), pduInfoInstance.getSduLength()));

		// The copy uses the SDU length assigned just above, so the length assignment must come
		// first.
		criticalSectionBlock.appendsn(sduData.assignValue(m_sendSignal.getGlobalBuffer(), pduInfoInstance.getSduLength()));
		criticalSectionBlock.appendsn(retVal.assignValue(IStdErrorCodes.E_OK));

		setReturn(retVal);
	}

	@Override
	public int getDetServiceId() {
		return 166;
	}
}
