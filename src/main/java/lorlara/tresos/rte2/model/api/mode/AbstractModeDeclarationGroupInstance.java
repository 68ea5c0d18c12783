/*
 * Builds the code-generation model of one mode declaration group on one port. The constructor
 * resolves the group's implementation data type through the port's owning instance, requires it to
 * be primitive, and numbers every mode declaration. The modes are stored in insertion order, keyed
 * by short name. Per-partition mode buffers registered through addModeBuffer supply the variables
 * that generateMode and generateEnhancedMode read in the same partition; a channel returned by the
 * subclass for the user's partition makes the generated code read through that channel into a
 * local variable instead. When unconnected, both generators fall back to the init-mode define, so
 * setInternalModeDeclarationDefineSet must run before generation.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.OrderType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeBuffer;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Superclass for Mode Declaration Group Instances.
 *
 */
public abstract class AbstractModeDeclarationGroupInstance extends AbstractUUID {

    /**
     * The port's parent instance is the source of the partition, of the data type lookup for the
     * group and of the macro prefix.
     */
    private final IPortInstance m_portInstance;

    /**
     * Create a new mode instance
     *
     * @param portInstance  The port of the mode
     * @param mdgp  The mode declaration group prototype
     */
    public AbstractModeDeclarationGroupInstance(IPortInstance portInstance, IModeDeclarationGroupPrototype mdgp) throws OperationStatusException {
        // Both arguments are checked before use, because the port's parent and the prototype's
        // type are dereferenced immediately below.
        Assert.assertNotNull("portInstance", portInstance);
        Assert.assertNotNull("mdgp", mdgp);

        m_portInstance = portInstance;

        m_modeDeclarationGroupPrototype = mdgp;

        IModeDeclarationGroup modeDeclarationGroup = mdgp.getType();


        AbstractSwcBswInstance parent = m_portInstance.getParent();
        // The implementation data type is chosen by the owning instance for this group type, then
        // mapped to the generator's own data type object through the shared
        // ImplementationDataTypes registry.
        IImplementationDataType implDataType = parent.getImplementationDataTypeOfModeGroup(modeDeclarationGroup);
        AbstractImplementationDataType modeImplType = ImplementationDataTypes.getInstance().get(implDataType);

        // Only primitive types are accepted, because mode values are plain integers; any other
        // type aborts construction with an OperationStatusException naming the group and type.
        if (!(modeImplType instanceof PrimitiveImplementationDataType)) {
            throw new OperationStatusException(RteOperationStatus.MODE_DECLARATION_GROUP_TYPE_NOT_PRIMITIVE(modeDeclarationGroup.getShortName(), modeImplType.getName()));
        }

        m_datatype = (PrimitiveImplementationDataType) modeImplType;

        // m_modeDeclarationInstances is already an empty map here, because Java runs field
        // initializers before the rest of the constructor body, whatever their position in the
        // class.
        Map<String, ? extends IModeDeclaration> modeDeclarations = modeDeclarationGroup.getModeDeclarations();
        // In the EXPLICIT_ORDER category each mode keeps the value declared in the model, narrowed
        // to int by the cast, and modes are stored in the order the group's map returns them.
        if ("EXPLICIT_ORDER".equals(modeDeclarationGroup.getCategory())) {
            for (IModeDeclaration modeDeclaration : modeDeclarations.values()) {
                ModeDeclarationInstance modeDeclarationInstance = new ModeDeclarationInstance(this, modeDeclaration, (int) modeDeclaration.getValue());
                m_modeDeclarationInstances.put(modeDeclaration.getShortName(), modeDeclarationInstance);
            }
            m_order = OrderType.EXPLICIT;
        } else {
            // Otherwise values are positions in lexicographic name order. Example: modes RUN, INIT
            // and OFF sort to INIT=0, OFF=1, RUN=2. String sorting compares UTF-16 code units, so
            // "Zeta" sorts before "alpha".
            String sortedModeDeclarationNames[] = modeDeclarations.keySet().toArray(new String[modeDeclarations.size()]);
            Arrays.sort(sortedModeDeclarationNames);
            int initValue = 0;
            for (String modeDeclarationName : sortedModeDeclarationNames) {
                ModeDeclarationInstance modeDeclarationInstance = new ModeDeclarationInstance(this, modeDeclarations.get(modeDeclarationName), initValue);
                m_modeDeclarationInstances.put(modeDeclarationName, modeDeclarationInstance);
                ++ initValue;
            }
            m_order = OrderType.ALPHABETIC;
        }
        m_onTransitionValue = modeDeclarationGroup.getOnTransitionValue();
        // The init mode is looked up by short name among the instances just created, so it must be
        // one of this group's own modes or the field ends up null.
        m_initMode = m_modeDeclarationInstances.get(modeDeclarationGroup.getInitialMode().getShortName());
        // The group's data type is passed to the owning instance for processing, with the same
        // type given for both arguments.
        parent.processDataType(implDataType, implDataType);

        // The prefix comes from the owning instance and is used for the externally visible mode
        // macros created on the next line.
        m_prefix = parent.getIncludedModeDeclarationGroupPrefix(modeDeclarationGroup);
        ModeDeclarationDefineSet.createExternalModeDefinesForSwcBswInstance(modeDeclarationGroup, parent, m_prefix, implDataType);

    }

    /**
     * One mode buffer per partition; a second buffer added for the same partition replaces the
     * first, and iteration follows insertion order.
     */
    private Map<Partition, ModeBuffer> m_modeBuffers = new LinkedHashMap<Partition, ModeBuffer>();

    /**
     * The "enhancedModeApi" serves for using a new implementation
     * of mode API functions in case of an intra-partition mode communication.
     *
     * @xmlAttributeLink
     */
    @XmlElement(name = "enhancedModeApi")
    private boolean m_enhancedModeApi = false;

    /** The mode declaration group prototype */
    private final IModeDeclarationGroupPrototype m_modeDeclarationGroupPrototype;

    /**
     * The value the mode has on entry to or exit from a mode managed
     * state or mode machine.
     *
     * @xmlAttributeLink
     */
    @XmlElement(name = "onTransitionValue")
    private final long m_onTransitionValue;

    /**
     * The enumeration behaviour
     *
     * @xmlAttributeLink
     */
    @XmlElement(name = "order")
    private final OrderType m_order;

    /**
     * The prefix for macros defined by it
     *
     * @xmlAttributeLink
     */
    @XmlElement(name = "prefix")
    private final String m_prefix;

    /**
     * Null until setRteModeAPIFunction is called.
     */
    private RteModeAPIFunction m_rteModeAPIFunction = null;

    /**
     * Scheduler-side mode API functions; the set ignores duplicates and keeps insertion order.
     */
    private Set<SchMModeAPIFunction> m_schMModeAPIFunctions = new LinkedHashSet<SchMModeAPIFunction>();

    /**
     * Keyed by mode short name; filled once in the constructor and exposed only through read-only
     * views.
     */
    private Map<String, ModeDeclarationInstance> m_modeDeclarationInstances = new LinkedHashMap<String, ModeDeclarationInstance>();

    /** Reference to the init mode */
    @XmlElement(name = "initModeRef")
    @XmlIDREF
    private final ModeDeclarationInstance m_initMode;

    /**
     * The value type
     *
     * @xmlAttributeLink Component Repository BSW Instance Reference
     */
    @XmlElement(name = "dataTypeRef")
    @XmlIDREF
    private final PrimitiveImplementationDataType m_datatype;

    /**
     * Null until set; generateMode and generateEnhancedMode dereference it when the group is
     * unconnected.
     */
    private ModeDeclarationDefineSet m_internalModeDeclarationDefineSet = null;

    /**
     * Is this specific sender port connected to a receiver port - either inter partition, i.e. mode user is a partition instance (see IModeUser),
     * or intra partition, i.e. instance of ASWC (see CommonStructure::SWComponent).
     *
     * @return True, if at least one receiver port of this sender port is connected
     */
    public boolean isConnected() {
        // True when either subclass check reports a connection; this decides whether generated
        // code reads a mode variable or uses the init-mode define.
        return isConnectedIntraPartition() || isConnectedInterPartition();
    }

    /**
     * Protected, so only subclasses or classes in this package can switch the flag.
     */
    protected void setEnhancedModeApi( boolean enahncedModeApi) {
        this.m_enhancedModeApi = enahncedModeApi;
    }

    /**
     * Returns if communication has to use enhanced mode api functions (see {@link AbstractModeDeclarationGroupInstance#m_enhancedModeApi}) with explicit use of
     * {@link ModeBuffer} structs. This is created/used for intra-partition communication.
     * @return if Enhanced Mode API should be used.
     */
    public boolean isEnhancedModeApi() {
        return m_enhancedModeApi;
    }

/**
 * Gets mode declaration group name of MDG prototype, i.e. not of instance.
 *
 * @return the mode declration group name
 */
    public String getModeDeclarationGroupName() {
        // Uses the short name of the group type, which differs from getName, which uses the
        // prototype's short name.
        return m_modeDeclarationGroupPrototype.getType().getShortName();
    }

    /**
     * @return the modeDeclarationGroupPrototype
     */
    public IModeDeclarationGroupPrototype getModeDeclarationGroupPrototype() {
        return m_modeDeclarationGroupPrototype;
    }

    @Override
    public String getName() {
        return m_modeDeclarationGroupPrototype.getShortName();
    }

    /**
     * @return the onTransitionValue
     */
    public long getOnTransitionValue() {
        return m_onTransitionValue;
    }

    /**
     * @return the order
     */
    public OrderType getOrder() {
        return m_order;
    }

    /**
     * @return the prefix
     */
    public String getPrefix() {
        return m_prefix;
    }

    public RteModeAPIFunction getRteModeAPIFunction() {
        // Returns null if setRteModeAPIFunction was never called.
        return m_rteModeAPIFunction;
    }

    public void setRteModeAPIFunction(RteModeAPIFunction rteModeAPIFunction) {
        m_rteModeAPIFunction = rteModeAPIFunction;
    }

    public Set<SchMModeAPIFunction> getSchMModeAPIFunctions() {
        // The returned view is read-only but live, so later additions through
        // addSchMModeAPIFunction show up in it.
        return Collections.unmodifiableSet(m_schMModeAPIFunctions);
    }

    /**
     * Package-private, so only code in this package can register functions; adding one twice has
     * no effect.
     */
    void addSchMModeAPIFunction(SchMModeAPIFunction schMModeAPIFunction) {
        m_schMModeAPIFunctions.add(schMModeAPIFunction);
    }

    public Map<String, ModeDeclarationInstance> getModeDeclarationInstances() {
        return Collections.unmodifiableMap(m_modeDeclarationInstances);
    }

    @XmlElementWrapper(name = "modeDeclarations")
    @XmlElement(name = "modeDeclaration")
    public Collection<ModeDeclarationInstance> getModeDeclarationInstanceValues() {
        // Returns the map's own values view, which JAXB writes under the modeDeclarations wrapper
        // in insertion order, that is, in numbering order for alphabetic groups.
        return m_modeDeclarationInstances.values();
    }

    public ModeDeclarationInstance getModeDeclarationInstance(IModeDeclaration mode) {
        // Matches by short name only, and returns null for a mode whose name is not in this group.
        return m_modeDeclarationInstances.get(mode.getShortName());
    }

    /**
     * @return the initMode
     */
    public ModeDeclarationInstance getInitMode() {
        return m_initMode;
    }

    /**
     * @return the datatype
     */
    public PrimitiveImplementationDataType getDatatype() {
        return m_datatype;
    }

    /**
     * @param internalModeDeclarationDefineSet the internalModeDeclarationDefineSet to set
     */
    public void setInternalModeDeclarationDefineSet(
            ModeDeclarationDefineSet internalModeDeclarationDefineSet) {
        m_internalModeDeclarationDefineSet = internalModeDeclarationDefineSet;
    }

    /**
     * @return the internalModeDeclarationDefineSet
     */
    public ModeDeclarationDefineSet getInternalModeDeclarationDefineSet() {
        return m_internalModeDeclarationDefineSet;
    }


    public abstract boolean isConnectedInterPartition();

    public abstract boolean isConnectedIntraPartition();


    public void addModeBuffer(Partition partition, ModeBuffer modeBuffer) {
        // Registers the buffer that getModeVariable and getEnhancedModeVariable later return for
        // that partition.
        m_modeBuffers.put(partition, modeBuffer);
    }

    public CPrimitiveVariable getModeVariable(Partition partition) {
        ModeBuffer modeBuffer = m_modeBuffers.get(partition);
        // Null when no buffer was registered for the partition.
        return modeBuffer != null ? modeBuffer.getCurrentMode() : null;
    }

    public EnhancedModeVariable getEnhancedModeVariable(Partition partition) {
        ModeBuffer modeBuffer = m_modeBuffers.get(partition);
        // Null unless the registered buffer is an EnhancedModeBuffer.
        return (modeBuffer instanceof EnhancedModeBuffer) ? ((EnhancedModeBuffer)modeBuffer).getVariable() : null;
    }

    public Partition getPartition()
    {
        // The partition is taken from the port's owning instance on every call, not cached.
        return m_portInstance.getParent().getPartition();
    }

    protected AbstractSwcBswInstance getSwcBswInstance()
    {
        return m_portInstance.getParent();
    }

    /**
     * Each subclass defines its own per-partition identifier.
     */
    public abstract String getUniqueIdentifier(Partition p);

    /**
     * Fills the body of a generated mode-read function for the calling context's partition,
     * choosing between reading through a channel, returning the partition's mode variable, or
     * returning the init-mode define.
     */
    public void generateMode(ICallingContext context, CFunctionBlock function) {
        if (isConnected())
        {
            // A non-null channel means the mode crosses a partition boundary to the caller's
            // partition.
            ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(context.getPartition());
            if (modeVariableIPChannel != null)
            {
                AbstractImplementationDataType dataType = modeVariableIPChannel.getImplementationDataType();
                // For an enhanced channel type the whole enhanced struct is read into a local
                // buffer, and only its current-mode member is returned.
                if (dataType instanceof EnhancedModeVariableType) {
                    EnhancedModeVariable ipModeBuffer = getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
                    modeVariableIPChannel.generateIPReceiveRead(context, function, null, new CVariable[] { ipModeBuffer });
                    function.setReturn(ipModeBuffer.getCurrentMode());
                } else {
                    // For other channel types a plain local named Rte_CurrentMode of the channel's
                    // data type receives the value.
                    CVariable currentMode = function.addLocalVariable(dataType, "Rte_CurrentMode", null);
                    modeVariableIPChannel.generateIPReceiveRead(context, function, null, new CVariable[] { currentMode });
                    function.setReturn(currentMode);
                }
            }
            else {
                // In the same partition the registered mode variable is returned directly; this is
                // null if no buffer was added for that partition.
                function.setReturn(getModeVariable(context.getPartition()));
            }
        }
        else
        {
            // When unconnected, the mode never changes, so the init-mode define is returned.
            function.setReturn(getInternalModeDeclarationDefineSet().getInitModeDefine());
        }
    }

    /**
     * Like generateMode, but it also assigns the previous and next mode to the caller-supplied
     * variables, so callers can see an ongoing transition.
     */
    public void generateEnhancedMode(ICallingContext context, CFunctionBlock function, CVariable previousMode, CVariable nextMode) {

        if (isConnected())
        {
            ModeVariableIPChannel ipChannel = getModeVariableIPChannel(context.getPartition());

            if (ipChannel != null)
            {
                // The local buffer comes from the overload below, which returns null unless the
                // channel's type is an EnhancedModeVariableType.
                EnhancedModeVariable enhancedModeVariable = getLocalEnhancedModeVariableBuffer(function, ipChannel);
                ipChannel.generateIPReceiveRead(context, function, null, new CVariable[] { enhancedModeVariable });
                function.appendsn(previousMode.assignValue(enhancedModeVariable.getPreviousMode()));
                function.appendsn(nextMode.assignValue(enhancedModeVariable.getNextMode()));
                function.setReturn(enhancedModeVariable.getCurrentMode());
            }
            else
            {
                // Without a channel, the partition's enhanced variable is read directly.
                EnhancedModeVariable enhancedModeVariable = getEnhancedModeVariable(context.getPartition());
                CVariable currentMode = function.addLocalVariable(getDatatype(), "Rte_CurrentMode", null);
                // The three reads share one critical section so that current, previous and next
                // mode come from a single consistent state of the variable.
                CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(function);
                criticalSection.appendsn(currentMode.assignValue(enhancedModeVariable.getCurrentMode()));
                criticalSection.appendsn(previousMode.assignValue(enhancedModeVariable.getPreviousMode()));
                criticalSection.appendsn(nextMode.assignValue(enhancedModeVariable.getNextMode()));
                function.setReturn(currentMode);
            }
        }
        else
        {
            // When unconnected, previous and next mode are both set to the init mode, so the
            // generated code reports no transition.
            CDefine initModeDefine = getInternalModeDeclarationDefineSet().getInitModeDefine();
            function.appendsn(previousMode.assignValue(initModeDefine));
            function.appendsn(nextMode.assignValue(initModeDefine));
            function.setReturn(initModeDefine);
        }

    }

    /**
     * Yields a local buffer only when the group is connected across partitions and a channel
     * exists for the given user partition; otherwise null.
     */
    public EnhancedModeVariable getLocalEnhancedModeVariableBuffer(CBlock function, Partition modeUserPartition) {

        if (isConnectedInterPartition()) {
            ModeVariableIPChannel modeVariableIPChannel = getModeVariableIPChannel(modeUserPartition);
            if (modeVariableIPChannel != null) {
                return getLocalEnhancedModeVariableBuffer(function, modeVariableIPChannel);
            }
        }
        return null;
    }

    /**
     * The channel is required; the method adds a local variable to the given block whose name
     * includes the user partition, e.g. partition P1 gives ipModeBufferP1, so buffers for
     * different partitions do not collide.
     */
    public EnhancedModeVariable getLocalEnhancedModeVariableBuffer(CBlock function, ModeVariableIPChannel modeVariableIPChannel) {
        Assert.assertNotNull("modeVariableIPChannel", modeVariableIPChannel);
        AbstractImplementationDataType dataType = modeVariableIPChannel.getImplementationDataType();
        if (dataType instanceof EnhancedModeVariableType) {
            EnhancedModeVariableType enhType = (EnhancedModeVariableType) dataType;
            return (EnhancedModeVariable)function.addLocalVariable(enhType, "ipModeBuffer" + modeVariableIPChannel.getModeUserPartition().getName(), null);
        }
        // Null when the channel carries a non-enhanced type; callers then use a plain current-mode
        // variable instead.
        return null;
    }

    /**
     * Subclasses return null when the given partition needs no channel; the generators then use
     * the buffer registered for that partition.
     */
    protected abstract ModeVariableIPChannel getModeVariableIPChannel(Partition modeUserPartition);

    /**
     * Gets the Mode Declaration Port Instance
     *
     * @return the port instance
     */
    public IPortInstance getPortInstance() {
        return m_portInstance;
    }

}
