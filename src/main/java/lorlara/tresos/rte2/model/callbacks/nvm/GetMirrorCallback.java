/*
 * Generates Rte_GetMirror_<suffix>, which copies an NvM RAM block's variable out into a buffer the
 * caller passes as NVMBuffer. The body starts with status E_NOT_OK and checks the pointer against
 * NULL. Only in the non-null branch does it copy inside a critical section and set E_OK, so a null
 * buffer returns E_NOT_OK with nothing copied.
 */
package lorlara.tresos.rte2.model.callbacks.nvm;

import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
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

public class GetMirrorCallback extends AbstractCallback {
	private NvRamBlock m_ramBlock;
	private static final String ARGUMENT_NVMBUFFER = "NVMBuffer";

	public GetMirrorCallback(Partition parent, NvRamBlock ramBlock) {
		super(parent, CFunctionPrototype.Builder.create("Rte_GetMirror_" + ramBlock.getMirrorCallbackNameSuffix(), ImplementationDataTypes.getInstance().getStdReturnType())
				.addArgument(new Argument(VoidImplementationDataType.VOID, ARGUMENT_NVMBUFFER, ArgumentDirectionType.OUT))
				.build());
		m_ramBlock = ramBlock;
	}

	@Override
	protected void generateCFunctionImplementation() {
		final Argument src = getArguments().get(ARGUMENT_NVMBUFFER);
		// The initial E_NOT_OK is the value returned for a null buffer, because nothing assigns
		// status outside the non-null branch.
		final CVariable statusVariable = addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", IStdErrorCodes.E_NOT_OK);

		// The raw variable of the NVMBuffer argument must be a CPointer, or the cast throws during
		// generation.
		final IfBlock argCheckIfBlock = ifBlock(((CPointer) src.getRawCVariable()).isNotEqualTo(CNullPtrDefine.INSTANCE));
		final CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(argCheckIfBlock);

		// The copy goes from the RAM block variable into the caller's buffer, the reverse of
		// SetMirror.
		criticalSectionBlock.appendsn(src.getCVariable().assignValue(m_ramBlock.getVariable()));
		// E_OK is appended after the critical-section block, inside the same non-null branch, so
		// it follows the copy.
		argCheckIfBlock.appendsn(statusVariable.assignValue(IStdErrorCodes.E_OK));
		setReturn(statusVariable);
	}

	@Override
	public int getDetServiceId() {
		return 156;
	}
}
