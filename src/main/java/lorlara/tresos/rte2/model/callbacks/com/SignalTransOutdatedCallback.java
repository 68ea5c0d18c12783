/*
 * Generates the C callback Rte_COMCbkTxTOut_<signal> for a send signal. The constructor registers
 * that name as the COM signal entry's timeout notification and sets the entry's timeout to the
 * acknowledgement timeout. The generated body reports RTE_E_TIMEOUT through the shared feedback
 * logic, and only inside a partition-active block.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

public class SignalTransOutdatedCallback extends AbstractSendSignalCallback {

	public SignalTransOutdatedCallback(Partition parent, SendSignal sendSignal, ComSignal.SignalEntry svcAsEntry, double ackTimeout)
	{
		super(parent, "Rte_COMCbkTxTOut_" + sendSignal.getName(), sendSignal);
		// The service-needs entry gets string values: the notification is this callback's
		// generated name, and the timeout is Double.toString of ackTimeout, so 0.5 becomes "0.5".
		svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
		svcAsEntry.setTimeout(new SingleValue(Double.toString(ackTimeout)));
	}

	protected void generateCFunctionImplementation()
	{
		generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()), IRteErrorCodes.RTE_E_TIMEOUT);
	}

	public ICVoid getFunctionHookStart()
	{
		// The hook name is built per signal, so signal Foo yields a call to Rte_ComHookTxTOut_Foo,
		// marked as a hook prototype.
		return CFunctionPrototype.Builder.create("Rte_ComHookTxTOut_" + getSendSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build().call();
	}
	
	@Override
	public int getDetServiceId()
	{
		return 148;
	}
}
