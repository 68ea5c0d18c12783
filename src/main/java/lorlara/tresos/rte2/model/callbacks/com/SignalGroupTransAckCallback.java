/*
 * Defines the transmit-acknowledgement callback of a sent signal group. Construction names the
 * function Rte_COMCbkTAck_ plus the group name and registers it as the entry's notification. The
 * class supplies the shared send-callback base with RTE_E_TRANSMIT_ACK as its status value, a hook
 * call named after the group and a fixed service ID.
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

public class SignalGroupTransAckCallback extends AbstractSendSignalGroupCallback {

    public SignalGroupTransAckCallback(Partition parent, SendSignalGroup sendSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry) {
        super(parent, "Rte_COMCbkTAck_" + sendSignalGroup.getName(), sendSignalGroup);
        // This sets the entry's plain notification, while the error and timeout callbacks beside
        // it set the error and timeout notifications.
        svcAsEntry.setNotification(new SingleValue(getName()));
    }

    @Override
    public CPrimitiveValue getStatusValue() {
        return IRteErrorCodes.RTE_E_TRANSMIT_ACK;
    }

    @Override
    public ICVoid getFunctionHookStart() {
        return CFunctionPrototype.Builder.create("Rte_ComHookTAck_" + getSendSignalGroup().getName()).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
    }

    @Override
    public int getDetServiceId() {
        return 150;
    }
}
