/*
 * Builds the SWC Enter API for one exclusive area. getCommonAPIImplementation picks the C
 * expression for the area's data-consistency mechanism: getting the OS resource, suspending
 * interrupts, EB fast locking in the component's partition, or the user callout. Other mechanisms
 * yield a zero cast to void. The C function body is produced by a shared
 * generateCFunctionImplementation overload from the area, the executables and the Det service ID.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

public class EnterAPIFunction extends AbstractExplicitExclusiveAreaAPIFunction implements IEnterAPIFunction {

	/**
	 * 
	 * @param swci
	 *        owning Swci.
	 * @param name
	 *        external name.
	 * @param exclusiveArea
	 *        the functions EA reference.
	 */
	public EnterAPIFunction(final AtomicSoftwareComponentInstance swci, final String name, final ExclusiveArea exclusiveArea) {
		super(swci, name, exclusiveArea);
	}

	@Override
	protected String getSectionEntryName() {
		// Names the CDS function-pointer element, such as Entry_EA1, that instance macros call
		// through.
		return "Entry_" + this.getExclusiveArea().getName();
	}

	@Override
	public String getAPIName() {
		return "Enter";
	}

	/**
	 * Gets mapped api object.
	 * 
	 * @return the mapped api object.
	 */
	@Override
	protected ICValue getCommonAPIImplementation() {
		switch (this.getExclusiveArea().getDataConsistencyMechanism()) {
			case OSRESOURCEDATACONSISTENCY:
				// The GetResource result is cast to void, so every mechanism's expression has the
				// same void type.
				return OsAPI.GetResource(getExclusiveArea().getOsResource()).castToVoid();
			case ALLINTDATACONSISTENCY:
				return OsAPI.SuspendAllInterrupts();
			case OSINTDATACONSISTENCY:
				return OsAPI.SuspendOsInterrupts();
			case EBFASTLOCK:
				return EbFastLockBlock.EbFastLockApi.LOCK.getApi(this.getAtomicSoftwareComponentInstance().getPartition().getName());
			case USERCALLOUTCONSISTENCY:
				return this.getExclusiveArea().callUserCalloutEnter();
		}
		// NODATACONSISTENCY, COOPERATIVERUNNABLEPLACEMENT, OS_SPINLOCK and RTE_PLUGIN reach this
		// line, producing the no-op expression ((void)0).
		return CPrimitiveValue.signedValue(0L).castTo(VoidImplementationDataType.VOID);
	}

	@Override
	public int getDetServiceId() {
		return 0x2a;
	}

	@Override
	protected void generateCFunctionImplementation() {
		this.generateCFunctionImplementation(this, this.getExclusiveArea(), this.getExecutables(),
				this.function, this.getDetServiceId());
	}

	@Override
	public CStatements getCommonAPIImplementationStatements() {
		// Wraps the same mechanism expression used for elision as a statement list.
		final CStatements statements = new CStatements();
		statements.appendsn(getCommonAPIImplementation());
		return statements;
	}
}
