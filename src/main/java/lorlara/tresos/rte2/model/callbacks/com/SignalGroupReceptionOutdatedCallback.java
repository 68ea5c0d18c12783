/*
 * Defines the receive-timeout callback of a received signal group. Construction names the function
 * after the group, registers that name as the entry's timeout notification, sets the entry's RX
 * data timeout action to NONE and stores the alive timeout as the entry's timeout. The C body is
 * produced entirely by the signal group's generateCallbackOutdated.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

import java.math.BigDecimal;

public class SignalGroupReceptionOutdatedCallback extends AbstractReceiveSignalGroupCallback {

    public SignalGroupReceptionOutdatedCallback(Partition parent, ReceiveSignalGroup receiveSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry, BigDecimal aliveTimeout) {
        super(parent, "Rte_COMCbkRxTOut_" + receiveSignalGroup.getName(), receiveSignalGroup);
        svcAsEntry.setTimeoutNotification(new SingleValue(getName()));
        svcAsEntry.setRxDataTimeoutAction(new SingleValue(ComSignalGroup.SignalGroupEntry.RX_DATA_TIMEOUT_ACTION.NONE.name()));
        // BigDecimal.toString can give exponent notation, for example 1E+1 for unscaled value 1
        // with scale -1, and the text is stored as it is.
        svcAsEntry.setTimeout(new SingleValue(aliveTimeout.toString()));
    }

    @Override
    protected void generateCFunctionImplementation() {
        getReceiveSignalGroup().generateCallbackOutdated(this);
    }

    @Override
    public ICVoid getFunctionHookStart() {
        return CFunctionPrototype.Builder.create("Rte_ComHookRxTOut_" + getReceiveSignalGroup().getName()).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
    }

    @Override
    public int getDetServiceId() {
        return 153;
    }
}
