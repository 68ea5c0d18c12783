/*
 * Generates the C body of the SchM Receive API for one BSW receiver data element, with a "data"
 * output argument and a standard return status. When the element is unconnected and no plugin
 * manages its buffer, the function only returns a no-data error. Otherwise the element instance
 * emits the read code and sets the status that the function returns. The constructor registers
 * this function with its data instance.
 */
package lorlara.tresos.rte2.model.api.senderreceiver;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

public class SchMReceiveAPIFunction extends AbstractSchMAPIFunction {
	private final Argument m_argument;
	private final PrimitiveImplementationDataType m_returnType;
	
	private final BswRVariableDataInstance m_variableDataInstance;
	
	/**
	 * Registers itself as the data instance's receive function, so the instance knows about its
	 * API before any code is generated.
	 */
	public SchMReceiveAPIFunction(
			BswSchedulerNamePrefix bsnp, String name,
			BswRVariableDataInstance rvdi, AbstractBswModuleEntity entity) {
		super(bsnp, name, entity);
		
		m_variableDataInstance = rvdi;
		m_returnType = ImplementationDataTypes.getInstance().getStdReturnType();
		m_argument = new Argument(m_variableDataInstance.getDataTypes(), "data", ArgumentDirectionType.OUT);
		
		rvdi.setReceiveApiFunction(this);
	}

	@Override
	public String getAPIName() {
		return "Receive";
	}

	@Override
	protected void generateCFunctionImplementation() {
		// Both conditions must hold to skip reading; a plugin-managed buffer is read even when
		// unconnected.
		if(!m_variableDataInstance.isConnected()
				&& !m_variableDataInstance.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
			function.comment("The required variable data prototype has not been connected.");
			// The argument is still marked as used, so the generated C code does not warn about
			// it.
			function.addUnusedArgument(m_argument.getRawCVariable());
			function.setReturn(ISchMErrorCodes.SCHM_E_NO_DATA);
			return;
		}
		
		// generateReceive writes its result into this status variable, which then becomes the
		// return value; the final flag passed in depends on whether interrupt locking may be
		// skipped.
		final CPrimitiveVariable status = getStatusVariable();
		m_variableDataInstance.generateReceive(this, function, function, 
				m_argument.getCVariable(), status, null, true, isNoInterruptLockingRequired());
		function.setReturn(status);
	}

	@Override
	public Arguments getInternalArguments() {
		return new Arguments(m_argument);
	}

	@Override
	protected PrimitiveImplementationDataType getReturnType() {
		return m_returnType;
	}

	@Override
	public int getDetServiceId() {
		return 11;
	}
}
