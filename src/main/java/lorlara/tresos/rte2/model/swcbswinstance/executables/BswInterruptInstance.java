/*
 * Represents a BSW interrupt entity, for which this class emits nothing. Every call-generation
 * method is empty, the entity is not cooperative, and it has no trace hook. getFunctionPrototype
 * returns null in place of the entry-point prototype that AbstractBswModuleEntity builds. What
 * remains is the naming, memory section prefix and parent data inherited from that superclass.
 */
package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInterruptEntity;

import java.util.List;

public class BswInterruptInstance extends AbstractBswModuleEntity {


    /**
     * Unlike the called and schedulable variants, construction here cannot fail with an
     * OperationStatusException.
     */
    public BswInterruptInstance(BswSchedulerNamePrefix parent, IBswInterruptEntity interruptEntity) {
        super(parent, interruptEntity);
    }

    @Override
    public IBswInterruptEntity getExecutableEntity() {
        return (IBswInterruptEntity) super.getExecutableEntity();
    }



    @Override
    public void generateStandardCall(ICallingContext context, CStatements statements, TaskEventMapping mapping, boolean generateImplicitIrvUpdate) {
    }

    @Override
    public void generateDirectCall(ICallingContext context, CStatements statements, DirectCallEventMapping mapping) {
    }

    @Override
    public boolean isCooperative() {
        return false;
    }

    @Override
    protected ICVoid getTraceHook(boolean start) {
        return null;
    }

    @Override
    public void generateServerExecutableCall(CStatements statements, AbstractEventMapping mapping, CVariable returnValue, List<ICValue> arguments, ICPrimitive activationReason) {
        // Not a Server Executable
    }

    @Override
    public CFunctionPrototype<ICValue> getFunctionPrototype() {
        // Returning null replaces the inherited prototype builder, so no C prototype exists for an
        // interrupt entity.
        return null;
    }



}
