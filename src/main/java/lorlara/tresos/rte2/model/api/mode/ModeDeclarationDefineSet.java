package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.OrderType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Only fields annotated with XmlElement are marshalled. The implementation data type and the mode
 * declaration define map are not part of the XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ModeDeclarationDefineSet {

    private AbstractImplementationDataType m_implementationDataType;

    @XmlElement(name = "modeType")
    private String                m_modeType;

    @XmlElement(name = "name")
    private final String          m_name;

    /**
     * Constructor
     */
    public ModeDeclarationDefineSet(String name) {
        Assert.assertNotNull("name", name);
        m_name = name;
    }
    /**
     * The define string representing the data type usable with
     * Rte_Enter/ExitMode_XXX.
     */
    @XmlElement(name = "modeTypeDefine")
    private String                       m_modeTypeDefine        = null;
    /**
     * The define string representing the mode tranisiton state in the
     * Rte_CurrentMode_XXX.
     */
    @XmlElement(name = "modeTransitionDefine")
    private CDefine                      m_modeTransitionDefine  = null;
    /**
     * The value defines for the declared modes in this mode
     * declaration. Using a map here so we can add values and also get
     * a value by its define name.
     */
    private Map<String, CDefine>         m_modeDeclarationDefines = new LinkedHashMap<String, CDefine>();
    /**
     * the define for the initial mode on start up.
     */
    @XmlElement(name = "initModeDefine")
    private CDefine                      m_initModeDefine        = null;

    public void setImplementationDataType(AbstractImplementationDataType implementationDataType) {
        this.m_implementationDataType = implementationDataType;
    }

    public AbstractImplementationDataType getImplementationDataType() {
        return m_implementationDataType;
    }

    public void setModeType(String modeType) {
        this.m_modeType = modeType;
    }

    public String getModeType() {
        return m_modeType;
    }

    public String getName() {
        return m_name;
    }

    public String getModeTypeDefine() {
        return m_modeTypeDefine;
    }

    public void setModeTypeDefine(String modeTypeDefine) {
        m_modeTypeDefine = modeTypeDefine;
    }

    public CDefine getModeTransitionDefine() {
        return m_modeTransitionDefine;
    }

    public void setModeTransitionDefine(CDefine modeTransitionDefine) {
        m_modeTransitionDefine = modeTransitionDefine;
    }

    public Map<String, CDefine> getModeDeclarationDefines() {
        return m_modeDeclarationDefines;
    }

    /**
     * Convenience method to generate the define for a mode declaration
     * if this is not possible a runtime exception is thrown.
     * 
     * @param name
     *            the name of the mode declaration
     * @param value
     *            the value of the generate define
     * @return the exising or new macro if possilbe
     */
    public CDefine addOrGetModeDeclarationDefine(String name, long value) {
        Assert.assertNotNull("name", name);
        CDefine modeDeclarationDefine = m_modeDeclarationDefines.get(name);
        if (modeDeclarationDefine == null) {
            // we don't, so create a new one
            modeDeclarationDefine = new CDefine(name, value);
            m_modeDeclarationDefines.put(name, modeDeclarationDefine);
        } else {
            // we have one, so it has to have the same value
            Assert.assertEquals("Mode declaration define not unique: " + name, modeDeclarationDefine.getNumericalValue(), BigInteger.valueOf(value));
        }
        return modeDeclarationDefine;
    }

    /**
     * Returns an init value that is in form of {a,b,c}, with <br />
     * a being the Transitionvalue if the parameter is true and the init mode
     * value if false. <br />
     * b and c are the init mode value see
     * {@link ModeDeclarationDefineSet#getInitModeDefine()}.
     */
    public CComplexValue getEnhancedInitValues(boolean startInTransition) {
        // Example: with startInTransition true and transition value 3 and init mode value 0, the
        // result is {3,0,0}.
        final CDefine currentMode = startInTransition ? getModeTransitionDefine() : getInitModeDefine();
        return new CComplexValue(currentMode, this.getInitModeDefine(), this.getInitModeDefine());
    }

    public CDefine getInitModeDefine() {
        return m_initModeDefine;
    }

    public void setInitModeDefine(CDefine initModeDefine) {
        m_initModeDefine = initModeDefine;
    }
    /**
     * Returns the mode declaration defines sorted by their name
     */
    public Set<CDefine> getSortedModeDeclarationDefines() {
        // Sorting the keys gives output in name order, independent of the insertion order kept by
        // the LinkedHashMap.
        List<String> modeDeclDefineNames = new LinkedList<String>(this.getModeDeclarationDefines().keySet());
        Collections.sort(modeDeclDefineNames);
        Set<CDefine> modeDeclarationDefines = new LinkedHashSet<CDefine>();
        for (String key : modeDeclDefineNames) {
            modeDeclarationDefines.add(m_modeDeclarationDefines.get(key));
        }
        return modeDeclarationDefines;
    }

    /**
     * Creates the mode declaration defines for the given mode declaration
     * group.
     * 
     * @param modeDeclarationGroup
     *            the mode declaration group to create the defines for
     * @param swcBswInstance
     *            the swc-bsw instance that uses these external mode
     *            declaration defines
     * @param prefix
     *            the prefix to use for this mode declaration defines
     * @param implementationDataType
     *            the implementation data type to be use for the mode
     *            declaration defines
     */
    public static void createExternalModeDefinesForSwcBswInstance(IModeDeclarationGroup modeDeclarationGroup, AbstractSwcBswInstance swcBswInstance,
            String prefix, IImplementationDataType implementationDataType) {
        ModeDeclarationDefineSet modeDeclDefineSet = swcBswInstance.addOrGetExternalModeDeclarationDefineSet(modeDeclarationGroup.getShortName());

        List<String> modeDeclarationInstanceNames = new LinkedList<String>(modeDeclarationGroup.getModeDeclarations().keySet());
        // mode declarations are sorted by their names unless explicitly ordered
        boolean explicitOrder = "EXPLICIT_ORDER".equals(modeDeclarationGroup.getCategory());
        if (!explicitOrder) {
            Collections.sort(modeDeclarationInstanceNames);
        }

        long i = 0;
        for (final String modeDeclarationName : modeDeclarationInstanceNames) {
            String macroName = getUnqualifiedModeMacro(prefix, modeDeclarationGroup.getShortName(), modeDeclarationName);
            // Example: for unordered modes B, A the sorted names A, B get values 0 and 1. The
            // transition value is then 2.
            long value = explicitOrder ? modeDeclarationGroup.getModeDeclarations().get(modeDeclarationName).getValue() : i;
            CDefine modeDeclarationDefine = modeDeclDefineSet.addOrGetModeDeclarationDefine(macroName, value);
            // A define set reached again through addOrGet keeps its old init define unless this
            // group's initial mode matches again.
            if (modeDeclarationGroup.getInitialMode().getShortName().equals(modeDeclarationName)) {
                modeDeclDefineSet.setInitModeDefine(modeDeclarationDefine);
            }
            i++;
        }

        String transitionMacroName = getUnqualifiedTransitionMacro(prefix, modeDeclarationGroup.getShortName());
        // Without explicit order, the transition value is one past the last mode value. This
        // equals the mode count, so it never collides with a mode.
        long transitionValue = explicitOrder ? modeDeclarationGroup.getOnTransitionValue() : i;
        String modeType = getUnqualifiedModeType(prefix, modeDeclarationGroup.getShortName());
        modeDeclDefineSet.setModeTypeDefine(getUnqualifiedModeTypeMacro(prefix, modeDeclarationGroup.getShortName()));
        modeDeclDefineSet.setModeType(modeType);
        modeDeclDefineSet.setImplementationDataType(ImplementationDataTypes.getInstance().get(implementationDataType));

        // A new transition define replaces any earlier one each time this runs for the same define
        // set.
        final CDefine transitionMacro = new CDefine(transitionMacroName, transitionValue);
        modeDeclDefineSet.setModeTransitionDefine(transitionMacro);
    }

    /**
     * Creates the mode declaration defines for the given
     * {@link AbstractModeDeclarationGroupInstance}.
     * 
     * @param modeDeclGroupInst
     *            the
     *            {@link AbstractModeDeclarationGroupInstance} the
     *            defines are generated for
     * @param swcBswInstance
     *            the swc-bsw instance that provides the defines
     * @param partition
     *            the partition the swcBswInstance is located in
     */
    public static void createInternalModeDefinesForSwcBswInstance(AbstractModeDeclarationGroupInstance modeDeclGroupInst, AbstractSwcBswInstance swcBswInstance,
            Partition partition) {
        String prefix = modeDeclGroupInst.getPrefix();
        String internalTransitionMacroName;
        ModeDeclarationDefineSet internalModeDeclDefineSet;
        //gets qualified transition name and set
        if (swcBswInstance instanceof AtomicSoftwareComponentInstance) {
            internalTransitionMacroName = getQualifiedTransitionMacro(prefix, modeDeclGroupInst.getModeDeclarationGroupName(),
                    ((AtomicSoftwareComponentInstance) swcBswInstance).getComponentTypeName());
            // The transition macro name is also the key of the define set. Instances of the same
            // component type in one partition therefore share a set, and
            // addOrGetModeDeclarationDefine asserts that their values agree.
            internalModeDeclDefineSet = partition.addOrGetRteInternalModeDeclarationDefineSet(internalTransitionMacroName);
        } else {
            internalTransitionMacroName = getQualifiedTransitionMacro(prefix, modeDeclGroupInst.getModeDeclarationGroupName(), swcBswInstance.getName());
            internalModeDeclDefineSet = partition.addOrGetBswInternalModeDeclarationDefineSet(internalTransitionMacroName);
        }

        List<String> modeDeclarationInstanceNames = new LinkedList<String>(modeDeclGroupInst.getModeDeclarationInstances().keySet());
        // mode declarations are sorted by their names unless explicitly ordered
        boolean explicitOrder = OrderType.EXPLICIT.equals(modeDeclGroupInst.getOrder());
        if (!explicitOrder) {
            Collections.sort(modeDeclarationInstanceNames);
        }

        long i = 0;
        for (final String modeDeclarationName : modeDeclarationInstanceNames) {
            ModeDeclarationInstance mode = modeDeclGroupInst.getModeDeclarationInstances().get(modeDeclarationName);
            String internalMacroName = getQualifiedModeDeclarationDefineName(mode);
            long value = explicitOrder ? mode.getValue() : i;
            //add or get the define for this value
            CDefine internalModeDeclarationDefine = internalModeDeclDefineSet.addOrGetModeDeclarationDefine(internalMacroName, value);
            if (modeDeclGroupInst.getInitMode().getName().equals(modeDeclarationName)) {
                internalModeDeclDefineSet.setInitModeDefine(internalModeDeclarationDefine);
            }
            i++;
        }

        // As in the external case, without explicit order the transition value equals the mode
        // count.
        long transitionValue = explicitOrder ? modeDeclGroupInst.getOnTransitionValue() : i;
        final CDefine internalTransitionMacro = new CDefine(internalTransitionMacroName, transitionValue);
        internalModeDeclDefineSet.setModeTransitionDefine(internalTransitionMacro);

        // The group instance must receive its define set before getModeDeclarationDefine or the
        // ModeBuffer constructor runs.
        modeDeclGroupInst.setInternalModeDeclarationDefineSet(internalModeDeclDefineSet);
    }

    /**
     * Generates the full qualified name of the mode declaration
     * 
     * @param mode
     *            mode declaration to generate the full qualified name
     *            for
     * @return the qualified mode name of mode
     */
    public static String getQualifiedModeDeclarationDefineName(ModeDeclarationInstance mode) {
        AbstractModeDeclarationGroupInstance modeDeclInst = mode.getModeDeclarationGroupInstance();
        String swcBswInstanceName;
        AbstractSwcBswInstance swcBswInstance = modeDeclInst.getSwcBswInstance();
        if (swcBswInstance instanceof AtomicSoftwareComponentInstance) {
            swcBswInstanceName = ((AtomicSoftwareComponentInstance) swcBswInstance).getComponentTypeName();
        } else {
            // Any instance that is not an atomic component instance is cast to BswModuleInstance.
            // Other types would throw a ClassCastException here.
            swcBswInstanceName = ((BswModuleInstance) swcBswInstance).getName();
        }
        return getQualifiedModeMacro(modeDeclInst.getPrefix(), modeDeclInst.getModeDeclarationGroupName(), mode.getName(), swcBswInstanceName);
    }

    /**
     * Generates the un-full qualified name of the mode declaration
     * 
     * @param mode
     *            mode declaration to generate the unqualified name
     *            for
     * @return the unqualified mode name of mode
     */
    public static String getUnqualifiedModeDeclarationDefineName(ModeDeclarationInstance mode) {
        AbstractModeDeclarationGroupInstance modeDeclGroupInstance = mode.getModeDeclarationGroupInstance();
        return getUnqualifiedModeMacro(modeDeclGroupInstance.getPrefix(), modeDeclGroupInstance.getModeDeclarationGroupName(), mode.getName());
    }

    private static String getUnqualifiedTransitionMacro(String prefix, String modeDeclarationGroupName) {
        return "RTE_TRANSITION_" + prefix + modeDeclarationGroupName;
    }

    private static String getQualifiedTransitionMacro(String prefix, String modeDeclarationGroupName, String swcBswInstanceName) {
        return "RTE_TRANSITION_" + swcBswInstanceName + "_" + prefix + modeDeclarationGroupName;
    }

    /**
     * generates the un-full qualified name of a mode.
     */
    private static String getUnqualifiedModeMacro(String prefix, String modeDeclarationGroupName, String modeName) {
        return "RTE_MODE_" + prefix + modeDeclarationGroupName + "_" + modeName;
    }

    /**
     * Generates the qualified name of a mode of the mode declaration.
     * 
     * @return The qualified name of a mode
     */
    private static String getQualifiedModeMacro(String prefix, String modeDeclarationGroupName, String modeName, String swcBswInstanceName) {
        return "RTE_MODE_" + swcBswInstanceName + "_" + prefix + modeDeclarationGroupName + "_" + modeName;
    }

    /**
     * Generates the un-full qualified mode type macro of the mode
     * declaration
     * 
     * @return The un-full qualified mode type macro of the mode
     */
    private static String getUnqualifiedModeTypeMacro(String prefix, String modeDeclarationGroupName) {
        return "RTE_MODETYPE_" + prefix + modeDeclarationGroupName;
    }

    /**
     * Generates the un-full qualified mode type name of the mode declaration
     * 
     * @return The un-full qualified mode type name
     */
    private static String getUnqualifiedModeType(String prefix, String modeDeclarationGroupName) {
        return "Rte_ModeType_" + prefix + modeDeclarationGroupName;
    }

    /**
     * Returns the mode declaration define of the mode. This is
     * taken from the internal mode declaration defines.
     * 
     * @param mode
     *            the mode instances to return the define for
     * @return the define of mode
     */
    public static CDefine getModeDeclarationDefine(ModeDeclarationInstance mode) {
        String qualifiedModeDeclarationDefineName = getQualifiedModeDeclarationDefineName(mode);
        ModeDeclarationDefineSet internalModeDeclarationDefineSet = mode.getModeDeclarationGroupInstance().getInternalModeDeclarationDefineSet();
        Map<String, CDefine> modeDeclarationDefines = internalModeDeclarationDefineSet.getModeDeclarationDefines();
        // The result is null when no define with the qualified name has been added to the group's
        // internal set.
        return modeDeclarationDefines.get(qualifiedModeDeclarationDefineName);
    }

}
