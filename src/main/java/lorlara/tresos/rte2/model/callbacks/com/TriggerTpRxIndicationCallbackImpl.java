/*
 * Supplies the raw-data step for LdCom TP reception. The data lands in the signal's callback
 * buffer through the call made by generateEcucCall, and that call's return value decides whether
 * reception succeeded.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;

public class TriggerTpRxIndicationCallbackImpl extends AbstractTriggerReceptionCallbackImpl {

	@Override
	protected Pair<IfBlock, Pair<CVariable, ICPrimitive>> generateRawDataReception(IfBlock partitionActive)
	{
		// Both casts are preconditions: the callback must be an LdComTpRxIndicationCallback and
		// the receive signal an LdComTpReceiveSignal, or generation throws ClassCastException.
		final LdComTpRxIndicationCallback cbk = (LdComTpRxIndicationCallback) callback;
		final Pair<ICPrimitive, ICPrimitive> ecucRetValAndCopiedDataSize = cbk.generateEcucCall(partitionActive);

		final CArray cbkBuffer = ((LdComTpReceiveSignal) getReceiveSignal()).sendReceiveSignal.getCbkBuffer();

		// Success means the first result element equals E_OK. The second element is the copied
		// data size and serves as the length paired with the callback buffer.
		final IfBlock rawDataReceptionOk = partitionActive.ifBlock(ecucRetValAndCopiedDataSize.getFirst().isEqualTo(IStdErrorCodes.E_OK));
		final Pair<CVariable, ICPrimitive> bufferAndLength = new Pair<CVariable, ICPrimitive>(cbkBuffer, ecucRetValAndCopiedDataSize.getLast());
		return new Pair<IfBlock, Pair<CVariable, ICPrimitive>>(rawDataReceptionOk, bufferAndLength);
	}
}
