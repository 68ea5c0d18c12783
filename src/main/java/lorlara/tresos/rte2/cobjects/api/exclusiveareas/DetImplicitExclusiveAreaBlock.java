package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

/**
 * Creates a block that records the current task in the DET interrupt lock task variable
 * of the partition and restores the previous value afterwards.
 * The block is only generated for runnables and only if DET usage is enabled.
 */
public class DetImplicitExclusiveAreaBlock extends CStatements {

	/** the executable */
	private AbstractExecutableInstance executable;
	/** the task name */
	private String taskName;
	
	/**
	 * Constructor
	 * @param parent
	 * @param executable
	 * @param taskName
	 */
	public DetImplicitExclusiveAreaBlock(CStatements parent, AbstractExecutableInstance executable, String taskName) {
		super(parent);
		this.executable = executable;
		this.taskName = taskName;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// Only runnables with DET usage enabled get the wrapper; postStatementGeneration must test
		// the same condition, or the opening brace would be left unbalanced.
		if (executable instanceof RunnableInstance && IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
			RunnableInstance runnable = (RunnableInstance)executable;
			Partition partition = runnable.getAtomicSoftwareComponentInstance().getPartition();
			CPrimitiveVariable intLockTaskVar = DetHelpers.getIntLockTaskVar(partition);
			PrimitiveImplementationDataType taskType = intLockTaskVar.getDataType();
			// The opening brace scopes Rte_TmpIntLockTask so that nested blocks can each declare
			// their own copy.
			out.append("{\n");
			out.append(taskType.getName() + " Rte_TmpIntLockTask = " + intLockTaskVar.getName() + ";" + "\n");
			// Zero means no task is recorded, so only the outermost block writes its task. The
			// task is stored as taskName + 1U so that a task id of 0 is still distinguishable from
			// zero, e.g. id 0 is stored as 1.
			out.append("if (" + intLockTaskVar.getName() + " == 0U)" + "\n");
			out.append("{\n");
			out.append(intLockTaskVar.getName() + " = " + taskName + " + 1U;\n");
			out.append("}\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (executable instanceof RunnableInstance && IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
			RunnableInstance runnable = (RunnableInstance)executable;
			Partition partition = runnable.getAtomicSoftwareComponentInstance().getPartition();
			CPrimitiveVariable intLockTaskVar = DetHelpers.getIntLockTaskVar(partition);
			// The saved value is restored, so an inner block leaves the outer task's entry
			// unchanged; the brace closes the scope opened in preStatementGeneration.
			out.append(intLockTaskVar.getName() + " = Rte_TmpIntLockTask;" + "\n");
			out.append("}\n");
		}
	}
}
