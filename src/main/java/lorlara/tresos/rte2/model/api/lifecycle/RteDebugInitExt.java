/*
 * Generates the global C function Rte_DebugInitExt, which takes one uint8 flags input and returns
 * nothing. Its body is a list of calls to the RtePartitionDebugInitExt function of each partition.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteDebugInitExt extends AbstractGlobalLifecycleAPI {

    public RteDebugInitExt() {
        super(CFunctionPrototype.Builder.create("Rte_DebugInitExt", VoidImplementationDataType.VOID)
              .addArgument(new Argument(ImplementationDataTypes.getInstance().getUint8(),
                    "flags", ArgumentDirectionType.IN)).build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        generatePartitionAPICalls(RtePartitionDebugInitExt.class);
    }

    /**
     * Returning true for every partition marks each one as needing its per-partition call. None is
     * filtered out by state or configuration.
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
