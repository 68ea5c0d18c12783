/*
 * Base class for the SwitchAck mode API function bound to an RTE provide-side mode declaration
 * group. The constructor registers the function on that group so the group can reach it. The
 * function is never elided, has no internal arguments and returns the standard return type.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public abstract class AbstractRteSwitchAckAPIFunction extends AbstractExplicitModeAPIFunction {

	public AbstractRteSwitchAckAPIFunction(AtomicSoftwareComponentInstance swci, String name, RtePModeDeclarationGroupInstance modeDeclarationGroupInstance) {
		super(swci, name, modeDeclarationGroupInstance);
		// Registration happens at construction, so the group holds its ack function as soon as one
		// exists.
		modeDeclarationGroupInstance.setSwitchAckAPIFunction(this);
	}

	@Override
	public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
		// The constructor accepts only an RtePModeDeclarationGroupInstance, and the cast relies on
		// the superclass returning that same object.
		return (RtePModeDeclarationGroupInstance)super.getModeDeclarationGroupInstance();
	}

	@Override
	public String getAPIName() {
		return "SwitchAck";
	}

	/**
	 * Returns no mapping; isElided below is always false, so no elided form is generated.
	 */
	@Override
	protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
		return null;
	}

	@Override
	protected PrimitiveImplementationDataType getReturnType(boolean isPtr2ArrayType) {
		return ImplementationDataTypes.getInstance().getStdReturnType();
	}

	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}

	@Override
	protected boolean isElided() {
		return false;
	}

	/**
	 * Fixed service id reported for the SwitchAck API.
	 */
	@Override
	public int getDetServiceId() {
		return 0x18;
	}

}
