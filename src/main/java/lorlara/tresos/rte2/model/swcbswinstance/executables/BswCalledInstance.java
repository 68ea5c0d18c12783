/*
 * Represents a BSW called entity, whose call code is produced only through the server-executable
 * call methods; the task and direct call hooks do nothing. The constructor resolves the
 * implemented entry's arguments and return type once into implementation data types and caches
 * them. The superclass reads these through getArguments and getReturnType when it builds the
 * function prototype. Both generateServerExecutableCall overloads forward the caller's return
 * variable and argument values to the inherited generateStandardCall. They differ only in the flag
 * they pass and in a leading blank line and comment.
 */
package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

import java.util.ArrayList;
import java.util.List;

public class BswCalledInstance extends AbstractBswModuleEntity {

    /**
     * Holds one short name per entry argument, in the same order as the Argument objects in
     * arguments.
     */
    private final List<String> argumentNames = new ArrayList<>();
    private final Arguments arguments = new Arguments();
    /**
     * Set to VOID when the entry declares no return type, so it is never null.
     */
    private final AbstractImplementationDataType returnType;

    /**
     * Create a BswCalledInstance for a BswCalledEntity
     *
     * @param parent the BswScheduler Name Prefix the BswCalledEntity belongs to
     * @param bswCalledEntity the bsw called entity
     * @throws OperationStatusException if processing a data type fails
     */
    public BswCalledInstance(BswSchedulerNamePrefix parent, final IBswCalledEntity bswCalledEntity) throws OperationStatusException {
        // The superclass must run first, because the loop below passes getParent(), the module
        // instance, to processDataType.
        super(parent, bswCalledEntity);

        IBswModuleEntry entry = bswCalledEntity.getImplementedEntry();

        // The iteration order of the entry's argument map sets the argument order of the generated
        // prototype. If a data type cannot be processed, the OperationStatusException ends
        // construction.
        for (ISwServiceArg arg : entry.getArguments().values()) {
            argumentNames.add(arg.getShortName());
            // The entry argument's direction is converted with the same helper that client-server
            // argument instances use.
            arguments.add(new Argument(AbstractSwcBswInstance.DataTypePair.processDataType(arg, getParent()).implDataType, arg.getShortName(), AbstractArgumentInstance.getDirection(arg.getDirection())));
        }

        if (entry.getReturnType() != null) {
            this.returnType = AbstractSwcBswInstance.DataTypePair.processDataType(entry.getReturnType(), getParent()).implDataType;
        } else {
            this.returnType = VoidImplementationDataType.VOID;
        }
    }

    @Override
    public IBswCalledEntity getExecutableEntity() {
        return (IBswCalledEntity) super.getExecutableEntity();
    }

    @Override
    public Arguments getArguments() {
        // Every call returns the same mutable Arguments object, so anything a caller adds to it
        // stays and changes later prototypes.
        return arguments;
    }

    @Override
    public AbstractImplementationDataType getReturnType() {
        return returnType;
    }

    public List<String> getArgumentNames() {
        // Returns the internal list itself, not a copy.
        return argumentNames;
    }

    /**
     * Does this called entity have operation invoked event?
     *
     * @return true when there is an operation invoked event.
     */
    public boolean hasOperationInvokedEvent() {
        // The check compares the event's start target by identity with this entity. It yields
        // false when the behavior has no operation-invoked events.
        return getExecutableEntity().getBswInternalBehavior().getEvents().values().stream()
                .filter(e -> (e instanceof IBswOperationInvokedEvent)) //
                .anyMatch(e -> e.getStartsOnEvent() == getExecutableEntity());
    }

    /**
     * Left empty on purpose: code for this entity comes only from generateServerExecutableCall.
     */
    @Override
    public void generateStandardCall(ICallingContext context, CStatements statements, TaskEventMapping mapping, boolean generateImplicitIrvUpdate) {
        // Triggered by operation invoked
    }

    @Override
    public void generateDirectCall(ICallingContext context, CStatements statements, DirectCallEventMapping mapping) {
        // Triggered by operation invoked
    }

    @Override
    public boolean isCooperative() {
        return false;
    }

    /**
     * @param returnValue the optional return value
     * @param mapping the events mapped
     * @param args the call arguments
     * @param statements the code output
     */
    public void generateServerExecutableCall(CVariable returnValue, DirectCallEventMapping mapping, List<ICValue> args, CStatements statements) {
        // Passes false in the flag position where BswSchedulableInstance passes its
        // generateImplicitIrvUpdate value, and emits no leading comment.
        generateStandardCall(statements, mapping, false, returnValue, args);
    }

    @Override
    public void generateServerExecutableCall(CStatements statements, AbstractEventMapping mapping, CVariable returnValue, List<ICValue> args,
            ICPrimitive activationReason) {
        statements.appendln();
        statements.comment("CalledEntity " + getName());
        // The activationReason parameter is not used, and the flag is true here, unlike the other
        // overload.
        generateStandardCall(statements, mapping, true, returnValue,args);
    }

    @Override
    protected ICVoid getTraceHook(boolean start) {
        // Called entities supply no trace hook call.
        return null;
    }

}
