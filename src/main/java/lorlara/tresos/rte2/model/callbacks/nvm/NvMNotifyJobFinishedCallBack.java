/*
 * Generates Rte_NvMNotifyJobFinished_<instance>_<block>, which takes ServiceId and JobResult. It
 * scans the RAM block descriptor's client-server port assignments for the NvMNotifyJobFinished
 * role on a require port. It resolves each JobFinished operation to the runnable that serves it by
 * direct call, then forwards both arguments to every such runnable inside a partition-active
 * check. If no runnable is found, the arguments are only marked unused, and the function returns
 * E_OK either way.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

public class NvMNotifyJobFinishedCallBack extends AbstractCallback {

	private static final String JOB_RESULT = "JobResult";
	private static final String SERVICE_ID = "ServiceId";

	private final NvRamBlock m_ramBlock;

	public NvMNotifyJobFinishedCallBack(Partition parent, NvRamBlock ramBlock) {
		super(parent, CFunctionPrototype.Builder.create("Rte_NvMNotifyJobFinished_" +
				ramBlock.getNvSoftwareComponentInstance().getSoftwareComponentInstance().getShortName() + "_"
				+ ramBlock.getBlockDescriptorName(),
				ImplementationDataTypes.getInstance().getStdReturnType())
						.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint8(), SERVICE_ID, ArgumentDirectionType.IN))
						.addArgument(new Argument(ImplementationDataTypes.getInstance().getNvMRequestResultType(), JOB_RESULT, ArgumentDirectionType.IN))
						.build());
		m_ramBlock = ramBlock;
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The LinkedHashSet drops a runnable reached through several ports while keeping discovery
		// order, so each runnable is called once and the calls appear in that order.
		final Set<RunnableInstance> runnables = new LinkedHashSet<RunnableInstance>();

		for (final IRoleBasedPortAssignment roleBasedPortAssignment : m_ramBlock.getBlockDescriptor().getClientServerPorts()) {
			// An assignment must match both the role string and be a require port; provide ports
			// with this role are skipped.
			if ("NvMNotifyJobFinished".equals(roleBasedPortAssignment.getRole())
					&& (roleBasedPortAssignment.getPortPrototype() instanceof IRPortPrototype)) {
				final IRPortPrototype clientPort = (IRPortPrototype) roleBasedPortAssignment.getPortPrototype();
				// Require ports whose interface is not client-server add nothing.
				if (clientPort.getRequiredInterface() instanceof IClientServerInterface) {
					final IClientServerInterface csi = (IClientServerInterface) clientPort.getRequiredInterface();
					final IClientServerOperation operation = (IClientServerOperation) csi.getOperations().get("JobFinished");

					final SwcRPortInstance rpi = m_ramBlock.getNvSoftwareComponentInstance().getRequirePortInstance(clientPort);

					final ROperationInstance roi = rpi.getOperationInstance(operation);

					// Operations with no connected server operation are skipped, so an unconnected
					// port produces no call.
					if (roi.getConnectedOperationInstance() != null) {
						GeneralHelpers.nullSafeAdd(runnables,
								roi.getConnectedOperationInstance().getDirectCallExecutableInstance());
					}
				}
			}
		}

		// With no runnable, the body never reads ServiceId or JobResult, so both are passed to
		// addUnusedArguments.
		if( runnables.isEmpty() ) {
			addUnusedArguments(getArguments());
		} else {
			// All runnable calls share one check of this callback's own partition. Each call is
			// nested in that runnable's trace-hook block.
			final CStatements runnableCalls = ifBlock(RteAPI.checkRtePartitionActive(getPartition()));

			for (final RunnableInstance ri : runnables) {
				final CStatements traceHookRunnableBlock = ri.traceHookBlock(runnableCalls);
				// The raw arguments are passed in declaration order, ServiceId then JobResult, so
				// each runnable's prototype must accept them in that order.
				traceHookRunnableBlock.appendsn(ri.getFunctionPrototype().call(getArguments().getRawCVariables()));
			}
		}

		// E_OK is returned whether or not any runnable was called and whatever JobResult holds.
		setReturn(IStdErrorCodes.E_OK);
	}

	@Override
	public int getDetServiceId()
	{
		return 157;
	}
}
