/*
 * Base for RTE callback functions that belong to one partition and act as their own calling
 * context. Each instance registers itself with its partition while it is being constructed.
 * Subclasses supply the C implementation and a DET service id.
 */
package lorlara.tresos.rte2.model.callbacks;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.UnknownTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collections;

public abstract class AbstractCallback extends CFunctionBlock implements ICallingContext {

    private final Partition m_partition;

	public AbstractCallback(Partition parent, CFunctionPrototype<?> prototype) {
		super(prototype);
		// A null partition is rejected before the field is set. Registration passes this before
		// any subclass constructor has run.
		Assert.assertNotNull("parent", parent);
		m_partition = parent;
		parent.addOrGetCallback(this);
	}
	
    @Override
    public Partition getPartition() {
    	return m_partition;
    }
    
    @Override
    protected abstract void generateCFunctionImplementation();
    
    public abstract int getDetServiceId();

    @Override
    public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
        
        long coreId = getPartition().getCoreId();
        
        // A callback may only call a channel that allows external producers on this partition's
        // core; otherwise an exception stops processing.
        if (!ipChannel.hasExternalProducers(coreId)) {
            throw new IllegalStateException("The " + ipChannel.getClass().getSimpleName() + " " + getName()
                    + " is called from the callback " + getName() + " but the external producer flag is not set");
        }
        
        // The producer is recorded as an UnknownTask of this partition instead of a concrete task.
        runtimeExecutionHistory.addProducerTasks(Collections.singleton(new UnknownTask(getPartition())));
    }
    
	@Override
	public IConstantProvider getConstantProvider() {
		return RteConstantProvider.getInstance();
	}

}
