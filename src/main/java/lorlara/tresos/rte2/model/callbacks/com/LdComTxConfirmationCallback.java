/*
 * Generates the LdCom transmit-confirmation callback for one send signal, whose C body reports
 * transmit acknowledgement through the feedback code only while the owning partition is active.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTxConfirmationCallback extends AbstractSendSignalCallback {
	private static final String NAME_PREFIX = "Rte_LdComCbkTxConfirmation_";

	public LdComTxConfirmationCallback(Partition parent, LdComSendSignal sendSignal) {
		super(parent, NAME_PREFIX + sendSignal.getName(), sendSignal);
		// Registers this callback's generated name as the TX confirmation of the signal
		// container's service entry, so it relies on super having set the name.
		sendSignal.getSignalContainer().getSvcAsEntry().setTxConfirmation(getName());
	}

	@Override
	protected void generateCFunctionImplementation() {
		generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()), IRteErrorCodes.RTE_E_TRANSMIT_ACK);
	}

	@Override
	public int getDetServiceId() {
		return 167;
	}
}
