/*
 * Generates the C body of the non-blocking Result API for one client/server operation, and
 * allocates the OS timeout alarms it needs. allocateOsObjects does anything only when the timeout
 * is positive, pairing each client's server-finished event with the task that runs its Result API.
 * generateCFunctionImplementation emits one of four shapes: unconnected, an inter-ECU read outside
 * the COM partition, an inter-ECU check inside it, or an intra-ECU completion check. In the
 * inter-ECU read, the generated code branches on a hard transformer error or on a matching
 * successful reply. Both branches end through generateServerReturned, which advances the sequence
 * counter and releases the request buffer.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ResultNonBlockingAPIFunction extends AbstractResultAPIFunction {

	public ResultNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance rOperationInstance) {
		super(swci, name, rOperationInstance);
	}

	@Override
	protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
		// An elided API maps straight to RTE_E_UNCONNECTED, but only for the plain form; the
		// pointer-to-array form gets null, meaning no elided mapping.
		return isElided() && !usePtr2ArrayType ? IRteErrorCodes.RTE_E_UNCONNECTED : null;
	}

	@Override
	public void allocateOsObjects() {
		// A timeout of zero or less allocates nothing at all, neither alarms nor timestamps.
		if (getTimeout() > 0) {
			for (AbstractClient client : getOperationInstance().getClients()) {
				// event signalling that the server has finished
				AbstractNonTimingEventInstance eventInst = client.getServerFinishedEventInstance();

				// task running the client side of the Result API
				OsTask clientSwciTask = client.getClientTask(AbstractClient.CSApiFunction.RESULT);

				// The alarm is allocated only when both the event and the task exist; a client
				// missing either still gets a timestamp below. A missing OS event passes a null
				// event name to the alarm.
				if ((eventInst != null) && (clientSwciTask != null)) {
					// find out which OS event we need to trigger when alarm expires.
					OsEvent os = eventInst.getOsEvent();

					// allocate a timeout alarm on the client task for the server finished event
					OsAlarm timedOutAlarm = clientSwciTask.allocateTimeoutAlarm(eventInst.getName(clientSwciTask), os != null ? os.getName() : null);

					client.allocateTimeOutAlarm(timedOutAlarm);
				}
				// Runs for every client of the operation once the timeout is positive, whether or
				// not an alarm was allocated.
				client.allocateTimestamp();
			}
		}
	}

	@Override
	protected void generateCFunctionImplementation() {

		XfrmUtils.generateTransformerErrorArgAssignment(this.m_transformerError, this.function);
		// A forced-unconnected API, or an operation that is neither intra-ECU async-capable nor
		// inter-ECU, gets the unconnected body. For example, an intra-ECU operation without async
		// support ends here.
		if (this.isForceUnconnected() || (!this.getOperationInstance().isIntraEcuAsyncCSAPIGenerationPossible() && !this.getOperationInstance().isInterEcuCall()) ) {
			generateUnconnected();
		} else {
			// this statement is needed, for using pointers to the instance data.
			this.getOperationInstance().generateSetupClientInstancePointer(this, this.function, AbstractClient.CSApiFunction.RESULT);
			// The status variable is the function's return value, so every branch below reports
			// its outcome by assigning that variable.
			function.setReturn(getStatusVariable());
			// get a temporary reference to client instance
			ClientDataStructureInstance clientID = getClientInstanceVariable();

			if (this.getOperationInstance().isInterEcuCall()) {
				ClientRequestDataInstance requestBuffer = clientID.getRequestBuffer();
				
				// Outside the COM partition, the result has to be read through the port API and
				// validated. Inside it, the request buffer's own status is used directly.
				if (!this.getOperationInstance().isOnComPartition()) {
					Set<RArgumentInstance> roiMappedArgs = getOperationInstance().getArgInstsOrderedByMappings(
							EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT));

					// create temp variable holding the local copy of the sequence counter
					CPrimitiveVariable seqCountBackup = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(this.function).getSequenceCounter();
					
					// local result variables for the OUT and IN_OUT arguments
					Map<CVariable, CVariable> localResultVars2FunctionArgs = this.getLocalResultVars2FunctionArgs(roiMappedArgs, seqCountBackup);
	
					// generate Read call on Port-API
					this.getOperationInstance().generateIPReadServerResult(this, this.function, localResultVars2FunctionArgs.keySet(), AbstractClient.CSApiFunction.RESULT);
					
					// The three conditions are built before the if-chain because they only hold
					// together: the read returned RTE_E_OK, the request is still pending, and the
					// sequence numbers match.
					final ICBoolean retIsOk = AbstractExplicitCSAPIFunction.getRetVariable(function).isEqualTo(IRteErrorCodes.RTE_E_OK);
					final ICBoolean isPending = requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_PENDING);
					final ICBoolean seqNoMatches = getOperationInstance().getSequenceCounter().isEqualTo(seqCountBackup);
	
					XfrmErrorVariable xfrmError = XfrmUtils.getErrorVariable(this.function);
					// The hard transformer error is tested first, so it takes precedence over a
					// reply that would otherwise look successful. The request is still released,
					// via generateServerReturned, before the status is set.
					final IfBlock serverReturnedHardError = function.ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(xfrmError.getErrorCode()));
					generateServerReturned(requestBuffer, xfrmError, serverReturnedHardError);
					// Within a hard error, a COM-stopped condition yields RTE_E_COM_STOPPED; any
					// other hard error is passed through the transformer's status-update macro
					// into the status variable.
					final IfBlock comError = serverReturnedHardError.ifBlock(XfrmUtils.getIsXfrmErrorComStoppedCondition(xfrmError));
					comError.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
					comError.elseBlock().appendsn(XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmError.getErrorCode(), getStatusVariable()));
					
					// Only a reply that matches on all three conditions copies the locals into the
					// caller's OUT/INOUT arguments. Only then is the request marked ready and the
					// status set.
					final IfBlock serverReturnedOk = serverReturnedHardError.elseIfBlock(retIsOk
																				.logicalAnd(isPending)
																				.logicalAnd(seqNoMatches));
					assignLocalResultVarsToFunctionArgs(localResultVars2FunctionArgs, serverReturnedOk);
					generateServerReturned(requestBuffer, xfrmError, serverReturnedOk);
					generateStatusAssignment(serverReturnedOk, xfrmError);
	
					// The remaining case, where the server has not finished, is generated against
					// the OK branch and the client instance.
					this.getOperationInstance().generateServerNotFinished(serverReturnedOk, clientID);
				} else {
					// Result API inside com partition
					IfBlock ifServerFinished = getOperationInstance().generateServerFinishedIntraPartition(clientID,
							this.getOperationInstance().getSequenceCounter(),
							this.function);
					// Inside the COM partition, the status, the cleared client pointer and the
					// transformer error all come from the request buffer, and only when the
					// server-finished condition holds.
					ifServerFinished.appendsn(getStatusVariable().assignValue(requestBuffer.getStatus()));
					ifServerFinished.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
					XfrmUtils.generateTransformerErrorArgAssignment(ifServerFinished, this.m_transformerError, 
							requestBuffer.getTransformerError());
				}
			} else {
				getOperationInstance().generateServerFinished(this, clientID, this.function);
			}
		}
	}

	/**
	 * Shared by the hard-error and successful branches, so both leave the same state: the counter
	 * is incremented, so a later Result call compares against the new value; the client instance
	 * pointer is set to null; the request state becomes RTE_CLIENT_REQUEST_READY.
	 */
	private void generateServerReturned(ClientRequestDataInstance requestBuffer, XfrmErrorVariable tempXfrmError, final IfBlock serverReturnedCondition) {
		// increment the sequence counter
		serverReturnedCondition.appendsn(getOperationInstance().getSequenceCounter().increment());
		
		// unmap the client instance pointer
		serverReturnedCondition.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
		
		// change state to RTE_CLIENT_REQUEST_READY
		serverReturnedCondition.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));

		XfrmUtils.generateTransformerErrorArgAssignment(serverReturnedCondition, this.m_transformerError, tempXfrmError);
	}
}
