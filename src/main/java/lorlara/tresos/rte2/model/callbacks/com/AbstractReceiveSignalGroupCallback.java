/*
 * Base for callbacks tied to one receive signal group. Its prototype is built from the name alone,
 * the group is asserted to be non-null at construction, and subclasses read the group back through
 * the getter.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public abstract class AbstractReceiveSignalGroupCallback extends AbstractComCallback {
    
    private final ReceiveSignalGroup m_receiveSignalGroup;

    public AbstractReceiveSignalGroupCallback(final Partition parent, final String name, final ReceiveSignalGroup receiveSignalGroup) {
        super(parent, CFunctionPrototype.Builder.create(name).build());
        Assert.assertNotNull("receiveSignalGroup", receiveSignalGroup);
        m_receiveSignalGroup = receiveSignalGroup;
    }

    public ReceiveSignalGroup getReceiveSignalGroup() {
        return m_receiveSignalGroup;
    }

}
