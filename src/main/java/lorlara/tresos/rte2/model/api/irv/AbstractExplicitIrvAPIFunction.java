package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An Explicit Inter Runnable Variable Access API Function to either access the
 * Data Element by reading from or writing to the Inter Runnable Variable.
 */
public abstract class AbstractExplicitIrvAPIFunction extends AbstractExplicitAPIFunction
{
    /**
     * Creates an application objects of an Explicit Inter Runnable Variable Access API.
     *
     * @param swci the Software Component Instance
     * @param name the C function name of the API
     * @param irv the Explicit Inter Runnable Variable of the Component Type
     */
    public AbstractExplicitIrvAPIFunction(AtomicSoftwareComponentInstance swci,
                                          String name,
                                          ExplicitInterRunnableVariable irv)
    {
        super(swci, name);
        Assert.assertNotNull("ExplicitInterRunnableVariable", irv);
        m_interRunnableVariable = irv;
        m_interRunnableVariable.addExplicitIrvAPIFunction(this);
    }

    /**
     * The Inter Runnable Variable
     */
    @XmlElement(name = "interRunnableVariableRef")
    @XmlIDREF
    private ExplicitInterRunnableVariable m_interRunnableVariable = null;

    /**
     * @return the <code>InterRunnableVariable</code> to read from.
     */
    public ExplicitInterRunnableVariable getInterRunnableVariable()
    {
        return m_interRunnableVariable;
    }

    /**
     * Cache the runnable's name for later use, to avoid lookups filtering the list.
     */
    private String m_runnableName = null;

    // =========================================================

    /**
     * {@inheritDoc}<br>
     */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType,
                                 Arguments macroArguments,
                                 CFunctionPrototype<ICValue> targetFunction)
    {
        // A pointer-to-array mapping is only offered for array-typed variables; null tells the
        // caller no such mapping exists.
        if (usePtr2ArrayType && !getInterRunnableVariable().getImplementationDataType().isArrayType())
        {
            return null;
        }

        // get access to the section variable pointer
        Argument instArgument = macroArguments.get("inst");
        // With an "inst" argument the call goes through the function pointer stored in the
        // component data structure under the section entry name, and "inst" itself is not passed
        // on.
        if (instArgument != null)
        {
            return ((CFunctionPointer)((CStructure)instArgument.getCVariable()).getElement(getSectionEntryName()))
                        .call(macroArguments.getCVariablesExcept(instArgument));
        }
        else
        {
            // Without an instance handle the internal function is called directly with all macro
            // arguments.
            return targetFunction.call(macroArguments.getCVariables());
        }
    }

    // =========================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public String getInternalFunctionName()
    {
        // Rte_<Interface><M/S/S/D>_<ComponentType>_<Runnable>_<VariableDataPrototype>
        // Rte_IrvIWrite_RunnablePort_Runnable_Data
        if (isSupportsMultipleInstantiation())
        {
            return "Rte_" + getAPIName() + "_" + getSwciName() + "_" + getRunnableName() +"_" + getInterRunnableVariable().getName();
        }

        return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getRunnableName() +"_" + getInterRunnableVariable().getName();
    }

    // =========================================================

    /**
     * @return get the name that is used to access the CDS/RAM section variable
     */
    protected String getSectionEntryName()
    {
        // Must match the name used in allocateSectionEntry, since allocateSectionEntryInit and
        // getMapping look the entry up by it.
        return getAPIName() + "_" + getRunnableName() + "_" + getInterRunnableVariable().getName();
    }

    @Override
    protected boolean isElided()
    {
        // Only an API the parent already allows to be elided is checked further.
        if (!super.isElided())
        {
            return false;
        }

        // Elided when there is no buffer or the buffer uses no data consistency, so no wrapper
        // code is needed.
        if (getInterRunnableVariable().getInterRunnableVariableBuffer() == null ||
            DataConsistencyMechanismType.NODATACONSISTENCY.equals(getInterRunnableVariable().getInterRunnableVariableBuffer().getDataConsistencyMechanism()))
        {
            return true;
        }

        return false;
    }

    @Override
    public void allocateOsObjects()
    {
        // nothing todo   
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * For a multiple instantiable component, an entry holding a pointer to the API
     * function is added to the component data structure.<br>
     * 
     * @see #getSectionEntryName()
     */
    @Override
    public void allocateSectionEntry()
    {
        // Only multiple-instantiable components get a function-pointer entry in the component data
        // structure.
        if (isSupportsMultipleInstantiation())
        {
            ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
            Assert.assertNotNull("cds", cds);
            m_cdsEntry = cds.addIrvAPISectionEntry(this, getSectionEntryName());
        }
    }

    @Override
    public void allocateSectionEntryInit()
    {
        // Relies on allocateSectionEntry having set m_cdsEntry under the same condition; must run
        // after it.
        if (isSupportsMultipleInstantiation())
        {
            ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
            CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
            // The entry is initialised with the address of this API's internal function.
            cdsInstanceEntry.setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress(true));
        }
    }

    @Override
    protected String getTraceHookPrefix()
    {
        return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getRunnableName() + "_" + getInterRunnableVariable().getName();
    }

    // =========================================================

    /**
     * @return the name of the last Runnable function that accesses the IRV. 
     */
    public String getRunnableName()
    {
        // Computed once; a later change to the executables is not reflected.
        if (m_runnableName == null)
        {
            String runnableName = null;
            // Keeps the name of the last runnable in iteration order; with no executables the
            // result stays null and is looked up again on every call.
            for (RunnableInstance r : getExecutables())
            {
                runnableName = r.getName();
            }

            m_runnableName = runnableName;
        }
        return m_runnableName;
    }

    // =========================================================

    /**
     * Get the C instructions for the Data Consistency Mechanism for this Inter Runnable
     * Variable.<br>
     * <br>
     * For the data consistency mechanism Interrupt (ISR), a critical section block is
     * used.<br>
     * <br>
     * For the data consistency mechanism OsResource, a critical resource block is used.
     *
     * @return the C block statements
     */
    protected CStatements getDataConsistencyBlock()
    {
        CStatements dataConsistencyBlock;
        final InterRunnableVariableBuffer irvBuffer = getInterRunnableVariable().getInterRunnableVariableBuffer();
        // Locking is skipped when isNoInterruptLockingRequired() holds, even for ISR or OS
        // resource mechanisms.
        if (DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(irvBuffer.getDataConsistencyMechanism()) &&
                !isNoInterruptLockingRequired())
        {
            dataConsistencyBlock = RteAPI.criticalSectionBlock(function);
        }
        else if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(irvBuffer.getDataConsistencyMechanism()) &&
                !isNoInterruptLockingRequired())
        {
            dataConsistencyBlock = OsAPI.criticalResourceBlock(function, irvBuffer.getOsResource());
        }
        else
        {
            // No locking: statements are emitted straight into the function body.
            dataConsistencyBlock = function.statements();
        }

        return dataConsistencyBlock;
    }
}
