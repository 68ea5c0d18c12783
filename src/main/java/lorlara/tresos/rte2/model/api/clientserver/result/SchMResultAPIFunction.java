/*
 * Builds the SchM (BSW scheduler) variant of the Result API for a BSW operation. The constructor
 * registers the function on its operation and takes the operation's OUT and INOUT arguments. When
 * async generation is impossible or the API is forced unconnected, the body just returns
 * SCHM_E_OK. Otherwise it sets up the client instance pointer, generates the server-finished
 * check, and returns the status variable.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractSchMCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.EnumSet;

public class SchMResultAPIFunction extends AbstractSchMCSAPIFunction {

	public SchMResultAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi, AbstractBswModuleEntity execs) {
		super(bsnp, name, roi, execs);
		// Registration happens in the constructor, so the operation knows its Result function as
		// soon as the object exists.
		roi.setResultAPIFunction(this);
		// allocate the return value argument
		allocateRetValArg();
		// out or inOut function arguments depend on operation
		intArgs.putAll(roi.getArguments(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT), null));
	}

	@Override
	public String getAPIName() {
		return "Result";
	}

	@Override
	protected void generateCFunctionImplementation() {
		if (this.isForceUnconnected() || !roi.isIntraEcuAsyncCSAPIGenerationPossible()) {
			this.function.setReturn(ISchMErrorCodes.SCHM_E_OK);
		} else {
			// The client instance pointer must be set up first, because the server-finished check
			// reads the client instance variable from this function.
			this.roi.generateSetupClientInstancePointer(this, this.function, AbstractClient.CSApiFunction.RESULT);
			roi.generateServerFinished(this, roi.getClientInstanceVariable(this.function), this.function);
			function.setReturn(getStatusVariable());
		}
	}

	@Override
	public int getDetServiceId() {
		return 0x0d;
	}
}
