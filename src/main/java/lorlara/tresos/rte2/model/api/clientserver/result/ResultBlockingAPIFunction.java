/*
 * Generates the blocking Result API function, whose C body loops at a wait point until a result,
 * shutdown or timeout ends the wait. generateCFunctionImplementation either emits the unconnected
 * body or calls generateWaitPoint to open a do-while loop. It then fills that loop with one of
 * four event handlers, chosen by inter- or intra-ECU and partition layout. Each branch that ends
 * waiting sets the result-available flag that the loop tests. Branches that leave it false make
 * the loop wait again. A timeout greater than 0 adds alarm allocation in allocateOsObjects, a
 * timeout event in the wait, alarm cancellation and RTE_E_TIMEOUT branches. Every connected path
 * ends by marking the request buffer READY and returning the status variable.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AbstractExplicitCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ResultBlockingAPIFunction extends AbstractResultAPIFunction {

    public ResultBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance rOperationInstance) {
        super(swci, name, rOperationInstance);
    }

    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
    	// When elided and not mapped through a pointer-to-array type, the macro maps directly to
    	// RTE_E_UNCONNECTED; null means no elided mapping.
    	ICValue elidedMapping = isElided() && !usePtr2ArrayType ? IRteErrorCodes.RTE_E_UNCONNECTED : null;
        return elidedMapping;
    }

	@Override
    public void allocateOsObjects() {
        // Alarms are needed only with a positive timeout; a client whose RESULT task is unknown
        // gets no alarm.
        if (getTimeout() > 0) {
    		for (AbstractClient client : getOperationInstance().getClients()) {
    			OsTask clientTask = client.getClientTask(AbstractClient.CSApiFunction.RESULT);
    			if (clientTask != null) {
    				// The alarm is allocated on the client's task and then handed to the client,
    				// which the generated code later reads via getTimeoutAlarm for CancelAlarm.
    				OsAlarm alarm = clientTask.allocateBlockingTimeoutAlarm();
    				client.allocateTimeOutAlarm(alarm);
    			}
    			
    		}
    	}
    }

	/**
	 * generate result handling for blocking call intra partition inter ecu<br />
	 * @param statements
	 */
	private void generateResultBlockingEventHandlingIntraPartitionInterEcu(CStatements statements) {
		ClientRequestDataInstance requestBuffer = getClientInstanceVariable().getRequestBuffer();
		IfBlock waitpointResolvedBlock = generateWaitPointResolvedCheck(statements, requestBuffer);
		// On the COM partition the request buffer holds the response, so the server-finished
		// branch copies status and transformer error out of it after the shared argument reads.
		IfBlock serverFinishedBlock = generateResultBlockingEventHandlingIntraPartition(waitpointResolvedBlock);
		serverFinishedBlock.appendsn(getStatusVariable().assignValue(requestBuffer.getStatus()));
        XfrmUtils.generateTransformerErrorArgAssignment(serverFinishedBlock, m_transformerError, requestBuffer.getTransformerError());
		generateTimeoutOccurredIntraPartition(serverFinishedBlock);
	}

	/**
	 * generate result handling for blocking call intra partition intra ecu<br />
	 * @param statements
	 */
	private void generateResultBlockingEventHandlingIntraPartitionIntraEcu(CStatements statements) {
		ClientRequestDataInstance requestBuffer = getClientInstanceVariable().getRequestBuffer();
		IfBlock waitpointResolvedBlock = generateWaitPointResolvedCheck(statements, requestBuffer);
		// Intra-ECU only: the request buffer's sequence number is incremented as soon as the wait
		// point resolves, before the shared shutdown/result handling.
		waitpointResolvedBlock.appendsn(requestBuffer.getSequenceNumber().increment());
		IfBlock serverFinishedBlock = generateResultBlockingEventHandlingIntraPartition(waitpointResolvedBlock);
		generateTimeoutOccurredIntraPartition(serverFinishedBlock);
	}

	/**
	 * generate the check whether the wait point is resolved or the client request is finished<br />
	 * @param statements
	 * @param requestBuffer
	 */
	private IfBlock generateWaitPointResolvedCheck(CStatements statements, ClientRequestDataInstance requestBuffer) {
		// Entered when the generated check reports the resolve event as not active, or when the
		// request is already in the FINISHED state.
		IfBlock waitpointResolvedBlock = statements.ifBlock(RteAPI.checkEventNotActive(getCurrentEventVariable(), IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME).logicalOr(requestBuffer.getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_FINISHED)));
		return waitpointResolvedBlock;
	}

	/**
	 * generate common result handling for blocking call intra partition<br />
	 * @param waitpointResolvedBlock
	 */
	private IfBlock generateResultBlockingEventHandlingIntraPartition(IfBlock waitpointResolvedBlock) {
		// The alarm is cancelled first so it cannot fire after the wait has ended.
		if (getTimeout() > 0) {
			waitpointResolvedBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
		}
		// Set TRUE for every pass through this block, so in the intra-partition case the loop ends
		// even if the final else branch is taken.
		waitpointResolvedBlock.appendsn(getResultAvailableVariable().assignValue(CDefine.TRUE));
		waitpointResolvedBlock.appendln();
		// Shutdown is tested before the resolve event, so if both are set the shutdown wins and no
		// arguments are read.
		IfBlock shutdownBlock = waitpointResolvedBlock.ifBlock(RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.RTE_SHUTDOWN_EVENT_NAME));
		shutdownBlock.comment("shutdown notification arrived");
		shutdownBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_SHUTDOWN_NOTIFICATION));
        getOperationInstance().generateSetShutdownEvent(shutdownBlock, AbstractClient.CSApiFunction.RESULT);
		// The caller receives this branch to add its own status handling and to hang the timeout
		// and else branches on.
		IfBlock serverFinishedBlock = shutdownBlock.elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
		serverFinishedBlock.comment("server is finished");
		getOperationInstance().generateReadArgumentsFromClientRequestBufferIntraPartition(serverFinishedBlock);
		return serverFinishedBlock;
	}

	/**
	 * add timeout occurred event check and default else to result check event loop<br />
	 * @param serverFinishedBlock
	 */
	private void generateTimeoutOccurredIntraPartition(IfBlock serverFinishedBlock) {
		// Builds the tail of the chain: server-finished, then a timeout branch if the timeout is
		// positive, then a final empty else.
		IfBlock lastIfBlock = serverFinishedBlock;
		if (getTimeout() > 0) {
			IfBlock timeoutOccuredBlock = serverFinishedBlock.elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.TIMEOUT_EVENT_NAME));
			timeoutOccuredBlock.comment("timeout occurred");
			timeoutOccuredBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
			lastIfBlock = timeoutOccuredBlock;
		}
		ElseBlock elseBlock = lastIfBlock.elseBlock();
		elseBlock.comment("should not occur");
	}

	private void generateResultBlockingEventHandlingInterPartition(CStatements statements) {
		// Shutdown and resolve handling come first; the read of the server result goes into the
		// resolve branch.
		IfBlock resolveWaitpointBlock = generateShutdownNotificationServerFinishedInterPartition(statements);
        getOperationInstance().generateIPReadServerResult(this, resolveWaitpointBlock, AbstractClient.CSApiFunction.RESULT);
        resolveWaitpointBlock.appendln();
		ICBoolean returnVariableIsOk = AbstractExplicitCSAPIFunction.getRetVariable(resolveWaitpointBlock).isEqualTo(IRteErrorCodes.RTE_E_OK);
		ICBoolean sequenceIsEqual = getSequenceNoVariable(resolveWaitpointBlock).isEqualTo(getClientInstanceVariable().getRequestBuffer().getSequenceNumber());
		// A result is accepted only if the read returned RTE_E_OK and its sequence number equals
		// the request buffer's; a stale reply with an older number is ignored.
		IfBlock resultValidBlock = resolveWaitpointBlock.ifBlock(returnVariableIsOk.logicalAnd(sequenceIsEqual));
		if (getTimeout() > 0) {
			resultValidBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
		}
        getOperationInstance().generateCopyResultsToApplicationInterPartition(resultValidBlock);
        generateTimeoutOccurredInterPartition(resolveWaitpointBlock, resultValidBlock);
	}

	/**
	 * generate timeout check and default elseBlock.<br />
	 * used by {@link #generateResultBlockingEventHandlingInterPartition(CStatements)} and
	 * {@link #generateResultBlockingEventHandlingInterPartitionInterEcu(CStatements)}
	 * @param resolveWaitpointBlock
	 * @param resultValidBlock
	 */
	private void generateTimeoutOccurredInterPartition(IfBlock resolveWaitpointBlock, IfBlock resultValidBlock) {
		// Only an accepted result ends the loop; the else branch is empty, so a mismatching or
		// failed read leaves the flag false and the do-while waits again.
		resultValidBlock.appendsn(getResultAvailableVariable().assignValue(CDefine.TRUE));
		ElseBlock elseBlock = resultValidBlock.elseBlock();
		elseBlock.comment("wrong sequence number or error, ignore and continue waiting");
		IfBlock lastIfBlock = resolveWaitpointBlock;
		if (getTimeout() > 0) {
			IfBlock timeoutOccuredBlock = resolveWaitpointBlock.elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.TIMEOUT_EVENT_NAME));
			timeoutOccuredBlock.comment("timeout occured");
			// Unlike the intra-partition path, the timeout branch here also cancels the alarm and
			// ends the loop itself.
			timeoutOccuredBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
			timeoutOccuredBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
			timeoutOccuredBlock.appendsn(getResultAvailableVariable().assignValue(CDefine.TRUE));
			lastIfBlock = timeoutOccuredBlock;
		}
		ElseBlock lastElse = lastIfBlock.elseBlock();
		lastElse.comment("should not occur");
	}

	private IfBlock generateShutdownNotificationServerFinishedInterPartition(CStatements statements) {
		// Shutdown branch: cancels the alarm if any, ends the loop, reports
		// RTE_E_SHUTDOWN_NOTIFICATION and raises the shutdown event for RESULT; the returned
		// else-if handles the resolve event.
		IfBlock shutdownBlock = statements.ifBlock(RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.RTE_SHUTDOWN_EVENT_NAME));
		shutdownBlock.comment("shutdown notification arrived");
		if (getTimeout() > 0) {
			shutdownBlock.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
		}
		shutdownBlock.appendsn(getResultAvailableVariable().assignValue(CDefine.TRUE));
		shutdownBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_SHUTDOWN_NOTIFICATION));
        getOperationInstance().generateSetShutdownEvent(shutdownBlock, AbstractClient.CSApiFunction.RESULT);
		IfBlock resolveWaitpointBlock = shutdownBlock.elseIfBlock(RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
		resolveWaitpointBlock.comment("server is finished");
		return resolveWaitpointBlock;
	}

	private void generateResultBlockingEventHandlingInterPartitionInterEcu(CStatements statements) {
		IfBlock resolveWaitpointBlock = generateShutdownNotificationServerFinishedInterPartition(statements);
        Set<RArgumentInstance> roiMappedArgs = getOperationInstance().getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT));
        // A local transaction handle is added to the function; its sequence counter receives the
        // counter read together with the result.
        CPrimitiveVariable sequenceCounter = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(function).getSequenceCounter(); 
        Map<CVariable, CVariable> localResultVars2FunctionArgs = getLocalResultVars2FunctionArgs(roiMappedArgs, sequenceCounter);
        // The server result is read into the staging locals, the map's keys, in the map's
        // insertion order.
        getOperationInstance().generateIPReadServerResult(this, resolveWaitpointBlock, localResultVars2FunctionArgs.keySet(), AbstractClient.CSApiFunction.RESULT);
        resolveWaitpointBlock.appendln();
        ICBoolean retIsOk = AbstractExplicitCSAPIFunction.getRetVariable(resolveWaitpointBlock).isEqualTo(IRteErrorCodes.RTE_E_OK);
		ICBoolean seqNoMatches = getOperationInstance().getSequenceCounter().isEqualTo(sequenceCounter);
		ICBoolean isPending = getClientInstanceVariable().getRequestBuffer().getState().isEqualTo(IRteDefines.RTE_CLIENT_REQUEST_PENDING);
		XfrmErrorVariable xfrmError = XfrmUtils.getErrorVariable(function);
		// Accepted when the read returned RTE_E_OK and either a hard transformer error occurred or
		// the counters match while the request is PENDING; for example, with no hard error, local
		// counter 5 against operation counter 4 is rejected and the loop continues.
		IfBlock result = resolveWaitpointBlock.ifBlock(retIsOk.logicalAnd(XfrmUtils.XFRM_IS_HARD_ERROR(xfrmError.getErrorCode()).logicalOr(seqNoMatches.logicalAnd(isPending))));
		if (getTimeout() > 0) {
			result.appendsn(OsAPI.CancelAlarm(getClientInstanceVariable().getTimeoutAlarm()));
		}
		// COM stopped is checked before the general hard-error test; only when neither applies are
		// the staged locals copied into the output arguments.
		IfBlock comError = result.ifBlock(XfrmUtils.getIsXfrmErrorComStoppedCondition(xfrmError));
		comError.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
		IfBlock hardError = comError.elseIfBlock(XfrmUtils.XFRM_IS_HARD_ERROR(xfrmError.getErrorCode()));
		hardError.appendsn(XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmError.getErrorCode(), getStatusVariable()));
		ElseBlock notComOrHardError = hardError.elseBlock();
		assignLocalResultVarsToFunctionArgs(localResultVars2FunctionArgs, notComOrHardError);
		generateStatusAssignment(notComOrHardError, xfrmError);
        // The transformer error argument is assigned for every accepted result, whichever error
        // branch was taken.
        XfrmUtils.generateTransformerErrorArgAssignment(result, m_transformerError, xfrmError);
        generateTimeoutOccurredInterPartition(resolveWaitpointBlock, result);
	}

	@Override
	protected void generateCFunctionImplementation() {
        // Initialises the transformer error argument at the top of the body, before any branch can
        // return.
        XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
		// Unconnected when forced, or when no intra-ECU async call can be generated and the call
		// is not inter-ECU either.
		if (isForceUnconnected() || (!getOperationInstance().isIntraEcuAsyncCSAPIGenerationPossible() && !getOperationInstance().isInterEcuCall())) {
			generateUnconnected();
		} else {
	        DoWhileBlock resultBlock = generateWaitPoint();
			if (getOperationInstance().isInterEcuCall()) {
				if (getOperationInstance().isOnComPartition()) {
					generateResultBlockingEventHandlingIntraPartitionInterEcu(resultBlock);
				} else {
					generateResultBlockingEventHandlingInterPartitionInterEcu(resultBlock);
				}
		        // Inter-ECU only: after the wait the operation's sequence counter advances and the
		        // client data structure pointer is reset to the null pointer.
		        function.appendsn(getOperationInstance().getSequenceCounter().increment());
		        function.appendsn(getOperationInstance().getClientDataStructurePointer().assignValue(CNullPtrDefine.INSTANCE));
			} else if (getOperationInstance().isInterPartitionCallRequired()) {
				generateResultBlockingEventHandlingInterPartition(resultBlock);
			} else {
				generateResultBlockingEventHandlingIntraPartitionIntraEcu(resultBlock);
			}
			// Runs after the loop on every connected path, so the request slot is READY again
			// whichever branch ended the wait.
			function.appendsn(getClientInstanceVariable().getRequestBuffer().getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
			function.setReturn(getStatusVariable());
		}
	}

	private DoWhileBlock generateWaitPoint() {
        // The client tasks are collected to feed the Det check that reports waiting inside an
        // exclusive area.
        Set<OsTask> clientTasks = TaskPreemptionInfo.collectMappedTasks(getExecutables(), false);
        DetHelpers.addWaitInExclusiveAreaCheck(this, function, null, clientTasks);
	    // The client instance pointer must be set before the loop, since every handler reads the
	    // request buffer and alarm through it.
	    getOperationInstance().generateSetupClientInstancePointer(this, function, AbstractClient.CSApiFunction.RESULT);
	    
        DoWhileBlock resultBlock = function.doWhileBlock(getResultAvailableVariable().logicalNot());
        resultBlock.comment("setup waitpoint");
        // Each loop pass waits for and clears the listed events into the current event variable;
        // the timeout event is waited on only when an alarm can raise it.
        if (getTimeout() > 0) {
            resultBlock.appendsn(RteAPI.RteWaitGetClearEvent(
    	    		getPartition(), 
    	    		getCurrentEventVariable(), 
    	    		getOperationInstance().getCurrentTask(function, AbstractClient.CSApiFunction.RESULT),
    	    		IRteEvents.RTE_SHUTDOWN_EVENT_NAME,
    	    		IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME,
    	    		IRteEvents.TIMEOUT_EVENT_NAME));
        } else {
            resultBlock.appendsn(RteAPI.RteWaitGetClearEvent(
    	    		getPartition(), 
    	    		getCurrentEventVariable(), 
    	    		getOperationInstance().getCurrentTask(function, AbstractClient.CSApiFunction.RESULT),
    	    		IRteEvents.RTE_SHUTDOWN_EVENT_NAME,
    	    		IRteEvents.RESOLVE_WAIT_POINT_EVENT_NAME));
        }
        
        resultBlock.appendln();
        return resultBlock;
	}

}
