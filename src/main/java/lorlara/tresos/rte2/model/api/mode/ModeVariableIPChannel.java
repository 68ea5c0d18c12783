/*
 * Models a non-queued channel carrying the mode of a provided mode declaration group instance to
 * one mode user partition. The constructor registers the channel with the group instance under
 * that partition and picks the data type. It uses the enhanced mode variable type, with a
 * three-part initial value, when the group instance has one, and otherwise the group's plain data
 * type. Both partitions are destinations, the providing partition is always a source, and the user
 * partition is a source only when a mode switch event is defined for it. Per-core producer and
 * consumer queries collect API executables and mode switch event tasks located on that core.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Models variable for receiver side of mode code.
 */
public class ModeVariableIPChannel extends AbstractSingleIpChannel {
	/**
	 * Constructs a new IPChannel for the mode connection and decides its data type.
	 *
	 * @param pmdgi  the ConnectedPModeDeclarationGroup
	 * @param destPartition mode user partition
	 * @param modeVariableName name of the mode variable
	 */
	public ModeVariableIPChannel(AbstractPModeDeclarationGroupInstance pmdgi, Partition destPartition, ShortenedName modeVariableName) {
		Assert.assertNotNull("pmdgi", pmdgi);
		Assert.assertNotNull("modeUserPartition", destPartition);
		this.pmdgi = pmdgi;
		m_modeUserPartition = destPartition;
		// Registration runs before the data type, name and partitions are set, so the group
		// instance receives a channel that is not yet fully initialised.
		pmdgi.addModeVariableIPChannel(destPartition, this);
		if (pmdgi.getEnhancedModeVariableType() != null) {
			m_dataType = pmdgi.getEnhancedModeVariableType();
			ModeDeclarationDefineSet modeDefineSet = pmdgi.getInternalModeDeclarationDefineSet();
			// The enhanced initial value is the transition define's number followed twice by the
			// init mode's number. For example, a transition define of 4 and an init mode of 0 give
			// {4, 0, 0}.
			setInitValue(new CComplexValue(CPrimitiveValue.signedValue(modeDefineSet.getModeTransitionDefine().getNumericalValue()
					.longValue()), CPrimitiveValue.signedValue(modeDefineSet.getInitModeDefine().getNumericalValue().longValue()),
					CPrimitiveValue.signedValue(modeDefineSet.getInitModeDefine().getNumericalValue().longValue())));
		} else {
			m_dataType = pmdgi.getDatatype();
		}
		setName(modeVariableName.getShortenedName());
		setQueued(false);
		// The providing partition is registered as both source and destination.
		addSrcPartition(pmdgi.getPartition());
		addDestPartition(pmdgi.getPartition());
		if (pmdgi.isModeSwitchEventDefined(destPartition)) {
			addSrcPartition(destPartition);
		}
		addDestPartition(destPartition);
	}
	private final AbstractPModeDeclarationGroupInstance pmdgi;

	private final AbstractImplementationDataType m_dataType;
	private final Partition m_modeUserPartition;

	/**
	 * Returns mode user partition which instantiate this IP channel.
	 * This partition is receiver of mode.
	 * @return {@link Partition}
	 */
	public Partition getModeUserPartition() {
		return m_modeUserPartition;
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
		// A LinkedHashSet removes executables reached through several APIs and keeps the order in
		// which they were added.
		Set<AbstractExecutableInstance> ret = new LinkedHashSet<>();
		if (m_modeUserPartition.getCoreId() == coreId) {
			for (AbstractRModeDeclarationGroupInstance rmdgi : pmdgi.getConnectedInterPartitionModeDeclarationGroupInstances()) {
				// Identity comparison: only requiring group instances located on this exact user
				// partition contribute their Rte and SchM mode API executables.
				if (rmdgi.getPartition() == m_modeUserPartition) {
					if (rmdgi.getRteModeAPIFunction() != null) {
						ret.addAll(rmdgi.getRteModeAPIFunction().getExecutables());
					}
					for (SchMModeAPIFunction schMModeAPI : rmdgi.getSchMModeAPIFunctions()) {
						ret.addAll(schMModeAPI.getExecutables());
					}
				}
			}
		}
		if (pmdgi.getPartition().getCoreId() == coreId) {
			// The switch API counts as a consumer only if all three hold: no mode switch event
			// exists for the user partition, the function exists, and that partition has mode
			// disabling dependencies.
			if(!pmdgi.isModeSwitchEventDefined(m_modeUserPartition) && pmdgi.getSwitchAPIFunction() != null
					&& pmdgi.hasModeDisablingDependencies(m_modeUserPartition)) {
				ret.addAll(pmdgi.getSwitchAPIFunction().getExecutables());
			}

			if (pmdgi.getRteModeAPIFunction() != null) {
				ret.addAll(pmdgi.getRteModeAPIFunction().getExecutables());
			}
			if (pmdgi.getSwitchAckAPIFunction() != null) {
				ret.addAll(pmdgi.getSwitchAckAPIFunction().getExecutables());
			}
			for (SchMModeAPIFunction schMModeAPI : pmdgi.getSchMModeAPIFunctions()) {
				ret.addAll(schMModeAPI.getExecutables());
			}
		}
		return ret;
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(long coreId) {
		ModeSwitchEventGroupInstance msegi = pmdgi.getModeSwitchEventGroup(m_modeUserPartition);
		// The event task is reported as a consumer only when the enhanced mode variable type was
		// chosen in the constructor.
		if (msegi != null && getImplementationDataType() instanceof EnhancedModeVariableType) {
			OsTask task = msegi.getOneOsTask();
			if(task != null && task.getPartition().getCoreId() == coreId){
				return Collections.singleton(task);
			}
		}
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
		if (pmdgi.getPartition().getCoreId() == coreId) {
			// Without a mode switch event for the user partition, the switch API executables are
			// the producers on the group's core. With one, this yields an empty set, and
			// getProducerDirectTasks supplies the event's tasks.
			if (!pmdgi.isModeSwitchEventDefined(m_modeUserPartition)) if (pmdgi.getSwitchAPIFunction() != null) return pmdgi.getSwitchAPIFunction().getExecutables();
		}
		return Collections.emptySet();
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(long coreId) {
		ModeSwitchEventGroupInstance msegi = pmdgi.getModeSwitchEventGroup(m_modeUserPartition);
		if (msegi != null) {
			Set<OsTask> tasks = new LinkedHashSet<>();
			OsTask task = msegi.getOneOsTask();
			if(task != null && task.getPartition().getCoreId() == coreId){
				tasks.add(task);
			}
			// Adds the group instance's batch tasks, but only those on the user partition whose
			// core matches coreId.
			tasks.addAll(pmdgi.getBatchTasks().stream().filter(t -> m_modeUserPartition == t.getPartition() && t.getPartition().getCoreId() == coreId).collect(Collectors.toSet()));
			return tasks;
		}
		return Collections.emptySet();
	}

	@Override
	protected Set<Partition> getProducerExternalPartitions(long coreId) {
		return Collections.emptySet();
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_dataType;
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		// Unconditionally true, unlike the mode receive queue channel, which depends on the mode
		// switch event.
		return true;
	}
}
