/*
 * Reads RTE generation settings from the configuration node supplied by EcuCDataModelAccessor and
 * turns them into typed values, defaults and lookup maps for the generator. Most getters fetch
 * that node again on every call, look up a relative parameter path under it, and fall back to a
 * fixed default when the node, the parameter or a parsable value is absent. The heavier lookups
 * are built lazily on first use into instance fields and then reused: component instances,
 * event-to-task mappings, exclusive area callouts, cooperative task groups, initialization
 * policies, plugin containers and coherent accesses. After that first call, later changes to the
 * configuration are not seen by them. The lazy fields are filled without any locking.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.TwinMap;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.util.DCtxtAdapter;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import eb.tresos.swcutils.api.asr40.SwcImplementationResolver;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.NONE)
public class RteEcuCAccessor {

    /**
     * Maps (event reference, component instance reference) to a single mapping node. It stays null
     * until getEventToTaskMapping first runs and is never rebuilt afterwards.
     */
    private TwinMap<String, String, DCtxt> eventToTaskMappingCache;

    /**
     * Same key pair as the single-mapping cache, but it collects every mapping node for that pair
     * in configuration order. getEventToTaskMappings(String, String) fills it on first use.
     */
    private TwinMap<String, String, List<DCtxt>> eventToTaskMappingsCache;

    /**
     * Null means not read yet. After the first getSoftwareComponentInstances call it is never
     * null; it becomes an empty list when there is no configuration node or no instance entries.
     */
    private List<DCtxt> swciCache;

    /**
     * Groups instance containers by their RteSoftwareComponentInstanceRef string. It is created
     * eagerly but filled only as a side effect of getSoftwareComponentInstances, so readers must
     * call that method first. Instances without a reference appear in swciCache but never here.
     */
    private LinkedHashMap<String, List<DCtxt>> swciRefCache = new LinkedHashMap<>();

    /**
     * Key is (exclusive area path without AUTOSAR prefixes, component instance reference); value
     * is (enter callout name, exit callout name). It is filled in one pass on the first callout
     * lookup.
     */
    private Map<Pair<String, String>, Pair<String, String>> swcEaUserCalloutApisCache = null;

    /**
     * Section initialization policy name mapped to the strategy of the behavior that lists it.
     * When several behaviors list the same policy, the last one wins.
     */
    private Map<String, RteInitializationStrategy> mapOfInitializationPolicyToStrategyCache = null;

    /**
     * OS task name mapped to the names of every cooperative task group that references that task.
     */
    private Map<String, Set<String>> taskToGroupsCache;

    /**
     * Plugin configuration node mapped to its RipsContainer. It is left as an empty map, and
     * cached that way, when support is off at first use.
     */
    private Map<DCtxt, RipsContainer> ripsDctxtToRipsContainerCache = null;

    /**
     * Derived from the plugin-node map by resolving each plugin's flat instance descriptor
     * references, so it is only as complete as that map.
     */
    private Map<IFlatInstanceDescriptor, RipsContainer> flatInstanceDescriptorToRipsContainerCache = null;

    /**
     * Null until getCoherentAccesses first runs; afterwards it holds every qualifying coherent
     * access group.
     */
    private Set<CoherentAccess> coherentAccesses = null;

    /**
     * getInterPartitionCommunication matches these constants by their exact, case-sensitive names.
     * Renaming a constant therefore changes which configuration strings are accepted.
     */
    public enum InterPartitionCommunication {
        Disabled, Ioc, SharedMemory, Mixed
    }

    /**
     * Source of the RTE configuration node and of the reference, boolean and double lookup helpers
     * used throughout.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    /**
     * Used only as the fallback in getImplementationSelection when no configured implementation
     * reference resolves.
     */
    private final SwcImplementationResolver m_swcImplResolver;

    /**
     * Tri-state: null means the flag has not been read yet, after which the computed value is
     * cached.
     */
    private Boolean isHumanReadableBufferNames;

    /**
     * Tri-state like the flag above: null until first evaluated, then fixed for the lifetime of
     * the instance.
     */
    private Boolean isRteMemoryOptimizationEnabled;

    /**
     * No configuration is read here. Every value is looked up on demand, so the accessor can be
     * built before the model is loaded.
     */
    public RteEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
        m_swcImplResolver = new SwcImplementationResolver();
    }

    /**
     * The parse helper returns null for unrecognised text, which falls through to NONE along with
     * a missing node or parameter. The other enum-valued getters below follow the same pattern
     * with their own defaults.
     */
    @XmlElement
    public EcuCDataModelAccessor.CalibrationSupportType getCalibrationSupport() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if ((null != node)) {
            final DCtxt node_calibrationsupport = node.get("RteGeneration/RteCalibrationSupport");
            if (null != node_calibrationsupport) {
                EcuCDataModelAccessor.CalibrationSupportType returnval = EcuCDataModelAccessor.CalibrationSupportType.parse(node_calibrationsupport.var.getString());

                if (null != returnval) {
                    return returnval;
                }
            }
        }

        return EcuCDataModelAccessor.CalibrationSupportType.NONE;
    }

    /**
     * Not annotated, so it is not marshalled. It yields the configured directory string or "swcd"
     * when the node, the parameter or its value is missing.
     */
    public String getBswmdOutputDirectory() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if ((null != node)) {
            final DCtxt node_bswmdoutputdirectory = node.get("RteGeneration/BswmdOutputDirectory");
            if (null != node_bswmdoutputdirectory) {
                final String returnval = (node_bswmdoutputdirectory.var.getString());

                if (null != returnval) {
                    return returnval;
                }
            }
        }

        return "swcd";
    }

    /**
     * Each boolean flag below re-reads the configuration node on every call rather than caching. A
     * flag therefore reflects the model as it is at call time.
     */
    @XmlElement
    public boolean isVfbTraceEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/RteVfbTraceEnabled");
    }

    /**
     * Marshalled as a vfbTraceFunctions wrapper holding one vfbTraceFunction element per name. The
     * LinkedHashSet keeps configuration order and drops repeated names; the result is empty when
     * the list is absent or has no entries.
     */
    @XmlElementWrapper(name="vfbTraceFunctions")
    @XmlElement(name="vfbTraceFunction")
    public Set<String> getVfbTraceFunctions() {
        final Set<String> enabledTraceHooks = new LinkedHashSet<String>();

        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if ((null != node)) {
            final DCtxt node_vfbtracefunction = node.get("RteGeneration/RteVfbTraceFunction");
            if (null != node_vfbtracefunction) {
                if(node_vfbtracefunction.any.getLstSize() > 0)
                {
                    // ok, there are some chosen trace hooks to find out:
                    for (DCtxt vfbTFE : node_vfbtracefunction.any.getEntries()) {
                        enabledTraceHooks.add(vfbTFE.var.getValue());
                    }
                }
            }
        }

        return enabledTraceHooks;
    }

    @XmlElement
    public boolean isOSEKCompatibilityMode() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/OSEKCompatibilityMode");
    }

    @XmlElement
    public boolean isFunctionElision() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/FunctionElision");
    }

    @XmlElement
    public boolean isTimestampGenerationEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/GenerateTimestamp");
    }

    @XmlElement
    public boolean isOverrideXfBufferComputation() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/OverrideXfBufferComputation");
    }

    @XmlElement
    public boolean isExecuteTransformersDespiteLocalDataUnqueued() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/ExecuteTransformersDespiteLocalDataUnqueued");
    }

    @XmlElement
    public boolean isExecuteTransformersDespiteLocalDataQueued() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/ExecuteTransformersDespiteLocalDataQueued");
    }

    /**
     * Unknown or missing values give WARNING.
     */
    @XmlElement
    public EcuCDataModelAccessor.UnconnectedRequirePortsType getUnconnectedRequirePorts() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if ((null != node)) {
            final DCtxt node_unconnectedrequireports = node.get("RteGeneration/UnconnectedRequirePorts");
            if (null != node_unconnectedrequireports) {
                EcuCDataModelAccessor.UnconnectedRequirePortsType returnval = EcuCDataModelAccessor.UnconnectedRequirePortsType.parse(node_unconnectedrequireports.var.getString());

                if (null != returnval) {
                    return returnval;
                }
            }
        }

        return EcuCDataModelAccessor.UnconnectedRequirePortsType.WARNING;
    }

    /**
     * Unknown or missing values give OS_RESOURCE.
     */
    @XmlElement
    public EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType getDataConsistencyMechanism() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if ((null != node)) {
            final DCtxt node_datacons = node.get("RteGeneration/DataConsistencyMechanism");
            if (null != node_datacons) {
                EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType returnval = EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType.parse(node_datacons.var.getString());

                if (null != returnval) {
                    return returnval;
                }
            }
        }

        return EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType.OS_RESOURCE;
    }

    /**
     * Unknown or missing values give DISABLE_ENABLE.
     */
    @XmlElement
    public EcuCDataModelAccessor.InterruptBlockingFunctionType getInterruptBlockingFunction() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if ((null != node)) {
            final DCtxt node_intblockfct = node.get("RteGeneration/InterruptBlockingFunction");
            if (null != node_intblockfct) {
                EcuCDataModelAccessor.InterruptBlockingFunctionType returnval = EcuCDataModelAccessor.InterruptBlockingFunctionType.parse(node_intblockfct.var.getString());

                if (null != returnval) {
                    return returnval;
                }
            }
        }

        return EcuCDataModelAccessor.InterruptBlockingFunctionType.DISABLE_ENABLE;
    }

    @XmlElement
    public boolean isComCbkNotInterruptable() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/ComCbkNotInterruptable");
    }

    @XmlElement
    public boolean isOptimizeCdsGeneration() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/OptimizeCdsGeneration");
    }

    @XmlElement
    public boolean isInterECUInvalidationHandledByRte() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/InterECUInvalidationHandledByRte");
    }

    @XmlElement
    public boolean isMeasurementSupportEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/RteMeasurementSupport");
    }

    /**
     * Uses a get prefix instead of is, so the JAXB property name is derived as
     * generateEmptyStartStopStubs.
     */
    @XmlElement
    public boolean getGenerateEmptyStartStopStubs() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/GenerateEmptyRteStartStopStubs");
    }

    @XmlElement
    public boolean isDisableInvalidationDataConsistency() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/DisableInvalidationDataConsistency");
    }

    @XmlElement
    public boolean isOsSupportsSpinlockLockMethod() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/OsSupportsSpinlockLockMethod");
    }

    @XmlElement
    public boolean isDirectReadFromCom() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/DirectReadFromCom");
    }

    @XmlElement
    public boolean isPartitionActiveCheckDisabled()
    {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/DisablePartitionActiveChecks");
    }

    @XmlElement
    public boolean isGenerateRteFreedomFromInterferenceReviewInstructions()
    {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/GenerateRteFreedomFromInterferenceReviewInstructions");
    }

    /**
     * A counter assigned to the given OS application takes priority; otherwise the global
     * RteGeneration/OsCounterRef is used. The result is null when neither is configured. A null
     * application skips straight to the global counter.
     */
    public DCtxt getOsCounter(DCtxt osApplication) {
        DCtxt counter = null;
        if (osApplication != null) {
            counter = getOsCounterRefByOsApplication(osApplication);
        }
        if (counter == null) {
            // no counter assigned to the application: fall back to the global OS counter
            counter = getOsCounter();
        }
        return counter;
    }

    /**
     * Compares the upper-cased configured text against each constant's toString, so "next" selects
     * NEXT. Any other text, including a misspelling, leaves the default RELATIVE.
     */
    @XmlElement(name="rteOsScheduleTableActivationMechanism")
    public EcuCDataModelAccessor.ScheduleTableActivation getOsScheduleTableActivationMechanism() {

        //setting the default value (which is taken in case of errors)
        EcuCDataModelAccessor.ScheduleTableActivation retVal = EcuCDataModelAccessor.ScheduleTableActivation.RELATIVE;
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/OsScheduleTableActivationMechanism");
            if (node != null) {
                String schedTablActivation = node.var.getValue();
                if (schedTablActivation != null) {
                    if (EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE.toString().equals(schedTablActivation.toUpperCase())) {
                        retVal = EcuCDataModelAccessor.ScheduleTableActivation.ABSOLUTE;
                    }
                    else if (EcuCDataModelAccessor.ScheduleTableActivation.NEXT.toString().equals(schedTablActivation.toUpperCase())){
                        retVal = EcuCDataModelAccessor.ScheduleTableActivation.NEXT;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Defaults to 0.1 when the node or parameter is missing. The configured float is widened to
     * double, which is also the form the osScheduleTableOffsetSecs element carries.
     */
    @XmlElement(name="osScheduleTableOffsetSecs")
    public double getOsScheduleTableOffset() {

        //setting the default value (which is taken in case of errors)
        double retVal = 0.1;
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {

            node = node.get("RteGeneration/OsScheduleTableOffset");
            if (node != null) {
                retVal = (double) node.var.getFloat();
            }
        }
        return retVal;
    }

    /**
     * Returns whatever getRefString yields for the user schedule table reference parameter.
     */
    @XmlElement
    public String getOsScheduleTableUserScheduleTableRef() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        return m_ecuCDataModelAccessor.getRefString(node,"RteGeneration/OsUserScheduleTableRef");
    }

    /**
     * Takes the last "/"-separated segment of the reference, so a reference ending in "/Sched_A"
     * gives "Sched_A". The length check matters because String.split drops trailing empty strings:
     * a reference made only of slashes splits to an empty array, and then the name stays null.
     */
    @XmlElement
    public String getOsScheduleTableUserScheduleTableName() {
        String userScheduleTableName = null;
        String userScheduleTableRef = getOsScheduleTableUserScheduleTableRef();
        if (userScheduleTableRef != null) {
            String[] scheduleTablePathElements = userScheduleTableRef.split("/");
            if (scheduleTablePathElements.length > 0) {
                userScheduleTableName = scheduleTablePathElements[scheduleTablePathElements.length -1];
            }
        }
        return userScheduleTableName;
    }

    /**
     * Returns the referenced partition's name with a leading underscore, for example "_PartA", or
     * null when the reference parameter is not configured.
     */
    @XmlElement
    public String getSingleScheduleTablePartition() {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/SingleScheduleTablePartitionRef");
            if (node != null) {
                return "_" + node.ref.getRef().getName();
            }
        }
        return null;
    }

    /**
     * Resolves the BSW OS application reference to its target node, or returns null when it is not
     * configured.
     */
    public DCtxt getBswOsApplication() {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/BswConfiguration/BswOsApplicationRef");
            if (node!=null) {
                return node.ref.getRef();
            }
        }
        return null;
    }

    /**
     * DCtxtAdapter converts the task node into a form JAXB can write, since DCtxt itself is not a
     * bound type.
     */
    @XmlJavaTypeAdapter(DCtxtAdapter.class)
    @XmlElement
    public DCtxt getBswOsTask() {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/BswConfiguration/BswOsTaskRef");
            if (node != null) {
                return node.ref.getRef();
            }
        }
        return null;
    }

    /**
     * Collects the OS task nodes referenced from every ComTaskConfiguration entry in configuration
     * order, dropping references that do not resolve. The configuration node is dereferenced
     * directly, so it must exist.
     */
    public List<DCtxt> getComTasks() {

        return m_ecuCDataModelAccessor.getRteConfigurationNode().
                xpath.getAll("RteGeneration/ComTaskConfiguration/*/ComTaskOsTaskRef").
                stream().
                map(refDCtxt -> refDCtxt.ref.getRef()).
                filter(osTaskDCtxt -> osTaskDCtxt != null).
                collect(Collectors.toList());
    }

    /**
     * The single BSW container comes first, then one container per ComTask entry. The set removes
     * entries that ComTaskConfigContainer's equality treats as the same.
     */
    public Set<ComTaskConfigContainer> getComTaskConfigContainers() {
        final Set<ComTaskConfigContainer> ret = new LinkedHashSet<>();

        ret.addAll(getComTaskConfigContainers("", "Bsw"));
        ret.addAll(getComTaskConfigContainers("*/", "ComTask"));

        return ret;
    }

    private List<ComTaskConfigContainer> getComTaskConfigContainers(String containersInfix,
            String containerPrefix) {
        final List<ComTaskConfigContainer> ret = new LinkedList<>();
        for (final DCtxt osTaskRef : m_ecuCDataModelAccessor.getRteConfigurationNode().xpath.getAll("RteGeneration/"
                + containerPrefix
                + "Configuration/"
                + containersInfix
                + containerPrefix
                + "OsTaskRef")
                .stream()
                .filter(osTaskRef -> osTaskRef.ref.getRef() != null)
                .collect(Collectors.toList())) {
            // Both queue lengths come from sibling parameters on the reference's parent container,
            // named with the same prefix, for example BswSendSignalQueueLength.
            final DCtxt osTask = osTaskRef.ref.getRef();
            // Tasks with no OS application assignment are skipped, so a task missing from the OS
            // configuration produces no container.
            final DCtxt osApplication = m_ecuCDataModelAccessor.os.getOsApplicationAssignmentOfTask(osTask.getName());
            if (osApplication != null) {
                ret.add(new ComTaskConfigContainer(
                        osTaskRef.getParent().var.getInt(containerPrefix + "SendSignalQueueLength"),
                        osTaskRef.getParent().var.getInt(containerPrefix + "SendSignalGroupQueueLength"),
                        osTask, osApplication));
            }

        }

        return ret;
    }

    /**
     * Returns 0.0 when the node or the period parameter is missing; the configured float is
     * widened to double.
     */
    @XmlElement
    public double getBswOsTaskPeriod() {
        double retVal = 0.0;
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/BswConfiguration/BswOsTaskPeriod");
            if (node != null) {
                return node.var.getFloat();
            }
        }
        return retVal;
    }

    /**
     * Defaults to a queue length of 1 when the parameter is missing.
     */
    @XmlElement
    public long getBswSendSignalGroupQueueLength() {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/BswConfiguration/BswSendSignalGroupQueueLength");
            if (node != null) {
                return node.var.getInt();
            }
        }
        return 1L;
    }

    /**
     * Defaults to a queue length of 1 when the parameter is missing, matching the signal group
     * variant.
     */
    @XmlElement
    public long getBswSendSignalQueueLength() {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if((null != node)) {
            node = node.get("RteGeneration/BswConfiguration/BswSendSignalQueueLength");
            if (node != null) {
                return node.var.getInt();
            }
        }
        return 1L;
    }

    /**
     * The first call scans every component instance for exclusive area implementations whose
     * mechanism is USER_CALLOUT and caches their enter and exit callout names. Later calls are
     * plain map lookups. The result is null when the area has no user callout configured for that
     * instance.
     */
    public Pair<String, String> getSwcUserCalloutEnterExitApis(final IExclusiveArea ea, final AbstractSoftwareComponentInstance<?> parentInstance) {
        if(swcEaUserCalloutApisCache == null) {
            swcEaUserCalloutApisCache = new LinkedHashMap<>();
            // cache all for later reuse
            for(final DCtxt swci : getSoftwareComponentInstances()) {
                for(final DCtxt eai : swci.xpath.getAll("RteExclusiveAreaImplementation/*[RteExclusiveAreaImplMechanism='USER_CALLOUT']")) {
                    // Prefixes are stripped so the stored key matches the plain AUTOSAR path that
                    // the lookup builds with DataModelAccess.getASPath.
                    final String eaRef = EcuCDataModelAccessor.stripASPrefixes(eai.get("RteExclusiveAreaRef").var.getValue());
                    final Pair<String,String> key = new Pair<>(eaRef, m_ecuCDataModelAccessor.getRefString(swci, "RteSoftwareComponentInstanceRef"));
                    // The first implementation found for an (area, instance) pair wins, so a
                    // repeated configuration entry does not replace an earlier one.
                    if(swcEaUserCalloutApisCache.get(key) == null) {
                        final Pair<String,String> eaUCApis = new Pair<>(eai.get("ExclusiveAreaUserCalloutEnter").var.getValue(),
                                eai.get("ExclusiveAreaUserCalloutExit").var.getValue());
                        swcEaUserCalloutApisCache.put(key, eaUCApis);
                    }
                }
            }
        }
        return swcEaUserCalloutApisCache.get(new Pair<>(DataModelAccess.getASPath(ea), parentInstance.getSoftwareComponentInstanceRef()));
    }

    /**
     * One pass fills both swciCache and the reference-grouped swciRefCache. Because the result is
     * cached even when the configuration node is missing, a node that appears later is not picked
     * up.
     */
    public List<DCtxt> getSoftwareComponentInstances() {
        if(swciCache == null) {
            final DCtxt rteConfigurationNode = m_ecuCDataModelAccessor.getRteConfigurationNode();
            if (rteConfigurationNode != null) {
                swciCache = rteConfigurationNode.ctr.getEntries("RteSwComponentInstance");
                if (swciCache != null) {
                    for (DCtxt swci : swciCache) {
                        final String ref = m_ecuCDataModelAccessor.getRefString(swci, "RteSoftwareComponentInstanceRef");
                        if(ref != null) {
                            List<DCtxt> foundSwcis = swciRefCache.get(ref);
                            if(foundSwcis == null) {
                                foundSwcis = new ArrayList<>(1);
                                swciRefCache.put(ref, foundSwcis);
                            }
                            foundSwcis.add(swci);
                        }
                    }
                }
            }
            // getEntries may return null, which is normalised to an empty list so callers can
            // iterate without checks.
            if(swciCache == null) {
                swciCache = Collections.emptyList();
            }
        }
        return swciCache;
    }

    /**
     * The no-argument call is made only to ensure swciRefCache is populated. Unknown references
     * give an empty list rather than null.
     */
    public List<DCtxt> getSoftwareComponentInstances(String softwareComponentInstanceRef) {
        getSoftwareComponentInstances();
        final List<DCtxt> components = swciRefCache.get(softwareComponentInstanceRef);
        if(components == null) {
            return Collections.emptyList();
        }
        return components;
    }

    /**
     * Linear scan that returns the first instance whose reference equals the argument, or null.
     * Unlike the list variant, it does not use the grouped cache.
     */
    public DCtxt getSoftwareComponentInstancefromRef(final String softwareComponentInstanceRef) {
        for (final DCtxt component : getSoftwareComponentInstances()) {
            final String ref = getSoftwareComponentInstanceRef(component);
            if ((ref != null) && (ref.equals(softwareComponentInstanceRef))) {
                return component;
            }
        }
        return null;
    }

    public String getSoftwareComponentInstanceRef(DCtxt softwareComponentInstance) {
        return m_ecuCDataModelAccessor.getRefString(softwareComponentInstance, "RteSoftwareComponentInstanceRef");
    }

    /**
     * Resolves the instance's reference parameter to a model entity. It returns null for a null
     * instance, a missing parameter or a target that is not a component prototype.
     */
    public ISwComponentPrototype getSoftwareComponentInstance(DCtxt softwareComponentInstance) {
        if (softwareComponentInstance != null) {
            DCtxt swcInstanceRef;
            if ((swcInstanceRef = softwareComponentInstance.get("RteSoftwareComponentInstanceRef"))!=null) {
                IEntity referencedEntity = DataModelAccess.getReferencedEntity(swcInstanceRef);
                if (referencedEntity instanceof ISwComponentPrototype) {
                    return (ISwComponentPrototype)referencedEntity;
                }
            }
        }
        return null;
    }

    /**
     * Not cached, and it reads the instance entries directly instead of going through swciCache.
     * The map is keyed by each instance container's own name, not by its component instance
     * reference, and holds all RteEventToTaskMapping children of that container.
     */
    public Map<String, List<DCtxt>> getEventToTaskMappings() {
        final DCtxt rteConfigurationNode = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (rteConfigurationNode != null) {
            List<DCtxt> swcis = rteConfigurationNode.ctr.getEntries("RteSwComponentInstance");
            if (swcis != null) {
                final Map<String, List<DCtxt>> swcRefToMappings = new LinkedHashMap<String, List<DCtxt>>();
                for (DCtxt swci : swcis) {
                    List<DCtxt> eventToTaskMappings = swci.xpath.getAll("RteEventToTaskMapping/*");
                    swcRefToMappings.put(swci.ctr.getName(), eventToTaskMappings);
                }
                return swcRefToMappings;
            }
        }
        return Collections.emptyMap();
    }

    /**
     * The first call groups every mapping of every referenced instance by (RteEventRef string,
     * instance reference string). Mappings or instances without a reference are left out.
     */
    public List<DCtxt> getEventToTaskMappings(final String eventRef, final String softwareComponentInstanceRef) {
        if(eventToTaskMappingsCache == null) {
            eventToTaskMappingsCache = new TwinMap<String, String, List<DCtxt>>();
            final List<DCtxt> swcis = getSoftwareComponentInstances();
            for(DCtxt swci : swcis) {
                final String swcRef = m_ecuCDataModelAccessor.getRefString(swci, "RteSoftwareComponentInstanceRef");
                if(swcRef != null) {
                    final List<DCtxt> mappings = swci.get("RteEventToTaskMapping").getChildren();
                    for(final DCtxt mapping : mappings) {
                        final String evRef = m_ecuCDataModelAccessor.getRefString(mapping, "RteEventRef");
                        if(evRef != null) {
                            if(!eventToTaskMappingsCache.containsKey(evRef, swcRef)) {
                                eventToTaskMappingsCache.put(evRef, swcRef, new ArrayList<DCtxt>());
                            }
                            eventToTaskMappingsCache.get(evRef, swcRef).add(mapping);
                        }
                    }
                }
            }
        }
        return eventToTaskMappingsCache.get(eventRef, softwareComponentInstanceRef);
    }

    /**
     * Built like the list cache on first call, but it holds one node per (event, instance) pair.
     * Events mapped more than once should be read through getEventToTaskMappings.
     */
    public DCtxt getEventToTaskMapping(final String eventRef, final String softwareComponentInstanceRef) {
        if(eventToTaskMappingCache  == null) {
            eventToTaskMappingCache = new TwinMap<String, String, DCtxt>();
            final List<DCtxt> swcis = getSoftwareComponentInstances();
            for(DCtxt swci : swcis) {
                final String swcRef = m_ecuCDataModelAccessor.getRefString(swci, "RteSoftwareComponentInstanceRef");
                if(swcRef != null) {
                    final List<DCtxt> mappings = swci.get("RteEventToTaskMapping").getChildren();
                    for(final DCtxt mapping : mappings) {
                        final String evRef = m_ecuCDataModelAccessor.getRefString(mapping, "RteEventRef");
                        if(evRef != null) {
                            eventToTaskMappingCache.put(evRef, swcRef, mapping);
                        }
                    }
                }
            }
        }
        return eventToTaskMappingCache.get(eventRef, softwareComponentInstanceRef);
    }

    /**
     * Not cached. It finds the instance by linear scan, then matches ISR mappings with an xpath
     * predicate on RteEventRef, adding the AUTOSAR path prefix to the plain reference. It returns
     * the first match, or null if the instance or mapping is absent.
     */
    public DCtxt getEventToIsrMapping(String eventRef, String softwareComponentInstanceRef) {

        DCtxt eventToIsrMapping = null;
        DCtxt softwareComponentInstance = getSoftwareComponentInstancefromRef(softwareComponentInstanceRef);
        if (softwareComponentInstance != null) {
            List<DCtxt> eventToIsrMappings = softwareComponentInstance.xpath.getAll("RteEventToIsrMapping/*[RteEventRef='" + EcuCDataModelAccessor.addASPathPrefix(eventRef)+ "']");
            if (eventToIsrMappings!=null && !eventToIsrMappings.isEmpty()) {
                eventToIsrMapping= eventToIsrMappings.get(0);
            }
        }

        return eventToIsrMapping;
    }

    /**
     * Returns every ISR mapping of every component instance in one xpath query, or an empty list
     * without a configuration node.
     */
    public List<DCtxt> getEventToIsrMappings() {
        final DCtxt rteConfigurationNode = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (rteConfigurationNode != null) {
            return rteConfigurationNode.xpath.getAll("RteSwComponentInstance/*/RteEventToIsrMapping/*");
        }
        return Collections.emptyList();
    }

    public String getIsrRefOfMapping(DCtxt eventToIsrMapping) {
        return m_ecuCDataModelAccessor.getRefString(eventToIsrMapping, "RteMappedToIsrRef");
    }

    public String getIsrNameOfMapping(DCtxt eventToIsrMapping) {
        return m_ecuCDataModelAccessor.getRefName(eventToIsrMapping, "RteMappedToIsrRef");
    }

    /**
     * Returns -1 to signal that no position is configured; configured positions are returned as
     * read.
     */
    public long getPositionInIsrOfMapping(final DCtxt eventToIsrMapping) {
        final DCtxt positition = eventToIsrMapping.get("RtePositionInIsr");
        if (positition == null) {
            return -1;
        }
        return positition.var.getInt();
    }

    /**
     * Treats the batch container like a mapping and reads its RteMappedToTaskRef through
     * getTaskRefOfMapping. It returns null when the node or the named batch is absent.
     */
    public String getInitializationRunnableBatchTaskRef(final String batchName) {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (null != node) {
            node = node.get("RteInitializationRunnableBatch/" + batchName);
            if (null != node) {
                return getTaskRefOfMapping(node);
            }
        }
        return null;
    }

    public String getInitializationRunnableBatchTaskName(final String batchName) {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (null != node) {
            node = node.get("RteInitializationRunnableBatch/" + batchName);
            if (null != node) {
                return getTaskNameOfMapping(node);
            }
        }

        return null;
    }

    /**
     * Only the first instance with the block's instance reference is searched. Each NvRAM
     * allocation's descriptor reference is resolved and compared with the block's descriptor, and
     * the first allocation that matches and also has a resolvable RteNvmBlockRef supplies the
     * result.
     */
    public DCtxt getMappedNvMBlock(NvRamBlock nvRamBlock) {

        List<DCtxt> swci = getSoftwareComponentInstances(nvRamBlock.getNvSoftwareComponentInstance().getSoftwareComponentInstanceRef());
        if (!swci.isEmpty()) {
            DCtxt swComponentInstance = swci.iterator().next();

            for (DCtxt nvRamAllocation : swComponentInstance.getChildren("RteNvRamAllocation")) {
                DCtxt target = nvRamAllocation.get("RteSwNvBlockDescriptorRef");
                IEntity targetEntity = target != null ? DataModelAccess.getReferencedEntity(target) : null;
                if (GeneralHelpers.nullSafeEquals(targetEntity, nvRamBlock.getBlockDescriptor())) {
                    DCtxt nvmBlockRef = nvRamAllocation.get("RteNvmBlockRef");
                    if (nvmBlockRef != null) {
                        DCtxt nvmBlock = nvmBlockRef.ref.getRef();
                        if (nvmBlock != null) {
                            return nvmBlock;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The Ref accessors return the full reference string of a mapping parameter, while the
     * matching Name accessors return only the referenced element's name.
     */
    public String getTaskRefOfMapping(DCtxt eventToTaskMapping) {
        return m_ecuCDataModelAccessor.getRefString(eventToTaskMapping, "RteMappedToTaskRef");
    }

    public String getInitializationRunnableBatchRefOfMapping(DCtxt eventToTaskMapping) {
        return m_ecuCDataModelAccessor.getRefString(eventToTaskMapping, "RteUsedInitFnc");
    }

    public String getTaskNameOfMapping(DCtxt eventToTaskMapping) {
        return m_ecuCDataModelAccessor.getRefName(eventToTaskMapping, "RteMappedToTaskRef");
    }

    public String getInitializationRunnableBatchNameOfMapping(DCtxt eventToTaskMapping) {
        return m_ecuCDataModelAccessor.getRefName(eventToTaskMapping, "RteUsedInitFnc");
    }

    /**
     * Get names of RTE cooperative task groups this task belongs to.
     */
    public Set<String> getCooperativeTaskGroups(final OsTask osTask) {
        // The first call builds a task-name-to-groups index over all groups. A task listed in
        // several groups collects every group name, and groups without a CooperativeTask list or
        // with unresolved task references add nothing. Tasks in no group get an empty set.
        if (taskToGroupsCache == null) {
            taskToGroupsCache = new LinkedHashMap<>();

            final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
            if (null != node) {
                final DCtxt cooperativeTasks = node.get("RteGeneration/CooperativeTasks");

                if(null != cooperativeTasks) {
                    final List<DCtxt> groups = cooperativeTasks.any.getEntries();
                    for (DCtxt group : groups) {
                        if(null != group.get("CooperativeTask")) {
                            for(final DCtxt taskEntry: group.get("CooperativeTask").any.getEntries()) {
                                final DCtxt taskRef = taskEntry.get("TaskRef");
                                if(null != taskRef) {

                                    final DCtxt task = taskRef.ref.getRef();
                                    if(null != task) {
                                        // computeIfAbsent creates the set the first time a task is
                                        // seen, so a second group for the same task adds to the
                                        // existing set.
                                        final Set<String> taskGroups = taskToGroupsCache.computeIfAbsent(task.getName(), x -> new LinkedHashSet<>());
                                        taskGroups.add(group.getName());
                                    }// if(null != task)
                                }// if(null != taskRef)
                            }// foreach task in group
                        }// if(null != group.get("CooperativeTask"))
                    }// foreach task group
                }// if(null != cooperativeTasks)
            }// if(null != node)
        }// if(taskToGroupsCache == null)

        return taskToGroupsCache.getOrDefault(osTask.getName(), Collections.emptySet());
    }

    /**
     * Returns the task chain entries, or an empty list when the node, the container or its entries
     * are missing.
     */
    public List<DCtxt> getTaskChains() {
        final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (null != node) {
            DCtxt taskChains = node.get("RteGeneration/TaskChain");
            if (null != taskChains && taskChains.any.getEntries() != null) {
                return taskChains.any.getEntries();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the predecessor and successor task names as a pair, or null unless both references
     * are set.
     */
    public Pair<String, String> getPredecessorSuccessorTaskRef (DCtxt taskChain) {
        String predecessorTask = m_ecuCDataModelAccessor.getRefName(taskChain, "PredecessorTaskRef");
        String successorTask = m_ecuCDataModelAccessor.getRefName(taskChain, "SuccessorTaskRef");
        if (predecessorTask != null && successorTask != null) {
            return new Pair<>(predecessorTask, successorTask);
        } else {
            return null;
        }
    }

    /**
     * A missing activation offset is reported as 0.0.
     */
    public double getActivationOffsetOfMapping(DCtxt eventToTaskMapping) {
        final Double ret = m_ecuCDataModelAccessor.getDouble(eventToTaskMapping, "RteActivationOffset");
        return ret == null ? 0.0 : ret.doubleValue();
    }

    /**
     * Returns -1 both for a null mapping and for a mapping without a position, so callers can tell
     * "unset" apart from a configured position.
     */
    public long getPositionInTaskOfMapping(final DCtxt eventToTaskMapping) {
        if(eventToTaskMapping == null) {
            return -1;
        }
        final DCtxt positition = eventToTaskMapping.get("RtePositionInTask");
        if (positition == null) {
            return -1;
        }
        return positition.var.getInt();
    }

    /**
     * The parameter name is chosen by the flag: true reads RteRipsFillRoutineRef and false reads
     * RteRipsFlushRoutineRef. The result is null unless support is enabled and the reference
     * resolves.
     */
    public RipsPluginFillFlushRoutine getRteRipsFillFlushRoutine(final DCtxt eventToTaskMapping, final  boolean isFillRoutine) {

        final DCtxt ripsFillRoutineRef = eventToTaskMapping.get(String.format("RteRips%sRoutineRef", isFillRoutine?"Fill":"Flush"));

        // Get the RTE PLUGIN to determine advail FILL an flush refs in rips configuration container
        if(isRteRipsSupportEnabled() && ripsFillRoutineRef != null && ripsFillRoutineRef.ref.getRef() != null) {
            final String ripsModeDisabling = ripsFillRoutineRef.ref.getRef().get("RteRipsModeDisablingHandling").var.getString();
            // The FncSymbol parameter is preferred; the plain Symbol parameter is read only when
            // the first is absent, and the symbol may stay null if both are missing.
            String fillFlushRoutineSymbol = ripsFillRoutineRef.ref.getRef().get("RteRipsPluginFillFlushRoutineFncSymbol")!=null?
                    ripsFillRoutineRef.ref.getRef().get("RteRipsPluginFillFlushRoutineFncSymbol").var.getString():null;
            if (fillFlushRoutineSymbol==null) {
                fillFlushRoutineSymbol = ripsFillRoutineRef.ref.getRef().get("RteRipsPluginFillFlushRoutineSymbol")!=null?
                        ripsFillRoutineRef.ref.getRef().get("RteRipsPluginFillFlushRoutineSymbol").var.getString():null;
            }
            final String osSchedulePoint = ripsFillRoutineRef.ref.getRef().get("RteRipsOsSchedulePoint").var.getString();

            return new RipsPluginFillFlushRoutine(ripsModeDisabling, fillFlushRoutineSymbol, osSchedulePoint);
        }
        return null;
    }

    /**
     * A missing queue length is reported as 0.
     */
    public long getServerQueueLengthOfMapping(final DCtxt eventToTaskMapping) {
        final DCtxt length = eventToTaskMapping.get("RteServerQueueLength");
        return length != null ? length.var.getInt() :  0;
    }

    /**
     * Maps each block need reference to its RAM location symbol for the first instance with the
     * given reference. An allocation without a symbol still appears with a null value, and
     * allocations without a mapping reference are skipped. A repeated block need keeps the last
     * symbol.
     */
    public Map<String, String> getBlockNeedsRamLocationSymbol(String softwareComponentInstanceRef) {
        final Map<String, String> retMap = new LinkedHashMap<String, String>();
        final List<DCtxt> swcis = getSoftwareComponentInstances(softwareComponentInstanceRef);
        if (swcis.size() > 0) {
            DCtxt swci = swcis.get(0);
            final List<DCtxt> nvAllocs = swci.getChildren("RteNvRamAllocation");
            if (nvAllocs != null && nvAllocs.size() > 0) {
                for (DCtxt nvalloc : nvAllocs) {
                    String ramSymbol = null;
                    final DCtxt ramSymbolDCtxt = nvalloc.get("RteNvmRamBlockLocationSymbol");
                    if (ramSymbolDCtxt != null) {
                        ramSymbol = ramSymbolDCtxt.var.getValue();
                    }
                    final String blockNeed = m_ecuCDataModelAccessor.getRefString(nvalloc, "RteSwNvRamMappingRef");
                    if (blockNeed != null) {
                        retMap.put(blockNeed, ramSymbol);
                    }
                }
            }
        }
        return retMap;
   }

    /**
     * Mirrors the RAM variant but reads RteNvmRomBlockLocationSymbol. The local variable named
     * ramSymbol carries the ROM symbol here.
     */
    public Map<String, String> getBlockNeedsRomLocationSymbol(String softwareComponentInstanceRef) {
        final Map<String, String> retMap = new LinkedHashMap<String, String>();
        final List<DCtxt> swcis = getSoftwareComponentInstances(softwareComponentInstanceRef);
        if (swcis.size() > 0) {
            DCtxt swci = swcis.get(0);
            final List<DCtxt> nvAllocs = swci.getChildren("RteNvRamAllocation");
            if (nvAllocs != null && nvAllocs.size() > 0) {
                for (DCtxt nvalloc : nvAllocs) {
                    String ramSymbol = null;
                    final DCtxt ramSymbolDCtxt = nvalloc.get("RteNvmRomBlockLocationSymbol");
                    if (ramSymbolDCtxt != null) {
                        ramSymbol = ramSymbolDCtxt.var.getValue();
                    }
                    final String blockNeed = m_ecuCDataModelAccessor.getRefString(nvalloc, "RteSwNvRamMappingRef");
                    if (blockNeed != null) {
                        retMap.put(blockNeed, ramSymbol);
                    }
                }
            }
        }
        return retMap;
    }

    /**
     * Uses only the first instance with the reference and returns the node its
     * MappedToOsApplicationRef resolves to, or null when no instance is configured.
     */
    public DCtxt getMappedOsApplication(String softwareComponentInstanceRef) {
        final List<DCtxt> swcis = getSoftwareComponentInstances(softwareComponentInstanceRef);
        if (swcis.size() > 0) {
            DCtxt swci = swcis.get(0);
            return swci.ref.getRef("MappedToOsApplicationRef");
        }
        return null;
    }

    /**
     * Raw list of component type containers, or an empty list without a configuration node.
     */
    private List<DCtxt> getSoftwareComponentTypes() {
        final DCtxt rteConfigurationNode = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (rteConfigurationNode != null) {
            return rteConfigurationNode.ctr.getEntries("RteSwComponentType");
        }
        return Collections.emptyList();
    }

    /**
     * Linear filter, because several type containers may point at the same component type. The
     * result is a new list each call.
     */
    public List<DCtxt> getSoftwareComponentTypes(String componentTypeRef) {
        final List<DCtxt> foundComponents = new ArrayList<>();
        for (final DCtxt component : getSoftwareComponentTypes()) {
            final String ref = m_ecuCDataModelAccessor.getRefString(component, "RteComponentTypeRef");
            if ((ref != null) && (ref.equals(componentTypeRef))) {
                foundComponents.add(component);
            }
        }
        return foundComponents;
    }

    /**
     * The first matching type container whose RteImplementationRef resolves to an
     * ISwcImplementation wins. Only when none does is the resolver asked for a unique
     * implementation under the given root.
     */
    public ISwcImplementation getImplementationSelection(IAUTOSAR autosarRootNode,String componentTypeRef) {
        List<DCtxt> swcis = getSoftwareComponentTypes(componentTypeRef);
        for (DCtxt swci : swcis) {
            DCtxt ref = swci.get("RteImplementationRef");
            if (ref != null) {
                IEntity entity = DataModelAccess.getReferencedEntity(ref);
                if (entity instanceof ISwcImplementation) {
                    return (ISwcImplementation)entity;
                }
            }
        }
        return m_swcImplResolver.getUniqueSwcImplementation(autosarRootNode, componentTypeRef);
    }

    /**
     * Returns null, not an empty set, when no matching type container enables calibration. It
     * returns an empty set when calibration is enabled but no address method references are
     * listed. References from all enabled containers are merged, with prefixes stripped.
     */
    public Set<String> getCalibrationSwAddrMethodRefs(String componentTypeRef) {
        Set<String> swAddrMethodRefs = null;
        List<DCtxt> components = getSoftwareComponentTypes(componentTypeRef);
        for (DCtxt dctxt : components) {
            boolean enabled = m_ecuCDataModelAccessor.getBoolean(dctxt, "RteComponentTypeCalibration/RteCalibrationSupportEnabled");
            if (enabled) {
                if (swAddrMethodRefs == null) {
                    swAddrMethodRefs = new LinkedHashSet<>();
                }
                for (DCtxt ref : dctxt.xpath.getAll("RteComponentTypeCalibration/RteCalibrationSwAddrMethodRef/*")) {
                    GeneralHelpers.nullSafeAdd(swAddrMethodRefs, EcuCDataModelAccessor.stripASPrefixes(ref.ref.getValue(),true));
                }
            }
        }
        return swAddrMethodRefs;
    }

    /**
     * Global fallback counter used when an OS application has no counter assignment of its own.
     */
    private DCtxt getOsCounter() {
        DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if ((null != node)) {
            node = node.get("RteGeneration/OsCounterRef");
            if (node != null) {
                return node.ref.getRef();
            }
        }

        return null;
    }

    private DCtxt getOsCounterRefByOsApplication(final DCtxt osApplication) {
        if(osApplication != null) {
            final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
            if ((null != node)) {
                final DCtxt counterAssignmentsNode = node.get("RteGeneration/OsCounterAssignments");
                if (counterAssignmentsNode != null) {
                    final String xpath = String.format(
                            "%s/*[OsApplicationRef='%s']/%s",
                            "OsCounterAssignment",
                            osApplication.getPath("ASPath"),
                            "OsCounterRef");
                    final DCtxt var = counterAssignmentsNode.xpath.get(xpath);
                    if (var != null) {
                        return var.ref.getRef();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matching is exact after trimming whitespace, so " Ioc " gives Ioc. Any text that valueOf
     * rejects, such as "ioc", ends in Disabled, as does a missing node or parameter.
     */
    @XmlElement
    public InterPartitionCommunication getInterPartitionCommunication() {
        InterPartitionCommunication returnValue = InterPartitionCommunication.Disabled;

        final DCtxt rteContext = m_ecuCDataModelAccessor.getRteConfigurationNode();
        String strInterPartitionCommunication = null;
        if (null != rteContext) {
             strInterPartitionCommunication = rteContext.xpath.getValue("RteGeneration/InterPartitionCommunication");
        }

        if (null != strInterPartitionCommunication) {
            try {
                final InterPartitionCommunication parsedValue = InterPartitionCommunication.valueOf(strInterPartitionCommunication.trim());
                if (null != parsedValue) {
                    returnValue = parsedValue;
                }
            }
            catch (IllegalArgumentException iae) {
                returnValue = InterPartitionCommunication.Disabled;
            }
        }

        return (returnValue);
    }

    /**
     * The trimmed text is passed to the enum's parse helper. ONE_PER_CHANNEL applies only when the
     * node or the parameter is missing.
     */
    @XmlElement
    public EcuCDataModelAccessor.SpinlockAllocationStrategy getSpinlockAllocationStrategy() {
        final DCtxt rteContext = m_ecuCDataModelAccessor.getRteConfigurationNode();

        if(rteContext != null) {
            final String strSpinlockAllocationStrategy = rteContext.xpath.getValue("RteGeneration/SpinlockAllocationStrategy");
            if (strSpinlockAllocationStrategy != null) {
                return EcuCDataModelAccessor.SpinlockAllocationStrategy.parse(strSpinlockAllocationStrategy.trim());
            }
        }

        return EcuCDataModelAccessor.SpinlockAllocationStrategy.ONE_PER_CHANNEL;
    }

    /**
     * The OneSendSignalQueuePerCore flag overrides any configured strategy and yields
     * ONE_PER_CORE. Otherwise the configured text is parsed, and GLOBAL is used when nothing is
     * configured.
     */
    @XmlElement
    public EcuCDataModelAccessor.SendSignalQueueStrategy getSendSignalQueueStrategy() {
        final DCtxt rteContext = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (rteContext != null) {
            if (isOneSendSignalQueuePerCoreEnabled()) {
                return EcuCDataModelAccessor.SendSignalQueueStrategy.ONE_PER_CORE;
            }
            final String strSendSignalQueueStrategy = rteContext.xpath.getValue("RteGeneration/SendSignalQueueStrategy");
            if (strSendSignalQueueStrategy != null) {
                return EcuCDataModelAccessor.SendSignalQueueStrategy.parse(strSendSignalQueueStrategy.trim());
            }
        }
        return EcuCDataModelAccessor.SendSignalQueueStrategy.GLOBAL;
    }

    /**
     * Read once and cached, so later changes to the parameter are not reflected. A missing node
     * caches false.
     */
    @XmlElement
    public boolean isHumanReadableBufferNames() {
        if(isHumanReadableBufferNames == null) {
            final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
            isHumanReadableBufferNames = node != null
                    && (m_ecuCDataModelAccessor.getBoolean(node, "RteGeneration/HumanReadableBufferNames"));
        }
        return isHumanReadableBufferNames;
    }

    /**
     * NONE is kept only when there is no configuration node. Otherwise the result is whatever
     * GenerationPhase.parse yields for the configured text, which may be null when the parameter
     * is absent.
     */
    @XmlElement
    public GenerationPhase getGenerationPhase() {
        GenerationPhase genPhase = GenerationPhase.NONE;

        DCtxt rteConfigurationNode = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (rteConfigurationNode != null) {
            String rteGeneratorOutput = rteConfigurationNode.xpath.getValue("RteGeneration/RteGeneratorOutput");
            genPhase = GenerationPhase.parse(rteGeneratorOutput);
        }

        return genPhase;
    }

    @XmlElement
    public boolean isASR32RteWrapper() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/ASR32RteWrapper");
    }

    @XmlElement
    public boolean isDetUsageEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/RteDevErrorDetect");
    }

    @XmlElement
    public boolean isOneSendSignalQueuePerCoreEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/OneSendSignalQueuePerCore");
    }

    /**
     * The generation phase is re-evaluated on every call, while the flag check comes first and
     * short-circuits it.
     */
    @XmlElement
    public boolean isOneScheduleTablePerPartitionEnabled() {
        // only taken into account for the full generation phase
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/OneScheduleTablePerPartition")
                && getGenerationPhase().equals(GenerationPhase.FULL);
    }

    @XmlElement
    public boolean isDetUninitCheckEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(), "RteGeneration/RteDevErrorDetectUninit");
    }

    /**
     * Looks through every instance with the port's instance reference. A trigger config matches
     * when its TARGET resolves to the provided trigger and the entry fetched from CONTEXT with
     * any.get(1) resolves to the port's own provided port prototype. The first match returns its
     * configured queue length, or 0 if that parameter is absent; no match also gives 0.
     */
    public long getRteTriggerSourceQueueLength(SwcPPortInstance port, ITrigger providedTrigger) {
        final String instanceRef = port.getParent().getSoftwareComponentInstanceRef();
        for (final DCtxt swcInstance : getSoftwareComponentInstances(instanceRef)) {
            if(swcInstance.ctr.getEntries("RteExternalTriggerConfig") == null) {
                continue;
            }
            for (final DCtxt rteExternalTriggerConfig : swcInstance.ctr.getEntries("RteExternalTriggerConfig")) {
                final DCtxt target = rteExternalTriggerConfig.get("RteSwcTriggerSourceRef" + "/TARGET");
                final IEntity targetEntity = target != null ? DataModelAccess.getReferencedEntity(target) : null;
                if(targetEntity != null && targetEntity.instanceOf(ITrigger.class)) {
                    final DCtxt context = rteExternalTriggerConfig.get("RteSwcTriggerSourceRef" + "/CONTEXT");
                    final IEntity portEntity = context != null && context.getSize() > 0 ?
                            DataModelAccess.getReferencedEntity(context.any.get(1)) : null;
                    if(portEntity != null && portEntity.instanceOf(IAbstractProvidedPortPrototype.class)) {
                        if(targetEntity.equals(providedTrigger) && portEntity.equals(port.getPort())) {
                            final DCtxt rteTriggerSourceQueueLength = rteExternalTriggerConfig.get("RteTriggerSourceQueueLength");
                            return rteTriggerSourceQueueLength != null ? rteTriggerSourceQueueLength.var.getInt() : 0L;
                        }
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * The internal trigger variant uses a plain reference instead of a TARGET/CONTEXT pair. It
     * returns the queue length of the first config whose reference resolves to the given
     * triggering point, and 0 otherwise.
     */
    public long getRteTriggerSourceQueueLength(AtomicSoftwareComponentInstance swci, IInternalTriggeringPoint irTrigger) {
        final String instanceRef = swci.getSoftwareComponentInstanceRef();
        for (final DCtxt swcInstance : getSoftwareComponentInstances(instanceRef)) {
            if(swcInstance.ctr.getEntries("RteInternalTriggerConfig") == null) {
                continue;
            }
            for (final DCtxt rteInternalTriggerConfig : swcInstance.ctr.getEntries("RteInternalTriggerConfig")) {
                final DCtxt target = rteInternalTriggerConfig.get("RteSwcTriggerSourceRef");
                final IEntity targetEntity = target != null ? DataModelAccess.getReferencedEntity(target) : null;
                if(GeneralHelpers.nullSafeEquals(targetEntity, irTrigger)) {
                    final DCtxt rteTriggerSourceQueueLength = rteInternalTriggerConfig.get("RteTriggerSourceQueueLength");
                    return rteTriggerSourceQueueLength != null ? rteTriggerSourceQueueLength.var.getInt() : 0L;
                }
            }
        }
        return 0L;
    }

    /**
     * Every initialization behavior container in configuration order, or an empty list without a
     * configuration node.
     */
    public List<DCtxt> getRteInitializationBehaviors() {
        final DCtxt rteConfigurationNode = m_ecuCDataModelAccessor.getRteConfigurationNode();
        if (rteConfigurationNode != null) {
            return rteConfigurationNode.xpath.getAll("RteInitializationBehavior/*");
        }
        return Collections.emptyList();
    }

    /**
     * Falls back to initialization at RTE start and partition restart when the strategy parameter
     * is missing.
     */
    public RteInitializationStrategy getRteInitializationStrategy(DCtxt initializationBehavior) {
        final DCtxt rteInitializationStrategy = initializationBehavior.get("RteInitializationStrategy");
        if (rteInitializationStrategy != null) {
            return RteInitializationStrategy.parse(rteInitializationStrategy.var.getString());
        }
        return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART;
    }

    /**
     * Collects the distinct non-null policy strings in configuration order. It is empty when the
     * parameter is missing.
     */
    public Set<String> getRteSectionInitializationPolicy(DCtxt initializationBehavior) {
        final Set<String> policies = new LinkedHashSet<>();

        final DCtxt rteSectionInitializationPolicy = initializationBehavior.get("RteSectionInitializationPolicy");

        if (rteSectionInitializationPolicy != null) {
            for (DCtxt dctxtPolicy : rteSectionInitializationPolicy.getChildren()) {
                final String policy = dctxtPolicy.var.getString();
                if (null != policy) {
                    policies.add(policy);
                }
            }
        }

        return policies;
    }

    /**
     * A later behavior overwrites an earlier one for the same policy. For example, with A listing
     * {P1} under S1 and B listing {P1, P2} under S2, the map becomes P1 to S2 and P2 to S2.
     */
    public Map<String, RteInitializationStrategy> getMappingOfInitializationPolicyToStrategy() {
        if (mapOfInitializationPolicyToStrategyCache == null) {
            mapOfInitializationPolicyToStrategyCache = new LinkedHashMap<>();

            for (final DCtxt initializationBehavior : getRteInitializationBehaviors()) {
                final RteInitializationStrategy strategy = getRteInitializationStrategy(initializationBehavior);

                for (final String policy : getRteSectionInitializationPolicy(initializationBehavior)) {
                    mapOfInitializationPolicyToStrategyCache.put(policy, strategy);
                }
            }
        }

        return mapOfInitializationPolicyToStrategyCache;
    }

    /**
     * Only the exact string RTE_RIPS_ON enables support. The value is re-read on every call,
     * unlike the plugin container cache that depends on it.
     */
    @XmlElement
    public boolean isRteRipsSupportEnabled() {
        if(m_ecuCDataModelAccessor.getRteConfigurationNode() != null) {
            final DCtxt ripsSupport = m_ecuCDataModelAccessor.getRteConfigurationNode().xpath.get("RteRips/RteRipsSupport");
            return ripsSupport != null && "RTE_RIPS_ON".equals(ripsSupport.var.getString());
        }
        return false;
    }

    /**
     * Plugin flat instances are looked up through the plugin node they are associated with; all
     * others are looked up through the descriptor-keyed map. A null descriptor gives null.
     */
    public RipsContainer getRipsContainer(IFlatInstanceDescriptor flatInstanceDescriptor) {
        if(flatInstanceDescriptor != null) {
            if(flatInstanceDescriptor.getRtePluginProps() != null) { //Flat Instance is a Plugin instance
                return getRipsDcTxtToRipsContainerCache().get(flatInstanceDescriptor.getRtePluginProps().getAssociatedRtePlugin());
            } else {
                return getFlatInstanceDescriptorToRipsContainerCache().get(flatInstanceDescriptor);
            }
        }
        return null;
    }

    /**
     * Resolves every descriptor reference of every plugin, skipping entries that are not
     * references. If two plugins reference the same descriptor, the plugin iterated later
     * overwrites the earlier one.
     */
    private Map<IFlatInstanceDescriptor, RipsContainer> getFlatInstanceDescriptorToRipsContainerCache() {
        if(flatInstanceDescriptorToRipsContainerCache == null) {
            flatInstanceDescriptorToRipsContainerCache = new LinkedHashMap<>();
            for (Map.Entry<DCtxt, RipsContainer> entry : getRipsDcTxtToRipsContainerCache().entrySet()) {
                for (DCtxt ref : entry.getKey().xpath.getAll("RteRipsFlatInstanceDescriptors/*/RteRipsFlatInstanceDescriptorRef/*").stream().
                        filter(ref -> ref.ref.isRef()).
                        collect(Collectors.toCollection(LinkedHashSet::new))) {
                    IEntity entity = DataModelAccess.getReferencedEntity(ref);
                    if(entity instanceof IFlatInstanceDescriptor) {
                        flatInstanceDescriptorToRipsContainerCache.put((IFlatInstanceDescriptor)entity, entry.getValue());
                    }
                }
            }
        }
        return flatInstanceDescriptorToRipsContainerCache;
    }

    /**
     * Referenced plugin nodes are deduplicated in order, so a plugin referenced twice gets one
     * container. Indexes are assigned 1, 2, 3 and so on in that order. The map is cached even when
     * empty, so enabling support afterwards does not fill it.
     */
    public Map<DCtxt, RipsContainer> getRipsDcTxtToRipsContainerCache() {
        if(ripsDctxtToRipsContainerCache == null) {
            ripsDctxtToRipsContainerCache = new LinkedHashMap<>();
            if (isRteRipsSupportEnabled() &&  m_ecuCDataModelAccessor.getRteConfigurationNode() != null) {
                AtomicInteger ripsIndex = new AtomicInteger(0);
                for (DCtxt ripsPlugin : m_ecuCDataModelAccessor.getRteConfigurationNode().xpath.getAll("RteRips/RteRipsPluginConfigurationRef/*").stream().
                        filter(ripsRef -> ripsRef.ref.getRef() != null).
                        map(ripsRef -> ripsRef.ref.getRef()).
                        collect(Collectors.toCollection(LinkedHashSet::new))) {

                    boolean supportsIReadIWrite = m_ecuCDataModelAccessor.getBoolean(ripsPlugin, "RtePluginSupportsIReadIWrite");

                    String instantiationPolicy = ripsPlugin.get("RteRipsGlobalCopyInstantiationPolicy").
                            var.getString();

                    RipsContainer ripsContainer = new RipsContainer(ripsPlugin.getName(), supportsIReadIWrite, instantiationPolicy,
                            ripsIndex.incrementAndGet());
                    ripsDctxtToRipsContainerCache.put(ripsPlugin, ripsContainer);
                }
            }
        }
        return ripsDctxtToRipsContainerCache;
    }

    /**
     * Removes duplicate containers and sorts them by RipsContainer's natural ordering, which
     * Stream.sorted requires to be Comparable.
     */
    public List<RipsContainer> getRipsContainers() {
        return getRipsDcTxtToRipsContainerCache().values().stream().
                distinct().
                sorted().
                collect(Collectors.toList());
    }

    @XmlElement
    public boolean isRespectConfiguredTaskType() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/RespectConfiguredTaskType");
    }

    @XmlElement
    public boolean isRteDataModelExportEnabled() {
        return m_ecuCDataModelAccessor.getBoolean(m_ecuCDataModelAccessor.getRteConfigurationNode(),"RteGeneration/RteDataModelExport");
    }

    /**
     * Get all coherent accesses for implicit data communication.
     */
    public Set<CoherentAccess> getCoherentAccesses() {
        // A group marked RteCoherentAccess='true' is kept only when it has more than one usable
        // access in total and at least one resolvable prototype. For example, one read plus one
        // write with one instance qualifies, while a single read does not.
        if (coherentAccesses == null) {
            coherentAccesses = new LinkedHashSet<>();

            final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
            if(null != node) {

                final IAUTOSAR autosarRoot = DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, node);

                for (DCtxt cgDCtxt : node.xpath.getAll("RteImplicitCommunication/*[RteCoherentAccess = 'true']")) {
                    Set<IVariableAccess> readAccesses = getVariableAccesses(autosarRoot, cgDCtxt, "Read");
                    Set<IVariableAccess> writeAccesses = getVariableAccesses(autosarRoot, cgDCtxt, "Write");
                    Set<ISwComponentPrototype> swcPrototypes = getSwcPrototypes(autosarRoot, cgDCtxt.xpath.getAll("RteSoftwareComponentInstanceRef/*"));

                    if ((readAccesses.size() + writeAccesses.size() > 1) && (swcPrototypes.size() > 0)) { // requirement for coherent access generation
                        coherentAccesses.add(new CoherentAccess(swcPrototypes, readAccesses, writeAccesses, cgDCtxt));
                    }
                }
            }
        }
        return coherentAccesses;
    }

    private Set<IVariableAccess> getVariableAccesses(final IAUTOSAR autosarRoot, final DCtxt cgDCtxt, final String direction) {
        Set<IVariableAccess> result = new LinkedHashSet<>();
        for (DCtxt accessRef : cgDCtxt.xpath.getAll("RteVariable" + direction + "AccessRef/*")) {
            final IEntity entityByASPath = DataModelAccess.getEntityByASPath(
                    autosarRoot,
                    EcuCDataModelAccessor.stripASPrefixes(accessRef.ref.getValue()));
            if (entityByASPath instanceof IVariableAccess) {
                IVariableAccess va = (IVariableAccess) entityByASPath;
                IRunnableEntity runnable = direction.equals("Read") ? va.getRunnableEntityOfDataReadAccess() : va.getRunnableEntityOfDataWriteAccess();
                if (runnable != null) {
                    result.add(va);
                }
            }
        }
        return result;
    }

    /**
     * For each instance reference, only children named TARGET are resolved by AUTOSAR path.
     * Entries that are not component prototypes are dropped, and the set removes repeated
     * prototypes.
     */
    private Set<ISwComponentPrototype> getSwcPrototypes(final IAUTOSAR autosarRoot, final List<DCtxt> setOfSwcPrototypes) {
        Set<ISwComponentPrototype> result = new LinkedHashSet<>();
        for (DCtxt swc : setOfSwcPrototypes) {
            List<DCtxt> targets = swc.getChildren().stream().filter(child -> "TARGET".equals(child.getName())).collect(Collectors.toList());
            for (DCtxt target : targets) {
                DataModelAccess.getEntityByASPath(null, null, null);
                final IEntity entityByASPath = DataModelAccess.getEntityByASPath(
                        autosarRoot,
                        EcuCDataModelAccessor.stripASPrefixes(target.ref.getValue()));
                if (entityByASPath instanceof ISwComponentPrototype) {
                    result.add((ISwComponentPrototype)entityByASPath);
                }
            }
        }
        return result;
    }

    public String getRteUsedOsEventRefOfMapping (final DCtxt eventToTaskMapping) {
        return m_ecuCDataModelAccessor.getRefString(eventToTaskMapping,"RteUsedOsEventRef");
    }

    public String getRteUsedOsEventName (final DCtxt eventToTaskMapping) {
        return m_ecuCDataModelAccessor.getRefName(eventToTaskMapping,"RteUsedOsEventRef");
    }

    /**
     * Only the exact value MEMORY enables optimization. The result, including the false default
     * used when no node exists, is cached after the first call.
     */
    @XmlElement
    public boolean isRteMemoryOptimizationEnabled() {
        if(isRteMemoryOptimizationEnabled == null) {
            isRteMemoryOptimizationEnabled = Boolean.FALSE;
            final DCtxt node = m_ecuCDataModelAccessor.getRteConfigurationNode();
            if (node != null) {
                String rteOptimizationModeValue = node.xpath.getValue("RteGeneration/RteOptimizationMode");
                if (   rteOptimizationModeValue != null
                       && rteOptimizationModeValue.equals("MEMORY")) {
                    isRteMemoryOptimizationEnabled = Boolean.TRUE;
                }
            }
        }
        return isRteMemoryOptimizationEnabled;
    }

    /**
     * Delegates to getComTasks, so it needs the same configuration node and counts only resolvable
     * task references.
     */
    @XmlElement
    public boolean isComTasksPresent() {
        return !getComTasks().isEmpty();
    }

    /**
     * True when at least one task chain entry is configured.
     */
    @XmlElement
    public boolean isTaskChainsPresent() {
        return !getTaskChains().isEmpty();
    }

}
