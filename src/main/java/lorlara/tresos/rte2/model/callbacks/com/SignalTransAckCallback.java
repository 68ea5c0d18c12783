/*
 * Generates the callback that the communication service calls when a sent signal's transmission is
 * acknowledged, and registers it as the signal entry's notification. The body is the inherited
 * feedback code, fed with RTE_E_TRANSMIT_ACK.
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
 * Implements the callback related to an acknowledged signal transmission.
 */
public class SignalTransAckCallback extends AbstractSendSignalCallback {

    public SignalTransAckCallback(final Partition pPartition,
                                  final SendSignal pSendSignal,
                                  final ComSignal.SignalEntry pSvcAsEntry) {

        super(pPartition, "Rte_COMCbkTAck_" + pSendSignal.getName(), pSendSignal);

        /*
         * Register at the communication service
         */
        pSvcAsEntry.setNotification(new SingleValue(this.getName()));
    }

    @Override
    protected void generateCFunctionImplementation() {

        // The feedback code sits inside a partition-active block built for this function and
        // reports RTE_E_TRANSMIT_ACK as the status.
        generateFeedbackImplementation(new RtePartitionIfActiveBlock(this, getPartition()),
                IRteErrorCodes.RTE_E_TRANSMIT_ACK);
    }

    /*
     * Template method implementation
     */
    @Override
    public ICVoid getFunctionHookStart() {

        // Call to a HOOK-typed function named Rte_ComHookTAck_ plus the send signal's name.
        return CFunctionPrototype.Builder.create("Rte_ComHookTAck_" + getSendSignal().getName())
                .setType(CFunctionPrototype.FunctionType.HOOK)
                .build()
                .call();
    }

    @Override
    public int getDetServiceId() {

        return 144;
    }
}
