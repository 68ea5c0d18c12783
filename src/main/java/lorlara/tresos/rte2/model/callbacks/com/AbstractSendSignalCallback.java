package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * This abstract class is used for com callbacks that use Sender-Receiver Api's.
 * 
 */
public abstract class AbstractSendSignalCallback extends AbstractComCallback {
    
    private final SendSignal m_sendSignal;

    /**
     * Creates the callback with a prototype built from the given name.
     * 
     * @param parent
     *            the parent partition
     * @param name
     *            the callback name
     * @param sendSignal
     *            the send signal, must not be {@code null}.
     */
    public AbstractSendSignalCallback(final Partition parent, final String name, final SendSignal sendSignal) {
        super(parent, CFunctionPrototype.Builder.create(name).build());
        Assert.assertNotNull("sendSignal", sendSignal);
        m_sendSignal = sendSignal;
    }

    /**
     * This constructor allows for subclasses to use custom callback prototypes.
     * 
     * @param parent
     *            the parent partition
     * @param sendSignal
     *            the send signal, must not be {@code null}.
     * @param prototype
     *            the callback prototype
     */
    public AbstractSendSignalCallback(final Partition parent, final SendSignal sendSignal, final CFunctionPrototype<?> prototype) {
        super(parent, prototype);
        Assert.assertNotNull("sendSignal", sendSignal);
        m_sendSignal = sendSignal;
    }
    
    public SendSignal getSendSignal() {
        return m_sendSignal;
    }

    /**
     * Inter-partition senders are handled before intra-partition ones. Each emits its status
     * feedback into the same block, in this order.
     */
    protected void generateFeedbackImplementation(final CBlock block, final CPrimitiveValue status) {
        
        for(PVariableDataInstance pvdi : getSendSignal().getInterPartitionVariableDataInstances()) {
            generateInterPartitionSendStatus(block, status, pvdi);
        }
        for(PVariableDataInstance pvdi : getSendSignal().getIntraPartitionVariableDataInstances()) {
            generateIntraPartitionSendStatus(block, status, pvdi);
        }
    }

}
