/*
 * Generates the callback that the communication service calls on a transmission error of a sent
 * signal. It registers the callback as the entry's error notification rather than its plain
 * notification. The body is the inherited feedback code, fed with RTE_E_COM_STOPPED.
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

/**
 * Implements the callback related to a signal transmission error.
 */
public class SignalTransErrCallback extends AbstractSendSignalCallback {

    public SignalTransErrCallback(final Partition pPartition,
                                  final SendSignal pSendSignal,
                                  final ComSignal.SignalEntry pSvcAsEntry) {

        super(pPartition, "Rte_COMCbkTErr_" + pSendSignal.getName(), pSendSignal);

        /*
         * Register at the communication service
         */
        pSvcAsEntry.setErrorNotification(new SingleValue(this.getName()));
    }

    @Override
    protected void generateCFunctionImplementation() {

        // Same structure as the acknowledge callback, but the reported status is
        // RTE_E_COM_STOPPED.
        generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()),
                IRteErrorCodes.RTE_E_COM_STOPPED);
    }

    /*
     * Template method implementation
     */
    @Override
    public ICVoid getFunctionHookStart() {

        return CFunctionPrototype.Builder.create("Rte_ComHookTErr_" + getSendSignal().getName())
                .setType(CFunctionPrototype.FunctionType.HOOK)
                .build()
                .call();
    }

    @Override
    public int getDetServiceId() {

        // Fixed service id, distinct from the 144 of the acknowledge callback.
        return 145;
    }
}
