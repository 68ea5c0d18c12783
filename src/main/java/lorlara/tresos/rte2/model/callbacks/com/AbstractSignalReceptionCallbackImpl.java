/*
 * Base for strategies that generate the body of a signal reception callback. The callback must be
 * set before any getter or getStatusVariable is used, because each of them reads the field without
 * a null check.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Base class for implementations that generate the body of a signal reception callback.
 */
public abstract class AbstractSignalReceptionCallbackImpl {

    /**
     * This is null until setCallback is called.
     */
    protected SignalReceptionCallback callback;

    public abstract void generateCallbackImplementation(final IfBlock block);

    public void setCallback(final SignalReceptionCallback callback) {
        this.callback = callback;
    }

    public ReceiveSignal getReceiveSignal() {
        return callback.getReceiveSignal();
    }

    public Partition getPartition() {
        return callback.getPartition();
    }

    /**
     * Each call adds another local Rte_Status, initialised to RTE_E_OK, to the callback rather
     * than returning a cached variable.
     */
    protected CPrimitiveVariable getStatusVariable() {
        return (CPrimitiveVariable) callback.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", IRteErrorCodes.RTE_E_OK);
    }
}
