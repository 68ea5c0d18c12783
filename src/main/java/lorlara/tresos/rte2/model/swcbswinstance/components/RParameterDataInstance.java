/*
 * Models a parameter element required on a component's R-port, which keeps a back-reference to one
 * providing PParameterDataInstance. The constructor names the instance by the parameter short name
 * alone and takes its init value from a matching parameter require com spec.
 * connectToPParameterDataInstance links both sides: the provider adds this instance to its set,
 * and this instance stores the provider. The instance counts as accessed only once a PRM API
 * function has been assigned.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IParameterRequireComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

import java.util.Collections;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class RParameterDataInstance extends
        AbstractPortParameterDataInstance<SwcRPortInstance> implements
        IRPortDataInstance {

    public RParameterDataInstance(SwcRPortInstance port, IParameterDataPrototype parameter)
            throws OperationStatusException {
        // Unlike the provide side, no port name prefix is added, so parameter "Gain" gives "Gain".
        super(port, parameter, parameter.getShortName());

        AbstractSoftwareComponentInstance<?> swci = port.getParent();

        // Matching works as on the provide side but over the required com specs; a later matching
        // spec overwrites an earlier init value.
        for (IRPortComSpec comSpec : port.getPort().getRequiredComSpecs()) {
            if (comSpec instanceof IParameterRequireComSpec) {
                IParameterRequireComSpec prcs = (IParameterRequireComSpec) comSpec;
                if (parameter.equals(prcs.getParameter()) && prcs.getInitValue() != null) {
                    setInitValue(swci.getImplInitValueOfDataPrototype(prcs.getInitValue(), parameter,
                            getApplicationDataType(), getImplementationDataType()));
                }
            }
        }
    }

    /**
     * Stays null until setPrmAPIFunction is called, and isAccessed only checks this field.
     */
    private PrmAPIFunction m_prmAPIFunction = null;
    
    /**
     * JAXB writes this as an ID reference to the provider instance.
     */
    @XmlElement(name = "intraPartitionPParameterDataInstanceRef")
    @XmlIDREF
    private PParameterDataInstance m_connectedIntraPartitionParameterDataInstance = null;

    public PrmAPIFunction getPrmAPIFunction() {
        return m_prmAPIFunction;
    }

    public void setPrmAPIFunction(PrmAPIFunction prmAPIFunction) {
        this.m_prmAPIFunction = prmAPIFunction;
    }
    
    public PParameterDataInstance getConnectedIntraPartitionParameterDataInstance() {
        return m_connectedIntraPartitionParameterDataInstance;
    }

    /**
     * Package-private, and only takes effect while no provider is stored; once one is set, later
     * calls leave it in place.
     */
    void setConnectedIntraPartitionParameterDataInstance(PParameterDataInstance connectedIntraPartitionParameterDataInstance) {
        if (this.m_connectedIntraPartitionParameterDataInstance == null) {
            this.m_connectedIntraPartitionParameterDataInstance = connectedIntraPartitionParameterDataInstance;
        }
    }

    public PParameterDataInstance getConnectedParameterDataInstance() {
        return getConnectedIntraPartitionParameterDataInstance();
    }

    @Override
    public boolean isConnected() {
        return (getConnectedParameterDataInstance() != null);
    }

    @Override
    public boolean isAccessed() {
        return (this.m_prmAPIFunction != null);
    }

    @Override
    public Set<? extends AbstractPortParameterDataInstance<?>> getConnectedParameterDataInstances() {
        PParameterDataInstance connectedParameterDataInstance = getConnectedParameterDataInstance();
        
        // Returns a one-element set holding the provider, or an empty set when unconnected, to fit
        // the superclass's set-based accessor.
        return (connectedParameterDataInstance != null ? Collections.singleton(connectedParameterDataInstance) : Collections.<PParameterDataInstance>emptySet());
    }

    @Override
    public void connectToPParameterDataInstance(PParameterDataInstance pParameterDataInstance) {
        // The provider is updated first and records this instance even if this instance already
        // holds another provider; in that case the back-reference keeps the earlier one.
        pParameterDataInstance.addConnectedParameterDataInstance(this);

        setConnectedIntraPartitionParameterDataInstance(pParameterDataInstance);
    }

    @Override
    public IAutosarDataPrototype getDataPrototype() {
        // Returns the parameter prototype through the generic accessor of IRPortDataInstance,
        // which the prototype-pair lookup in PParameterDataInstance reads.
        return getParameterDataPrototype();
    }

}
