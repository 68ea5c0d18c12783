/*
 * Generates the C code that runs a sender-receiver transformer chain: the serializer fills its
 * byte buffer from a data element, each later transformer works on the previous output, and send
 * code follows every step. Both public chain methods share one private builder. That builder
 * resets the status, locks trigger-transmit buffers, then emits each transformer's call, wrap and
 * send in chain order. The two methods differ only in the send strategy they pass, one for signals
 * and one for signal groups. The intra-ECU path runs the same chain without send status or context
 * and copies the final buffer into a target array. Static helpers merge serializer chains level by
 * level and flatten the merged trees.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SRSerializer extends AbstractSerializer {

	public SRSerializer(final TransformerData transformerData, final AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, final Partition partition) {
		// Buffer length is the outer port data type's size passed through the configured buffer
		// computation; with no variable data instance the size is 0 and the prototype declares no
		// dataElement parameter.
		super(transformerData, vdi, partition, XfrmUtils.applyBufferComputation(vdi == null ? 0 : vdi.getDataTypesOfOuterPort().getDataType().getSizeOf(), transformerData),
                vdi != null ?
                new Arguments(
                        new Argument(vdi.getDataTypesOfOuterPort().getDataType(), "dataElement", ArgumentDirectionType.IN)
                )
                :
                new Arguments() );

		// Arguments from the superclass's originalDataArgs map are appended after dataElement, in
		// the order of its values.
		m_arguments.addAll(originalDataArgs.values());
	}

    /**
     * The chain builder calls this once per transformer, right after that transformer's wrapped
     * call, so its output is sent before the next transformer runs.
     */
    private static interface ISendTransformableGenerator {
        /**
         * @param curXfrm the currently processed transformer
         * @param body the statements to which the send calls are added
         * @param status status variable of current transaction
         * @param sendSignalStatus the status of the send signals etc. which should be kept separate
         *        from other operations to be able to treat optional failing.
         * @param feedbackBuffer the feedback buffer
         * @param context a calling context.
         */
        public void generateSend(AbstractStdTransformer curXfrm, CStatements body, CPrimitiveVariable status, CPrimitiveVariable sendSignalStatus, CVariable feedbackBuffer, ICallingContext context);
    }

    private static final ISendTransformableGenerator SEND_SIG_GENERATOR = new ISendTransformableGenerator() {
        @Override
        public void generateSend(
                final AbstractStdTransformer curXfrm,
                final CStatements body,
                final CPrimitiveVariable status,
                final CPrimitiveVariable sendSignalStatus,
                final CVariable feedbackBuffer,
                final ICallingContext context) {
            for(final SendSignal sendSignal : curXfrm.getSendSignals()) {
                // Each signal gets its own guard, so a hard transformer error from this or any
                // earlier call in the chain skips the send code.
                final IfBlock notHardErrorBlock = body.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
                // A signal whose COM side is in another partition is handed to its first mapped IP
                // channel, and the loop then stops, so signals listed after it get no code here;
                // the channel set must not be empty, or next() throws NoSuchElementException.
                if (!curXfrm.isOnComPartition(sendSignal)) {
                    sendSignal.getMappedIPChannels().iterator().next().generateIPSendWriteAndSendSigs(context, notHardErrorBlock, sendSignalStatus, null, true,
                                            curXfrm.getBufferVar(body.getFunctionBlock()), curXfrm.getBufferLengthVar(body.getFunctionBlock()));
                    break;
                }

                // Same-partition case: a direct send of the transformer's buffer and length, with
                // the result stored in sendSignalStatus and the feedback buffer passed through.
                ExternalSendGenerator.generateSendSignal(notHardErrorBlock, sendSignal,
                        curXfrm.getBufferVar(body.getFunctionBlock()), curXfrm.getBufferLengthVar(body.getFunctionBlock()), sendSignalStatus, feedbackBuffer, null);
            }
        }
    };

    private static final ISendTransformableGenerator SEND_SIG_GROUP_GENERATOR = new ISendTransformableGenerator() {
        @Override
        public void generateSend(
                final AbstractStdTransformer curXfrm,
                final CStatements body,
                final CPrimitiveVariable status,
                final CPrimitiveVariable sendSignalStatus,
                final CVariable feedbackBuffer,
                final ICallingContext context) {
            // Mirrors the signal strategy for signal groups, with the same hard-error guard and
            // the same stop after the first group that is not on the COM partition.
            for(final SendSignalGroup sendSignalGroup : curXfrm.getSendSignalGroups()) {
                final IfBlock notHardErrorBlock = body.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
                if (!curXfrm.isOnComPartition(sendSignalGroup)) {
                    // The IP channel is reached through the group's first mapping and that
                    // mapping's first channel, so both collections need at least one element.
                    sendSignalGroup.getSendSignalGroupMappings().iterator().next().getMappedIPChannels().iterator().next().
                        generateIPSendWriteAndSendSigs(context, notHardErrorBlock, sendSignalStatus, null, true,
                                curXfrm.getBufferVar(body.getFunctionBlock()), curXfrm.getBufferLengthVar(body.getFunctionBlock()));
                    break;
                }
                ExternalSendGenerator.generateSendSignalGroup(notHardErrorBlock, sendSignalGroup,
                        curXfrm.getBufferVar(body.getFunctionBlock()), curXfrm.getBufferLengthVar(body.getFunctionBlock()), sendSignalStatus, feedbackBuffer);
            }
        }
    };

    private CStatements generateXfrmChainExecution(        final CBlock block,
                                                           final ICValue data,
                                                           final CPrimitiveVariable sendSignalStatus,
                                                           final CVariable feedbackBuffer,
                                                           final ICallingContext context,
                                                           final ISendTransformableGenerator sendGen,
                                                           final XfrmErrorVariable errorVariable,
                                                           final CStatements implicitWriteAccessesBlock) {
        final CStatements body = new CStatements(block);
        // Status and error code are looked up from the implicit write access block rather than
        // from body; generateIntraEcuCallAndOutputAssignment asks the same block for status to
        // guard its copy.
        final CPrimitiveVariable status = getStatusVariable(implicitWriteAccessesBlock.blockify());
        final CPrimitiveVariable errorCodeVariable = XfrmUtils.getErrorCodeVariable(implicitWriteAccessesBlock.blockify());
        // A null data value gives an empty list, so no dataElement value is passed; a non-null
        // value becomes the single trailing call argument.
        final List<ICValue> originalData = data == null ? Collections.<ICValue>emptyList() : Collections.singletonList(data);

        // Reset comes first so the hard-error guards in the send code only react to failures from
        // this run.
        XfrmUtils.generateStatusAndXfrmErrorResetForChain(status, body, errorVariable);

        // trigger transmit
        generateTriggerTransmitBufferLocks(body);

        // serializer
        generateWrapCall(body, generateCall(block, originalData), status, errorVariable, errorCodeVariable);
        // Sends the serializer's output before any successor runs; an in-place successor may reuse
        // this very buffer (see StdTransformer.allocateTransformerBuffer), so sending later could
        // pick up overwritten data.
        sendGen.generateSend(this, body, status, sendSignalStatus, feedbackBuffer, context);

        // all other transformer in chain
        for (StdTransformer std : getRemainingChain()) {
            // copy only if needed
            std.generateCopySourceBuffer(body);

            // StdTransformer.generateCall ignores originalData and takes its inputs from its
            // buffer policy and the previous transformer.
            std.generateWrapCall(body, std.generateCall(block, originalData), status, errorVariable, errorCodeVariable);
            sendGen.generateSend(std, body, status, sendSignalStatus, feedbackBuffer, context);
        }

        return body;
    }

    /**
     * @param block the block in which the body statements are added
     * @param data the data parameter passed to the transformer statements
     * @param sendSignalStatus a status variable to store the result of any Send_Signal call
     * @param context the calling context
     * @param implicitWriteAccessesBlock the block where implicit write accesses are allocated
     * @return the statements for the transformer chain execution
     */
	public CStatements generateXfrmChainExecution(	final CBlock block,
													final ICValue data,
                                                    final CPrimitiveVariable sendSignalStatus,
													final CVariable feedbackBuffer,
                                                    final ICallingContext context,
                                                    final XfrmErrorVariable errorVariable,
                                                    final CStatements implicitWriteAccessesBlock) {

        return generateXfrmChainExecution(block, data, sendSignalStatus, feedbackBuffer, context, SEND_SIG_GENERATOR, errorVariable, implicitWriteAccessesBlock);
	}

    public CStatements generateXfrmChainExecutionSG(	final CBlock block,
                                                    final ICValue data,
                                                    final CPrimitiveVariable sendSignalGroupStatus,
                                                    final CVariable feedbackBuffer,
                                                    final ICallingContext context,
                                                    final XfrmErrorVariable errorVariable,
                                                    final CStatements implicitWriteAccessesBlock) {
        // Same chain as generateXfrmChainExecution; only the send strategy differs, walking signal
        // groups instead of signals.
        return generateXfrmChainExecution(block, data, sendSignalGroupStatus, feedbackBuffer, context, SEND_SIG_GROUP_GENERATOR, errorVariable, implicitWriteAccessesBlock);
    }

    /**
     * The order must match the prototype: buffer, buffer length, then the data value when present.
     * Example: with data d the call is f(buffer, length, d); with null data it is f(buffer,
     * length). The uint8 return value goes to generateWrapCall.
     */
    private ICPrimitive generateCall(final CBlock block, final Collection<? extends ICValue> originalData) {
        final List<ICValue> callerValues = new ArrayList<>();
        callerValues.add(getBufferAccess(block));
        callerValues.add(getBufferLengthVar(block));
        callerValues.addAll(originalData);

        return CFunctionPrototype.Builder.create(getFunction(), ImplementationDataTypes.getInstance().getUint8())
                .setArguments(getArguments()).build()
                .call(callerValues.toArray(new ICValue[callerValues.size()]));
	}

	public void generateIntraEcuCallAndOutputAssignment(final CArray assignee, final CVariable dataToTransform, final CStatements output) {
		CFunctionBlock functionBlock = output.getFunctionBlock();
		final XfrmErrorVariable errorVariable = XfrmUtils.getErrorVariable(functionBlock);
		// The chain runs in output's function block with output's parent as the implicit write
		// access block; send status, feedback buffer and context are passed as null.
		output.appendsn(generateXfrmChainExecution(functionBlock, dataToTransform, null, null, null, errorVariable, output.getParent()));

		// The buffer is copied into assignee only when status is not a hard transformer error,
		// using the serializer's own buffer length variable.
		XfrmUtils.generateNotHardErrorBlock(output, getStatusVariable(output.getParent().blockify())).appendsn(
				assignee.assignValue(getBufferVar(functionBlock), getBufferLengthVar()));
	}

    public static List<SRSerializer> mergeChains(final Collection<SRSerializer> serializers) {
        return merge(serializers);
    }

    /**
     * Works on a LinkedList copy, so the caller's collection is untouched and remove(0) is cheap.
     * Each transformer taken is kept and offered the rest of input through an iterator, so
     * whatever its merge removes never becomes a root. Example: for [a, b, c], if a's merge
     * removes c, output is [a, b].
     */
    private static <T extends AbstractStdTransformer> List<T> merge(final Collection<T> transformers) {
        final List<T> input = new LinkedList<T>(transformers);
        final List<T> output = new ArrayList<T>(input.size());
        while (!input.isEmpty()) {
            final T transformer = input.remove(0);
            output.add(transformer);
            transformer.merge(input.iterator());
        }

        mergeSuccessors(output);

        return output;
    }

    private static <T extends AbstractStdTransformer> void mergeSuccessors(final List<T> transformers) {
        for(final AbstractStdTransformer transformer : transformers) {
            // Merges each transformer's successors recursively, down to transformers with no
            // successors; retainAll then drops those merged away and keeps the order of
            // m_nextTransformers.
            transformer.m_nextTransformers.retainAll(merge(transformer.getNext()));
        }
    }

    /**
     * Concatenates, root by root in list order, each root with every transformer after it;
     * duplicates are kept.
     */
    public static LinkedList<AbstractStdTransformer> getAllNextTransformersAndGiven(final List<SRSerializer> mergedRootTransformers) {
        final LinkedList<AbstractStdTransformer> allMergedTransformers = new LinkedList<>();
        for(final AbstractStdTransformer mergedRootTransformer : mergedRootTransformers) {
            allMergedTransformers.addAll(mergedRootTransformer.getAllNextTransformersAndSelf());
        }

        return allMergedTransformers;
    }
}
