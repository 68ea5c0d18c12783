/*
 * Implements the API that returns the mode of a mode declaration group instance to an atomic
 * software component. Construction registers the function as the group instance's Rte mode
 * function. When elided and the pointer-to-array form is not requested, the call maps to a direct
 * value: the mode variable of the group's partition, or else the define of the init mode. Elision
 * also requires that the group is not connected across partitions. The generated C body is
 * produced by the group instance's generateMode.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_Mode implementation
 */
public class RteModeAPIFunction extends AbstractExplicitModeAPIFunction {
	/**
	 * Constructor for RteModeAPIFunction.
	 *
	 * @param swci      AtomicSoftwareComponentInstance, which use this API.
	 * @param name      Name of the function.
	 * @param modeDeclarationGroupInstance   the ConnectedModeGroup.
	 */
	public RteModeAPIFunction(AtomicSoftwareComponentInstance swci, String name, AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance) {
		super(swci, name, modeDeclarationGroupInstance);
		modeDeclarationGroupInstance.setRteModeAPIFunction(this);
	}

	@Override
	protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
		if (isElided() && !usePtr2ArrayType) {
			// Looks up the mode variable for the group's own partition; when none exists, the
			// unqualified define of the init mode stands in as the value.
			CPrimitiveVariable mv = getModeDeclarationGroupInstance().getModeVariable(getModeDeclarationGroupInstance().getPartition());
			if (mv != null) return mv;
			return new CExternalDefine(ModeDeclarationDefineSet.getUnqualifiedModeDeclarationDefineName(getModeDeclarationGroupInstance()
					.getInitMode()));
		}
		// Returns null whenever the function is not elided or usePtr2ArrayType is true.
		return null;
	}

	@Override
	protected PrimitiveImplementationDataType getReturnType(boolean isPtr2ArrayType) {
		// Returns the group's primitive data type regardless of isPtr2ArrayType.
		return getModeDeclarationGroupInstance().getDatatype();
	}

	@Override
	protected boolean isElided() {
		// Both conditions must hold: the inherited elision test passes and the group is not
		// connected across partitions.
		if (super.isElided() && !getModeDeclarationGroupInstance().isConnectedInterPartition()) {
			return true;
		}
		return false;
	}

	@Override
	public Arguments getInternalArguments() {
		// Returns a new empty Arguments on each call.
		return new Arguments();
	}

	@Override
	public String getAPIName() {
		return "Mode";
	}

	@Override
	protected void generateCFunctionImplementation() {
		AbstractModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
		mdgi.generateMode(this, function);
	}

	@Override
	public int getDetServiceId() {
		return 0x2c;
	}
}
