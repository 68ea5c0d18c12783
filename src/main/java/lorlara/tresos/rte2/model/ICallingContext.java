package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * This interface describes the scope in which the different APIs will be called
 */
public interface ICallingContext {
    /**
     * Returns the partition the context refers to
     * 
     * @return partition
     */
    public Partition getPartition();

    /**
     * Sanity checks if the ipchannel can be used with the calling context and execution history
     * 
     * @param ipChannel the communication channel
     * @param isReceive triggers if it is a read or write
     * @param executionHistory the history list of api functions
     */
    public void sanityCheck(AbstractIPChannel ipChannel, boolean isReceive,
            AbstractIPChannel.RuntimeExecutionHistory executionHistory);

    /**
     * Returns the constant provider of the context
     * 
     * @return value
     */
    public IConstantProvider getConstantProvider();
}
