package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Class AbstractPerInstanceMemory.
 *
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractPerInstanceMemory
{
	/**
	 * Stays null until setInitValue is called; PerInstanceMemoryBuffer copies whatever is set here
	 * when it is constructed, so the value has to be set before the buffer is built.
	 */
	private CValue m_initValue;
	private final AtomicSoftwareComponentInstance m_atomicSoftwareComponentInstance;
	private final String m_name;
	/**
	 * Null when no service dependency points at this PIM; isMappedToNvRam and the buffer name
	 * lookup then query the NvRAM block map with a null key.
	 */
	private String m_swcServiceDependencyRef;
	/**
	 * Constructor for AbstractPerInstanceMemory.
	 *
	 */
	public AbstractPerInstanceMemory(
			final AtomicSoftwareComponentInstance parent,
			final String name)
	{
		// Both the parent and the name are required, because getCdsTypeName and the buffer name
		// are built from them.
		Assert.assertNotNull("parent", parent);
		Assert.assertNotNull("name", name);
		
		m_atomicSoftwareComponentInstance = parent;
		m_name = name;
	}

	/**
	 * Set by the PerInstanceMemoryBuffer constructor itself, so it stays null until a buffer
	 * exists for this PIM.
	 */
	private PerInstanceMemoryBuffer m_perInstanceMemoryBuffer = null;
	
	/**
	 * Get the {@link AtomicSoftwareComponentInstance} the PIM is a part of.
	 *
	 * @return the {@link AtomicSoftwareComponentInstance} the PIM is a part of.
	 */
	public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance()
	{
		return m_atomicSoftwareComponentInstance;
	}

	/**
	 * Set the initialization value of the AUTOSAR Per-Instance Memory.
	 *
	 * @param initValue
	 *            the initialization value.
	 */
	public void setInitValue(CValue initValue)
	{
		m_initValue = initValue;
	}

	/**
	 * Get the initialization value of the AUTOSAR Per-Instance Memory.
	 *
	 * @return the initialization value.
	 */
	public CValue getInitValue()
	{
		return m_initValue;
	}

	/**
	 * Get the name of the PerInstanceMemory.
	 *
	 * @return the name of the PerInstanceMemory.
	 */
	@XmlElement(name = "name")
	public String getName()
	{
		return m_name;
	}

	/**
	 * Get the name of associated CDS entry.
	 *
	 * @return the CDS entry name.
	 */
	public String getCdsTypeName()
	{
		// For a PIM named "State" this gives "Pim_State", which PimAPIFunction uses as the element
		// name inside the CDS instance handle.
		return "Pim_" + m_name;
	}

	/**
	 * Sets the swc service dependency ref
	 * 
	 * @param swcServiceDependencyRef
	 *            the AUTOSAR path of the swc service dependency
	 */
	protected void setSwcServiceDependencyRef(String swcServiceDependencyRef){
		m_swcServiceDependencyRef = swcServiceDependencyRef;
	}

	/**
	 * Gets the swc service dependency ref
	 * 
	 * @return the swc service dependency ref
	 */
	public String getSwcServiceDependencyRef(){
		return m_swcServiceDependencyRef;
	}
	
	/**
	 * Get the {@link PerInstanceMemoryBuffer}.
	 *
	 * @return the {@link PerInstanceMemoryBuffer}.
	 */
	public PerInstanceMemoryBuffer getPerInstanceMemoryBuffer()
	{
		return m_perInstanceMemoryBuffer;
	}

	/**
	 * Set the {@link PerInstanceMemoryBuffer}.
	 *
	 * @param perInstanceMemoryBuffer
	 *            the {@link PerInstanceMemoryBuffer} for the PIM.
	 */
	public void setPerInstanceMemoryBuffer(PerInstanceMemoryBuffer perInstanceMemoryBuffer)
	{
		m_perInstanceMemoryBuffer = perInstanceMemoryBuffer;
	}

	/**
	 * Get the {@link AbstractImplementationDataType} of the Per-Instance Memory.
	 *
	 * @return the {@link AbstractImplementationDataType} of the Per-Instance Memory.
	 */
	public abstract AbstractImplementationDataType getImplementationDataType();
	
	/**
	 * Subclasses supply these properties, and PerInstanceMemoryBuffer passes them on to its
	 * superclass constructor.
	 */
	public abstract ISwDataDefProps getEffectiveSwDataDefProps();

	/**
	 * Check if the given PIM is to be realized as an NvRAM variable
	 *
	 * @return {@code true} if the PIM is realized as an NvRAM variable, else {@code false}.
	 */
	public boolean isMappedToNvRam(){
		// The NvRAM mapping is looked up per component instance, keyed by the AUTOSAR path of the
		// service dependency.
		AtomicSoftwareComponentInstance aswci = getAtomicSoftwareComponentInstance();
		
		Map<String, String> nvRAMBlocks = IntermediateModel.getInstance()
			.getEcucAccessor().rte
			.getBlockNeedsRamLocationSymbol(aswci.getSoftwareComponentInstanceRef());
		// The PIM counts as NvRAM-mapped only when the map holds a non-null RAM location symbol
		// for its dependency path, which is the same rule that calculateBufferName uses to pick
		// the variable name.
		return nvRAMBlocks.get(getSwcServiceDependencyRef()) != null; 
	}
}
