/*
 * Base for callbacks tied to one receive signal. It holds the signal, rejects null through an
 * assertion at construction, and exposes the signal to subclasses, which build their bodies with
 * the inherited COM helpers.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * This abstract class is used for signal callbacks that use Sender-Receiver Api's.
 * 
 */
public abstract class AbstractReceiveSignalCallback extends AbstractComCallback {

    private final ReceiveSignal m_receiveSignal;

    public AbstractReceiveSignalCallback(final Partition parent, final String name, final ReceiveSignal receiveSignal) {
        // Builds a prototype from the name alone and then follows the same path as the prototype
        // constructor.
        this(parent, receiveSignal, CFunctionPrototype.Builder.create(name).build());
    }
    
    public AbstractReceiveSignalCallback(final Partition parent, final ReceiveSignal receiveSignal, final CFunctionPrototype<?> prototype) {
        super(parent, prototype);
        Assert.assertNotNull("receiveSignal", receiveSignal);
        m_receiveSignal = receiveSignal;
    }

    public ReceiveSignal getReceiveSignal() {
        return m_receiveSignal;
    }

}
