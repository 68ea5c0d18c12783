/*
 * Generates one C function per partition whose only parameter is an OUT task-type argument, and
 * whose body writes the current task ID into that argument. The constructor builds the prototype
 * from static helpers, because they run inside the super call. `generateCall` creates a fresh
 * instance and returns a call expression that writes into the caller's variable.
 * `generateCFunctionImplementation` later emits the body, reading the partition stored by the
 * constructor.
 */
package lorlara.tresos.rte2.helpers.det;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CSubtractOperation;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Generates a per-partition function that determines the current task ID.
 * If the partition's interrupt lock task variable is set, its value minus one
 * is used; otherwise the ID is retrieved via GetTaskID.
 */
public class DetGetTaskIdFunction extends CFunctionBlock {

    /**
     * The same name declares the argument in `createArguments` and looks it up again in
     * `generateCFunctionImplementation`, so both uses must keep this one constant.
     */
    private final static String ARGUMENT_CURRENT_TASK = "Rte_CurrentTask";
    private final Partition m_partition;

    public DetGetTaskIdFunction(Partition p) {
        super(CFunctionPrototype.
                Builder.create(getFunctionName(p)).
                setArguments(createArguments()).
                build());
        m_partition = p;
    }

    private static String getFunctionName(Partition p) {
        // The partition name is appended with no separator; for example, a partition named P1
        // yields `Rte_Det_GetTaskIDP1`.
        return "Rte_Det_GetTaskID" + p.getName();
    }

    private static Arguments createArguments() {
        PrimitiveImplementationDataType taskDataType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
        return new Arguments(new Argument(taskDataType, ARGUMENT_CURRENT_TASK, ArgumentDirectionType.OUT));
    }

    public static ICValue generateCall(Partition p, final CVariable targetVar) {
        // Each call builds a new function block, then returns an expression that passes
        // `targetVar` as the OUT task argument.
        return new DetGetTaskIdFunction(p).call(targetVar);
    }

    @Override
    protected void generateCFunctionImplementation() {
        final CVariable currentTaskVar = getArguments().get(ARGUMENT_CURRENT_TASK).getCVariable();
        final CPrimitiveVariable lockTask = DetHelpers.getIntLockTaskVar(m_partition);
        // The argument is loaded with the lock task value first, so the following test and
        // subtraction both read that value.
        appendsn(currentTaskVar.assignValue(lockTask));
        // Zero in the lock task variable means it is not set; for example, a stored 3 makes the if
        // branch write 2 into the argument.
        final IfBlock ifBlock = ifBlock(
                currentTaskVar.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));
        {
            ifBlock.appendsn(
                    currentTaskVar.assignValue(
                            new CSubtractOperation((CPrimitiveVariable)
                                    currentTaskVar, CPrimitiveValue.unsignedValue(1L))));
        }
        {
            // When the lock task variable holds zero, the OS `GetTaskID` call writes the ID into
            // the same argument.
            ifBlock.elseBlock().appendsn(OsAPI.GetTaskID(currentTaskVar));
        }
    }

}
