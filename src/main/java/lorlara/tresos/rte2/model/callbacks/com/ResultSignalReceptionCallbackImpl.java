/*
 * Generates the body of the reception callback for a client/server result signal. It declares a
 * transaction handle and one local per INOUT/OUT argument, then runs raw-data reception and the
 * inverse transformer chain of the first operation instance to fill them. It then emits one
 * guarded block per client operation instance. Instances on the COM partition get the result
 * copied into their client request buffer, and instances on other partitions get it forwarded over
 * inter-partition channels. In both cases the matching internal client is released through a
 * switch on its client identifier.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ResultSignalReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl {

	@Override
	public void generateCallbackImplementation(IfBlock statements) {
		TransactionHandleDataType.TransactionHandleInstance transactionHandle = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(statements);
		ReceiveSignal signal = getReceiveSignal();
		// Argument locals come from the first ROI only and are shared by all ROIs of the signal;
		// the signal needs at least one ROI or next() throws.
		List<CVariable> arguments = getResultArguments(signal.getROIs().iterator().next().getArgInstsOrderedByMappings(
				EnumSet.of(
						ArgumentDirectionType.INOUT,
						ArgumentDirectionType.OUT)));
		boolean hasInterPartitionClient = signal.getROIs().stream().anyMatch(roi -> !roi.isOnComPartition());
		boolean hasTransformerErrorArgClient = signal.getROIs().stream().anyMatch(roi -> roi.getPortInstance().isGetTransformerErrors());
		// A local transformer-error variable is created only when some ROI is on another partition
		// or asks for transformer errors; otherwise null is passed on.
		XfrmErrorVariable localXfrmError = (hasInterPartitionClient || hasTransformerErrorArgClient)
				? XfrmUtils.getErrorVariable(callback)
				: null;

		generateRetransformation(statements, transactionHandle, arguments, localXfrmError, hasInterPartitionClient);

		for (ROperationInstance operation : signal.getROIs()) {
			if (operation.isOnComPartition()) {
				// Same-partition ROIs without a call API function, or forced unconnected, get no
				// result block.
				if (operation.getCallAPIFunction() != null && !operation.getCallAPIFunction().isForceUnconnected()) {
					processOperationResult(transactionHandle, arguments, operation, statements, localXfrmError);
				}
			} else {
				processOperationResultInterPartition(transactionHandle, arguments, operation, statements);
			}
		}
	}

	private void processOperationResultInterPartition(
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,
			List<CVariable> arguments,
			ROperationInstance operation,
			CBlock receiveSignalOk) {

		// Only the first client is used for the send; with no clients nothing is generated for
		// this ROI.
		AbstractClient client = !operation.getClients().isEmpty() ? operation.getClients().iterator().next() : null;

		if (client != null) {
			ICBoolean clientIdMatch = transactionHandle.getClientId().isEqualTo(operation.getInterEcuClientId());
			ICBoolean statusIsComStoppedOrHardError = XfrmUtils.getIsStatusComStoppedOrHardErrorCondition(getStatusVariable());
			// Asynchronous calls also take the result when status is COM-stopped or hard error,
			// even without an ID match; other calls require a matching client ID and neither of
			// those statuses.
			ICBoolean writeResultCondition = (operation.getCallAPIFunction() instanceof CallAsynchronousAPIFunction)
					? statusIsComStoppedOrHardError.logicalOr(clientIdMatch)
					: statusIsComStoppedOrHardError.logicalNot().logicalAnd(clientIdMatch);

			IfBlock writeResult = receiveSignalOk.ifBlock(writeResultCondition);
			writeResult.comment("External client " + operation);

			List<ICValue> args = getWriteArguments(transactionHandle, arguments, operation);
			client.getResultIPChannelGroup().generateIPSendWrite(callback, writeResult, null, args);
			CVariable internalClientId = writeResult.addLocalVariable(ImplementationDataTypes.getInstance().getUint16(),
					"Rte_InternalClientId", null);
			// After sending, the internal client ID is read back from the first mapped channel's
			// client-ID channel and drives the release switch.
			operation.getMappedIPChannels().iterator().next().getClientIdChannel()
					.generateIPReceiveRead(callback, writeResult, null, new CVariable[] { internalClientId });
			releaseInternalClients(operation, writeResult, internalClientId);
		}
	}

	private List<ICValue> getWriteArguments(TransactionHandleDataType.TransactionHandleInstance transactionHandle, List<CVariable> arguments, ROperationInstance operation) {
		List<ICValue> args = new LinkedList<>();
		// Arguments are sent in this order: sequence counter, result arguments, server return
		// value when present, transformer error variable.
		args.add(transactionHandle.getSequenceCounter());

		for (CVariable arg : arguments) {
			args.add(arg);
		}

		CVariable serverExeRetVal = operation.getServerExeRetValVar(callback);
		if (serverExeRetVal != null) {
			args.add(serverExeRetVal);
		}
		args.add(XfrmUtils.getErrorVariable(callback));
		return args;
	}

	private void releaseInternalClients(ROperationInstance operation, CBlock block, CVariable clientIdSwitch) {
		// One case per client, keyed by its numeric client ID, releases that client; the default
		// case holds only a comment.
		SwitchCaseBlock internalClientSwitch = block.switchCaseBlock(clientIdSwitch);
		for (AbstractClient client : operation.getClients()) {
			CaseStatement caseInternalClient = internalClientSwitch.addCase(CPrimitiveValue.unsignedValue(client.getClientId()));
			client.generateRelease(caseInternalClient);
		}

		internalClientSwitch.addDefault().comment("Invalid internal client identifier");
	}

	private void processOperationResult(
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,
			List<CVariable> arguments,
			ROperationInstance operation,
			IfBlock receiveSignalOk,
			XfrmErrorVariable localXfrmError) {

		ClientDataStructureInstance cds = (ClientDataStructureInstance) operation.getClientDataStructurePointer().followRef();

		// A null client data structure pointer means no request is outstanding, so no result is
		// written.
		ICBoolean requestIsActive = operation.getClientDataStructurePointer().isNotEqualTo(CNullPtrDefine.INSTANCE);
		// Unlike the inter-partition path, both client ID and sequence counter must match here.
		ICBoolean clientIdAndSequenceCounterMatch = transactionHandle.getClientId().isEqualTo(operation.getInterEcuClientId())
				.logicalAnd(transactionHandle.getSequenceCounter().isEqualTo(operation.getSequenceCounter()));
		ICBoolean statusIsComStoppedOrHardError = XfrmUtils.getIsStatusComStoppedOrHardErrorCondition(getStatusVariable());

		ICBoolean writeResultCondition = requestIsActive.logicalAnd(
				(operation.getCallAPIFunction() instanceof CallAsynchronousAPIFunction)
						? statusIsComStoppedOrHardError.logicalOr(clientIdAndSequenceCounterMatch)
						: statusIsComStoppedOrHardError.logicalNot().logicalAnd(clientIdAndSequenceCounterMatch));

		IfBlock writeResult = receiveSignalOk.ifBlock(writeResultCondition);
		writeResult.comment("External client " + operation);

		ClientRequestDataInstance requestBuffer = cds.getRequestBuffer();

		for (CVariable var : arguments) {
			CVariable element = requestBuffer.getElement(var.getName());
			CVariable.generateAssignValueNullSafe(writeResult, element, var);
		}

		// Status is written only when the request buffer has a status element.
		if (requestBuffer.getStatus() != null) {
			CVariable serverExeRetVal = operation.getServerExeRetValVar(callback);
			CBlock blockForStatusVarAssignment = writeResult;

			// With a server return value, the status is chosen in order: hard transformer error
			// wins, then any server value other than RTE_E_OK, else the received status. Example:
			// received status RTE_E_OK and a non-OK server value store the server value.
			if (serverExeRetVal != null) {
				IfBlock hardError = writeResult.ifBlock(getStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
				hardError.appendsn(requestBuffer.getStatus().assignValue(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
				IfBlock appErrNotOk = hardError.elseIfBlock(serverExeRetVal.isNotEqualTo(IRteErrorCodes.RTE_E_OK));
				appErrNotOk.appendsn(requestBuffer.getStatus().assignValue(serverExeRetVal));
				blockForStatusVarAssignment = appErrNotOk.elseBlock();
			}

			blockForStatusVarAssignment.appendsn(requestBuffer.getStatus().assignValue(getStatusVariable()));
		}

		// The state is set to finished in every write-result case, after the arguments and status.
		writeResult.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));

		if (requestBuffer.getTransformerError() != null) {
			writeResult.appendsn(requestBuffer.getTransformerError().assignValue(localXfrmError));
		}

		// Release keys on the client ID stored in the client data structure, not on the
		// transaction handle.
		releaseInternalClients(operation, writeResult, cds.getClientId());
	}

	private void generateRetransformation(
			IfBlock statements,
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,
			List<CVariable> arguments,
			XfrmErrorVariable localXfrmError,
			boolean hasInterPartitionClient) {

		// Deserialization uses the first ROI's result-signal deserializer for all ROIs.
		ROperationInstance roi = getReceiveSignal().getROIs().iterator().next();
		CSDeserializer deserializer = roi.getResultSignalDeserializer();
		AbstractInvTransformer rawDataTransformer = deserializer.getComInterfacingTransformer();
		IfBlock rawDataReceptionOk = callback.generateCSRawDataReception(rawDataTransformer.getBufferVar(statements),
				rawDataTransformer.getBufferLengthVar(statements), statements, null);

		// The chain gets the server return variable of the first ROI that has one, or null when
		// none does.
		CVariable serverExeRetVal = getServerExeRetValOfAnyROI();
		deserializer.generateInvXfrmChainExecution(
				rawDataReceptionOk,
				transactionHandle,
				serverExeRetVal,
				arguments,
				getStatusVariable(),
				localXfrmError,
				XfrmUtils.getErrorCodeVariable(callback));

		// Generates the failed raw-data reception branch, parameterised by whether any
		// inter-partition client exists.
		callback.generateCSRawDataReceptionNotOk(rawDataReceptionOk, hasInterPartitionClient);
	}

	private CVariable getServerExeRetValOfAnyROI() {
		Optional<ROperationInstance> roiWithServerExeRetVal = getReceiveSignal().getROIs().stream()
				.filter(roi -> roi.getServerExeRetValDataType() != null)
				.findFirst();

		return (roiWithServerExeRetVal.isPresent())
				? roiWithServerExeRetVal.get().getServerExeRetValVar(callback)
				: null;
	}

	protected List<CVariable> getResultArguments(Set<RArgumentInstance> arguments) {
		List<CVariable> result = new ArrayList<CVariable>();

		for (RArgumentInstance arg : arguments) {
			// Each argument becomes a callback local of its implementation type under its own name
			// with a null initial value, kept in the set's iteration order.
			CVariable var = callback.addLocalVariable(arg.getImplementationDataType().createCVariable(arg.getName(), null, CScope.LOCAL));
			result.add(var);
		}

		return result;
	}
}
