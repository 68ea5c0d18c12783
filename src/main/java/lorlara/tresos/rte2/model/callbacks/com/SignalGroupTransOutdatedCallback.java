/*
 * Defines the transmit-timeout callback of a sent signal group. Construction registers the
 * function name Rte_COMCbkTxTOut_ plus the group name as the entry's timeout notification and
 * writes the acknowledgement timeout as the entry's timeout. The shared send-callback base
 * receives RTE_E_TIMEOUT as the status value, a matching hook call and a fixed service ID.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

public class SignalGroupTransOutdatedCallback extends AbstractSendSignalGroupCallback {

    public SignalGroupTransOutdatedCallback(Partition parent, SendSignalGroup sendSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry, double ackTimeout) {
        super(parent, "Rte_COMCbkTxTOut_" + sendSignalGroup.getName(), sendSignalGroup);
        svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
        // Double.toString switches to scientific notation below 10^-3, so 0.5 is stored as "0.5"
        // but 0.0001 as "1.0E-4".
        svcAsEntry.setTimeout(new SingleValue(Double.toString(ackTimeout)));
    }

    @Override
    public CPrimitiveValue getStatusValue() {
        return IRteErrorCodes.RTE_E_TIMEOUT;
    }

    @Override
    public ICVoid getFunctionHookStart() {
        return CFunctionPrototype.Builder.create("Rte_ComHookTxTOut_" + getSendSignalGroup().getName()).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
    }

    @Override
    public int getDetServiceId() {
        return 154;
    }
}
