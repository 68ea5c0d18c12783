/*
 * Defines the transmit-error callback of a sent signal group. Construction names the function
 * Rte_COMCbkTErr_ plus the group name and registers it as the entry's error notification. The
 * shared send-callback base receives RTE_E_COM_STOPPED as the status value, a hook call named
 * Rte_ComHookTErr_ plus the group name and a fixed service ID.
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

public class SignalGroupTransErrCallback extends AbstractSendSignalGroupCallback {

    public SignalGroupTransErrCallback(Partition parent, SendSignalGroup sendSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry) {
        super(parent, "Rte_COMCbkTErr_" + sendSignalGroup.getName(), sendSignalGroup);
        // Only the error notification is set, so the entry's plain and timeout notifications are
        // left to the other callbacks.
        svcAsEntry.setErrorNotification(new SingleValue(getName()));
    }

    @Override
    public CPrimitiveValue getStatusValue() {
        return IRteErrorCodes.RTE_E_COM_STOPPED;
    }

    @Override
    public ICVoid getFunctionHookStart() {
        return CFunctionPrototype.Builder.create("Rte_ComHookTErr_" + getSendSignalGroup().getName()).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
    }

    @Override
    public int getDetServiceId() {
        return 151;
    }
}
