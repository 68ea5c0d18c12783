/*
 * Enhanced variant of the RTE mode API. Its function has two output arguments, previousMode and
 * nextMode, typed with the group's implementation data type. The function is never elided. The C
 * body is not built here but handed to the group instance's generateEnhancedMode.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class EnhancedModeAPIFunction extends RteModeAPIFunction {
	
	public EnhancedModeAPIFunction(AtomicSoftwareComponentInstance swci, String name, AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance) {
		super(swci, name, modeDeclarationGroupInstance);
	}

	private final String ARGUMENT_PREVIOUS_MODE = "previousMode";
	
	private final String ARGUMENT_NEXT_MODE     = "nextMode";

	@Override
	public Arguments getInternalArguments() {
		// Both outputs share the group's data type, so one mode value of the group fits each.
		PrimitiveImplementationDataType type = getModeDeclarationGroupInstance().getDatatype();
		Arguments arguments = new Arguments();
		arguments.add(new Argument(type, ARGUMENT_PREVIOUS_MODE, ArgumentDirectionType.OUT));
		arguments.add(new Argument(type, ARGUMENT_NEXT_MODE, ArgumentDirectionType.OUT));
		return arguments;
	}

	@Override
	protected boolean isElided() {
		// enhanced mode API generates always an RTE function
		return false;
	}

	@Override
	protected void generateCFunctionImplementation() {
		AbstractModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
		// The variables are looked up by the same name constants used in getInternalArguments, so
		// the names must stay in step.
		Arguments arguments = getInternalArguments();
		CVariable previousMode = arguments.get(ARGUMENT_PREVIOUS_MODE).getCVariable();
		CVariable nextMode = arguments.get(ARGUMENT_NEXT_MODE).getCVariable();
		// The group instance writes the body into the function, filling both output variables.
		mdgi.generateEnhancedMode(this, function, previousMode, nextMode);
	}
}
