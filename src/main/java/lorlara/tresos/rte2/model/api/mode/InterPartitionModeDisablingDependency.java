/*
 * Models a mode disabling dependency whose mode provider may sit in another partition. The shared
 * state is one bit of an inter-partition channel value, at position ipChannelOffset. A local
 * per-caller bitmask array, indexed by segment index and offset, also records the enabling. The
 * class builds static C helpers: IsSet reads the channel and tests the bit. Enable does
 * read-or-write on the channel and marks the local array. Disable does read-clear-write, but only
 * when the local bit is clear. setIPChannel must run before any helper is built, because each one
 * dereferences ipChannel.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DeclarationContext;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Set;

public class InterPartitionModeDisablingDependency extends AbstractModeDisablingDependency {

	/**
	 * Bit position inside the channel value; offset 3 gives mask 1L<<3 = 0x8.
	 */
	private int ipChannelOffset;
	
	/**
	 * Null until setIPChannel is called.
	 */
	private ModeDisablingDependencyIPChannel ipChannel = null;
	
	public InterPartitionModeDisablingDependency(Partition mddPartition, AbstractPModeDeclarationGroupInstance provideMdgi, Set<ModeDeclarationInstance> modeDeclarations) {
		super(mddPartition, provideMdgi, modeDeclarations);
	}

	/**
	 * The disable helper goes to the mode user partition if the provider defines a mode switch
	 * event there, and to the provider partition otherwise. The enable helper is added there only
	 * when that partition is the dependency's own or the provider's.
	 */
	public void calculateEnableDisableAccessFunctions(Partition modeUserPartition) {
		AbstractPModeDeclarationGroupInstance pmdgi = getPModeDeclarationGroupInstance();
		Partition enableDisableMDDPartition = pmdgi.isModeSwitchEventDefined(modeUserPartition) ?
												modeUserPartition : getModeProviderPartition();
		enableDisableMDDPartition.addDisableInterPartitionModeDisablingDependency(this);
		if (getPartition().equals(enableDisableMDDPartition) 
				|| getModeProviderPartition().equals(enableDisableMDDPartition)) {
			enableDisableMDDPartition.addEnableInterPartitionModeDisablingDependency(this);
		}
		//a dependency on the init mode also has to be enabled from the mode provider partition
		if (getModeDeclarations().contains(pmdgi.getInitMode())) {
			getModeProviderPartition().addEnableInterPartitionModeDisablingDependency(this);
		}
	}
	
	@Override
	public ICPrimitive generateIsModeDisablingDepSetCall(ICallingContext context) {
		ipChannel.sanityCheck(context, true);
		return (ICPrimitive)getIsModeDisablingDepSetFunction(context.getPartition()).call();
	}

	public CFunctionBlock getIsModeDisablingDepSetFunction(Partition partition) {
		CPrimitiveValue offsetIPChannel = CPrimitiveValue.unsignedHexValue(1L<<ipChannelOffset);
		PrimitiveImplementationDataType returnType = ImplementationDataTypes.getInstance().getBoolean();
		// The name is suffixed with getId so each dependency gets its own static function. A new
		// block is built on every call.
		CFunctionBlock function = new CFunctionBlock(CFunctionPrototype.Builder.create("Rte_IsModeDisablingDepSet_" + getId(), returnType).setStatic(true).build());
		CPrimitiveVariable currentMode = (CPrimitiveVariable)function.addLocalVariable(
				ipChannel.getImplementationDataType(), "currentMode", null);
		// Reads the channel using a declaration context for the given partition, not the caller's
		// context.
		ipChannel.generateIPReceiveRead(new DeclarationContext(partition), function, null, new CVariable[] { currentMode });
		// Returns TRUE when the dependency bit is set. For example, currentMode 0x0A with mask
		// 0x08 gives 0x08, which is non-zero, so the result is TRUE.
		function.setReturn(currentMode.bitAnd(offsetIPChannel).isNotEqualTo(CPrimitiveValue.unsignedValue(0)).ternaryConditional(CDefine.TRUE, CDefine.FALSE));
		return function;
	}

	@Override
	public ICValue generateDisableModeDisablingDepCall(ICallingContext context, ICValue argument) {
		return getDisableModeDisablingDepFunctionBlock(context).call(argument);
	}

	public CFunctionBlock getDisableModeDisablingDepFunctionBlock(ICallingContext context) {

		CPrimitiveValue offsetIPChannel = CPrimitiveValue.unsignedHexValue(1L<<ipChannelOffset);

		Argument enabledModeDisablingDepArgument = new Argument(getModeDisablingDependencyType(), "enabledModeDisablingDep", ArgumentDirectionType.IN);
		Arguments arguments = new Arguments(enabledModeDisablingDepArgument);
		CFunctionBlock function = new CFunctionBlock(CFunctionPrototype.Builder.create("Rte_DisableModeDisablingDep_" + getId()).setArguments(arguments).setStatic(true).build());
		CArray enabledModeDisablingDep = (CArray) enabledModeDisablingDepArgument.getCVariable();
		// The body runs only when this dependency's bit in the local array element is zero.
		IfBlock ifBlock = function.ifBlock(((CPrimitiveVariable) enabledModeDisablingDep.getElement(getSegmentIndex())).bitAnd(getOffset()).isEqualTo(CPrimitiveValue.unsignedValue(0)));
		//ask the IPDriver for this specific IPChannel and implement its correct behaviour
		//Send(Receive() &~ CurrentModeIsSetBit)
		PrimitiveImplementationDataType modeIDT = ipChannel.getImplementationDataType();
		CPrimitiveVariable currentMode = (CPrimitiveVariable) function.addLocalVariable(modeIDT, "Rte_CurrentMode", null);
		ipChannel.generateIPReceiveRead(context, ifBlock, null, new CVariable[] { currentMode });
		// Clears the bit. The outer cast brings the complement back to the channel type after C
		// integer promotion. With an 8-bit type, mask 0x08 becomes 0xF7, and currentMode 0x0A
		// becomes 0x02.
		ifBlock.appendsn(currentMode.assignByBitAnd(offsetIPChannel.castTo(modeIDT).bitNot().castTo(modeIDT)));
		// Writes back the modified value, so read, modify and write happen inside the same if
		// block.
		ipChannel.generateIPSendWrite(context, ifBlock, null, new ICValue[] { currentMode });
		return function;
	}

	@Override
	public ICValue generateEnableModeDisablingDepCall(ICallingContext context, ICValue argument) {
		ipChannel.sanityCheck(context, false);
		return getEnableModeDisablingDepFunctionBlock(context).call(argument);
	}

	public CFunctionBlock getEnableModeDisablingDepFunctionBlock(ICallingContext context) {
		CPrimitiveValue offsetIPChannel = CPrimitiveValue.unsignedHexValue(1L<<ipChannelOffset);
		// INOUT because the helper updates the caller's array element in place with a bitwise OR.
		Argument enabledModeDisablingDepArgument = new Argument(getModeDisablingDependencyType(),
					"enabledModeDisablingDep", ArgumentDirectionType.INOUT);
		Arguments arguments = new Arguments(enabledModeDisablingDepArgument);
		CFunctionBlock function = new CFunctionBlock(CFunctionPrototype.Builder.create("Rte_EnableModeDisablingDep_" + getId()).setArguments(arguments).setStatic(true).build());
		//ask the IPDriver for this specific IPChannel and implement its correct behaviour
		//Send(Receive() | CurrentModeIsSetBit)
		CPrimitiveVariable currentMode = (CPrimitiveVariable) function.addLocalVariable(ipChannel.getImplementationDataType(), "Rte_CurrentMode", null);
		CArray enabledModeDisablingDep = (CArray) enabledModeDisablingDepArgument.getCVariable();
		ipChannel.generateIPReceiveRead(context, function, null, new CVariable[] { currentMode });
		// Sets the channel bit before writing back, then records the enabling in the local array.
		function.appendsn(currentMode.assignByBitOr(offsetIPChannel));
		ipChannel.generateIPSendWrite(context, function, null, new ICValue[] { currentMode });
		function.appendsn(((CPrimitiveVariable) enabledModeDisablingDep.getElement(getSegmentIndex())).assignByBitOr(getOffset()));
		return function;
	}

	/**
	 * Registers this dependency with the channel before storing the offset; the helpers need both.
	 */
	public void setIPChannel(ModeDisablingDependencyIPChannel mddIPChannel, int offset) {
		ipChannel = mddIPChannel;
		mddIPChannel.addModeDisablingDependency(this);
		ipChannelOffset = offset;
	}

	@Override
	public void addIsSetModeDisablingDependency(Partition partition) {
		partition.addIsSetInterPartitionModeDisablingDependency(this);
	}
}
