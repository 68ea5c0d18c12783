/*
 * Chooses the C code generated for invalid data on IP channels, with one strategy per constant.
 * Each constant implements two hooks. generateIPInvalidate emits code that invalidates a
 * receiver's mapped channel, and generateWriteIPChannelForImplicitWrite emits the channel write
 * for an implicit write. Apart from NONE, the write hook delegates to the shared protected helper,
 * which wraps the plain write in an if/else: when the written leaf equals the configured invalid
 * value, a replacement is sent instead. The constants differ only in that replacement and the
 * channel it goes to. The caller's visitedChannels set keeps any channel from being invalidated
 * twice.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.EnumSet;
import java.util.Set;

/**
 * Handling of invalid data for implicit sender-receiver communication.
 */
public enum HandleInvalidEnum
{
	/**
	 * NONE emits no invalidation code and writes the data without any invalid-value check.
	 */
	NONE {

		@Override
		public void generateIPInvalidate(ICallingContext context,RVariableDataInstance rvdi, Set<VariableDataIPChannel> visitedChannels, CStatements output, CPrimitiveVariable statusVariable)
		{
			// no invalidation handling
		}

		@Override
		public void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest, boolean generateLocks)
		{
			SenderReceiverHelpers.generateWriteIPChannel(context, null, output, ipWriteRequest.ipChn, ipWriteRequest.getData(), generateLocks);
		}
	},
	/**
	 * KEEP leaves the data channel alone and reports RTE_E_INVALID to receivers through the status
	 * channel.
	 */
	KEEP {

		@Override
		public void generateIPInvalidate(ICallingContext context, RVariableDataInstance rvdi, Set<VariableDataIPChannel> visitedChannels, CStatements output, CPrimitiveVariable statusVariable)
		{
			VariableDataIPChannel dataIPChannel = rvdi.getMappedIPChannel();
			// A receiver without a mapped channel produces no code.
			if (dataIPChannel != null)
			{
				// send status to receive port
				VariableDataIPChannel statusChannel = dataIPChannel.getStatusChannel();
				// Code is emitted only when nullSafeAdd returns true, so a status channel already
				// in visitedChannels is not written again.
				if(GeneralHelpers.nullSafeAdd(visitedChannels, statusChannel))
				{
					statusChannel.generateIPSendWrite(context, output, statusVariable, new ICValue[]
					{ IRteErrorCodes.RTE_E_INVALID });
				}
		        }
		}

		@Override
		public void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest, boolean generateLocks)
		{
			// Invalid data is detected on the data channel, but the replacement sent is the
			// RTE_E_INVALID code, and it goes to the status channel.
			generateWriteIPChannelForImplicitWrite(context, output, ipWriteRequest, ipWriteRequest.ipChn,  IRteErrorCodes.RTE_E_INVALID, ipWriteRequest.ipChn.getStatusChannel(), generateLocks);
		}
	},
	/**
	 * REPLACE sends a const local holding the channel's initial value in place of the invalid
	 * data.
	 */
	REPLACE {

		@Override
		public void generateIPInvalidate(ICallingContext context,RVariableDataInstance rvdi, Set<VariableDataIPChannel> visitedChannels, CStatements output, CPrimitiveVariable statusVariable)
		{
			// send the initial value of the channel
			VariableDataIPChannel dataIPChannel = rvdi.getMappedIPChannel();
			// Unlike KEEP, the data channel itself is recorded as visited and written.
			if (GeneralHelpers.nullSafeAdd(visitedChannels, dataIPChannel))
			{
				CBlock block = output.blockify();
				CVariable initvalue = addInitValueVariable(block, rvdi.getImplementationDataType(), dataIPChannel);
				dataIPChannel.generateSRIPSendWrite(context, block, initvalue, statusVariable);
			}
		}

		@Override
		public void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest, boolean generateLocks)
		{
			/* insert Initial Value on invalid data value */
			CBlock block = output.block();
			// Here the type comes from the channel, while generateIPInvalidate takes it from the
			// receiver.
			CVariable initvalue = addInitValueVariable(block, ipWriteRequest.ipChn.getImplementationDataType(), ipWriteRequest.ipChn);
			// The channel is both the write target and the invalidation target, so the if branch
			// sends the init value over the same channel.
			generateWriteIPChannelForImplicitWrite(context, block, ipWriteRequest, ipWriteRequest.ipChn, initvalue, ipWriteRequest.ipChn,generateLocks);
		}

		private CVariable addInitValueVariable(CBlock block, AbstractImplementationDataType dataType, VariableDataIPChannel ipChannel)
		{
			// E.g. channel "Ch1" yields a const local InitValue_Ch1 initialised with the channel's
			// initial value.
			return block.addLocalVariable(dataType, "InitValue_" + ipChannel.getName(), ipChannel.getInitValue(), EnumSet.of(CVariable.Options.CONST));
		}
	},
	/**
	 * EXTERNAL_REPLACEMENT sends the receiver's actual replace value, obtained within the new
	 * block.
	 */
	EXTERNAL_REPLACEMENT {

		@Override
		public void generateIPInvalidate(ICallingContext context,RVariableDataInstance rvdi, Set<VariableDataIPChannel> visitedChannels, CStatements output, CPrimitiveVariable statusVariable)
		{
			VariableDataIPChannel dataIPChannel = rvdi.getMappedIPChannel();
			if (GeneralHelpers.nullSafeAdd(visitedChannels, dataIPChannel))
			{
				CBlock block = output.blockify();
				CValue replaceValue = rvdi.getActualReplaceValue(block, context);
				dataIPChannel.generateSRIPSendWrite(context, block, replaceValue, statusVariable);
			}
		}

		@Override
		public void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest, boolean generateLocks)
		{
			// Only the first destination receiver supplies the replace value; if it is not an
			// RVariableDataInstance, nothing is generated at all, not even the plain write.
			AbstractRVariableDataInstance<?> dataInstance = (AbstractRVariableDataInstance<?>) ipWriteRequest.ipChn.getDestRVariableDataInstances().iterator().next();
			if(dataInstance instanceof RVariableDataInstance)
			{
				CBlock block = output.block();
				RVariableDataInstance rvdi = (RVariableDataInstance) dataInstance;
				CValue replaceValue = rvdi.getActualReplaceValue(block, context);
				generateWriteIPChannelForImplicitWrite(context, block, ipWriteRequest, ipWriteRequest.ipChn, replaceValue, ipWriteRequest.ipChn,generateLocks);
			}
		}
	};

	/**
	 * visitedChannels is shared by the caller across receivers so repeated channels are skipped.
	 */
	public abstract void generateIPInvalidate(ICallingContext context, RVariableDataInstance rvdi, Set<VariableDataIPChannel> visitedChannels, CStatements output, CPrimitiveVariable statusVariable);


	public abstract void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest, boolean generateLocks);

	protected void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest, VariableDataIPChannel channel, ICValue dataForInvalidation, VariableDataIPChannel channelForInvalidation, boolean generateLocks)
	{
		// The condition compares the leaf of the written data, selected by the invalid-value
		// descriptor, with the configured invalid value.
		IfBlock ifBlock = output.ifBlock(ipWriteRequest.getInvalid().vd.findLeaf(ipWriteRequest.getData()).isEqualTo(ipWriteRequest.getInvalid().value));
		ifBlock.comment("invalid value");
		// The replacement is sent without a status variable, unlike the KEEP invalidation path.
		channelForInvalidation.generateIPSendWrite(context,ifBlock,null, new ICValue[] { dataForInvalidation });
		ElseBlock elseBlock = ifBlock.elseBlock();
		// The else branch holds the same plain write that NONE emits.
		SenderReceiverHelpers.generateWriteIPChannel(context,null,elseBlock,channel,ipWriteRequest.getData(), generateLocks);
	}
}
