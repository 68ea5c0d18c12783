/*
 * Models the Rte_Init_ function of one runnable batch, run in the context of an OS task. It
 * gathers init events and mode-switch events into kind-specific sets and a combined set, hands C
 * code generation to an InitFunctionBody, and takes its partition and sanity checks from the
 * owning task. Its declaring header depends on how many partitions the model has.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.RteInitRunnableBatchEventInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.IExecutableContainer;
import lorlara.tresos.rte2.model.os.InitFunctionBody;
import lorlara.tresos.rte2.model.os.OsTask;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Rte_Init_ function of a runnable batch that is executed in the context of an osTask
 */
public class RteInitializationRunnableBatch extends AbstractPartitionLifecycleAPI implements IExecutableContainer {

	/**
	 * Generator for the function body; it is built around this batch and invoked from
	 * generateCFunctionImplementation.
	 */
	final private InitFunctionBody initFunctionBody;
	final private OsTask task;

	private final Set<InitEventInstance> m_initEventInstances = new LinkedHashSet<>();
	private final Set<ModeSwitchEventInstance> m_modeSwitchEventInstances = new LinkedHashSet<>();
	private final Set<RteInitRunnableBatchEventInstance> m_eventInstances = new LinkedHashSet<>();

	public RteInitializationRunnableBatch(OsTask task, String name) {
		// The C function is named "Rte_Init_" plus the given name, and the superclass gets the
		// task's partition.
		super(task.getPartition(), CFunctionPrototype.Builder.create("Rte_Init_" + name).build());
		this.initFunctionBody = new InitFunctionBody(this);
		this.task = task;
	}

	@Override
	protected void generateCFunctionImplementation() {
		// Delegates body generation to the InitFunctionBody, which is given this batch.
		initFunctionBody.generate(this);
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		// whole system init requires external declaration -> rte.h
		return getIntermediateModel().getPartitions().size() > 1 ?
				RteMainHeaderFile.class : RteMainPartitionHeader.class;

	}

	@Override
	public Set<RteInitRunnableBatchEventInstance> getEventInstances() {
		return Collections.unmodifiableSet(m_eventInstances);
	}

	/**
	 * Both overloads put the instance into its kind-specific set and into the combined set that
	 * getEventInstances returns.
	 */
	public void addEventInstance(final InitEventInstance initEventInstance) {
		GeneralHelpers.nullSafeAdd(m_initEventInstances, initEventInstance);
		GeneralHelpers.nullSafeAdd(m_eventInstances, initEventInstance);
	}

	public void addEventInstance(final ModeSwitchEventInstance modeSwitchEventInstance) {
		GeneralHelpers.nullSafeAdd(m_modeSwitchEventInstances, modeSwitchEventInstance);
		GeneralHelpers.nullSafeAdd(m_eventInstances, modeSwitchEventInstance);
	}

	@Override
	public Partition getPartition() {
		// Read from the task on each call rather than from a stored copy.
		return task.getPartition();
	}

	public Set<ModeSwitchEventInstance> getModeSwitchEventInstances() {
		return m_modeSwitchEventInstances;
	}

	@Override
	public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionContextState) {
		// Forwards the check unchanged to the owning task.
		task.sanityCheck(ipChannel, read, runtimeExecutionContextState);
	}
	
}
