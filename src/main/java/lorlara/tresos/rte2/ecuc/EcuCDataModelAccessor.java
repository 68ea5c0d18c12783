/*
 * Holds the root configuration contexts for the RTE, OS and COM modules, finds further module
 * contexts (Xfrm, LdCom, Base, NvM, EcuC) through the RTE context, and builds one accessor per
 * module that gets this instance and reads back through its getters. Each getter resolves a stored
 * context with get() on every call and yields null when the module is absent, so the is*Configured
 * checks depend on that null. Nested enums turn configuration strings into settings for exclusive
 * areas, calibration, port checks, spinlock allocation and send-signal queues. Static helpers read
 * child values, giving a default when the parent or child is missing.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Entry point for all RTE modules to access the EcuC generated source data
 * model.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class EcuCDataModelAccessor {
    /**
     * RTE specific configuration.
     */
    @XmlElement
    public final RteEcuCAccessor rte;

    /**
     * COM specific configuration.
     */
    @XmlElement
    public final ComEcuCAccessor com;
    
    /**
     * Lean Com specific configuration.
     */
    @XmlElement
    public final LdComEcuCAccessor ldcom;

    /**
     * OS specific configuration.
     */
    @XmlElement
    public final OsEcuCAccessor os;

    /**
     * SchM specific configuration.
     */
    @XmlElement
    public final SchMEcuCAccessor schM;
    
    /**
     * XFRM specific configuration.
     */
    @XmlElement
    public final XfrmEcuCAccessor xfrm;

    /**
     * NvM specific configuration.
     */
    public final NvMEcucAccesor nvm;
    
    /**
     * EcuC specific configuration.
     */
    public final EcuCEcuCAccessor ecuc;

    /**
     * The root context of os configuration.
     */
    private final DCtxt m_ctxtOs;

    /**
     * The root context of com configuration.
     */
    private final DCtxt m_ctxtCom;

    /**
     * The root context of LdCom configuration.
     */
    private final DCtxt m_ctxtLdCom;

    /**
     * The root context of rte configuration.
     */
    private final DCtxt m_ctxtRte;
    
    /**
     * The root context of SchM configuration.
     */
    private final DCtxt m_ctxtSchM;

    /**
     * The root contexts of Xfrm configurations.
     */
    private final Collection<DCtxt> m_ctxtXfrm;

    
    /**
     * The root context of Base configuration.
     */
    private final DCtxt m_ctxtBase;
    
    /**
     * The root context of NvM configuration.
     */
    private final DCtxt m_ctxtNvM;

    /**
     * The root context of EcuC configuration.
     */
    private final DCtxt m_ctxtEcuC;
    
    
    /**
     * Selection for a module specific implementation mechanism for exclusive
     * areas. Parsed from the AUTOSAR enumeration.
     */
    @XmlType(name = "EaImplMechanism")
    @XmlEnum
    public enum EaImplMechanism {
        /**
         * Global All Interrupt Blocking
         */
        @XmlEnumValue("All_Interrupt_Blocking")
        ALL_INTERRUPT_BLOCKING,
        /**
         * Global OS Interrupt Blocking
         */
        @XmlEnumValue("OS_Interrupt_Blocking")
        OS_INTERRUPT_BLOCKING,
        /**
         * Global Resource
         */
        @XmlEnumValue("OS_Resource")
        OS_RESOURCE,
        /**
         * Global Cooperative Runnable Placement
         */
        @XmlEnumValue("Cooperative_Runnable")
        COOP_RUNNABLE,
        /**
         * Global EB Fast Lock
         */
        @XmlEnumValue("EB_Fast_Lock")
        EB_FAST_LOCK,
        /**
         * Global No Lock
         */
        @XmlEnumValue("No_Data_Consistency")
        NO_LOCK,
        /**
         * Global OS Spinlock
         */
        @XmlEnumValue("OS_Spinlock")
        OS_SPINLOCK,
        /**
         * Global User Callout
         */
        @XmlEnumValue("User_Callout")
        USER_CALLOUT,
        /**
         * Global RTE Plugin
         */
        @XmlEnumValue("RTE_Plugin")
        RTE_PLUGIN,
        /**
         * Nothing configured. Evaluated to exclusive area specific default.
         */
        @XmlEnumValue("Unconfigured")
        UNCONFIGURED;

        /**
         * Matches upper-case tokens, which differ from the XmlEnumValue spellings. For example
         * "COOPERATIVE_RUNNABLE_PLACEMENT" gives COOP_RUNNABLE, while "All_Interrupt_Blocking" or
         * any other unmatched text falls to UNCONFIGURED. aImpl must not be null, because a switch
         * on a null String throws NullPointerException.
         */
        public static EaImplMechanism parse(String aImpl) {
            switch (aImpl) {
            case "ALL_INTERRUPT_BLOCKING":
                return ALL_INTERRUPT_BLOCKING;
            case "OS_INTERRUPT_BLOCKING":
                return OS_INTERRUPT_BLOCKING;
            case "OS_RESOURCE":
                return OS_RESOURCE;
            case "COOPERATIVE_RUNNABLE_PLACEMENT":
                return COOP_RUNNABLE;
            case "NO_LOCK":
                return NO_LOCK;
            case "EB_FAST_LOCK":
            	return EB_FAST_LOCK;
            case "OS_SPINLOCK":
            	return OS_SPINLOCK;
            case "USER_CALLOUT":
            	return USER_CALLOUT;
            case "RTE_PLUGIN":
            	return RTE_PLUGIN;
            default:
                return UNCONFIGURED;
            }
        }
    }

    /**
     * Enum representing the local calibration support
     */
    public static enum CalibrationSupportType implements CalibrationMethod {
        /**
         * No calibration support
         */
        NONE,
        /**
         * Only calibration ram values initialized at start-up
         */
        INITIALIZED_RAM,
        /**
         * Calibration support single pointered
         */
        SINGLE_POINTERED {
            @Override
            public CVariable getCalibrationReference(IntermediateModel imModel) {
                // Single-pointered calibration goes through the parameter reference table variable
                // that the intermediate model provides.
                return imModel.getRteParameterRefTab();
            }

            @Override
            public PointerImplementationDataType getPointerImplementationDataType() {
                // Builds a void pointer type with one true flag argument. DOUBLE_POINTERED differs
                // only by passing a second true argument.
                return new PointerImplementationDataType(VoidImplementationDataType.VOID, true);
            }
        },
        /**
         * Calibration support double pointered
         */
        DOUBLE_POINTERED {
            @Override
            public CVariable getCalibrationReference(IntermediateModel imModel) {
                // Double-pointered calibration goes through the parameter base variable rather
                // than the reference table.
                return imModel.getRteParameterBase();
            }

            @Override
            public PointerImplementationDataType getPointerImplementationDataType() {
                return new PointerImplementationDataType(VoidImplementationDataType.VOID, true, true);
            }
        };

        /**
         * Matching is exact and case-sensitive. Any other value, including null (equals on a
         * literal accepts null), returns null, so callers must handle a missing result.
         */
        public static CalibrationSupportType parse(String val) {
            if ("NONE".equals(val)) {
                return NONE;
            }
            if ("INITIALIZED_RAM".equals(val)) {
                return INITIALIZED_RAM;
            }
            if ("SINGLE_POINTERED".equals(val)) {
                return SINGLE_POINTERED;
            }
            if ("DOUBLE_POINTERED".equals(val)) {
                return DOUBLE_POINTERED;
            }
            return null;
        }

        /**
         * This default serves NONE and INITIALIZED_RAM: they have no calibration reference and
         * return null, and only the two pointered constants override it.
         */
        @Override
        public CVariable getCalibrationReference(IntermediateModel imModel) {
            return null;
        }

        @Override
        public PointerImplementationDataType getPointerImplementationDataType() {
            return null;
        }

        /**
         * True when this is NONE or when calibration is switched off for the instance. For example
         * SINGLE_POINTERED with false gives true, and INITIALIZED_RAM with true gives false.
         */
        public boolean isNoneOrDisabled(boolean isSwciCalibrationEnabled) {
            return this == NONE || !isSwciCalibrationEnabled;
        }
    }

    public static enum UnconnectedRequirePortsType {
        WARNING, ERROR, IGNORE;

        /**
         * Expects mixed-case tokens such as "Warning"; upper-case "WARNING", null or any other
         * text returns null.
         */
        public static UnconnectedRequirePortsType parse(String unconnectedType) {
            if ("Warning".equals(unconnectedType)) {
                return WARNING;
            }
            if ("Error".equals(unconnectedType)) {
                return ERROR;
            }
            if ("Ignore".equals(unconnectedType)) {
                return IGNORE;
            }
            return null;
        }
    }

    public static enum RteEcuCDataConsistencyMechanismType {
        OS_RESOURCE, INTERRUPT_BLOCKING;

        /**
         * Returns null for any text other than the two exact tokens, null included.
         */
        public static RteEcuCDataConsistencyMechanismType parse(String dataConsistencyType) {
            if ("OsResource".equals(dataConsistencyType)) {
                return OS_RESOURCE;
            }
            if ("InterruptBlocking".equals(dataConsistencyType)) {
                return INTERRUPT_BLOCKING;
            }
            return null;
        }
    }

    public static enum InterruptBlockingFunctionType {
        SUSPEND_RESUME, DISABLE_ENABLE, TS_INT, USER_DEFINED;

        /**
         * Each configured function name maps to one constant, for example "TS_IntDisableEnable"
         * gives TS_INT. Unknown names and null return null.
         */
        public static InterruptBlockingFunctionType parse(String interruptBlockingMechanism) {
            if ("SuspendResumeAllInterrupts".equals(interruptBlockingMechanism)) {
                return SUSPEND_RESUME;
            }
            if ("DisableEnableAllInterrupts".equals(interruptBlockingMechanism)) {
                return DISABLE_ENABLE;
            }
            if ("TS_IntDisableEnable".equals(interruptBlockingMechanism)) {
                return TS_INT;
            }
            if ("Rte_UserDefinedIntLockUnlock".equals(interruptBlockingMechanism)) {
                return USER_DEFINED;
            }
            return null;
        }
    }

    /**
     * No parser is defined here, so any conversion from configuration text happens elsewhere.
     */
    public static enum ScheduleTableActivation {
        ABSOLUTE, NEXT, RELATIVE;
    }

    /**
     * Constructor
     * 
     * @param ctxtRte
     *            the root context of rte configuration
     * @param ctxtOs
     *            the root context of os configuration
     * @param ctxtCom
     *            the root context of com configuration
     */
    public EcuCDataModelAccessor(DCtxt ctxtRte, DCtxt ctxtOs, DCtxt ctxtCom) {
        // SchM has no context of its own: the same RTE context object is used for both fields.
        m_ctxtCom = ctxtCom;
        m_ctxtOs = ctxtOs;
        m_ctxtRte = ctxtRte;
        m_ctxtSchM = ctxtRte;
        if (ctxtRte != null) {
            // Xfrm may be configured more than once, so getAll collects every match, while the
            // other modules take a single get result.
            m_ctxtXfrm = ctxtRte.xpath.getAll(String.format("as:modconf('%s')", "Xfrm"));
            m_ctxtLdCom = ctxtRte.xpath.get(String.format("as:modconf('%s')", "LdCom"));
            m_ctxtBase = ctxtRte.xpath.get(String.format("as:modconf('%s')", "Base"));
            m_ctxtNvM = ctxtRte.xpath.get(String.format("as:modconf('%s')", "NvM"));
            m_ctxtEcuC = ctxtRte.xpath.get(String.format("as:modconf('%s')", "EcuC"));
        } else {
            // Without an RTE context no further module can be looked up. Xfrm gets an empty list
            // so that flagging and iteration still work without null checks.
            m_ctxtXfrm = Collections.emptyList();
            m_ctxtLdCom = null;
            m_ctxtBase = null;
            m_ctxtNvM = null;
            m_ctxtEcuC = null;
        }

        // Only the RTE, OS, COM and SchM contexts and the Xfrm list are flagged to existing nodes.
        // LdCom, Base, NvM and EcuC are not passed here.
        setExistingNodesOnly(m_ctxtRte, m_ctxtOs, m_ctxtCom, m_ctxtSchM);
        setExistingNodesOnly(m_ctxtXfrm);
        
        // The accessors are built last, after every context field is assigned, so each one gets
        // this instance with its contexts already set.
        rte = new RteEcuCAccessor(this);
        com = new ComEcuCAccessor(this);
        ldcom = new LdComEcuCAccessor(this);
        os = new OsEcuCAccessor(this);
        schM = new SchMEcuCAccessor(this);
        xfrm = new XfrmEcuCAccessor(this);
        nvm = new NvMEcucAccesor(this);
        ecuc = new EcuCEcuCAccessor(this);
    }

    /**
     * Null entries are skipped, which covers modules that were not found or not given.
     */
    private static void setExistingNodesOnly(DCtxt... nodes) {
        for (DCtxt node : nodes) {
            if (node != null) {
                node.opt.setExistingNodesOnly(true);
            }
        }
    }

    /**
     * Calls the varargs overload once per element. The Collection field binds here because it is
     * not a DCtxt.
     */
    private static void setExistingNodesOnly(Iterable<DCtxt> nodes) {
        for (DCtxt node : nodes) {
            setExistingNodesOnly(node);
        }
    }
    
    public DCtxt getRteConfigurationNode() {
        return getConfigurationNode(m_ctxtRte);
    }
    
    public DCtxt getOsConfigurationNode() {
        return getConfigurationNode(m_ctxtOs);
    }

    public DCtxt getComConfigurationNode() {
        return getConfigurationNode(m_ctxtCom);
    }
    
    public DCtxt getNvMConfigurationNode() {
        return getConfigurationNode(m_ctxtNvM);
    }

    public DCtxt getEcuCConfigurationNode() {
        return getConfigurationNode(m_ctxtEcuC);
    }
    
    /**
     * Resolves get() on each request rather than caching it, and returns null for an absent
     * context; the is*Configured helpers treat that null as not configured.
     */
    private DCtxt getConfigurationNode(DCtxt node) {
        if (node != null) {
            return node.get();
        }
        return null;
    }

    public DCtxt getLdComConfigurationNode() {
        return getConfigurationNode(m_ctxtLdCom);
    }

    public DCtxt getSchMConfigurationNode() {
        return getConfigurationNode(m_ctxtSchM);
    }
    
    /**
     * Returns a lazy view: every iterator wraps a fresh iterator over the stored Xfrm contexts and
     * maps each element through get(). Unlike getConfigurationNode, it does no null check per
     * element.
     */
    public Iterable<DCtxt> getXfrmConfigurationNodes() {
        return new Iterable<DCtxt>() {
            
            @Override
            public Iterator<DCtxt> iterator() {
                Iterator<DCtxt> mAdaptee = m_ctxtXfrm.iterator();
                return new Iterator<DCtxt>() {
                    
                    @Override
                    public void remove() {
                        // Removal goes to the underlying collection's iterator, so it works only
                        // if that collection allows removal.
                        mAdaptee.remove();
                    }
                    
                    @Override
                    public DCtxt next() {
                        return mAdaptee.next().get();
                    }
                    
                    @Override
                    public boolean hasNext() {
                        return mAdaptee.hasNext();
                    }
                };
            }
        };
    }

    /*
     * Common helpers:
     */
    public boolean isLdComConfigured() {
        // A module counts as configured only when its configuration node resolves to a non-null
        // value.
        return (getLdComConfigurationNode() != null);
    }

    public boolean isComConfigured() {
        return (getComConfigurationNode() != null);
    }

    public boolean isRteConfigured() {
        return (getRteConfigurationNode() != null);
    }
    
    public boolean isOsConfigured() {
        return (getOsConfigurationNode() != null);
    }
    
    public boolean isEcuCConfigured() {
        return (getEcuCConfigurationNode() != null);
    }

    public boolean isNodeEnabled(DCtxt node) {
        // Null-safe: a missing node counts as not enabled instead of throwing.
        return (node != null && node.any.isEnabled());
    }

    /**
     * Makes sure the reference carries the "ASPath:" prefix. "/A/B" becomes "ASPath:/A/B", an
     * already prefixed value is returned as is, and null or empty input gives "".
     */
    public static String addASPathPrefix(String asRef) {
        if (asRef != null) {
            if (asRef.startsWith("ASPath:")) {
                return asRef;
            } else if (asRef.length() > 0) {
                return "ASPath:" + asRef;
            }
        }

        return "";
    }

    public static String stripASPrefixes(final String asRef) {
        // Null input yields the empty string here.
        return stripASPrefixes(asRef, false);
    }

    /**
     * Removes the "ASPath:" prefix from the given string.
     * 
     * @param asRef
     *            reference string
     * @param returnNull
     *            indicates if a (given) <code>null</code> is returned or an
     *            empty string
     * @return a purged string or <code>null</code>/empty string (if given
     *         string is <code>null</code>)
     */
    public static String stripASPrefixes(final String asRef, boolean returnNull) {
        // The returnNull flag decides what a null input gives. Only one leading prefix is removed,
        // so "ASPath:/A" gives "/A" and text without the prefix comes back unchanged.
        if (asRef == null) {
            return returnNull ? null : "";
        } else {
            if (asRef.startsWith("ASPath:")) {
                return asRef.substring("ASPath:".length());
            } else {
                return asRef;
            }
        }
    }

    /**
     * Takes the first module id of the set and reports a message when there are several, then
     * takes the first configuration of that id and reports again when there are several. Which
     * entry is first depends on the set's iteration order. Returns null when no id or no
     * configuration is found.
     */
    public static DCtxt getModuleConfig(final String moduleName, CodeGeneratorContext context) {
        DCtxt config = null;

        Set<String> moduleIds = context.getModuleIds(moduleName);
        if (!moduleIds.isEmpty()) {
            String moduleId = moduleIds.iterator().next();
            if (moduleId != null) {
                if (moduleIds.size() > 1) {
                    context.addMessage(RteOperationStatus.ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE(moduleName, moduleId));
                }
                Set<String> moduleConfigs = context.getModuleConfigurations(moduleId);
                if (!moduleConfigs.isEmpty()) {
                    String moduleConfigName = moduleConfigs.iterator().next();
                    if (moduleConfigName != null) {
                        if (moduleConfigs.size() > 1) {
                            context.addMessage(RteOperationStatus.ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID(moduleId, moduleConfigName));
                        }
                        config = context.getModuleConfigurationDCtxtVariable(moduleConfigName);
                    }
                }
            }

        }

        return config;
    }
    
    /*
     * EcuC public helpers:
     * Returns the Base configuration node (only one Base module is supported).
     */
    public DCtxt getBaseConfigurationNode() {
        // Same lookup as the other module getters, returning null when no Base context was found.
        return getConfigurationNode(m_ctxtBase);
    }
    
    public static String getRefString(DCtxt ctxt, String refPath) {
        // Returns the raw reference text with the "ASPath:" prefix stripped. The result is null
        // when the child is missing or its value is null, because returnNull is true.
        DCtxt ref = EcuCDataModelAccessor.getCtr(ctxt, refPath);
        if (ref != null) {
            return stripASPrefixes(ref.ref.getValue(), true);
        }
        return null;
    }
    
    public static String getRefName(DCtxt ctxt, String refPath) {
        DCtxt ref = EcuCDataModelAccessor.getCtr(ctxt, refPath);
        // The target is resolved twice, once for the check and once for the name. Null means
        // either the child or its target is missing.
        if (ref != null && ref.ref.getRef() != null) {
            return ref.ref.getRef().getName();
        }
        return null;
    }
    
   /**
    * Returns a boxed Double so that a missing value can be null, unlike getBoolean and getInt,
    * which fall back to false and 0.
    */
   public static Double getDouble(DCtxt parent, String varName) {
        DCtxt ctr = getCtr(parent, varName);
        if (ctr != null) {
            return ctr.var.getFloat();
        }
        return null;
    }

    public static boolean getBoolean(DCtxt parent, String varName) {
        DCtxt ctr = getCtr(parent, varName);
        if (ctr != null) {
            return ctr.var.getBool();
        }
        return false;
    }
    
    /**
     * Unlike its sibling readers, this is an instance method, so callers go through an accessor
     * instance. A missing node yields 0.
     */
    public long getInt(DCtxt parent, String path) {
        DCtxt ctr = getCtr(parent, path);
        if (ctr != null) {
            return ctr.var.getInt();
        }
        return 0;
    }

    public static DCtxt getCtr(DCtxt parent, String ctrName) {
        // A null parent gives null, so the readers above can be chained without checking each
        // level.
        return (parent != null) ? parent.get(ctrName) :  null;
    }

    /**
     * Enum representing spinlock allocation strategy
     */
    public enum SpinlockAllocationStrategy {
        /**
         * One Spinlock is allocated per Channel
         */
        ONE_PER_CHANNEL {
            @Override
            public OsSpinlock allocate(AbstractIPChannel smcChannel) {
                // Creates a new spinlock on every call, so no two channels share one.
                return smcChannel.getIntermediateModel().createOsSpinlock();
            }
        },
        /**
         * One Spinlock is allocated per ECU
         */
        ONE_PER_ECU {
            @Override
            public OsSpinlock allocate(AbstractIPChannel smcChannel) {
                // Every channel asks for the same fixed name, and addOrGet returns the existing
                // spinlock once it exists, so all channels share a single one.
                return smcChannel.getIntermediateModel().addOrGetOsSpinlock(SPINLOCK_PER_ECU_PREFIX);
            }
        },
        /**
         * One Spinlock is allocated per Core Group, that it, one per set of Cores
         */
        ONE_PER_CORE_GROUP {
            @Override
            public OsSpinlock allocate(AbstractIPChannel smcChannel) {
                // The name joins the accessed core values with "_". Cores 0 and 2 give
                // "SpinlockCores_0_2", so channels whose cores list in the same order share a
                // spinlock.
                return smcChannel.getIntermediateModel().addOrGetOsSpinlock(SPINLOCK_PER_CORE_GROUP_PREFIX + smcChannel.getAccessedCores().stream().map(Object::toString).collect(Collectors.joining("_")));
            }
        };

        /**
         * Parses the spinlock allocation strategy from its string representation.
         */
        public static final SpinlockAllocationStrategy parse(String allocationStrategy) {
            // Unknown strings fall back to ONE_PER_CHANNEL. A null argument throws
            // NullPointerException because of the String switch.
            switch (allocationStrategy) {
                case "OnePerChannel":
                    return ONE_PER_CHANNEL;
                case "OnePerECU":
                    return ONE_PER_ECU;
                case "OnePerCoreGroup":
                    return ONE_PER_CORE_GROUP;
                default:
                    return ONE_PER_CHANNEL;
            }
        }

        /**
         * Allocates the OS Spinlock that is to be used for the given Channel.
         */
        public abstract OsSpinlock allocate(AbstractIPChannel smcChannel);

        /**
         * These constants are read only inside method bodies, after enum initialization, which is
         * why declaring them after the constants works.
         */
        private static final String SPINLOCK_PER_CORE_GROUP_PREFIX = "SpinlockCores_";
        
        private static final String SPINLOCK_PER_ECU_PREFIX = "Spinlock_Global";
    }

    /**
     * Enum representing send signal queue strategy
     */
    public enum SendSignalQueueStrategy {
        /**
         * One Queue shared per ECU for a destination Com Partition
         */
        GLOBAL {
            @Override
            public String createName(String baseName, Partition srcPartition,
                    Partition destComPartition) {
                // The source partition is ignored, so every sender shares one queue per
                // destination. Base "Q" with destination "ComP" gives "QComP".
                return baseName + destComPartition.getName();
            }

            @Override
            public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(
                    Set<VariableDataIPChannel> vdIPChannels, CBlock block) {
                List<Set<VariableDataIPChannel>> vDIPChannelsList = new ArrayList<Set<VariableDataIPChannel>>();
                // Returns one group holding the given set object itself, not a copy.
                vDIPChannelsList.add(vdIPChannels);
                return vDIPChannelsList;
            }
        },
        /**
         * One Queue shared per sender core for a destination Com Partition
         */
        ONE_PER_CORE {
            @Override
            public String createName(String baseName, Partition srcPartition,
                    Partition destComPartition) {
                // Appends the sender's core id: base "Q", destination "ComP" and core 1 give
                // "QComP_C1".
                return baseName + destComPartition.getName() + CORE_SUFFIX + srcPartition.getCoreId();
            }

            @Override
            public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(
                    Set<VariableDataIPChannel> vdIPChannels, CBlock block) {
                List<Set<VariableDataIPChannel>> vDIPChannelsList = new ArrayList<Set<VariableDataIPChannel>>();
                // Collects the distinct source core ids in encounter order. A channel with several
                // source cores joins the group of each one. For example, channel A on cores {0}
                // and B on cores {0,1} give the groups [{A,B},{B}].
                Set<Long> coreIds = vdIPChannels.stream().flatMap(chn -> chn.getSrcPartitionCoreIds().stream())
                         .collect(Collectors.toCollection(LinkedHashSet::new));
                for (Long coreId : coreIds) {
                    // Writes a marker comment into the block before each group, so the emitted
                    // code follows the same order as the returned list.
                    block.comment("Core " + coreId);
                    Set<VariableDataIPChannel> vdIPChannelsOfCore = vdIPChannels.stream()
                            .filter(c -> c.getSrcPartitionCoreIds().contains(coreId))
                            .collect(Collectors.toCollection(LinkedHashSet::new));
                    vDIPChannelsList.add(vdIPChannelsOfCore);
                }
                return vDIPChannelsList;
            }
        },
        /**
         * One Queue shared per sender partition for a destination Com Partition
         */
        ONE_PER_PARTITION {
            @Override
            public String createName(String baseName, Partition srcPartition,
                    Partition destComPartition) {
                // Appends the sender partition name: base "Q", destination "ComP" and source "P2"
                // give "QComP_PP2".
                return baseName + destComPartition.getName() + PARTITION_SUFFIX + srcPartition.getName();
            }

            @Override
            public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(
                    Set<VariableDataIPChannel> vdIPChannels, CBlock block) {
                List<Set<VariableDataIPChannel>> vDIPChannelsList = new ArrayList<Set<VariableDataIPChannel>>();
                // Groups by distinct source partitions in encounter order. As with cores, a
                // channel sending from several partitions shows up in several groups.
                Set<Partition> srcPartitions = vdIPChannels.stream()
                        .flatMap(chn -> chn.getSrcPartitions().stream())
                        .collect(Collectors.toCollection(LinkedHashSet::new));
                for (Partition srcPartition : srcPartitions) {
                    block.comment("Partition " + srcPartition.getName());
                    Set<VariableDataIPChannel> vdIPChannelsOfPartition = vdIPChannels.stream()
                            .filter(c -> c.getSrcPartitions().contains(srcPartition))
                            .collect(Collectors.toCollection(LinkedHashSet::new));
                    vDIPChannelsList.add(vdIPChannelsOfPartition);
                }
                return vDIPChannelsList;
                }
            };

        private static final String CORE_SUFFIX = "_C";
        
        private static final String PARTITION_SUFFIX = "_P";

        /**
         * Parses the send signal queue strategy from its string representation.
         */
        public static final SendSignalQueueStrategy parse(String queueStrategy) {
            // Unknown strings fall back to GLOBAL, while a null argument throws
            // NullPointerException.
            switch (queueStrategy) {
            case "Global":
                return GLOBAL;
            case "OnePerCore":
                return ONE_PER_CORE;
            case "OnePerPartition":
                return ONE_PER_PARTITION;
            default:
                return GLOBAL;
            }
        }

        /**
         * Creates the Send Signal queue name according to the strategy.
         */
        public abstract String createName(String baseName, Partition srcPartition, Partition destComPartition);

        /**
         * Get VariableDataIPChannels list according to a specific strategy.
         */
        public abstract List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(
                Set<VariableDataIPChannel> vdIPChannels, CBlock block);
    }

    /**
     * Implemented by CalibrationSupportType. Its constants return null from both methods unless
     * they override them.
     */
    public static interface CalibrationMethod {
        public CVariable getCalibrationReference(IntermediateModel imModel);

        public PointerImplementationDataType getPointerImplementationDataType();
    }
}
