package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Set;

/**
 * Class PimAPIFunction.
 *
 */
public class PimAPIFunction extends AbstractImplicitAPIFunction {

	private final AbstractPerInstanceMemory m_perInstanceMemory;

	/**
	 * Constructor for PimAPIFunction.
	 *
	 */

	public PimAPIFunction(AtomicSoftwareComponentInstance swci, String name, AbstractPerInstanceMemory pim)
	{
		super(swci, name);

		Assert.assertNotNull("AbstractPerInstanceMemory", pim);

		m_perInstanceMemory = pim;
	}

	public AbstractPerInstanceMemory getPerInstanceMemory()
	{
		return m_perInstanceMemory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void allocateOsObjects() {
		// no implementation needed here
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void allocateSectionEntry() {

		ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
		Assert.assertNotNull("cds", cds);

		// m_cdsEntry is set here, and allocateSectionEntryInit reads it, so this method must run
		// first.
		m_cdsEntry = cds.addPimHandlesSectionEntry(getPerInstanceMemory());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void allocateSectionEntryInit() {
		// get instance of ComponentDataStructure
		ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();

		// This requires that the PIM already has a buffer with a variable; otherwise the chained
		// calls fail.
		CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
		// The CDS handle is initialised with the address of the PIM variable.
		cdsInstanceEntry.setInitValue(m_perInstanceMemory.getPerInstanceMemoryBuffer().getVariable().getAddress(true));

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
		// Returning null tells the caller there is no pointer-to-array-type form of this API.
		if (usePtr2ArrayType) {
			// no pointer2arrayType arguments for this API
			return null;
		}

		// The cast assumes that the CDS element named by getCdsTypeName is an address.
		ICAddress result = (ICAddress) getInstanceHandle(macroArguments).getElement(getSectionEntryName());

		// ArrayAccess expects to work on variables, not constants like addresses,
		// therefore in this special case an address has to be converted into a variable.
		AbstractPerInstanceMemory pim = getPerInstanceMemory();

		// Only AUTOSAR-typed PIMs with an array data type are dereferenced. C-typed PIMs always
		// get the plain address.
		if (pim instanceof ArTypedPerInstanceMemory &&
			((ArTypedPerInstanceMemory) pim).getImplementationDataType() instanceof ArrayImplementationDataType) {

			// convert addresses from CValue to CVariable
			return result.followRef();
		} else {
			// pointer
			return result;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected AbstractImplementationDataType getReturnType() {
		return null;
	}

	/**
	 * Build the complete name of the CDS section entry
	 *
	 * @return CDS section entry name.
	 */
	private String getSectionEntryName() {
		return getPerInstanceMemory().getCdsTypeName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAPIName() {
		return "Pim";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getTraceHookPrefix() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDetServiceId() {
		return 30;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<RunnableInstance> getExecutables() {
		return getAtomicSoftwareComponentInstance().getRunnables();
	}
}
