/*
 * Generates the callback that the communication service calls when a signal's reception times out.
 * It registers the callback with the given alive timeout and no timeout action of the service's
 * own. The function body is produced entirely by the receive signal.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

import java.math.BigDecimal;

public class SignalReceptionOutdatedCallback extends AbstractReceiveSignalCallback {

    public SignalReceptionOutdatedCallback(final Partition pPartition,
                                           final ReceiveSignal pReceiveSignal,
                                           final ComSignal.SignalEntry pSvcAsEntry,
                                           final BigDecimal aliveTimeout) {

        super(pPartition, "Rte_COMCbkRxTOut_" + pReceiveSignal.getName(), pReceiveSignal);

        /*
         * Register at the communication service
         */
        pSvcAsEntry.setTimeoutNotification(new SingleValue(this.getName()));
        // The timeout is stored as the BigDecimal's string form, next to the notification name
        // Rte_COMCbkRxTOut_ plus signal name set just above.
        pSvcAsEntry.setTimeout(new SingleValue(aliveTimeout.toString()));
        pSvcAsEntry.setRxDataTimeoutAction(new SingleValue(ComSignal.SignalEntry.RX_DATA_TIMEOUT_ACTION.NONE.name()));
    }

    /*
     * Template method implementation
     */
    @Override
    public ICVoid getFunctionHookStart() {

        return CFunctionPrototype.Builder.create("Rte_ComHookRxTOut_" + getReceiveSignal().getName())
                .setType(CFunctionPrototype.FunctionType.HOOK)
                .build()
                .call();
    }

    @Override
    protected void generateCFunctionImplementation() {

        // Passes this callback so the signal can append its outdated handling to this function's
        // body.
        getReceiveSignal().generateCallbackOutdated(this);
    }

    @Override
    public int getDetServiceId() {

        return 147;
    }
}
