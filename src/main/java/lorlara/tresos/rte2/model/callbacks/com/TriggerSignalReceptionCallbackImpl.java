/*
 * Supplies the raw-data step for plain COM signal reception. Inside the partition-active block it
 * has the callback create an internal buffer and its length, then emit the receive-signal call.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

public class TriggerSignalReceptionCallbackImpl extends AbstractTriggerReceptionCallbackImpl {

	@Override
	protected Pair<IfBlock, Pair<CVariable, ICPrimitive>> generateRawDataReception(IfBlock partitionActive)
	{
		final Pair<CVariable, ICPrimitive> internalBufferAndLength = callback.generateInternalBuffer(partitionActive);
		final CVariable internalBuffer = internalBufferAndLength.getFirst();
		final ICPrimitive rawDataLength = internalBufferAndLength.getLast();

		// The success branch is returned together with the unchanged buffer and length pair, so
		// the caller can read that buffer within the branch.
		final IfBlock rawDataReceptionOk = callback.generateReceiveSignalBlock(partitionActive, internalBuffer, rawDataLength);
		return new Pair<IfBlock, Pair<CVariable, ICPrimitive>>(rawDataReceptionOk, internalBufferAndLength);
	}
}
