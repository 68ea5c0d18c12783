// Stand-in for the SWC utility library's event/runnable/task helpers: runnable categories and task mapping needs of server runnables.
package eb.tresos.swcutils.api.asr40;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IAssemblySwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.ISynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;

/**
 * Decides how runnables relate to tasks: the category of a runnable (AUTOSAR 1A, 1B, 2) and
 * whether a server runnable can be called directly or needs a task.
 */
public class EventRunnableTaskUtils {

	/**
	 * The categories of executable entities.
	 */
	public enum ExecutableCategoryType {
		/** runs to completion, uses only implicit communication */
		CAT1A,
		/** runs to completion, may use explicit, non-blocking APIs */
		CAT1B,
		/** may wait: has wait points */
		CAT2
	}

	/**
	 * The category a runnable's own description suggests. CAT2_PROPOSED marks a runnable that does
	 * not wait itself but may call into other runnables (synchronous server calls, triggers, mode
	 * switches), so that the callees decide between 1B and 2.
	 */
	public enum ExecutableCategoryTypeExt {
		CAT1A, CAT1B, CAT2, CAT2_PROPOSED;

		/** The category to assume before the callees are known (CAT2_PROPOSED: 1B). */
		public ExecutableCategoryType toExecutableCategory() {
			switch (this) {
			case CAT1A:
				return ExecutableCategoryType.CAT1A;
			case CAT2:
				return ExecutableCategoryType.CAT2;
			default:
				return ExecutableCategoryType.CAT1B;
			}
		}
	}

	/**
	 * Whether the server runnable started by an operation invoked event needs a task, and why.
	 */
	public enum TaskMappingRequiredType {
		/** the server can be called directly in the client's context */
		NOT_REQUIRED,
		/** the server runnable runs inside an exclusive area */
		REQUIRED_RUNS_IN_EA,
		/** the server runnable makes asynchronous server calls itself */
		REQUIRED_ASYNC_CALL_POINT,
		/** the server runnable has wait points */
		REQUIRED_WAITPOINT,
		/** a client calls the operation asynchronously */
		REQUIRED_CALLED_ASYNCHRONOUSLY,
		/** the operation is called from another ECU (mapped to signals) */
		INTER_ECU
	}

	/**
	 * The category the runnable's description suggests: CAT2 with wait points; CAT2_PROPOSED with
	 * synchronous server call points, triggering points or mode switch points; CAT1B with other
	 * explicit accesses (data send and receive points, asynchronous server calls and their results,
	 * mode access points, explicit inter runnable variable accesses); CAT1A otherwise.
	 */
	public static ExecutableCategoryTypeExt getProposedRunnableCategory(IRunnableEntity runnable) {
		if (runnable == null) {
			return ExecutableCategoryTypeExt.CAT1A;
		}
		if (!runnable.getWaitPoints().isEmpty()) {
			return ExecutableCategoryTypeExt.CAT2;
		}
		boolean hasSynchronousCall = false;
		boolean hasAsynchronousCall = false;
		for (IServerCallPoint callPoint : runnable.getServerCallPoints().values()) {
			if (callPoint instanceof ISynchronousServerCallPoint) {
				hasSynchronousCall = true;
			} else if (callPoint instanceof IAsynchronousServerCallPoint) {
				hasAsynchronousCall = true;
			}
		}
		if (hasSynchronousCall || !runnable.getExternalTriggeringPoints().isEmpty()
				|| !runnable.getInternalTriggeringPoints().isEmpty() || !runnable.getModeSwitchPoints().isEmpty()) {
			return ExecutableCategoryTypeExt.CAT2_PROPOSED;
		}
		if (hasAsynchronousCall || !runnable.getDataSendPoints().isEmpty()
				|| !runnable.getDataReceivePointByArguments().isEmpty()
				|| !runnable.getDataReceivePointByValues().isEmpty()
				|| !runnable.getAsynchronousServerCallResultPoints().isEmpty()
				|| !runnable.getModeAccessPoints().isEmpty() || !runnable.getReadLocalVariables().isEmpty()
				|| !runnable.getWrittenLocalVariables().isEmpty()) {
			return ExecutableCategoryTypeExt.CAT1B;
		}
		return ExecutableCategoryTypeExt.CAT1A;
	}

	/**
	 * Whether the runnable that the operation invoked event starts on the server component needs
	 * a task, checked in this order: wait points, own asynchronous server calls, exclusive areas,
	 * clients on the same level of composition that call the operation asynchronously, and a
	 * mapping of the operation to signals (calls from another ECU).
	 */
	public TaskMappingRequiredType getTaskMappingRequiredForOperationInvokedEvent(IOperationInvokedEvent event,
			ISwComponentPrototype serverComponent) {
		final IRunnableEntity runnable = event.getStartOnEvent();
		if (runnable == null) {
			return TaskMappingRequiredType.NOT_REQUIRED;
		}
		if (!runnable.getWaitPoints().isEmpty()) {
			return TaskMappingRequiredType.REQUIRED_WAITPOINT;
		}
		for (IServerCallPoint callPoint : runnable.getServerCallPoints().values()) {
			if (callPoint instanceof IAsynchronousServerCallPoint) {
				return TaskMappingRequiredType.REQUIRED_ASYNC_CALL_POINT;
			}
		}
		if (!runnable.getRunsInsideExclusiveAreas().isEmpty()) {
			return TaskMappingRequiredType.REQUIRED_RUNS_IN_EA;
		}
		if (event.getOperation() == null || serverComponent == null) {
			return TaskMappingRequiredType.NOT_REQUIRED;
		}
		final IPortPrototype serverPort = event.getOperation().getContextPPort();
		final IClientServerOperation operation = event.getOperation().getTargetProvidedOperation();
		final IEntity root = serverComponent.dbGetTresosDB() != null ? serverComponent.dbGetTresosDB().load(IAUTOSAR.class) : null;
		if (root == null || serverPort == null || operation == null) {
			return TaskMappingRequiredType.NOT_REQUIRED;
		}
		if (isCalledAsynchronously(root, serverComponent, serverPort, operation)) {
			return TaskMappingRequiredType.REQUIRED_CALLED_ASYNCHRONOUSLY;
		}
		if (isMappedToSignals(root, serverComponent, serverPort, operation)) {
			return TaskMappingRequiredType.INTER_ECU;
		}
		return TaskMappingRequiredType.NOT_REQUIRED;
	}

	/**
	 * Whether a client connected by an assembly connector to the server port calls the operation
	 * through an asynchronous server call point.
	 */
	private static boolean isCalledAsynchronously(IEntity root, ISwComponentPrototype serverComponent,
			IPortPrototype serverPort, IClientServerOperation operation) {
		for (IEntity entity : DataModelAccess.getEntitiesByType(root, IAssemblySwConnector.class)) {
			final IAssemblySwConnector connector = (IAssemblySwConnector) entity;
			if (connector.getProvider() == null || connector.getRequester() == null
					|| connector.getProvider().getContextComponent() != serverComponent
					|| connector.getProvider().getTargetPPort() != serverPort) {
				continue;
			}
			final ISwComponentPrototype client = connector.getRequester().getContextComponent();
			final IPortPrototype clientPort = connector.getRequester().getTargetRPort();
			if (client == null || !(client.getType() instanceof IAtomicSwComponentType)) {
				continue;
			}
			final ISwcInternalBehavior behavior = ((IAtomicSwComponentType) client.getType()).getInternalBehavior();
			if (behavior == null) {
				continue;
			}
			for (IRunnableEntity clientRunnable : behavior.getRunnables().values()) {
				for (IServerCallPoint callPoint : clientRunnable.getServerCallPoints().values()) {
					if (callPoint instanceof IAsynchronousServerCallPoint && callPoint.getOperation() != null
							&& callPoint.getOperation().getContextRPort() == clientPort
							&& isSameOperation(callPoint.getOperation().getTargetRequiredOperation(), operation)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The same operation, or operations of the same name (the interfaces of connected ports match by name). */
	private static boolean isSameOperation(IClientServerOperation first, IClientServerOperation second) {
		return first != null && second != null
				&& (first == second || (first.getShortName() != null && first.getShortName().equals(second.getShortName())));
	}

	/**
	 * Whether a client-server-to-signal mapping maps the operation of the server port, or of an
	 * outer port that delegation connectors lead from the server port to.
	 */
	private static boolean isMappedToSignals(IEntity root, ISwComponentPrototype serverComponent,
			IPortPrototype serverPort, IClientServerOperation operation) {
		// the server port and the outer ports it is delegated to, each with a component prototype
		// that has it (null for the outer port of a composition that no prototype types)
		final Set<Pair<ISwComponentPrototype, IPortPrototype>> ports = new LinkedHashSet<>();
		ports.add(new Pair<>(serverComponent, serverPort));
		boolean added = true;
		while (added) {
			added = false;
			for (IEntity entity : DataModelAccess.getEntitiesByType(root, ICompositionSwComponentType.class)) {
				final ICompositionSwComponentType composition = (ICompositionSwComponentType) entity;
				for (ISwConnector connector : composition.getConnectors().values()) {
					if (!(connector instanceof IDelegationSwConnector)
							|| !(((IDelegationSwConnector) connector).getInnerPort() instanceof IPPortInCompositionInstanceRef)) {
						continue;
					}
					final IDelegationSwConnector delegation = (IDelegationSwConnector) connector;
					final IPPortInCompositionInstanceRef inner = (IPPortInCompositionInstanceRef) delegation.getInnerPort();
					final IPortPrototype outerPort = delegation.getOuterPort();
					if (outerPort == null || !ports.contains(new Pair<>(inner.getContextComponent(), inner.getTargetPPort()))) {
						continue;
					}
					final List<ISwComponentPrototype> holders = getPrototypesOf(root, composition);
					if (holders.isEmpty()) {
						holders.add(null);
					}
					for (ISwComponentPrototype holder : holders) {
						added |= ports.add(new Pair<>(holder, outerPort));
					}
				}
			}
		}
		final Set<IPortPrototype> portPrototypes = new LinkedHashSet<>();
		for (Pair<ISwComponentPrototype, IPortPrototype> port : ports) {
			portPrototypes.add(port.getLast());
		}
		for (IEntity entity : DataModelAccess.getEntitiesByType(root, ISystemMapping.class)) {
			for (IDataMapping mapping : ((ISystemMapping) entity).getDataMappings()) {
				if (mapping instanceof IClientServerToSignalMapping) {
					final IOperationInSystemInstanceRef reference = ((IClientServerToSignalMapping) mapping).getClientServerOperation();
					if (reference != null && portPrototypes.contains(reference.getContextPort())
							&& isSameOperation(reference.getTargetOperation(), operation)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The component prototypes typed by the composition. */
	private static List<ISwComponentPrototype> getPrototypesOf(IEntity root, ICompositionSwComponentType composition) {
		final List<ISwComponentPrototype> prototypes = new ArrayList<>();
		for (IEntity entity : DataModelAccess.getEntitiesByType(root, ISwComponentPrototype.class)) {
			if (((ISwComponentPrototype) entity).getType() == composition) {
				prototypes.add((ISwComponentPrototype) entity);
			}
		}
		return prototypes;
	}
}
