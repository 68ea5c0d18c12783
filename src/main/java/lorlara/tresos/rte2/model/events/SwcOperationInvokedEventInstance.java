/*
 * Operation-invoked event for software component servers, always created with event type RTE. Its
 * main work is generating the C code that returns server results to clients on other ECUs. That
 * code fills a local transaction handle from the client id and sequence number, then switches on
 * the signal id. Each operation instance's result signals get one case, and the transformation and
 * sending for that case are left to the operation instance.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.List;
import java.util.Set;

public class SwcOperationInvokedEventInstance extends OperationInvokedEventInstance
{

    public SwcOperationInvokedEventInstance(AbstractEventInstanceKey key)
    {
        super(EventType.RTE, key);
    }

    @Override
    public Set<POperationInstance> getOperationInstances()
    {
        // The double cast through a raw Set only narrows the element type without checking it, so
        // every stored operation instance has to be a POperationInstance for callers' loops to
        // succeed.
        return (Set<POperationInstance>) (Set) super.getOperationInstances();
    }

    @Override
    protected StringBuilder generateNotifyExternalClients(
        ICallingContext context,
        CStatements statements,
        CVariable clientId,
        CVariable sequenceNumber,
        CVariable signalId,
        List<ICValue> resultVariables,
        ICValue serverRunnableRetVal,
        CPrimitiveVariable rteStatus,
        CPrimitiveVariable metaData,
        XfrmErrorVariable clientRequestXfrmError)
    {
        // Turning the statements into a block gives rteStatus and the transaction handle a local
        // scope inside the generated code.
        CBlock interEcuBlock = statements.blockify();
        interEcuBlock.addLocalVariable(rteStatus);
        // The handle is declared as a local of the same block, and the next two lines copy the
        // caller's client id and sequence number into it before any case uses it.
        TransactionHandleDataType.TransactionHandleInstance transactionHandle =
            TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(interEcuBlock);
        interEcuBlock.appendsn(transactionHandle.getClientId().assignValue(clientId));
        interEcuBlock.appendsn(transactionHandle.getSequenceCounter().assignValue(sequenceNumber));
        // The generated switch selects the result signal by its id, so only the case whose handle
        // id equals signalId sends anything at run time.
        SwitchCaseBlock signalSwitch = interEcuBlock.switchCaseBlock(signalId);
        for (POperationInstance poi : getOperationInstances())
        {
            for (SendSignal sendSignal : poi.getResultSignals())
            {
                // The case label is the handle id of the signal's container, giving one case per
                // result signal across all operation instances.
                CaseStatement caseComSignal =
                    signalSwitch.addCase(sendSignal.getSignalContainer().getHandleId());

                poi.generateTransformationAndSendResult(context, transactionHandle, metaData, serverRunnableRetVal, caseComSignal,
                    sendSignal, resultVariables, rteStatus, clientRequestXfrmError);
            }
        }
        // A signal id that matches no result signal falls into a default branch that holds only a
        // comment and sends nothing.
        signalSwitch.addDefault().comment("Invalid result signal.");
        // Returns the text of the whole statements object passed in, which now contains the
        // generated block.
        return statements.toStringBuilder();
    }

    @Override
    public PArgumentInstance getBswRetValArg()
    {
        // Servers triggered by this event have no BSW return value argument.
        return null;
    }

    @Override
    protected CVariable getServerExecutableRetVal(ClientRequestDataInstance clientRequest)
    {
        // The client request's status variable serves as the server's return value only when a
        // status is required; otherwise no return value is captured.
        return isStatusRequired() ? clientRequest.getStatus() : null;
    }

    @Override
    public IConstantProvider getConstantProvider()
    {
        return RteConstantProvider.getInstance();
    }

}
