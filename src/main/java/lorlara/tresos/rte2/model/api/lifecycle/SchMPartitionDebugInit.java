/*
 * Generates SchM_DebugInit followed by the partition name. Unlike SchM_Init it performs no state
 * check: it sets the SchM state to active without condition, publishes that state over the IP
 * channel when one exists, and then calls the partition's common init API unless that API is
 * empty.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class SchMPartitionDebugInit extends AbstractPartitionLifecycleAPI {

    public SchMPartitionDebugInit(Partition partition) {
        super(partition, CFunctionPrototype.Builder.create("SchM_DebugInit" + partition.getName()).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        appendsn(m_partition.getSchMStateVariable().assignValue(IRteDefines.SCHM_PARTITION_ACTIVE));
        if (m_partition.getSchMStateIPChannel() != null) {
            m_partition.getSchMStateIPChannel().generateIPSendWrite(this, this, null, IRteDefines.SCHM_PARTITION_ACTIVE);
        }
        RteCommonInitAPI api = m_partition.getRteCommonInitAPI();
        // An empty common init API produces no call at all.
        if (!api.isEmpty()) {
            appendsn(api.generateCall(false));
        }
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainPartitionHeader.class;
    }

    /**
     * The SchM constant provider is used here, and the same choice appears in the other SchM
     * partition functions.
     */
    @Override
    public IConstantProvider getConstantProvider() {
        return SchMConstantProvider.getInstance();
    }


}
