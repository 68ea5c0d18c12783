package lorlara.tresos.rte2.bswmd;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.Location;
import lorlara.tresos.datamodel2.api.model.RCtxt;
import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generator.AbstractRteGenerator;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.plugin.IModuleInfo;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.ITresosDBFactory;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.BswCallType;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.BswExecutionContext;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ProgramminglanguageEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcSupportData;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.IResourceConsumption;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage.IMemorySection;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.SwServiceImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ArgumentDirectionEnum;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The generator class of Rte BSWMD.
 *
 */
public class BswmdGenerator extends AbstractRteGenerator implements ICodeGenerator2 {


    public static final String             SDG_DLT_ARGUMENT_SRCTYPE  = "AdminDataSd.DLT0.ArgumentSrcDatatype0";
    public static final String             SDG_DLT_ARGUMENT_DATATYPE = "AdminDataSd.DLT0.ArgumentDatatype0";
    public static final String             SDG_DLT_FUNCTION_ARGUMENTS = "AdminDataSd.DLT0.FunctionArguments0";

    /**
     * List of entities, for which it should not be 
     * created an export of required referenced entities.
     */
    public static final Set<String>        NO_BSWMD_EXPORT_ENTITIES_NAMES = new LinkedHashSet<>(4);
    static {
        NO_BSWMD_EXPORT_ENTITIES_NAMES.add("autosarDataPrototype");
        NO_BSWMD_EXPORT_ENTITIES_NAMES.add("mcDataInstance");
    }

    private Set<IEntity> m_bswmdExportReferencedEntities;

    private Set<IEntity> m_bswmdWalkedEntities;


    @Override
    protected GENERATOR getCurrent() {
        return GENERATOR.BSWMD;
    }

    /**
     * Checks if the Rte is enabled, i. e., its container exists in system description.
     *
     * @param context
     * @return true if Rte container exists in system description, false otherwise.
     */
    private boolean isRteEnabled(CodeGeneratorContext context) {
        DCtxt rteConfig = EcuCDataModelAccessor.getModuleConfig("Rte", context);
        @SuppressWarnings("unchecked")
        Set<String> enabledModules = (Set<String>) context.getVariables().get("generateConfigs");

        // The Rte counts as invoked if it was requested either by module name or by its module id.
        // Either way its EcuC container must also exist.
        boolean rteHasBeenInvokedModuleName = enabledModules.contains(IModuleInfo.MODULE_NAME);
        boolean rteHasBeenInvokedModuleId = enabledModules.contains(IModuleInfo.MODULE_ID);

        return (rteHasBeenInvokedModuleName || rteHasBeenInvokedModuleId)
               && rteConfig != null && rteConfig.isExisting();
    }

    @Override
    public void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status) {

        if (!isRteEnabled(context)) {
            return;
        }

        super.verifySystemModel(context, status);
    }


    public void generate(CodeGeneratorContext context) {

        if (!isRteEnabled(context)) {
            return;
        }

        try {

            IntermediateModel imModel = prepareModel(context);

            if (imModel == null || imModel.getRteGenContext() == null) {
                return;
            }

            // The set is rebuilt on every run before any step that fills it. createOrGetMemSection
            // and the MC property walk add to it during addResourceConsumption and addMcSupport,
            // and it becomes the export path list in exportBswmd.
            m_bswmdExportReferencedEntities = new LinkedHashSet<>();
            m_bswmdWalkedEntities = new LinkedHashSet<>();

            IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(
                                                    IAUTOSAR.class, context.getDCtxtVariable());

            IAUTOSAR autosarRoot = (IAUTOSAR)rootEntity;

            TresosDBFactory tdbFactory = (TresosDBFactory) autosarRoot.dbGetFactory();

            IARPackage pkgRte = tdbFactory.createARPackage("AUTOSAR_Rte");

            IARPackage pkgBswmds = tdbFactory.createARPackage("BswModuleDescriptions");
            pkgRte.addArPackage(pkgBswmds);

            IBswModuleDescription bswmd = tdbFactory.createBswModuleDescription("Rte");
            pkgBswmds.addBswModuleDescription(bswmd);

            // Fixed module and vendor ids plus release "4.0.3" describe this Rte implementation in
            // the BSWMD.
            bswmd.setModuleId(2L);

            IBswInternalBehavior intBehavior = tdbFactory.createBswInternalBehavior("InternalBehavior_0");
            bswmd.addInternalBehavior(intBehavior);

            IARPackage pkgModule = tdbFactory.createARPackage(IModuleInfo.MODULE_PACKAGE_NAME);

            IARPackage pkgImplementations = tdbFactory.createARPackage("Implementations");
            pkgModule.addArPackage(pkgImplementations);

            IBswImplementation implementation = tdbFactory.createBswImplementation("BswImplementation_0");
            pkgImplementations.addImplementation(implementation);
            implementation.setBehavior(intBehavior);

            addModuleEntries(imModel, pkgRte, bswmd, intBehavior, autosarRoot, tdbFactory);

            // Add Code
            ICode codeFiles = tdbFactory.createCode("Files");
            implementation.addCodeDescriptor(codeFiles);
            IAutosarEngineeringObject engObjHeaders = tdbFactory.createAutosarEngineeringObject();
            codeFiles.addArtifactDescriptor(engObjHeaders);
            engObjHeaders.setShortLabel("Autosar::include::Rte_Version.h");
            engObjHeaders.setCategory("SWHDR");

            engObjHeaders = tdbFactory.createAutosarEngineeringObject();
            codeFiles.addArtifactDescriptor(engObjHeaders);
            engObjHeaders.setShortLabel("make::Rte_defs.mak");
            engObjHeaders.setCategory("SWMAKE");

            engObjHeaders = tdbFactory.createAutosarEngineeringObject();
            codeFiles.addArtifactDescriptor(engObjHeaders);
            engObjHeaders.setShortLabel("make::Rte_rules.mak");
            engObjHeaders.setCategory("SWMAKE");


            implementation.setProgrammingLanguage(ProgramminglanguageEnum.C);

            implementation.setSwVersion(IModuleInfo.MODULE_VERSION);
            implementation.setVendorId(1L);

            // In ASR4.0.3 arReleaseVersion is an attribute of BswImplementation
            implementation.setArReleaseVersion(IModuleInfo.ASR_VERSION);


            // Add Resource Consumption
            addResourceConsumption(imModel, implementation, autosarRoot, tdbFactory);

            // Add Module MC Support
            addMcSupport(imModel, implementation, tdbFactory);


            // Rte package should be added to project only if
            // the package structure is changed

            Map<String, ? extends IARPackage> rootPackages = autosarRoot.getArPackages();
            IARPackage pkgRteExisting = rootPackages.get("AUTOSAR_Rte");
            IARPackage pkgModuleExisting = rootPackages.get(IModuleInfo.MODULE_PACKAGE_NAME);

            // Check if old container exists
            List<IARPackage> obsoletePkgs = new ArrayList<>();
            // Packages named with the "EB_Rte_TxDxM" prefix, other than "EB_Rte" itself, are
            // detached from the root in their own transaction.
            for (String pkgName : rootPackages.keySet()) {
                if (pkgName.startsWith("EB_Rte_TxDxM") && !IModuleInfo.MODULE_PACKAGE_NAME.equals(pkgName)) {
                    obsoletePkgs.add(rootPackages.get(pkgName));
                }
            }
            if (obsoletePkgs.size() > 0) {
                TresosDB tresosDB = rootEntity.dbGetTresosDB();
                tresosDB.beginTransaction();
                try {
                    for (IARPackage obsoletePkg : obsoletePkgs) {
                        obsoletePkg.setAUTOSAR(null);
                    }
                } finally {
                    tresosDB.commitTransaction();
                }
            }

            // The existing packages are kept only when both already exist and both trees compare
            // equal to the freshly built ones. This leaves the project untouched when nothing
            // changed. Otherwise both are replaced, even if only one differs.
            if (pkgRteExisting != null && pkgModuleExisting != null
                    && SystemModelUtil.compareTree(pkgRteExisting, pkgRte)
                    && SystemModelUtil.compareTree(pkgModuleExisting, pkgModule)) {
                // From here on the export refers to the packages actually attached to the root.
                pkgRte = pkgRteExisting;
                pkgModule = pkgModuleExisting;
            } else {
                TresosDB tresosDB = rootEntity.dbGetTresosDB();
                tresosDB.beginTransaction();
                try {
                    if (pkgRteExisting != null) {
                        pkgRteExisting.setAUTOSAR(null);
                    }
                    autosarRoot.addArPackage(pkgRte);

                    if (pkgModuleExisting != null) {
                        pkgModuleExisting.setAUTOSAR(null);
                    }
                    autosarRoot.addArPackage(pkgModule);
                } finally {
                    tresosDB.commitTransaction();
                }
            }

            // The package roots are added last, after all referenced entities collected during
            // building.
            m_bswmdExportReferencedEntities.add(pkgRte);
            m_bswmdExportReferencedEntities.add(pkgModule);

            exportBswmd(imModel, context, m_bswmdExportReferencedEntities);

        } catch (RuntimeException e) {
            // Runtime failures are turned into a fatal message on the context instead of escaping
            // generate.
            APIOperationStatus status = APIOperationStatus.getOkStatus();
            showFatalErrorMessage(status, e);
            context.addMessage(status);
        }
    }

    /**
     * Adds internal behavior and Module entries
     *
     * @param imModel
     * @param pkgRte
     * @param bswmd
     * @param intBehavior
     * @param autosarRoot
     * @param tdbFactory
     */
    private void addModuleEntries(IntermediateModel imModel, IARPackage pkgRte, IBswModuleDescription bswmd,
            IBswInternalBehavior intBehavior, IAUTOSAR autosarRoot, TresosDBFactory tdbFactory) {

        // Add Module Entries
        IARPackage pkgModuleEntries = tdbFactory.createARPackage("BswModuleEntrys");
        pkgRte.addArPackage(pkgModuleEntries);


        addTraceFunctionEntries(imModel, bswmd, tdbFactory, pkgModuleEntries);


        // Add Lifecycle API functions for RTE only and FULL Run
        GenerationPhase generationPhase = imModel.getRteGenContext().getGenerationPhase();
        // Rte lifecycle entries exist only in RTE-only and full runs. SchM entries exist only in
        // BSW-scheduler-only and full runs, so a full run gets both.
        if (GenerationPhase.RTE_ONLY.equals(generationPhase) ||
                GenerationPhase.FULL.equals(generationPhase)) {

            // Std_ReturnType
            IImplementationDataType stdReturnType = getStandardType(autosarRoot, "Std_ReturnType");

            // Without Std_ReturnType in AUTOSAR_Std no Rte lifecycle entry is added at all,
            // including the partition APIs.
            if (stdReturnType != null) {
                IBswModuleEntry rteStartApi = addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "Rte_Start");

                // Create and set return type for Rte_Start
                ISwServiceArg argReturnType = createStdReturnTypeArgument(tdbFactory, stdReturnType);
                rteStartApi.setReturnType(argReturnType);

                IBswModuleEntry rteStopApi = addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "Rte_Stop");

                // Create and set return type for Rte_Stop
                argReturnType = createStdReturnTypeArgument(tdbFactory, stdReturnType);

                rteStopApi.setReturnType(argReturnType);

                // If multiple partitions exist then add partition specific API
                if (imModel.getPartitions().size() > 1) {
                    for (Partition partition : imModel.getPartitions()) {
                        addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries,
                                                                 "Rte_PartitionTerminated" + partition.getName());

                        // Restart APIs exist only for restartable partitions, and only
                        // Rte_RestartPartition returns Std_ReturnType.
                        if (partition.isCanBeRestarted()) {
                            addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries,
                                                                 "Rte_PartitionRestarting" + partition.getName());
                            IBswModuleEntry rteRestartApi = addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries,
                                                                 "Rte_RestartPartition" + partition.getName());

                            // Create and set return type for Rte_RestartPartition
                            argReturnType = createStdReturnTypeArgument(tdbFactory, stdReturnType);

                            rteRestartApi.setReturnType(argReturnType);
                        }
                    }
                }
            }
        }

        // Add schm API functions for run ie BSW Sched and FULL Run
        if (GenerationPhase.BSW_SCHED_ONLY.equals(generationPhase) ||
                GenerationPhase.FULL.equals(generationPhase)) {
            addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries,"SchM_Init");
            addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "SchM_Deinit");

            // Std_VersionInfoType
            IImplementationDataType stdVersionInfoType = getStandardType(autosarRoot, "Std_VersionInfoType");

            // Without Std_VersionInfoType, SchM_GetVersionInfo is omitted, while SchM_Init and
            // SchM_Deinit are still added.
            if (stdVersionInfoType != null) {

                IBswModuleEntry versionInfoApi = addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries,
                        "SchM_GetVersionInfo");

                // Create and add version info argument for SchM_GetVersionInfo
                ISwServiceArg argVersionInfo = tdbFactory.createSwServiceArg("versioninfo");
                argVersionInfo.setDirection(ArgumentDirectionEnum.OUT);

                ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
                swDataDefProps.setImplementationDataType(stdVersionInfoType);
                argVersionInfo.setSwDataDefProps(swDataDefProps);

                versionInfoApi.addArgument(argVersionInfo);
            }
        }
    }

    /**
     * Creates Std_ReturnType argument of Rte Lifecycle APIs
     *
     * @param tdbFactory Tresos DB Factory
     * @param stdReturnType Std_ReturnType
     * @return Std_ReturnType argument
     */
    private ISwServiceArg createStdReturnTypeArgument(TresosDBFactory tdbFactory, IImplementationDataType stdReturnType) {
        ISwServiceArg argReturnType = tdbFactory.createSwServiceArg("returnType");
        argReturnType.setDirection(ArgumentDirectionEnum.OUT);

        ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
        swDataDefProps.setImplementationDataType(stdReturnType);
        argReturnType.setSwDataDefProps(swDataDefProps);

        return argReturnType;
    }

    /**
     * Finds the standard type as per name from AUTOSAR_Std package
     *
     * @param autosarRoot Root of AUTOSAR DB
     * @param name Name of standard type
     * @return Standard type
     */
    private IImplementationDataType getStandardType(IAUTOSAR autosarRoot, String name) {

        // Returns null if either package or the named implementation type is missing. The first
        // type with a matching short name wins.
        IARPackage pkgAsStd = autosarRoot.getArPackages().get("AUTOSAR_Std");

        if (pkgAsStd != null) {

            IARPackage pkgImplDTs = pkgAsStd.getArPackages().get("ImplementationDataTypes");

            if (pkgImplDTs != null) {

                for (IAutosarDataType asDT : pkgImplDTs.getAutosarDataTypes().values()) {
                    if (asDT instanceof IImplementationDataType && name.equals(asDT.getShortName())) {
                        return (IImplementationDataType) asDT;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Adds Lifecycle API function used in RTE only/Full Run, Partitioning, BSW Sched generation
     */
    private IBswModuleEntry addLifecycleApiFunctionEntry(IBswModuleDescription bswmd, IBswInternalBehavior intBehavior,
            TresosDBFactory tdbFactory, IARPackage pkgModuleEntries, String functionName) {

        // Each lifecycle entry is both a provided entry and a called entity of the internal
        // behavior, with the same short name. The called entity has a minimum start interval of 0.
        IBswModuleEntry bswModEntry = tdbFactory.createBswModuleEntry(functionName);
        pkgModuleEntries.addBswModuleEntry(bswModEntry);

        bswModEntry.setIsReentrant(false);
        bswModEntry.setIsSynchronous(true);
        bswModEntry.setCallType(BswCallType.REGULAR);
        bswModEntry.setExecutionContext(BswExecutionContext.TASK);
        bswModEntry.setSwServiceImplPolicy(SwServiceImplPolicyEnum.STANDARD);

        bswmd.addProvidedEntry(bswModEntry);

        IBswCalledEntity calledEntity = tdbFactory.createBswCalledEntity(bswModEntry.getShortName());
        intBehavior.addEntity(calledEntity);
        calledEntity.setMinimumStartInterval(0.0);
        calledEntity.setImplementedEntry(bswModEntry);

        return bswModEntry;
    }

    /**
     * Adds MC Data instances to BswImplementation.
     *
     * @param imModel Intermediate model
     * @param implementation BSW Implementation to which the MC support is added
     * @param tdbFactory Tresos DB Factory
     */
    private void addMcSupport(IntermediateModel imModel, IBswImplementation implementation, TresosDBFactory tdbFactory) {

        // With measurement support off, no McSupport element is created at all.
        if (!imModel.getEcucAccessor().rte.isMeasurementSupportEnabled()) {
            return; // measurement support is off
        }

        IMcSupportData mcSupportData = tdbFactory.create(IMcSupportData.class);
        implementation.setMcSupport(mcSupportData);

        for (Partition partition : imModel.getPartitions()) {

            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                // Add MC flat map entries
                addMeasurables(swci.getArTypedPerInstanceMemorys().values(), tdbFactory, mcSupportData);
                addMeasurables(swci.getExplicitInterRunnableVariables(), tdbFactory, mcSupportData);
                addMeasurables(swci.getImplicitInterRunnableVariables(), tdbFactory, mcSupportData);
                addMeasurables(swci.getLocalParameterDataInstances(), tdbFactory, mcSupportData);

                // collect all variable, parameter instances from all ports and add them
                Set<AbstractVariableDataInstance<?>> vdis = new LinkedHashSet<>();
                Set<AbstractParameterDataInstance> pdis = new LinkedHashSet<>();
                for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
                    vdis.addAll(ppi.getVariableDataInstances());
                    pdis.addAll(ppi.getParameterDataInstances());
                }
                for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                    vdis.addAll(rpi.getVariableDataInstances());
                    pdis.addAll(rpi.getParameterDataInstances());
                }
                addMeasurables(vdis, tdbFactory, mcSupportData);
                addMeasurables(pdis, tdbFactory, mcSupportData);

                // collect NV block descriptors
                if (swci instanceof NvSoftwareComponentInstance) {
                    NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance) swci;
                    addMeasurables(nvSwci.getNvRamBlocks().values(), tdbFactory, mcSupportData);
                    addMeasurables(nvSwci.getNvRomBlocks().values(), tdbFactory, mcSupportData);
                }
            }
        }

        // add calibratable measurement instances from parameter component instances:
        for (ParameterComponentInstance pci : imModel.getParameterComponentInstances()) {
            Set<AbstractParameterDataInstance> pdis = new LinkedHashSet<AbstractParameterDataInstance>();
            for (SwcPPortInstance ppi : pci.getProvidePortInstances()) {
                pdis.addAll(ppi.getParameterDataInstances());
            }
            addMeasurables(pdis, tdbFactory, mcSupportData);
        }
    }

    /**
     * Prepares collection of measurable instances by adding MC description of them to MC support data
     */
    private void addMeasurables(Collection<? extends IMeasurable> measurables, TresosDBFactory tdbFactory,
            IMcSupportData mcSupportData) {
        Set<IFlatInstanceDescriptor> processedFIDs = new LinkedHashSet<>();
        for (IMeasurable measurable : measurables) {
            // collect unique flat instance descriptors to avoid multiple MC flat map entries for the same instance
            MeasurementBufferInstance mBuffer = measurable.getMeasurementBuffer();
            // Measurables without a measurement buffer or flat instance descriptor produce no MC
            // entry.
            if (mBuffer == null) {
                continue;
            }
            IFlatInstanceDescriptor fid = mBuffer.getFlatInstanceDescriptor();
            // Duplicates are detected only within one call. The same descriptor passed in two
            // separate calls yields two MC data instances.
            if (fid == null || !processedFIDs.add(fid)) {
                // we have already processed this measurable
                continue;
            }

            IMcDataInstance mcDataInstance = tdbFactory.createMcDataInstance(fid.getShortName());
            
            if (IMeasurable.INSTANCE_TYPE.PARAMETER == measurable.getInstanceType()) {
                mcSupportData.addMcParameterInstance(mcDataInstance);
            } else {
                mcSupportData.addMcVariableInstance(mcDataInstance);
            }
            
            mcDataInstance.setFlatMapEntry(fid);

            // The buffer's effective properties are altered in place by the filter before they are
            // attached.
            setResultingProperties(mcDataInstance, filterForMcDataInstance(mBuffer.getEffectiveSwDataDefProps()));

            // Variable data whose sender-receiver buffer handling is managed by the Rips plugin
            // gets no symbol. All others use the legacy qualified name or the buffer variable's
            // name.
            if (!(measurable instanceof AbstractVariableDataInstance &&
                    (((AbstractVariableDataInstance<?>)measurable).isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() ||
                    ((AbstractVariableDataInstance<?>)measurable).isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()))) {
                // symbol from buffer
                mcDataInstance.setSymbol(mBuffer.isLegacy() ? mBuffer.getQualifiedName() : mBuffer.getVariable().toString());
            }

            setMcDataInstanceCategory(mBuffer, mcDataInstance);
            
            // Only the first context component prototype of the flat map entry is used to find the
            // data type mappings. An empty context set makes next() throw NoSuchElementException.
            ISwComponentPrototype component = fid.getEcuExtractReference().getContextElementSwComponentPrototypes().iterator().next();
            ISwComponentType componentType = component.getType();

            Set<? extends IDataTypeMappingSet> dataTypeMappingSet;

            // Atomic types without internal behavior get an empty mapping set. Types that are
            // neither atomic nor parameter components get null, which is passed on to
            // DataTypeUtils unchanged.
            if (componentType instanceof IAtomicSwComponentType) {
                if (((IAtomicSwComponentType) componentType).getInternalBehavior() != null) {
                    // for application SWCs, we have to expose the ApplicationDataTypes
                    dataTypeMappingSet = ((IAtomicSwComponentType) componentType).getInternalBehavior().getDataTypeMappings();
                } else {
                    dataTypeMappingSet = Collections.emptySet();
                }
            } else if (componentType instanceof IParameterSwComponentType) {
                dataTypeMappingSet = ((IParameterSwComponentType) componentType).getDataTypeMappings();
            } else {
                dataTypeMappingSet = null;
            }
            
            IAutosarDataPrototype adp = fid.getEcuExtractReference().getTargetAutosarDataPrototype();
            addSubElements(mBuffer.getType(), mcDataInstance, dataTypeMappingSet, tdbFactory, adp);
        }
    }

    /**
     * Sets the category of the MC data instance from the data type of the measurement buffer.
     *
     * @param mBuffer
     * @param mcDataInstance
     */
    private void setMcDataInstanceCategory(MeasurementBufferInstance mBuffer, IMcDataInstance mcDataInstance) {
        // A type without a category leaves the MC category untouched. A categorised type that is
        // neither an application nor an implementation type sets the category to null.
        if (mBuffer.getType().getCategory() != null) {
            String resultingCategory = null;
            if (mBuffer.getType() instanceof IApplicationDataType) {
                resultingCategory = mBuffer.getType().getCategory();
            } else if (mBuffer.getType() instanceof IImplementationDataType) {
                resultingCategory = DataTypeUtils.resolveCategoryOfImplementationDataType((IImplementationDataType) mBuffer.getType());
            }
            mcDataInstance.setCategory(resultingCategory);
        }
    }

    /**
     * Add sub elements to MC data instances in a recursive way.
     *
     * @param mType The datatype to get sub elements from.
     * @param mcDataInstance The parent MC data instance.
     * @param dataTypeMappingSet The data type mappings of the component type.
     * @param tdbFactory The database factory.
     * @param adp The target data prototype.
     */
    private void addSubElements(IIdentifiable mType, IMcDataInstance mcDataInstance,
            Set<? extends IDataTypeMappingSet> dataTypeMappingSet,
            TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {

        if (mType instanceof IApplicationDataType) {
            IImplementationDataType implType = DataTypeUtils.getImplementationDataType((IApplicationDataType) mType, dataTypeMappingSet);
            HybridImplementationDataType hIdt = new HybridImplementationDataType(implType);
            addApplicationSubElements((IApplicationDataType) mType, hIdt.getHybridSubElements(), mcDataInstance, tdbFactory, adp);
        } else if (mType instanceof IImplementationDataType) {
            addImplementationSubElements(new HybridImplementationDataType((IImplementationDataType) mType), mcDataInstance, tdbFactory, adp);
        } else if (mType instanceof IImplementationDataTypeElement) {
            addImplementationSubElements(new HybridImplementationDataType((IImplementationDataTypeElement) mType), mcDataInstance, tdbFactory, adp);
        }
    }

    /**
     * Add sub elements recursively for implementation datatype and array elements.
     *
     * @param type The hybrid implementation data type.
     * @param parent The parent MC data instance.
     * @param tdbFactory The tresosdb factory.
     * @param adp The target data prototype.
     */
    private void addImplementationSubElements(HybridImplementationDataType type, IMcDataInstance parent,
            TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {
        
        boolean isArray = type.isArray();
        
        // A null array size leaves the parent's array size unset.
        if (isArray) {
            Long arraySize = type.getArraySize();

            if (arraySize != null) {
                parent.setArraySize(arraySize);
            }
        }
        if (type.isStructureUnionOrArray()) {
            for (HybridImplementationDataType idte : type.getHybridSubElements()) {
                IMcDataInstance subDataInstance = tdbFactory.createMcDataInstance(idte.getShortName());
                parent.addSubElement(subDataInstance);
                
                setResultingProperties(null, adp, idte, subDataInstance);
                
                // Elements of an array get no symbol; only structure and union members are named.
                if (!isArray) {
                    // we don't create symbol, if array size is set
                    subDataInstance.setSymbol(idte.getShortName());
                }
                
                subDataInstance.setCategory(idte.getCategory());

                // Recurse so that nested structures and arrays get their own sub instances.
                addImplementationSubElements(idte, subDataInstance, tdbFactory, adp);
            }
        }
    }

    /**
     * Add sub elements recursively to the MC data instances for application datatypes.
     * Takes the hybrid datatype structure into consideration.
     *
     * @param applType The application datatype.
     * @param implSubElements The implementation datatype sub elements.
     * @param mcDataInstance The parent MC data instance.
     * @param tdbFactory The tresos DB factory.
     * @param adp The target data prototype.
     */
    private void addApplicationSubElements(IApplicationDataType applType,
            List<HybridImplementationDataType> implSubElements,
            IMcDataInstance mcDataInstance, TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {
        
        if (applType instanceof IApplicationArrayDataType) {
            IApplicationArrayElement arrayElement = ((IApplicationArrayDataType) applType).getElement();
            
            // The array size is taken from the application array element's maximum number of
            // elements.
            mcDataInstance.setArraySize(arrayElement.getMaxNumberOfElements());
            
            // An application array is paired with the first implementation sub element only. An
            // empty sub element list makes next() throw NoSuchElementException.
            HybridImplementationDataType idte = implSubElements.iterator().next();
            addApplicationSubElement(arrayElement, idte, mcDataInstance, tdbFactory, adp);
        } else if (applType instanceof IApplicationRecordDataType) {
            IApplicationRecordDataType recDt = (IApplicationRecordDataType) applType;
            
            // Record elements are paired with implementation sub elements by position. next()
            // throws NoSuchElementException if there are fewer implementation sub elements than
            // record elements.
            Iterator<HybridImplementationDataType> it = implSubElements.iterator();
            for (IApplicationRecordElement re : recDt.getElements().values()) {
                HybridImplementationDataType idte = it.next();
                IMcDataInstance subDataInstance = addApplicationSubElement(re, idte, mcDataInstance, tdbFactory, adp);
                subDataInstance.setSymbol(idte.getShortName());
            }
        }
    }

    /**
     * Add an application element to a MC data instance. Usually from an application record element or an application array element.
     *
     * @param applElement The application element.
     * @param idte The implementation data type element.
     * @param parent The parent MC data instance.
     * @param tdbFactory The tresos DB factory.
     * @param adp The target data prototype.
     * @return The new MC data instance.
     */
    private IMcDataInstance addApplicationSubElement(IApplicationCompositeElementDataPrototype applElement,
            HybridImplementationDataType idte, IMcDataInstance parent, TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {

        IMcDataInstance subDataInstance = tdbFactory.createMcDataInstance(applElement.getShortName());

        parent.addSubElement(subDataInstance);

        IApplicationDataType applType = applElement.getType();

        setResultingProperties(applType, adp, idte, subDataInstance);

        subDataInstance.setCategory(getResultingCategory(applElement));

        if (applType instanceof IApplicationRecordDataType || applType instanceof IApplicationArrayDataType) {
            addApplicationSubElements(applType, idte.getHybridSubElements(),
                    subDataInstance, tdbFactory, adp);
        }

        return subDataInstance;
    }

    private void setResultingProperties(IApplicationDataType applType, IAutosarDataPrototype adp,
            HybridImplementationDataType idte, IMcDataInstance subDataInstance) {

        SwDataDefPropsResolver resolver = new SwDataDefPropsResolver(applType, idte, adp, null);
        setResultingProperties(subDataInstance, filterForMcDataInstance(resolver.getEffectiveSwDataDefProps()));
    }

    private void setResultingProperties(IMcDataInstance mcDataInstance, ISwDataDefProps swDataDefProps) {
        mcDataInstance.setResultingProperties(swDataDefProps);
        retrieveRequiredExportEntitiesFromGivenEntity(swDataDefProps);
    }

    /**
     * Retrieves the entities, to which the given entity refer and 
     * adds it to set of exportable referenced models.
     * Includes a recursive call of this method for the found cross referenced model element.
     * 
     * @param entity
     *      given entity.
     */
    private void retrieveRequiredExportEntitiesFromGivenEntity(IEntity entity) {
        // first, retrieve all entities, to which the given entity refer
        // and add them to required export referenced entities
        // Each entity is walked only once per run, so shared and cyclic references end.
        if (entity instanceof IClassEntity && m_bswmdWalkedEntities.add(entity)) {
            // Referenced entities are added to the export set before recursing into them.
            // References named in NO_BSWMD_EXPORT_ENTITIES_NAMES are neither added nor followed.
            // Null references are not added but are still recursed into, which ends at once
            // because they are not class entities.
            for (String refName : ((IClassEntity) entity).modelGetReferenceNames()) {
                if (!NO_BSWMD_EXPORT_ENTITIES_NAMES.contains(refName)) {
                    for (IClassEntity ref : ((IClassEntity) entity).modelGetReferences(refName)) {
                        GeneralHelpers.nullSafeAdd(m_bswmdExportReferencedEntities, (IEntity)ref);
                        retrieveRequiredExportEntitiesFromGivenEntity((IEntity)ref);
                    }
                }
            }
            // second, execute the recursive call for all entity children
            ((IClassEntity) entity).modelGetChilds().forEach(child -> {
                retrieveRequiredExportEntitiesFromGivenEntity((IEntity)child);
            });
        }
    }

    /**
     * Removes the implementation policy and the alignment from the given properties
     * before they are used for an MC data instance.
     *
     * @param effectiveSwDataDefProps
     * @return the filtered properties
     */
    private ISwDataDefProps filterForMcDataInstance(ISwDataDefProps effectiveSwDataDefProps) {
        // The given object is modified and returned, not copied, so the caller's properties lose
        // the implementation policy and alignment too.
        effectiveSwDataDefProps.setSwImplPolicy(null);
        effectiveSwDataDefProps.setSwAlignment(null);
        return effectiveSwDataDefProps;
    }

    /**
     * Exports System Model to BSWMD file
     *
     * @param imModel Intermediate model of Rte
     * @param context Code generator context
     * @param includes External paths to export
     */
    private boolean exportBswmd(IntermediateModel imModel, CodeGeneratorContext context,
            Set<IEntity> includes) {

        File outputPath = context.getOutputPath();

        File swcdPath = new File(outputPath, imModel.getEcucAccessor().rte.getBswmdOutputDirectory());
        // mkdir creates only the last directory level. A missing parent makes the export return
        // false.
        if (!swcdPath.exists() && !swcdPath.mkdir()) {
            return false;
        }

        File bswmdFile = new File(swcdPath, "Rte_Bswmd.arxml");

        StringBuilder exportPaths = new StringBuilder();
        for (IEntity include : includes) {
            // Paths are joined with commas and no trailing separator, for example
            // "/AUTOSAR_Rte,/EB_Rte".
            if (exportPaths.length() > 0) {
                exportPaths.append(',');
            }
            exportPaths.append(DataModelAccess.getASPath(include));
        }

        Map<String, String> exportOptions = new LinkedHashMap<String, String>();
        exportOptions.put("exportPaths", exportPaths.toString());

        // The database is taken from the first include. generate always passes at least the two
        // package roots, so the set is non-empty there.
        TresosDB sysModel = includes.iterator().next().dbGetTresosDB();

        File dbFile = sysModel.getDbFile();

        // A database not backed by a file is first saved to a temporary file, because the export
        // reloads it from disk through RCtxt.
        if (dbFile == null) {
            // Save DB to temp file
            try {
                dbFile = Files.getTempFile("EBTCP588");
            } catch (IOException ex) {
                return false;
            }

            IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(
                    sysModel.getFactory().getRootEntityType(), context.getDCtxtVariable());
            sysModel.save(dbFile, rootEntity);
        }

        // Load DB from file to export
        RCtxt rCtxt = RCtxt.create(new Location(dbFile));
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        // The export works on a freshly loaded copy of the file. A failed load aborts with false.
        rCtxt.load(null, null, status);

        if (!status.isOk()) {
            return false;
        }

        // Perform BSWMD Export
        Location bswmdLoc = new Location(bswmdFile, "sysd:4.0.3");
        rCtxt.setLocation(bswmdLoc);
        rCtxt.save(null, exportOptions, status);
        return status.isOk();
    }


    /**
     * Adds resource consumption and memory sections to BSWMD.
     *
     * @param model Intermediate model of Rte
     * @param implementation BSWMD
     * @param autosarRoot Root of AUTOSAR DB
     * @param tdbFactory Tresos DB Factory
     */
    private void addResourceConsumption(IntermediateModel model, IBswImplementation implementation, IAUTOSAR autosarRoot, ITresosDBFactory tdbFactory) {

        IResourceConsumption resConsumption = tdbFactory.create(IResourceConsumption.class, "ResourceConsumption");
        implementation.setResourceConsumption(resConsumption);

        IARPackage pkgMemMap = autosarRoot.getArPackages().get("AUTOSAR_MemMap");

        // Without AUTOSAR_MemMap/SwAddrMethods, the resource consumption element is left empty.
        if (pkgMemMap != null) {

            IARPackage pkgSwAddrMethods = pkgMemMap.getArPackages().get("SwAddrMethods");

            if (pkgSwAddrMethods != null) {

                Map<String, ? extends ISwAddrMethod> swAddrMethods = pkgSwAddrMethods.getSwAddrMethods();

                allocatePartitionIndependentMemorySections(tdbFactory, resConsumption, swAddrMethods, model);


                // Allocation runs per partition. Section names include the partition name, so each
                // partition gets its own sections.
                for (Partition partition : model.getPartitions()) {
                    // Allocate the following in each partition
                    allocateMemorySectionForGlobalVariablesAndConstants(tdbFactory, resConsumption, partition, swAddrMethods);
                    allocateParameterBuffersMemorySection(tdbFactory, resConsumption, partition, swAddrMethods, model);
                    allocateMemorySectionForFunctions(tdbFactory, resConsumption, swAddrMethods, partition);
                    allocateFixedMemorySections(tdbFactory, resConsumption, swAddrMethods, partition);
                }

                // Export IPCs. Exported in an independent method,
                // as the implementation depends on EcuC configuration
                // and number of partitions.
                // Thus, it can be that Symbols defined in the one for-loop will be also
                // defined in the next for-loop, that's why, here one unique collection of
                // all IP channel related symbols will be exported.
                allocateIpChannelMemorySection(tdbFactory, resConsumption, swAddrMethods, model);
            }
        }
    }

    /**
     * Allocates memory sections for parameter buffers
     *
     * @param tdbFactory Tresos DB Factory
     * @param resConsumption resource consumption
     * @param partition Given partition
     * @param swAddrMethods All swaddrmethods in the project
     * @param model Intermediate model
     */
    private void allocateParameterBuffersMemorySection(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
            Partition partition, Map<String, ? extends ISwAddrMethod> swAddrMethods, IntermediateModel model) {
        // Parameter buffers are not filtered by partition, so each partition gets its own named
        // section for every distinct buffer variable.
        model.getParameterBuffers().stream()
                .map(prmBuffer -> prmBuffer.getVariable())
                .distinct()
                .forEachOrdered(cVariable ->
                    setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable, partition.getName()));
    }

    /**
     * Allocate memory sections for common global IPC buffers.
     *
     * @param tdbFactory Tresos DB Factory
     * @param resConsumption resource consumption
     * @param swAddrMethods All swaddrmethods in the project
     * @param model Intermediate model of Rte
     */
    private void allocateIpChannelMemorySection(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
            Map<String, ? extends ISwAddrMethod> swAddrMethods,
            IntermediateModel model) {

        RteEcuCAccessor.InterPartitionCommunication comm = model.getEcucAccessor().rte.getInterPartitionCommunication();
        // IPC sections exist only for shared-memory or mixed inter-partition communication.
        if (comm.equals(RteEcuCAccessor.InterPartitionCommunication.SharedMemory)
                ||
            comm.equals(RteEcuCAccessor.InterPartitionCommunication.Mixed)) {

            // IP channel groups are processed before single channels. Source and destination
            // variables use the joined partition names of their side.
            for ( AbstractIPChannel ipChannel : GeneralHelpers
                    .lightweightIterable(model.getIpChannelGroups().values(), model.getIpChannels().values()) ) {

                String srcPartitionNames = ipChannel.getSrcPartitionNames();
                String destPartitionNames = ipChannel.getDestPartitionNames();

                for ( CVariable cVariable : ipChannel.getSrcSmcVariables() ) {
                    setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable, srcPartitionNames);
                }
                for ( CVariable cVariable : ipChannel.getDestSmcVariables() ) {
                    setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable, destPartitionNames);
                }
            }
        }
    }

    /**
     * Allocates memory sections for global variables and constants
     *
     * @param tdbFactory Tresos DB Factory
     * @param resConsumption resource consumption
     * @param partition Given partition
     * @param swAddrMethods All swaddrmethods in the project
     */
    private void allocateMemorySectionForGlobalVariablesAndConstants(ITresosDBFactory tdbFactory,
            IResourceConsumption resConsumption, Partition partition,
            Map<String, ? extends ISwAddrMethod> swAddrMethods) {

        Set<CVariable> cVariables = partition.getPartitionVariables();

        for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {

            // The CONST_UNSPECIFIED section is created only when the partition has a component
            // that does not support multiple instantiation.
            if (!asci.isSupportsMultipleInstantiation()) {
                // One leading underscore is removed and "_" is appended unless the name is empty.
                // For example "_p1" gives "P1_" and "" gives "", so the section is
                // "P1_CONST_UNSPECIFIED" or "CONST_UNSPECIFIED".
                String name = partition.getName().toUpperCase().replaceFirst("^_", "");
                name = !name.isEmpty() ? name + "_" : name;

                if (swAddrMethods.containsKey("CONST")) {
                    IMemorySection memSection = createOrGetMemSection(tdbFactory, resConsumption, name + "CONST_UNSPECIFIED",
                            swAddrMethods.get("CONST"));
                    memSection.setAlignment("UNSPECIFIED");
                }
            }
        }
        // create memory sections from global variables and constants
        String partitionName = partition.getName();
        
        // In the case, when one of the cVariable is null,
        // moreover, when one of the elements of collection is null,
        // the exception occurs. To prevent this, here the stream filter is used.
        // Also using the collectors toSet() is not allowed for null elements,
        // thus the LinkedHashSet is stored.
        Set<CVariable> variablesCleanSet = cVariables.stream()
                .filter(var -> var != null)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        for ( CVariable cVariable : variablesCleanSet ) {
            setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable, partitionName);
        }
    }

    public String[] getAvailableModes(ParameterSet params) {
        return new String[] { "generate" };
    }

    public String getDefaultMode() {
        return "generate";
    }

    /**
     * Add trace function entries to BSWMD ModuleEntries.
     *
     * @param imModel      Intermediate model
     * @param bswmd        Bsw module description
     * @param tdbFactory   Tresos db factory
     * @param pkgModuleEntries Module Entries packages
     */
    private void addTraceFunctionEntries(IntermediateModel imModel, IBswModuleDescription bswmd,
            TresosDBFactory tdbFactory, IARPackage pkgModuleEntries) {

        RteEcuCAccessor ecuCAccessor = imModel.getRteGenContext().getEcucAccessor().rte;

        for ( String hookFunctionName : ecuCAccessor.getVfbTraceFunctions() ) {
            // Trace function names configured in EcuC that have no hook function in the model are
            // skipped without an entry.
            TraceHookFunction hookFunction = imModel.getTraceHookFunctions().get(hookFunctionName);
            if (hookFunction == null) {
                continue;
            }
            IBswModuleEntry bswModEntry = tdbFactory.createBswModuleEntry(hookFunctionName);
            pkgModuleEntries.addBswModuleEntry(bswModEntry);

            bswModEntry.setCategory("TRACE");

            bswModEntry.setCallType(BswCallType.CALLBACK);
            bswModEntry.setExecutionContext(BswExecutionContext.TASK);
            bswModEntry.setSwServiceImplPolicy(SwServiceImplPolicyEnum.STANDARD);
            bswModEntry.setIsReentrant(false);
            bswModEntry.setIsSynchronous(true);

            createArguments(bswModEntry, hookFunction, tdbFactory);

            // Trace hooks are registered as outgoing callbacks, not as provided entries like the
            // lifecycle APIs.
            bswmd.addOutgoingCallback(bswModEntry);
        }
    }

    /**
     * Create Arguments per trace hook function.
     *
     * @param bswModEntry   Model entry for single trace hook function
     * @param hookFunction  Trace hook function entity
     * @param tdbFactory    Tresos Db Factory
     */
    private void createArguments(IBswModuleEntry bswModEntry, TraceHookFunction hookFunction, TresosDBFactory tdbFactory) {

        // Each argument gets a service arg named after its raw C variable. The source type and the
        // raw data type are recorded as custom attributes.
        if (hookFunction.getArguments().size() > 0) {

            bswModEntry.setCustomAttribute(SDG_DLT_FUNCTION_ARGUMENTS, hookFunction.getArguments().generateArgumentList());

            for ( Argument arg : hookFunction.getArguments().values() ) {

                ISwServiceArg argument = tdbFactory.createSwServiceArg(arg.getRawCVariable().getName());
                argument.setCategory("TYPE_REFERENCE");

                argument.setCustomAttribute(SDG_DLT_ARGUMENT_SRCTYPE,
                                            arg.getCVariable().generateVariableDeclaration().getType().toString());
                argument.setCustomAttribute(SDG_DLT_ARGUMENT_DATATYPE,
                                            arg.getRawCVariable().generateVariableDeclaration().getType().toString());


                // The argument direction is mapped by enum constant name, so the names of both
                // enums must match or valueOf throws IllegalArgumentException.
                argument.setDirection(ArgumentDirectionEnum.valueOf(arg.getDirection().toString()));
                bswModEntry.addArgument(argument);

                createDatatypeRefForArgument(tdbFactory, arg, argument);

            }
        }  else {
            // Functions without arguments still carry the argument-list attribute, set to the
            // empty string.
            bswModEntry.setCustomAttribute(SDG_DLT_FUNCTION_ARGUMENTS, "");
        }
    }

    /**
     * Finds the data type for the argument refer the data type refence to arguments.
     *
     * @param tdbFactory    Tresos Db Factory
     * @param arg           Data Type argument
     * @param argument      Data Type Argument Entity.
     */
    private void createDatatypeRefForArgument(TresosDBFactory tdbFactory, Argument arg, ISwServiceArg argument) {

        IIdentifiable srcType = null;

        // Arguments that are RTE instance handles are typed as the void pointer's source type. If
        // no void pointer type is known, no type is set.
        if (arg.isRteInstance()) {

            AbstractImplementationDataType voidPtr = ImplementationDataTypes.getInstance().getVoidPtr();
            if (voidPtr != null) {
                srcType = voidPtr.getSrcType();
            }
        } else {

            AbstractImplementationDataType dataType = arg.getCVariable().getDataType();

            // Follow the referenced-type chain until a level carries a source type. If no level
            // carries one, the last type is used and its source type may be null.
            while (dataType.getReferencedType() != null && dataType.getSrcType() == null) {
                dataType = dataType.getReferencedType();
            }

            srcType = dataType.getSrcType();

        }

        // A source type that is neither an implementation data type nor a base type leaves the
        // argument without SwDataDefProps.
        if (srcType instanceof IImplementationDataType) {
            ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
            swDataDefProps.setImplementationDataType((IImplementationDataType) srcType);
            argument.setSwDataDefProps(swDataDefProps);
        } else if (srcType instanceof ISwBaseType) {
            ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
            swDataDefProps.setBaseType((ISwBaseType) srcType);
            argument.setSwDataDefProps(swDataDefProps);
        }

    }

    /**
     * Uses the category of the ACE's type if the type is set, otherwise the ACE's own category.
     *
     * @param ace
     * @return
     */
    private static String getResultingCategory(IApplicationCompositeElementDataPrototype ace) {
        // The type's category takes precedence over the element's own category.
        if (ace.getType() != null) {
            return ace.getType().getCategory();
        }
        return ace.getCategory();
    }


    /**
     * Allocates memory sections of the VFB and BSW functions which are assigned to the given partition.
     *
     * @param tdbFactory tresos DB factory
     * @param resConsumption BSWMD resource consumption
     * @param swAddrMethods List of SwAddrMethods in MemMap
     * @param partition Partition to which the allocation should happen
     */
    private void allocateMemorySectionForFunctions(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
            Map<String, ? extends ISwAddrMethod> swAddrMethods, Partition partition) {

        Set<AbstractAPIFunction> apiFunctions = new LinkedHashSet<AbstractAPIFunction>();
        String memorySectionName = "";
        Set<CFunctionBlock> cFunctionBlocks = new LinkedHashSet<CFunctionBlock>();

        for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {

            Set<RunnableInstance> runnables = asci.getRunnables();

            for (RunnableInstance ri : runnables) {

                // Runnable sections follow the same naming as variables. For example partition
                // "P1" and section "CODE" give "P1_CODE", and an empty partition name gives
                // "CODE".
                memorySectionName = (partition.getName().toUpperCase() + "_" +
                        ri.getFunctionPrototype().getMemorySection()).replaceFirst("^_", "");

                ISwAddrMethod swAddrMethod = ri.getSwAddrMethod();

                if (swAddrMethod != null) {

                    createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);

                } else {
                    // Runnables without their own addressing method fall back to "CODE". The
                    // section is skipped if "CODE" is missing.
                    if (swAddrMethods.containsKey("CODE")) {
                        swAddrMethod = swAddrMethods.get("CODE");
                        createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
                    }
                }
            }

            apiFunctions.addAll(asci.getRteAPIFunctions().values());
        }

        for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
            for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                apiFunctions.addAll(bsnp.getSchMAPIFunctions().values());
            }
        }

        // add the MemorySection from lifecycle apis to resource consumption
        Set<AbstractPartitionLifecycleAPI> lifecycleAPIs = partition.getLifecycleAPIs();

        for(AbstractPartitionLifecycleAPI lifecycleAPI : lifecycleAPIs) {

            memorySectionName = (partition.getName().toUpperCase()+ "_" +
                    lifecycleAPI.getMemorySection()).replaceFirst("^_", "");

            if (swAddrMethods.containsKey("CODE")) {
                ISwAddrMethod swAddrMethod = swAddrMethods.get("CODE");
                createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
            }
        }

        // add the MemorySection from api to resource consumption
        for (AbstractAPIFunction apiFunction : apiFunctions) {

            memorySectionName = (partition.getName().toUpperCase() + "_"
                    + apiFunction.getInternalFunctionPrototype().getMemorySection()).replaceFirst("^_", "");

            ISwAddrMethod swAddrMethod = null;

            // API function and function-block sections are created only when an addressing method
            // is keyed by the full section name, partition prefix included.
            if (swAddrMethods.containsKey(memorySectionName)) {

                swAddrMethod = swAddrMethods.get(memorySectionName);
                createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
            }
        }

        // add the MemorySection from cFunctionBlocks
        for (OsTask task : partition.getOsTasks()) {
            // Only generated tasks contribute function blocks.
            if (task.isGenerated()) {
                cFunctionBlocks.add(task.getCFunctionBlock());
            }
        }

        for (OsInterrupt interrupt : partition.getInterrupts()) {
            cFunctionBlocks.add(interrupt.getCFunctionBlock());
        }

        for (AbstractCallback callback : partition.getCallbacks().values()) {
            cFunctionBlocks.add(callback.getFunctionBlock());
        }
        for (InvSRXfrmChainFunc transformerChainFunction : partition.getRetransformerFunctions()) {
            cFunctionBlocks.add(transformerChainFunction.getFunctionBlock());
        }

        // add the MemorySection from cFunctionBlocks to resource consumption
        for(CFunctionBlock functionBlock : cFunctionBlocks) {

            memorySectionName = (partition.getName().toUpperCase() + "_" +
                    functionBlock.getMemorySection()).replaceFirst("^_", "");

            ISwAddrMethod swAddrMethod = null;

            if (swAddrMethods.containsKey(memorySectionName)) {

                swAddrMethod = swAddrMethods.get(memorySectionName);
                createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
            }
        }
    }

    /**
     * Allocate the 'APPL_CODE' memory section if runnables exist, and the
     * 'VAR_UNSPECIFIED' and 'CONST_UNSPECIFIED' memory sections of the partition.
     * 
     * @param tdbFactory
     * @param resConsumption
     * @param swAddrMethods
     * @param partition
     */
    private void allocateFixedMemorySections(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
            Map<String, ? extends ISwAddrMethod> swAddrMethods, Partition partition) {
        
        String name = partition.getName().toUpperCase().replaceFirst("^_", "");
        name = !name.isEmpty() ? name + "_" : name;

        // create memory sections for all runnables
        List<RunnableInstance> riList = new ArrayList<RunnableInstance>();
        // Runnables are collected only to decide whether APPL_CODE is needed.
        partition.getAtomicComponentInstances().forEach(asci -> {
            riList.addAll(asci.getRunnables());
        });

        if (!riList.isEmpty()) {
            if (swAddrMethods.containsKey("CODE")) {
                ISwAddrMethod swAddrMethodCODE = swAddrMethods.get("CODE");
                createOrGetMemSection(tdbFactory, resConsumption, name + "APPL_CODE", swAddrMethodCODE);
            }
        }

        if (swAddrMethods.containsKey("VAR")) {
            ISwAddrMethod swAddrMethodVAR = swAddrMethods.get("VAR");
            IMemorySection memSection = createOrGetMemSection(tdbFactory, resConsumption, name + "VAR_UNSPECIFIED", swAddrMethodVAR);
            memSection.setAlignment("UNSPECIFIED");
        }
        if (swAddrMethods.containsKey("CONST")) {
            ISwAddrMethod swAddrMethodVAR = swAddrMethods.get("CONST");
            IMemorySection memSection = createOrGetMemSection(tdbFactory, resConsumption, name + "CONST_UNSPECIFIED", swAddrMethodVAR);
            memSection.setAlignment("UNSPECIFIED");
        }
    }

    private void allocatePartitionIndependentMemorySections(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
            Map<String, ? extends ISwAddrMethod> swAddrMethods, IntermediateModel model) {

        // add the MemorySection from lifecycle apis to resource consumption
        Set<AbstractLifecycleAPI> lifecycleAPIs = model.getLifecycleAPIs();

        for(AbstractLifecycleAPI lifecycleAPI : lifecycleAPIs) {

            // Partition-independent lifecycle sections carry no partition prefix, only a stripped
            // leading underscore.
            String memorySectionName = lifecycleAPI.getMemorySection().replaceFirst("^_", "");

            if (swAddrMethods.containsKey("CODE")) {
                ISwAddrMethod swAddrMethod = swAddrMethods.get("CODE");
                createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
            }
        }

        // Parameter variables and parameter buffer variables are merged, deduplicated and
        // allocated once, with no partition name.
        Stream.concat(model.getParameterVariables().stream(),
                model.getParameterBuffers().stream().map(prmBuff -> prmBuff.getVariable()))
            .distinct()
            .forEachOrdered(cVariable ->
                setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable, ""));
    }

    private void setMemorySectionToResConsumption(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption, Map<String, ? extends ISwAddrMethod> swAddrMethods,
            CVariable cVariable, String partitionName) {

        // Section name is inter-core prefix + upper-cased partition name + "_" + section, with one
        // leading underscore removed. For example, prefix "", partition "p1" and section
        // "VAR_INIT" give "P1_VAR_INIT". With an empty prefix and the empty partition name passed
        // from allocatePartitionIndependentMemorySections, "_VAR_INIT" becomes "VAR_INIT".
        String memorySectionName = (cVariable.getInterCorePrefix() + partitionName.toUpperCase() + "_" + cVariable
                .getMemorySection()).replaceFirst("^_", "");

        // The first variable that produces a given section name decides its addressing method and
        // alignment. Later variables with the same name leave the section as it is.
        if(resConsumption.getMemorySections().get(memorySectionName) == null) {
            IMemorySection memSection = tdbFactory.create(IMemorySection.class, memorySectionName);
            resConsumption.addMemorySection(memSection);
            ISwAddrMethod swAddrMethod = cVariable.getSwAddrMethod();
            // The variable's own addressing method wins. The one keyed by its type qualifier is
            // only a fallback, and the method may stay null.
            if(swAddrMethod == null && swAddrMethods.containsKey(cVariable.getTypeQualifier())) {
                swAddrMethod = swAddrMethods.get(cVariable.getTypeQualifier());
            }
            memSection.setSwAddrmethod(swAddrMethod);

            ISwDataDefProps effectiveDefProps = cVariable.getEffectiveSwDataDefProps();
            // Alignment precedence: an explicit swAlignment from the effective properties comes
            // first. Otherwise the data type's alignment postfix is used, unless the section name
            // ends in "UNSPECIFIED", in which case "UNSPECIFIED" is used.
            String swAlignment = (effectiveDefProps != null && effectiveDefProps.getSwAlignment() != null) ?
                    effectiveDefProps.getSwAlignment() :
                    (!memorySectionName.endsWith("UNSPECIFIED") ?
                            cVariable.getDataType().getAlignmentPostfix() :
                            "UNSPECIFIED");
            // A null or empty alignment leaves the section alignment unset.
            if (swAlignment != null && !swAlignment.isEmpty()) {
                memSection.setAlignment(swAlignment);
            }
        }
    }
    
    private IMemorySection createOrGetMemSection(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
                                                    String memSectionName, ISwAddrMethod swAddrMethod) {
        // The addressing method is added to the export set even when the section already exists,
        // so every referenced method is exported. A null method is not added.
        GeneralHelpers.nullSafeAdd(m_bswmdExportReferencedEntities, swAddrMethod);

        IMemorySection memSection;

        // Sections are keyed by name. An existing section is returned unchanged and keeps the
        // addressing method of whoever created it first.
        if (!resConsumption.getMemorySections().containsKey(memSectionName)) {
            memSection = tdbFactory.create(IMemorySection.class, memSectionName);
            resConsumption.addMemorySection(memSection);
            memSection.setSwAddrmethod(swAddrMethod);
        } else {
            memSection = resConsumption.getMemorySections().get(memSectionName);
        }
        
        return memSection;
    }
}
