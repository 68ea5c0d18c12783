/*
 * Generates the non-blocking feedback API, which returns the current transmission status without
 * waiting, so it reserves no OS objects. When the API is elided, the call becomes an expression.
 * For a connected element it runs the start and return trace hooks and yields the status buffer.
 * For an unconnected element it yields RTE_E_UNCONNECTED. When not elided, the generated function
 * returns the status read through the feedback channel, or the status buffer, or
 * RTE_E_UNCONNECTED.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

public class FeedbackNonBlockingAPIFunction extends AbstractFeedbackAPIFunction {

	/**
	 * Constructor
	 */
	public FeedbackNonBlockingAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final PVariableDataInstance pvdi) {
		super(swci, name, pvdi);
	}

	@Override
	protected boolean isElided() {
		final PVariableDataInstance de = getVariableDataInstance();
		// Elided when the base allows it and either any intra-partition receiver, send signal or
		// signal-group mapping exists, or the element is unconnected. For example, one receiver
		// and no signals gives 1 > 0.
		if (super.isElided() && (de.getConnectedIntraPartitionVariableDataInstances().size() + de.getIntraPartitionSendSignals().size() + de.getIntraPartitionSendSignalGroupMappings().size() > 0 || !de.isConnected())) {
			return true;
		}
		return false;
	}

	@Override
	public void allocateOsObjects() {
	}

	@Override
	protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
		if (isElided() && !usePtr2ArrayType) {
			final ICVoid traceHookStart;
			final ICVoid traceHookEnd;
			final CVariable statusVar;
			final PVariableDataInstance de = getVariableDataInstance();
			if (de.isConnected()) {
				traceHookStart = generateTraceHookCall(getTraceHookStart(), null);
				traceHookEnd = generateTraceHookCall(getTraceHookReturn(), null);
				final FeedbackStatusBuffer rteStatusBuffer = de.getFeedbackStatusBuffer();
				statusVar = rteStatusBuffer.getVariable();
				// Built as a C comma expression, so both trace hooks run and the expression's
				// value is the status buffer variable.
				return traceHookStart.comma(traceHookEnd.comma(statusVar));
			} else {
				return IRteErrorCodes.RTE_E_UNCONNECTED;
			}
		}
		return null;
	}

	@Override
	protected void generateCFunctionImplementation() {
		final PVariableDataInstance de = getVariableDataInstance();
		if (!isForceUnconnected() && de.isConnected()) {
			final CVariable statusVar;
			if (de.hasInterECUInterPartitionConnections()) {
				statusVar = getStatusVariable();
				final FeedbackIPChannel rteStatusIPChannel = de.getMappedFeedbackIPChannel();
				// If no channel is mapped, the local status variable is returned without a receive
				// being generated.
				if (rteStatusIPChannel != null) {
					rteStatusIPChannel.generateIPReceiveRead(this, function, null, new CVariable[] { statusVar });
				}
			} else {
				final FeedbackStatusBuffer rteStatusBuffer = de.getFeedbackStatusBuffer();
				// Within a partition, the function returns the buffer variable directly instead of
				// a local copy.
				statusVar = rteStatusBuffer.getVariable();
			}
			function.setReturn(statusVar);
		} else {
			function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
		}
	}

}
