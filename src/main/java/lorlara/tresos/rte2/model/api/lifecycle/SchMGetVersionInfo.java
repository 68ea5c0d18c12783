/*
 * Generates SchM_GetVersionInfo, a void function that has one output argument of the standard
 * version info type. It fills five fields of that structure from RTE version and ID constants. Its
 * declaring header depends on how many partitions the intermediate model holds.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

public class SchMGetVersionInfo extends AbstractLifecycleAPI {

    /**
     * The same key names the argument in the prototype and retrieves it from getArguments(), so
     * the two must stay identical.
     */
    private static final String ARGUMENT_VERSION_INFO = "versioninfo";

    public SchMGetVersionInfo() {
        super(
            CFunctionPrototype
                .Builder
                .create("SchM_GetVersionInfo", VoidImplementationDataType.VOID)
                .addArgument(new Argument(ImplementationDataTypes.getInstance().getStdVersionInfoType(), true, ARGUMENT_VERSION_INFO, ArgumentDirectionType.OUT))
                .build()
        );
    }

    @Override
    protected void generateCFunctionImplementation() {
        // The cast requires the version info type to produce a CStructure, and each element name
        // below must match a member of that structure.
        CStructure versionInfo = (CStructure) getArguments().get(ARGUMENT_VERSION_INFO).getCVariable();

        appendsn(versionInfo.getElement("vendorID").assignValue(IRteDefines.RTE_VENDOR_ID));
        appendsn(versionInfo.getElement("moduleID").assignValue(IRteDefines.RTE_MODULE_ID));
        appendsn(versionInfo.getElement("sw_major_version").assignValue(IRteDefines.RTE_SW_MAJOR_VERSION));
        appendsn(versionInfo.getElement("sw_minor_version").assignValue(IRteDefines.RTE_SW_MINOR_VERSION));
        appendsn(versionInfo.getElement("sw_patch_version").assignValue(IRteDefines.RTE_SW_PATCH_VERSION));
    }

    @Override
    public Class<? extends RteCHeader> getDeclaredHeaderFile() {
        // With one partition the function goes into RteMainPartitionHeader; with two or more it
        // goes into RteMainHeaderFile.
        return getIntermediateModel().getPartitions().size() > 1 ? RteMainHeaderFile.class : RteMainPartitionHeader.class;
    }

}
