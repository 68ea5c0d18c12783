/*
 * Generates the global Rte_Stop function, which returns a standard return value. Its body is a
 * list of calls to the RteStopPartition function of each partition.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteStop extends AbstractGlobalLifecycleAPI {

    public RteStop() {
        super(CFunctionPrototype.Builder.create("Rte_Stop", ImplementationDataTypes.getInstance().getStdReturnType()).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        generatePartitionAPICalls(RteStopPartition.class);
    }

    /**
     * Returning true marks every partition as needing its stop call, so none is left out.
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
