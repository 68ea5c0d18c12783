/*
 * Represents a BSW schedulable entity that is started by events mapped to tasks or called
 * directly. Both paths add a comment and delegate to the inherited generateStandardCall with no
 * return variable, plus the activation reason as an argument when the mapping has one. A direct
 * call is wrapped in a mode-disabling condition when the mapping has such dependencies. The entity
 * counts as cooperative when one of its SchM enter APIs guards an exclusive area with cooperative
 * runnable placement.
 */
package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.ArgumentRteExecutableActivationReason;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMEnterAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Represents a BswModuleEntity Instance with role IBswSchedulableEntity.
 *
 */
public class BswSchedulableInstance extends AbstractBswModuleEntity {

    private static final String FUNCTION_HOOK_PREFIX = "SchM_Schedulable_";

    /**
     * Creates a BswSchedulableInstance
     *
     * @param parent parent
     * @param schedulable schedulableEntity
     */
    public BswSchedulableInstance(BswSchedulerNamePrefix parent, IBswSchedulableEntity schedulable) {
        super(parent, schedulable);
        // Runs after the superclass constructor, so the entry point and module data are already
        // set when activation reasons are initialized with the "SchM_" prefix.
        initializeActivationReasons("SchM_");
    }

    @Override
    public IBswSchedulableEntity getExecutableEntity() {
        return (IBswSchedulableEntity) super.getExecutableEntity();
    }

    @Override
    protected ICVoid getTraceHook(boolean start) {
        // Builds a hook-type prototype named by getHookFunctionName and returns a call to it, so
        // start=true yields a call to the "_Start" hook.
        return CFunctionPrototype.Builder.create(getHookFunctionName(start)).setType(CFunctionPrototype.FunctionType.HOOK).build().call();
    }



    @Override
    public void generateStandardCall(ICallingContext context, CStatements statements, TaskEventMapping mapping, boolean generateImplicitIrvUpdate) {
        statements.comment("BswSchedulableEntity " + getName());
        // A schedulable entity returns nothing, so the return variable is null. The task path
        // passes its implicit IRV update flag on unchanged.
        generateStandardCall(statements, mapping, generateImplicitIrvUpdate, null, getOptionalArguments(mapping.getActivationReason()));
    }

    @Override
    public void generateDirectCall(ICallingContext context, CStatements output, DirectCallEventMapping mapping) {
        output.comment("BswSchedulableEntity " + getName());
        Set<AbstractModeDisablingDependency> mdds = mapping.getModeDisablingDependencies();

        // With no mode-disabling dependencies, the call goes into a plain block. Otherwise it goes
        // into an if block, so it runs only while no disabling mode is active.
        CBlock body = mdds.isEmpty()
                ? output.block()
                : output.ifBlock(AbstractModeDisablingDependency.generateModeDisablingDependCondition(context, mdds));

        // Direct calls never request the implicit IRV update.
        generateStandardCall(body, mapping, false, null, getOptionalArguments(mapping.getActivationReason()));
    }

    @Override
    public boolean isCooperative() {
        // Stops at the first matching exclusive area. With no enter APIs at all, the result is
        // false.
        for (final SchMEnterAPIFunction api : getAPIFunctions(SchMEnterAPIFunction.class)) {
            final ExclusiveArea ea = api.getExclusiveArea();
            if (EADataConsistencyMechanismType.COOPERATIVERUNNABLEPLACEMENT.equals(ea.getDataConsistencyMechanism())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Left empty because a schedulable entity is not a server executable.
     */
    @Override
    public void generateServerExecutableCall(CStatements statements, AbstractEventMapping mapping, CVariable returnValue,
            List<ICValue> arguments, ICPrimitive activationReason) {
    }

    // Name of the start or return trace hook function of this entity
    public String getHookFunctionName(boolean start) {
        // For an entry point "Mod_Main", this gives "SchM_Schedulable_Mod_Main_Start" for
        // start=true and "SchM_Schedulable_Mod_Main_Return" otherwise.
        StringBuilder builder = new StringBuilder();
        builder.append(FUNCTION_HOOK_PREFIX);
        builder.append(getEntryPoint());
        builder.append(start ? "_Start" : "_Return");

        return builder.toString();
    }

    @Override
    public Arguments getArguments() {
        Arguments arguments = super.getArguments();
        // The activation-reason parameter is appended after the inherited arguments, and only when
        // an activation-reason data type exists.
        if (getActivationReasonDataType() != null) {
            arguments.add(new ArgumentRteExecutableActivationReason(getActivationReasonDataType()));
        }
        return arguments;
    }

    private List<? extends ICValue> getOptionalArguments(ExecutableEntityActivationReason activationReason) {
        List<? extends ICValue> optionalArguments;
        // With an activation reason, the call passes the entity's activation-reason variable when
        // one exists, and otherwise the reason value itself. Without a reason, no extra argument
        // is passed.
        if (activationReason != null) {
            CPrimitiveVariable activationReasonVariable = getActivationReasonVariable();
            optionalArguments = Collections.singletonList(activationReasonVariable != null ? activationReasonVariable : activationReason);
        } else {
            optionalArguments = Collections.emptyList();
        }
        return optionalArguments;
    }

}
