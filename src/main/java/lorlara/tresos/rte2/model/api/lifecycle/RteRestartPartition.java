/*
 * Generates Rte_RestartPartition followed by the partition name, which returns a standard return
 * value held in the RTE status variable. The generated code restarts the partition only when its
 * state is restarting or terminated. In that case it resets task execution counters, debounced
 * alarm states and activation reasons, then reruns the shared restart sequence. Any other state
 * yields RTE_E_LIMIT.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RteRestartPartition extends AbstractInitializePartitionAPI {

	public RteRestartPartition(final Partition partition) {
		super(partition, CFunctionPrototype.Builder.create("Rte_RestartPartition" + partition.getName(),
				ImplementationDataTypes.getInstance().getStdReturnType()).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		// These events are collected before any code is emitted and used only in the restarting
		// branch. The terminated branch therefore restarts without mode switch acknowledgements to
		// other partitions.
		final Map<Partition, Set<RtePModeDeclarationGroupInstance>> interPartitionPmdgis = getInterPartitionModeSwitchAckEvents();
		
		addDetUninitCheck(116);
		
		IfBlock partitionActiveBlock = ifBlock(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_RESTARTING));
		resetExecutionCounters(partitionActiveBlock);
		resetExecutableDebouncedAlarmStates(partitionActiveBlock);
		generateRteReStart(partitionActiveBlock, true);
		partitionActiveBlock.appendsn(generateInterPartitionModeSwitchAckEvents(interPartitionPmdgis));
		// This branch does the same resets and restart as the restarting branch, but without the
		// acknowledgement events. A partition that is still active or uninitialized falls through
		// to the else and gets RTE_E_LIMIT.
		IfBlock partitionTerminatedBlock = partitionActiveBlock.elseIfBlock(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_TERMINATED));
		resetExecutionCounters(partitionTerminatedBlock);
		resetExecutableDebouncedAlarmStates(partitionTerminatedBlock);
		generateRteReStart(partitionTerminatedBlock, true);
		partitionTerminatedBlock.elseBlock().appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));

		setReturn(getRteStatusVariable());
	}

	/**
	 * Emits one assignment per task execution counter, setting it back to its own initial value.
	 * With no counters, nothing is emitted.
	 */
	private void resetExecutionCounters(IfBlock partitionActiveBlock) {
		for (CPrimitiveVariable executionCounter : m_partition.getTaskExecutionCounters()) {
			partitionActiveBlock.appendsn(executionCounter.assignValue(executionCounter.getInitValue()));
		}
	}
	
	/**
	 * Emits nothing unless the partition needs debounced activation. When it does, it goes through
	 * every runnable of every atomic component instance: it resets the alarm state of debounced
	 * runnables, and the activation reason of each runnable, debounced or not.
	 */
	private void resetExecutableDebouncedAlarmStates(IfBlock partitionIfBlock) {
		if (m_partition.isDebouncedActivationNeeded()) {
			for (AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
				Set<RunnableInstance> runnables = asci.getRunnables();
				for (RunnableInstance ri : runnables) {
					if (ri.isDebouncedActivation()) {
						List<CPrimitiveVariable> debouncedActVariables = ri.getDebouncedActVariables();
						// The alarm state is the second entry in the runnable's debounced
						// activation variables, so that list must hold at least two entries.
						CPrimitiveVariable alarmState = debouncedActVariables.get(1);
						partitionIfBlock.appendsn(alarmState.assignValue(IRteDefines.RTE_DEBOUNCE_ALARM_INIT));
					}
					resetActivationReasonVariable(partitionIfBlock, ri);
				}
			}
		}
	}
	
	/**
	 * Skips runnables without an activation reason variable. Otherwise it resets the variable to
	 * its data type's zero value and follows that with a blank line.
	 */
	private void resetActivationReasonVariable(CStatements statements, RunnableInstance ri) {
		CPrimitiveVariable activationReasonVariable = ri.getActivationReasonVariable();
		if (activationReasonVariable != null) {
			statements.appendsn(activationReasonVariable.assignValue(activationReasonVariable.getDataType().getZeroInitializationValue()));
			statements.appendln();
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainHeaderFile.class;
	}

}
