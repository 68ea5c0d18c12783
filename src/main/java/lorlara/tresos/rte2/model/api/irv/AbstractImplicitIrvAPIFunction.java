package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An Implicit Inter Runnable Variable Access API Function to either access the Data Element
 * by reading from or writing to the Inter Runnable Variable.
 */
public abstract class AbstractImplicitIrvAPIFunction extends AbstractImplicitAPIFunction
{
    /**
     * Creates an application objects of an Implicit Inter Runnable Variable Access API.
     *
     * @param swci the Software Component Instance
     * @param name the C function name of the API
     * @param irv the Implicit Inter Runnable Variable of the Component Type
     */
    public AbstractImplicitIrvAPIFunction(AtomicSoftwareComponentInstance swci,
                                          String name,
                                          ImplicitInterRunnableVariable irv)
    {
        super(swci, name);
        Assert.assertNotNull("ImplicitInterRunnableVariable", irv);
        m_interRunnableVariable = irv;
        // Registers itself with the variable so the variable knows all its implicit access APIs.
        m_interRunnableVariable.addImplicitIrvAPIFunction(this);
    }

    /**
     * The buffer to access the implicit Inter Runnable Variable memory.
     */
    private CVariable m_irvHandleBuffer = null;

    /**
     * The Inter Runnable Variable
     */
    @XmlElement(name = "interRunnableVariableRef")
    @XmlIDREF
    private final ImplicitInterRunnableVariable m_interRunnableVariable;

    /**
     * Set the buffer to access the implicit Inter Runnable Variable memory.
     *
     * @param irvHandleBuffer the buffer variable to access the implicit Inter Runnable Variable shadow buffer through
     */
    public void setIrvHandleBuffer(CVariable irvHandleBuffer)
    {
        m_irvHandleBuffer = irvHandleBuffer;
    }

    /**
     * @return the buffer to access the implicit Inter Runnable Variable memory.
     */
    public CVariable getIrvHandleBuffer()
    {
        return m_irvHandleBuffer;
    }

    /**
     * @return the <code>InterRunnableVariable</code> to read from.
     */
    public ImplicitInterRunnableVariable getInterRunnableVariable()
    {
        return m_interRunnableVariable;
    }

    // =========================================================

    /**
     * {@inheritDoc}<br>
     */
    @Override
    public void allocateOsObjects()
    {
        // nothing todo
    }

    /**
     * {@inheritDoc}<br>
     * <br>
     * If a handle buffer is set and a CDS entry is required, an entry
     * <code>Irv_&lt;Runnable&gt;_&lt;VariableDataPrototype&gt;</code> is added to the
     * component data structure, which is initialized with the address of the handle
     * buffer.<br>
     * 
     * @see #getSectionEntryName()
     */
    @Override
    public void allocateSectionEntry()
    {
        // An entry is made only when a handle buffer was set before this call and a CDS entry is
        // required.
        if ((m_irvHandleBuffer != null) && isCdsEntryRequired())
        {
            Assert.assertNotNull("getAtomicSoftwareComponentInstance()", getAtomicSoftwareComponentInstance());
            // The data structure is taken from the partition by component type, not from the
            // instance.
            ComponentDataStructure cds = getPartition().getComponentDataStructure(getAtomicSoftwareComponentInstance().getComponentType());
            Assert.assertNotNull("cds", cds);
            m_cdsEntry = cds.addIrvHandlesSectionEntry(getSectionEntryName(), m_irvHandleBuffer);
        }
    }

    @Override
    public void allocateSectionEntryInit()
    {
        // Same condition as allocateSectionEntry, which must have run first so that m_cdsEntry is
        // set.
        if ((m_irvHandleBuffer != null) && isCdsEntryRequired())
        {
            ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
            CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
            cdsInstanceEntry.setInitValue(m_irvHandleBuffer.getAddress(true));
        }
    }

    @Override
    protected String getTraceHookPrefix()
    {
        return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getRunnableName() + "_" + getInterRunnableVariable().getName();
    }

    // =========================================================

    /**
     * Return the current implicit inter runnable variable buffer address for the API.
     * <br>
     * The section entry of the instance handle is used if present, otherwise the
     * address of the handle buffer.
     * 
     * @param arguments Arguments of this API
     * @return the instance to the shadow buffer variable where the first runnable has to write to.
     */
    protected ICAddress getIrvDestination(Arguments arguments)
    {
        // Prefers the pointer held in the instance's section entry; null means no such entry
        // exists.
        ICAddress ret = (CPointer)getInstanceHandle(arguments).getElement(getSectionEntryName());
        if (ret == null)
        {
            // CDS is deactivated. Use static address instead.
            ret = getIrvHandleBuffer().getAddress();
        }
        return ret;
    }

    // =========================================================

    /**
     * @return the full section variable name to which the received value should be written.
     */
    private String getSectionEntryName()
    {
        // Also the name of the CDS entry created in allocateSectionEntry; both must stay
        // identical.
        return "Irv_" + getRunnableName() + "_" + getInterRunnableVariable().getName();
    }

    // =========================================================

    /**
     * {@inheritDoc}<br>
     */
    @Override
    protected Arguments getHookArguments()
    {
        // The trace hooks get the variable's value as a single "data" input.
        Argument data = new Argument(getInterRunnableVariable().getImplementationDataType(),
                                     "data",
                                     ArgumentDirectionType.IN);
        return new Arguments(data);
    }
}
