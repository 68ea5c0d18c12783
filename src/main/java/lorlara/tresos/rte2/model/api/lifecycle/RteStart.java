/*
 * Generates the global Rte_Start function, which returns a standard return value. Its body is a
 * list of calls to the RteStartPartition function of each partition.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteStart extends AbstractGlobalLifecycleAPI {

    public RteStart() {
        super(CFunctionPrototype.Builder.create("Rte_Start", ImplementationDataTypes.getInstance().getStdReturnType()).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        generatePartitionAPICalls(RteStartPartition.class);
    }

    /**
     * Returning true marks every partition as needing its Rte_Start call.
     */
    @Override
    public boolean isPartitionAPICallRequired(Partition partition) {
        return true;
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainHeaderFile.class;
    }

}
