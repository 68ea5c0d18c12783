/*
 * Generates the body of a send-status callback for one signal group. Each mapping of the group
 * gets a status write, using the intra-partition or the inter-partition helper depending on the
 * mapping. The value written comes from the subclass through getStatusValue.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * This abstract class is used for com callbacks that use Sender-Receiver Api's.
 * 
 */
public abstract class AbstractSendSignalGroupCallback extends AbstractComCallback {
    
    private final SendSignalGroup m_sendSignalGroup;

    public AbstractSendSignalGroupCallback(final Partition parent, final String name, final SendSignalGroup sendSignalGroup) {
        super(parent, CFunctionPrototype.Builder.create(name).build());
        Assert.assertNotNull("sendSignalGroup", sendSignalGroup);
        m_sendSignalGroup = sendSignalGroup;
    }

    public SendSignalGroup getSendSignalGroup() {
        return m_sendSignalGroup;
    }
    
    /**
     * The writes are appended to a partition-active block created for this callback's partition.
     * getStatusValue is called once per mapping, so the subclass's value is requested again for
     * every mapping. A group with no mappings leaves the block empty.
     */
    @Override
    protected void generateCFunctionImplementation() {
        IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
        
        for (SendSignalGroupMapping mapping : getSendSignalGroup().getSendSignalGroupMappings()) {
            PVariableDataInstance pvdi = mapping.getVariableDataInstance();
            if (mapping.isIntraPartition()) {
                generateIntraPartitionSendStatus(partitionActiveBlock, getStatusValue(), pvdi);
            } else {
                generateInterPartitionSendStatus(partitionActiveBlock, getStatusValue(), pvdi);
            }
        }
    }

    /**
     * Supplies the status value stored in each mapping's feedback status.
     */
    public abstract CPrimitiveValue getStatusValue();

}
