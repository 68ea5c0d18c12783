/*
 * Generates the global Rte_StartTiming function, which takes no arguments and returns nothing. Its
 * body is a list of calls to the RteStartTimingPartition function of each partition, since
 * isPartitionAPICallRequired marks every partition as needing one.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteStartTiming extends AbstractGlobalLifecycleAPI {

    public RteStartTiming() {
        super(CFunctionPrototype.Builder.create("Rte_StartTiming").build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        generatePartitionAPICalls(RteStartTimingPartition.class);
    }

    @Override
    public boolean isPartitionAPICallRequired(Partition partition) {
        return true;
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainHeaderFile.class;
    }

}
