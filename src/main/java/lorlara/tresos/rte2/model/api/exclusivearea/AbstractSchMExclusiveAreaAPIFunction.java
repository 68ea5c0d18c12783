/*
 * Shared base for the SchM Enter and Exit exclusive-area APIs. One function may serve several
 * exclusive areas, collected in insertion order; their owners' partitions decide whether it is
 * shared across partitions. generateEbFastLockUnlockAPI emits the EB fast lock call directly for a
 * single partition. For several partitions, it switches on the OS application ID with one case per
 * partition. Functions order by external name.
 */
package lorlara.tresos.rte2.model.api.exclusivearea;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.EbFastLockBlock;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractSchMExclusiveAreaAPIFunction extends AbstractSchMAPIFunction implements Comparable<AbstractSchMExclusiveAreaAPIFunction> {
	/**
	 * Insertion order is kept, so the first area added, the one passed to the constructor, is what
	 * getExclusiveArea returns.
	 */
	private final Set<ExclusiveArea> exclusiveAreas = new LinkedHashSet<>();

	public AbstractSchMExclusiveAreaAPIFunction(final BswSchedulerNamePrefix bsnp, final String name, final ExclusiveArea exclusiveArea, final AbstractBswModuleEntity execs) {
		super(bsnp, name, execs);
		Assert.assertNotNull("ExclusiveArea", exclusiveArea);
		exclusiveArea.addSchMExclusiveAreaAPIFunction(this);
		this.addExclusiveArea(exclusiveArea);
	}

	@Override
	public int compareTo(AbstractSchMExclusiveAreaAPIFunction o) {
		// Ordering compares only m_externalName, so two functions with equal names compare as
		// equal.
		return m_externalName.compareTo(o.m_externalName);
	}

	public final void addExclusiveArea(final ExclusiveArea ea) {
		this.exclusiveAreas.add(ea);
	}

	public Set<ExclusiveArea> getExclusiveAreas() {
		return this.exclusiveAreas;
	}

	@Override
	public boolean isSharedAcrossPartitions() {
		// Partitions are deduplicated in a set, so several areas owned by instances in one
		// partition still count as a single partition.
		return getPartitions().size() > 1;
	}

	public Set<Partition> getPartitions() {
		return this.exclusiveAreas.stream().map(ea -> ea.getSwcBswInstance().getPartition())
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Gets the exclusive area reference.
	 * 
	 * @return the exclusive area object reference.
	 */
	@XmlElement(name = "exclusiveAreaRef")
	@XmlIDREF
	public ExclusiveArea getExclusiveArea() {
		// Serialised as an ID reference to the first area; the constructor always adds one, so
		// next() has an element.
		return this.exclusiveAreas.iterator().next();
	}

	@Override
	protected VoidImplementationDataType getReturnType() {
		return VoidImplementationDataType.VOID;
	}

	/**
	 * Enter/Exit api do not have arguments.
	 *
	 * @return empty Arguments of the api.
	 */
	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}

	@Override
	protected void addApiDetChecksFunction(final CStatements parent) {
		// no det checks for Enter/Exit_* APIs
	}

	/**
	 * Generates the EB fast lock/unlock call, dispatched by partition if shared across partitions.
	 */
	protected CStatements generateEbFastLockUnlockAPI(final CFunctionBlock functionBlock, final EbFastLockBlock.EbFastLockApi api) {
		final CStatements statements = new CStatements();
		final Set<Partition> partitions = getPartitions();
		// With several partitions, the current OS application ID is stored in a local "partition"
		// variable and switched on, and each partition's case calls the lock API with that
		// partition's name. The default case only carries a comment, so a call from another
		// partition generates no lock call.
		if (partitions.size() > 1) {
			final CVariable osApplication = functionBlock.addLocalVariable(ImplementationDataTypes.getInstance()
					.getApplicationType(), "partition", OsAPI.GetApplicationID());
			final SwitchCaseBlock switchBlock = statements.switchCaseBlock(osApplication);
			for (final Partition partition : partitions) {
				final CaseStatement partitionIdCase = switchBlock.addCase(partition.getDefine());
				partitionIdCase.appendsn(api.getApi(partition.getName()));
			}
			final SwitchDefault defaultBlock = switchBlock.addDefault();
			defaultBlock.comment("called from a wrong partition");
		} else {
			// A single partition uses this function's own partition name rather than the name from
			// the computed set.
			statements.appendsn(api.getApi(this.getPartition().getName()));
		}
		return statements;
	}
}
