/*
 * Models the required side of a software component port inside an atomic component instance. The
 * superclass calls the protected create hooks to build the port's parts, and each hook here
 * returns the R-side variant bound to this port. The typed getters narrow the superclass results
 * by casting, so they rely on the superclass holding only objects made by these hooks. Two
 * insertion-ordered sets record the provide-port instances this port is connected to, one for
 * intra-partition and one for inter-partition links. Package-private adders fill these sets during
 * creation, and the getters expose them read-only.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractTriggerInstance;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class SwcRPortInstance extends AbstractSwcPortInstance implements IRPortInstance {

    @XmlElementWrapper(name = "intraPartition")
    @XmlElement(name = "swcPPortInstanceRef")
    @XmlIDREF
    private Set<SwcPPortInstance> m_intraPartitionConnectedPorts = new LinkedHashSet<>();

    /**
     * Serialized the same way as the intra-partition set, but under an "interPartition" wrapper,
     * so the two kinds of connection stay separate in the XML.
     */
    @XmlElementWrapper(name = "interPartition")
    @XmlElement(name = "swcPPortInstanceRef")
    @XmlIDREF
    private Set<SwcPPortInstance> m_interPartitionConnectedPorts = new LinkedHashSet<>();

    /**
     * Creates and initializes a SwcRPortInstance referring to the given port.
     *
     * @param swci the swc instance
     * @param port the port
     * @throws OperationStatusException
     *             if creating the port instance fails
     */
    public SwcRPortInstance(AtomicSoftwareComponentInstance swci, IAbstractRequiredPortPrototype port)
            throws OperationStatusException {
        // The only R-port-specific state is the two connection sets, and both start empty.
        super(swci, port);
    }

    @Override
    protected AbstractOperationInstance<?, ?> createOperationInstance(IClientServerOperation operation) throws OperationStatusException {
        // Builds the R-side operation instance for one client-server operation of the port
        // interface, with this port as its owner.
        return new ROperationInstance(this, operation);
    }

    @Override
    protected AbstractModeDeclarationGroupInstance createModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdpg)
            throws OperationStatusException {
        return new RteRModeDeclarationGroupInstance(this, mdpg);
    }

    @Override
    protected AbstractVariableDataInstance<?> createVariableDataInstance(IVariableDataPrototype variableDataPrototype)
            throws OperationStatusException {
        return new RVariableDataInstance(this, variableDataPrototype);
    }

    @Override
    protected AbstractPortParameterDataInstance<?> createParameterDataInstance(IParameterDataPrototype parameter)
            throws OperationStatusException {
        return new RParameterDataInstance(this, parameter);
    }

    @Override
    protected AbstractTriggerInstance createTriggerInstance(ITrigger trigger) throws OperationStatusException {
        // Unlike the other hooks, SwcExternalRTrigger takes the trigger first and the port second.
        return new SwcExternalRTrigger(trigger, this);
    }

    @Override
    public IAbstractRequiredPortPrototype getPort() {
        // The constructor accepts only an IAbstractRequiredPortPrototype, and this cast relies on
        // that.
        return (IAbstractRequiredPortPrototype) super.getPort();
    }

    @Override
    public Collection<ROperationInstance> getOperationInstances() {
        // The raw cast is unchecked. Elements are not checked here, so an element of another type
        // would only fail with a ClassCastException when it is read as an ROperationInstance.
        return (Collection) super.getOperationInstances();
    }

    @Override
    public ROperationInstance getOperationInstance(IClientServerOperation operation) {
        // If the superclass returns null for an unknown operation, the cast passes the null
        // through.
        return (ROperationInstance) super.getOperationInstance(operation);
    }

    @Override
    public Collection<RteRModeDeclarationGroupInstance> getModeDeclarationGroupInstances() {
        // The generic cast is unchecked in the same way as the raw casts used by the other
        // collection getters.
        return (Collection<RteRModeDeclarationGroupInstance>) super.getModeDeclarationGroupInstances();
    }

    @Override
    public RteRModeDeclarationGroupInstance getModeDeclarationGroupInstance(IModeDeclarationGroupPrototype mdgp) {
        return (RteRModeDeclarationGroupInstance) super.getModeDeclarationGroupInstance(mdgp);
    }

    @Override
    public Collection<RVariableDataInstance> getVariableDataInstances() {
        return (Collection) super.getVariableDataInstances();
    }

    @Override
    public RVariableDataInstance getVariableDataInstance(IVariableDataPrototype variableDataPrototype) {
        return (RVariableDataInstance) super.getVariableDataInstance(variableDataPrototype);
    }

    @Override
    public Collection<RParameterDataInstance> getParameterDataInstances() {
        return (Collection) super.getParameterDataInstances();
    }

    @Override
    public RParameterDataInstance getParameterDataInstance(IParameterDataPrototype parameter) {
        return (RParameterDataInstance) super.getParameterDataInstance(parameter);
    }

    @Override
    public SwcExternalRTrigger getTriggerInstance(ITrigger trigger) {
        return (SwcExternalRTrigger) super.getTriggerInstance(trigger);
    }

    @Override
    public Collection<SwcExternalRTrigger> getTriggerInstances() {
        return (Collection<SwcExternalRTrigger>) super.getTriggerInstances();
    }

    /**
     * Returns the read-only set of SwcPPortInstances for Intra Partition Connection
     *
     * @return intra partition connected ports
     */
    public Set<SwcPPortInstance> getIntraPartitionConnectedPorts() {
        // The unmodifiable view blocks changes by callers. Ports added later through the adder
        // still show up in a view obtained earlier.
        return Collections.unmodifiableSet(m_intraPartitionConnectedPorts);
    }

    /**
     * Helper method for creation to add intra partition connected port
     *
     * @param intraPartitionConnectedPort intra partition connected port to add
     */
    void addIntraPartitionConnectedPort(SwcPPortInstance intraPartitionConnectedPort) {
        // Package-private, so only code in this package can record connections. Adding a port
        // already present has no effect, and null is not rejected here.
        this.m_intraPartitionConnectedPorts.add(intraPartitionConnectedPort);
    }

    /**
     * Returns the read-only set of SwcPPortInstances for Inter Partition Connection
     *
     * @return inter partition connected ports
     */
    public Set<SwcPPortInstance> getInterPartitionConnectedPorts() {
        return Collections.unmodifiableSet(m_interPartitionConnectedPorts);
    }

    /**
     * Helper method for creation to add inter partition connected port
     *
     * @param interPartitionConnectedPort inter partition connected port to add
     */
    void addInterPartitionConnectedPort(SwcPPortInstance interPartitionConnectedPort) {
        this.m_interPartitionConnectedPorts.add(interPartitionConnectedPort);
    }

    /**
     * Getter for the parent AtomicSoftwareComponentInstance.
     *
     * @return the parent AtomicSoftwareComponentInstance
     */
    @Override
    public AtomicSoftwareComponentInstance getParent() {
        // The constructor's parent argument is an AtomicSoftwareComponentInstance, and this cast
        // relies on that.
        return (AtomicSoftwareComponentInstance) super.getParent();
    }

}
