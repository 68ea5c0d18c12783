/*
 * Generates the global SchM_Init, whose body is produced by generatePartitionAPICalls for the
 * SchMPartitionInit functions. It returns false from isPartitionAPICallRequired for every
 * partition and is declared in the main header file.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class SchMInit extends AbstractGlobalLifecycleAPI {

    public SchMInit() {
        super(CFunctionPrototype.Builder.create("SchM_Init").build());
    }

    @Override
    protected void generateCFunctionImplementation() {
        generatePartitionAPICalls(SchMPartitionInit.class);
    }

    @Override
    public boolean isPartitionAPICallRequired(Partition partition) {
        return false;
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        return RteMainHeaderFile.class;
    }
}
