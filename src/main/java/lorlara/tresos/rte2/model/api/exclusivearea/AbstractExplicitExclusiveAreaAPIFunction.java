/*
 * Shared base for the SWC Enter and Exit exclusive-area APIs. The constructor ties the function to
 * its exclusive area in both directions. For multiple-instantiation components, a function-pointer
 * entry is added to the component data structure and initialised with this function's address.
 * Macros then call through that entry when an inst argument is present, and use the function name
 * otherwise. Elided APIs collapse into the subclass's common implementation. Elision is refused
 * for EBFASTLOCK areas and whenever Det usage is enabled.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractExplicitExclusiveAreaAPIFunction extends AbstractExplicitAPIFunction {
	/**
	 * Serialised as an ID reference, so the exclusive area itself must be serialised elsewhere
	 * under an ID.
	 */
	@XmlElement(name = "exclusiveAreaRef")
	@XmlIDREF
	private final ExclusiveArea m_exclusiveArea;

	public AbstractExplicitExclusiveAreaAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final ExclusiveArea exclusiveArea) {
		super(swci, name);
		Assert.assertNotNull("exclusiveArea", exclusiveArea);
		this.m_exclusiveArea = exclusiveArea;
		// Registers this function on the area, so the area can reach its Enter and Exit APIs.
		this.m_exclusiveArea.addRteExclusiveAreaApiFunction(this);
	}

	/**
	 * Gets the value implementing the API for the configured data consistency mechanism.
	 * 
	 * @return the API implementation value.
	 */
	protected abstract ICValue getCommonAPIImplementation();

	protected abstract String getSectionEntryName();

	@Override
	public void allocateSectionEntry() {
		// Only components supporting multiple instantiation get a CDS entry;
		// allocateSectionEntryInit depends on m_cdsEntry having been set here.
		if (isSupportsMultipleInstantiation()) {
			final ComponentDataStructure cds = this.getAtomicSoftwareComponentInstance().getComponentDataStructure();
			Assert.assertNotNull("cds", cds);
			this.m_cdsEntry = cds.addEaAPISectionEntry(this.getSectionEntryName(), this);
		}
	}

	@Override
	public void allocateSectionEntryInit() {
		if (isSupportsMultipleInstantiation()) {
			final ComponentDataStructureInstance instance =
					this.getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
			final CVariable cdsInstanceEntry = instance.getElement(this.m_cdsEntry.getName());
			// The instance entry is initialised with this function's address, so an instance's
			// Enter/Exit call goes through its own CDS pointer.
			cdsInstanceEntry.setInitValue(new CFunctionPointer(this.getInternalFunctionPrototype()
					.getPointerDataType()).getAddress(true));
		}
	}

	@Override
	protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
		// An elided API expands inline to the data-consistency mechanism call, such as
		// SuspendAllInterrupts, instead of calling a function.
		if (this.isElided() && !usePtr2ArrayType) {
			return this.getCommonAPIImplementation();
		}
		return null;
	}

	@Override
	protected ICValue getMapping(
			final boolean usePtr2ArrayType,
			final Arguments macroArguments,
			final CFunctionPrototype<ICValue> targetFunction) {
		// No pointer-to-array mapping exists for these APIs; null means none is generated.
		if (usePtr2ArrayType) {
			return null;
		}
		// An "inst" macro argument selects the per-instance call through the CDS function pointer
		// named by getSectionEntryName.
		final Argument instArgument = macroArguments.get("inst");
		if (instArgument != null) {
			// Rte_Enter/Exit_EA_Inst(inst) -> (inst->Rte_Enter/Exit_EA)()
			return ((CFunctionPointer) ((CStructure) instArgument.getCVariable()).getElement(this.getSectionEntryName())).call();
		} else {
			return new CVariable.CVariableExpression(targetFunction.getName());
		}
	}

	/**
	 * Gets the exclusive area reference.
	 * 
	 * @return the exclusive area object reference.
	 */
	public ExclusiveArea getExclusiveArea() {
		return this.m_exclusiveArea;
	}

	@Override
	protected String getInternalFunctionName() {
		if (isSupportsMultipleInstantiation()) {
			// Multiple-instantiation functions are named per SWC instance, others per component
			// type. For example, an Enter API on area EA1 becomes Rte_Enter_<swci>_EA1 or
			// Rte_Enter_<type>_EA1.
			return "Rte_" + getAPIName() + "_" + getSwciName() + "_" + getExclusiveArea().getName();
		}
		else {
			return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getExclusiveArea().getName();
		}
	}

	@Override
	protected VoidImplementationDataType getReturnType(final boolean isPtr2ArrayType) {
		return VoidImplementationDataType.VOID;
	}

	/**
	 * Checks whether the API is elided.
	 *
	 * The API is not elided if:
	 * - DataConsistencyMechanism is set to "EB Fast Lock".
	 * - Det usage is enabled.
	 * 
	 * @return true if the API is elided.
	 */
	@Override
	protected boolean isElided() {
		final EADataConsistencyMechanismType dataConsistency = getExclusiveArea().getDataConsistencyMechanism();

		// All three must hold: the base class allows elision, the mechanism is not EBFASTLOCK, and
		// Det usage is off.
		if (super.isElided() && dataConsistency != EADataConsistencyMechanismType.EBFASTLOCK
				&& !IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * No OS objects are required for enter/exit api.
	 */
	@Override
	public void allocateOsObjects() {
	}

	@Override
	protected String getTraceHookPrefix() {
		return "Rte_" + this.getAPIName() + "Hook_" + this.getComponentTypeName() + "_" + this.getExclusiveArea().getName();
	}

	/**
	 * Enter/Exit api do not have arguments.
	 *
	 * @return empty Arguments of the api.
	 */
	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}
	
	/*
	 * Direct macro to function mapping only for single instantiated, non-elided APIs.
	 */
	@Override
	protected boolean directMacroToFunctionMapping() {
		// Multiple-instantiation and elided APIs need the CDS indirection or the inline expansion,
		// so only single-instance, non-elided APIs map macros to functions directly.
		return !getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation() && !isElided();
	}

}
