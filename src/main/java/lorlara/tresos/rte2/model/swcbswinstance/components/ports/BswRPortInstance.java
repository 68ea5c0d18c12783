/*
 * Models a BSW require port inside one BSW module instance. It mirrors BswPPortInstance. The four
 * constructors pass a data, mode, trigger or client-server element to AbstractBswPortInstance. The
 * create* overrides supply the require-side child objects with this port as their parent. The
 * getters cast the base class results back to those require-side types. Parameter data is not
 * modelled for this port, so getParameterDataInstances always returns an empty set.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collection;
import java.util.Collections;

/**
 * Instance of a BSW R-Port within the context of a certain BSW module
 * instance
 */
public class BswRPortInstance
        extends AbstractBswPortInstance
        implements IRPortInstance {

    /*
     * ====================================================================================================================
     * Constructors
     * ====================================================================================================================
     */

    public BswRPortInstance(BswModuleInstance bswmi, IVariableDataPrototype vdp)
            throws OperationStatusException {
        // This constructor adds no state of its own. The variable data prototype becomes a
        // BswRVariableDataInstance through createVariableDataInstance.
        super(bswmi, vdp);
    }

    public BswRPortInstance(BswModuleInstance bswmi, IModeDeclarationGroupPrototype mdgp)
            throws OperationStatusException {
        super(bswmi, mdgp);
    }

    /**
     * This port receives the trigger rather than releasing it. createTriggerInstance wraps it as a
     * BswExternalRTrigger.
     */
    public BswRPortInstance(BswModuleInstance bswmi, ITrigger trigger)
            throws OperationStatusException {
        super(bswmi, trigger);
    }

    public BswRPortInstance(BswModuleInstance bswmi, IBswModuleClientServerEntry csEntry)
            throws OperationStatusException {
        super(bswmi, csEntry);
    }

    /*
     * ====================================================================================================================
     * Overrides
     * ====================================================================================================================
     */

    @Override
    protected BswRModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdpg)
            throws OperationStatusException {
        // The covariant return type is what lets the mode group getters below cast safely to the
        // require-side class.
        return new BswRModeDeclarationGroupInstance(this, mdpg);
    }

    @Override
    protected BswRVariableDataInstance createVariableDataInstance(IVariableDataPrototype variableDataPrototype)
            throws OperationStatusException {
        // Building the data instance reads this port's parent module's reception policies, so the
        // parent must already be available.
        return new BswRVariableDataInstance(this, variableDataPrototype);
    }

    @Override
    protected BswExternalRTrigger createTriggerInstance(ITrigger trigger)
            throws OperationStatusException {
        return new BswExternalRTrigger(this, trigger);
    }

    @Override
    protected AbstractOperationInstance<?, ?> createOperationInstance(IBswModuleClientServerEntry csEntry)
            throws OperationStatusException {
        // The return type is the wildcard base class, so getOperationInstance has to cast.
        return new BswROperationInstance(this, csEntry);
    }

    @Override
    public Collection<BswRModeDeclarationGroupInstance> getModeDeclarationGroupInstances() {
        // A single cast is enough because the base collection uses a wildcard element type.
        return (Collection<BswRModeDeclarationGroupInstance>) super.getModeDeclarationGroupInstances();
    }

    @Override
    public BswRModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp) {
        return (BswRModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance(mdgp);
    }

    @Override
    public Collection<BswRVariableDataInstance> getVariableDataInstances() {
        // The cast passes through the raw Collection type because the two parameterized collection
        // types cannot be cast directly. The elements come only from createVariableDataInstance.
        return (Collection<BswRVariableDataInstance>) (Collection) super.getVariableDataInstances();
    }

    @Override
    public Collection<BswROperationInstance> getOperationInstances() {
        // This uses the same raw-type double cast. Elements are BswROperationInstance objects from
        // createOperationInstance.
        return (Collection<BswROperationInstance>) (Collection) super.getOperationInstances();
    }

    @Override
    public BswRVariableDataInstance getVariableDataInstance(IVariableDataPrototype variableDataPrototype) {
        // A null lookup result passes through this cast unchanged.
        return (BswRVariableDataInstance) super.getVariableDataInstance(variableDataPrototype);
    }

    @Override
    public BswExternalRTrigger getTriggerInstance(ITrigger trigger) {
        return (BswExternalRTrigger) super.getTriggerInstance(trigger);
    }

    @Override
    public Collection<BswExternalRTrigger> getTriggerInstances() {
        return (Collection<BswExternalRTrigger>) super.getTriggerInstances();
    }

    @Override
    public BswROperationInstance getOperationInstance(IBswModuleClientServerEntry csEntry) {
        // The lookup is done by the base class. The cast holds for any entry created by
        // createOperationInstance.
        return (BswROperationInstance) super.getOperationInstance(csEntry);
    }

    /**
     * Collections.emptySet is immutable, so callers must not try to add to the result.
     */
    @Override
    public Collection<RParameterDataInstance> getParameterDataInstances() {
        // a BSW r-port doesn't have parameter data
        return Collections.emptySet();
    }
}
