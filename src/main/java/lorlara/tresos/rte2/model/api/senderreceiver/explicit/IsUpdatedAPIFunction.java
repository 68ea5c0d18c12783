/*
 * Generates the C body of a receiver's IsUpdated API, which returns a boolean update flag. An
 * intra-partition receiver reads the flag from its receive buffer, and a receiver fed through an
 * IsUpdated inter-partition channel reads it into a local variable. An unconnected,
 * forced-unconnected or parameter-connected receiver returns FALSE.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

public class IsUpdatedAPIFunction extends AbstractExplicitSRAPIFunction {

	public IsUpdatedAPIFunction(final AtomicSoftwareComponentInstance swci, final String name,
			final RVariableDataInstance rvdi) {
		super(swci, name, rvdi);
		// Registers this object with the receiver; IsUpdatedIPChannel later reads it back to find
		// the consumer executables.
		rvdi.setIsUpdatedApi(this);
	}

	@Override
	public RVariableDataInstance getVariableDataInstance() {
		return (RVariableDataInstance) super.getVariableDataInstance();
	}

	@Override
	public String getAPIName() {
		return "IsUpdated";
	}

	@Override
	protected boolean isElided() {
		boolean isElided = true;
		// Elision is refused whenever any inter-partition receiver, signal or signal group is
		// attached, because those cases read the flag in the function body.
		if (!super.isElided() || !this.getVariableDataInstance().getConnectedInterPartitionVariableDataInstances().isEmpty()
				|| !this.getVariableDataInstance().getInterPartitionReceiveSignals().isEmpty()
				|| !this.getVariableDataInstance().getInterPartitionReceiveSignalGroupMappings().isEmpty()) {
			isElided = false;
		}
		return isElided;
	}

	@Override
	protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
		if (this.isElided() && !usePtr2ArrayType) {
			RVariableDataInstance de = this.getVariableDataInstance();
			ReceiveBufferInstance rb = de.getReceiveBuffer();
			// The elided mapping mirrors the function body: FALSE for a parameter connection or
			// when there is no buffer, otherwise the buffer's flag for this receiver.
			if (de.hasParameterConnection() || rb == null) {
				return CDefine.FALSE;
			} else {
				return rb.getUpdateFlag(de);
			}
		}
		return null;
	}

	@Override
	protected PrimitiveImplementationDataType getReturnType(final boolean isPtr2ArrayType) {
		return ImplementationDataTypes.getInstance().getBoolean();
	}

	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}

	@Override
	public void allocateOsObjects() {

	}

	@Override
	protected void generateCFunctionImplementation() {

		RVariableDataInstance de = this.getVariableDataInstance();
		if (this.isForceUnconnected() || !de.isConnected() || de.hasParameterConnection()) {
			function.setReturn(CDefine.FALSE);
		} else {
			// A receive buffer takes precedence over an IsUpdated channel.
			if (de.getReceiveBuffer() != null) {
				function.setReturn(de.getReceiveBuffer().getUpdateFlag(de));
			} else if (de.getMappedIsUpdatedIPChannel() != null) {
				// The local flag starts as FALSE and the channel read fills it through the
				// one-element array.
				CVariable isUpdated = function.addLocalVariable(this.getReturnType(), "Rte_IsUpdated", CDefine.FALSE);
				de.getMappedIsUpdatedIPChannel().generateIPReceiveRead(this, function, null,
						new CVariable[] { isUpdated });
				function.setReturn(isUpdated);
			}
		}
	}

	@Override
	public int getDetServiceId() {
		return 0x30;
	}

}
