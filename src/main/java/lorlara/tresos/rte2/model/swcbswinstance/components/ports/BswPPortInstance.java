/*
 * Models a BSW provide port inside one BSW module instance. Each of the four constructors passes
 * the module instance and one model element (variable data prototype, mode group prototype,
 * trigger or client-server entry) to AbstractBswPortInstance. The protected create* overrides let
 * that shared base build provide-side child objects, each with this port as its parent. The public
 * getters narrow the base class's general collections and lookups to those provide-side types. The
 * narrowing works because the children are created only through these factories.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collection;

/**
 * Instance of a BSW P-Port within the context of a certain BSW module
 * instance
 */
public class BswPPortInstance
        extends AbstractBswPortInstance
        implements IPPortInstance {

    /*
     * ====================================================================================================================
     * Constructors
     * ====================================================================================================================
     */

    public BswPPortInstance(BswModuleInstance bswmi, IVariableDataPrototype vdp)
            throws OperationStatusException {
        // The prototype and the module instance are stored by the superclass, so this class adds
        // no state of its own.
        super(bswmi, vdp);
    }

    public BswPPortInstance(BswModuleInstance bswmi, IModeDeclarationGroupPrototype mdgp)
            throws OperationStatusException {
        super(bswmi, mdgp);
    }

    /**
     * The trigger passed here is one this port releases; createTriggerInstance later wraps it as a
     * BswExternalPTrigger.
     */
    public BswPPortInstance(BswModuleInstance bswmi, ITrigger releasedTrigger)
            throws OperationStatusException {
        super(bswmi, releasedTrigger);
    }

    /**
     * The client-server entry given here is the one createOperationInstance later turns into a
     * BswPOperationInstance.
     */
    public BswPPortInstance(BswModuleInstance bswmi, IBswModuleClientServerEntry csEntry)
            throws OperationStatusException {
        super(bswmi, csEntry);
    }

    /*
     * ====================================================================================================================
     * Abstract methods implementation
     * ====================================================================================================================
     */

    @Override
    protected BswPModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdpg)
            throws OperationStatusException {
        // The covariant return type lets the getters below cast the base collection's elements to
        // BswPModeDeclarationGroupInstance.
        return new BswPModeDeclarationGroupInstance(this, mdpg);
    }

    /*
     * ====================================================================================================================
     * overridden methods
     * ====================================================================================================================
     */

    @Override
    protected BswPVariableDataInstance createVariableDataInstance(IVariableDataPrototype variableDataPrototype)
            throws OperationStatusException {
        // The new data instance gets this port as its parent, which fixes its partition through
        // getPortInstance().getParent().
        return new BswPVariableDataInstance(this, variableDataPrototype);
    }

    @Override
    protected BswExternalPTrigger createTriggerInstance(ITrigger trigger)
            throws OperationStatusException {
        return new BswExternalPTrigger(this, trigger);
    }

    @Override
    protected AbstractOperationInstance<?, ?> createOperationInstance(IBswModuleClientServerEntry csEntry)
            throws OperationStatusException {
        // The declared return type stays the wildcard AbstractOperationInstance, so
        // getOperationInstance below must cast to the provide-side class.
        return new BswPOperationInstance(this, csEntry);
    }

    @Override
    public Collection<BswPModeDeclarationGroupInstance> getModeDeclarationGroupInstances() {
        // A single cast is enough here because the base collection is typed with a wildcard. Its
        // elements were built by createModeDeclarationGroupInstance above.
        return (Collection<BswPModeDeclarationGroupInstance>) super.getModeDeclarationGroupInstances();
    }

    @Override
    public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp) {
        return (BswPModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance(mdgp);
    }

    @Override
    public Collection<BswPVariableDataInstance> getVariableDataInstances() {
        // The cast passes through the raw Collection type because Java rejects a direct cast
        // between the two parameterized collection types. The element types still hold, because
        // only createVariableDataInstance fills the collection.
        return (Collection<BswPVariableDataInstance>) (Collection) super.getVariableDataInstances();
    }

    @Override
    public Collection<BswPOperationInstance> getOperationInstances() {
        // This uses the same raw-type double cast as getVariableDataInstances. The elements are
        // BswPOperationInstance objects from createOperationInstance.
        return (Collection<BswPOperationInstance>) (Collection) super.getOperationInstances();
    }

    @Override
    public BswPVariableDataInstance getVariableDataInstance(IVariableDataPrototype variableDataPrototype) {
        // The lookup is done by the superclass. Any instance it finds was created as
        // BswPVariableDataInstance, so the cast cannot fail on a found entry. A null result passes
        // through the cast unchanged.
        return (BswPVariableDataInstance) super.getVariableDataInstance(variableDataPrototype);
    }

    @Override
    public BswPOperationInstance getOperationInstance(IBswModuleClientServerEntry csEntry) {
        return (BswPOperationInstance) super.getOperationInstance(csEntry);
    }

    @Override
    public BswExternalPTrigger getTriggerInstance(ITrigger trigger) {
        // A null from the base lookup passes through this cast unchanged.
        return (BswExternalPTrigger) super.getTriggerInstance(trigger);
    }

    @Override
    public Collection<BswExternalPTrigger> getTriggerInstances() {
        return (Collection<BswExternalPTrigger>) super.getTriggerInstances();
    }
}
