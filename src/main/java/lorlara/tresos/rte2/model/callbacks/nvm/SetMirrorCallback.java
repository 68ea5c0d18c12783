/*
 * Generates Rte_SetMirror_<suffix>, which copies a caller-supplied NVMBuffer into an NvM RAM
 * block's variable. Status starts at E_NOT_OK. Only when the buffer pointer is not NULL does the
 * body copy under a critical section and set E_OK, so a null buffer leaves the RAM block unchanged
 * and returns E_NOT_OK.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class SetMirrorCallback extends AbstractCallback {
	private NvRamBlock m_ramBlock;
	private static final String ARGUMENT_NVMBUFFER = "NVMBuffer";

	public SetMirrorCallback(Partition parent, NvRamBlock ramBlock) {
		super(parent, CFunctionPrototype.Builder.create("Rte_SetMirror_" + ramBlock.getMirrorCallbackNameSuffix(), ImplementationDataTypes.getInstance().getStdReturnType())
				.setArguments(createArguments()).build());
		m_ramBlock = ramBlock;
	}

	/**
	 * This must be static because it runs inside the super constructor call, before the instance
	 * exists. Unlike GetMirror's OUT argument, the buffer here is IN.
	 */
	private static Arguments createArguments() {
		return new Arguments(new Argument(VoidImplementationDataType.VOID, ARGUMENT_NVMBUFFER, ArgumentDirectionType.IN));
	}

	@Override
	protected void generateCFunctionImplementation() {
		final Argument src = getArguments().get(ARGUMENT_NVMBUFFER);
		// The status type comes from the prototype's return type, which the constructor set to the
		// standard return type.
		final CVariable statusVariable = addLocalVariable(getFunctionPrototype().getReturnType(), "Rte_Status", IStdErrorCodes.E_NOT_OK);

		// The raw NVMBuffer variable must be a CPointer, or the cast throws during generation.
		final IfBlock argCheckIfBlock = ifBlock(((CPointer) src.getRawCVariable()).isNotEqualTo(CNullPtrDefine.INSTANCE));

		final CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(argCheckIfBlock);

		// The copy goes from the caller's buffer into the RAM block variable, the reverse of
		// GetMirror.
		criticalSectionBlock.appendsn(m_ramBlock.getVariable().assignValue(src.getCVariable()));

		// E_OK is appended in the non-null branch after the critical section, so it follows the
		// copy, and a null pointer keeps E_NOT_OK.
		argCheckIfBlock.appendsn(statusVariable.assignValue(IStdErrorCodes.E_OK));

		setReturn(statusVariable);
	}

	@Override
	public int getDetServiceId() {
		return 155;
	}
}
