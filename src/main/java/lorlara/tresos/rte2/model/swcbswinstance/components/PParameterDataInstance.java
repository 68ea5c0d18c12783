/*
 * Models a parameter element provided on a component's P-port and tracks which required-side
 * instances are wired to it. The constructor names the instance after the port and parameter,
 * takes an init value from the port's matching parameter provide com specs, then calls
 * addParameterInstanceToGroup. Connected R-side parameter instances and R-side variable instances
 * are kept in two separate insertion-ordered sets, and isConnected and isAccessed both read the
 * two sets. getMappedRParameterDataInstance picks the R-side counterpart on a given require port
 * and uses a port interface mapping when one is given.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IParameterProvideComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IVariableAndParameterInterfaceMapping;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class PParameterDataInstance extends AbstractPortParameterDataInstance<SwcPPortInstance> {

    public PParameterDataInstance(SwcPPortInstance port, IParameterDataPrototype parameter)
            throws OperationStatusException {
        // The name is the port name, an underscore, then the parameter short name, so port "Cal"
        // with parameter "Gain" gives "Cal_Gain".
        super(port, parameter, port.getName() + "_" + parameter.getShortName());

        AbstractSoftwareComponentInstance<?> swci = port.getParent();

        // Only parameter provide com specs for this exact parameter with a non-null init value are
        // used; if several match, each one calls setInitValue and the last one seen stands.
        for (IPPortComSpec comSpec : port.getPort().getProvidedComSpecs()) {
            if (comSpec instanceof IParameterProvideComSpec) {
                IParameterProvideComSpec ppcs = (IParameterProvideComSpec) comSpec;
                if (parameter.equals(ppcs.getParameter()) && ppcs.getInitValue() != null) {
                    // The owning component instance converts the com spec init value to an
                    // implementation value, using the data types resolved by the superclass
                    // constructor.
                    setInitValue(swci.getImplInitValueOfDataPrototype(ppcs.getInitValue(), parameter,
                            getApplicationDataType(), getImplementationDataType()));
                }
            }
        }

        addParameterInstanceToGroup();
    }

    /**
     * JAXB writes these entries as ID references inside the wrapper element rather than nesting
     * the referenced instances; the LinkedHashSet keeps connection order and ignores a repeated
     * add.
     */
    @XmlElementWrapper(name = "intraPartition")
    @XmlElement(name = "rParameterDataInstanceRef")
    @XmlIDREF
    private Set<RParameterDataInstance> m_connectedParameterDataInstances = new LinkedHashSet<>();

    @XmlElementWrapper(name = "intraPartitionSR")
    @XmlElement(name = "rVariableDataInstanceRef")
    @XmlIDREF
    private Set<RVariableDataInstance> m_connectedVariableDataInstances = new LinkedHashSet<>();

    /**
     * Callers get read-only views, so the add methods are the only way to record connections.
     */
    @Override
    public Set<RParameterDataInstance> getConnectedParameterDataInstances() {
        return Collections.unmodifiableSet(m_connectedParameterDataInstances);
    }

    public Set<RVariableDataInstance> getConnectedVariableDataInstances() {
        return Collections.unmodifiableSet(m_connectedVariableDataInstances);
    }

    public void addConnectedParameterDataInstance(RParameterDataInstance connectedParameterDataInstance) {
        m_connectedParameterDataInstances.add(connectedParameterDataInstance);
    }

    public void addConnectedVariableDataInstance(RVariableDataInstance connectedVariableDataInstance) {
        m_connectedVariableDataInstances.add(connectedVariableDataInstance);
    }

    @Override
    public boolean isConnected() {
        // True when at least one connection of either kind exists, for example no parameter links
        // and one variable link gives 0 + 1 > 0.
        return getConnectedParameterDataInstances().size() + getConnectedVariableDataInstances().size() > 0;
    }

    /**
     * With a variable-and-parameter interface mapping, scans the require port's parameter
     * instances first and then its variable instances, and returns the first whose prototype forms
     * a mapped pair with this parameter. For any other mapping type, or when no pair matches, it
     * falls back to the port's parameter instance for the same prototype.
     */
    public IRPortDataInstance getMappedRParameterDataInstance(IPortInterfaceMapping portInterfaceMapping,
            SwcRPortInstance requirePortInstance) {
        IParameterDataPrototype pParameterDataPrototype = getParameterDataPrototype();
        if (portInterfaceMapping instanceof IVariableAndParameterInterfaceMapping) {
            Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> portIfDataMappings = PVariableDataInstance
                    .createDataMapping((IVariableAndParameterInterfaceMapping) portInterfaceMapping);

            for (IRPortDataInstance rpdi : Stream
                    .concat(requirePortInstance.getParameterDataInstances().stream(),
                            requirePortInstance.getVariableDataInstances().stream())
                    .collect(Collectors.toList())) {
                IAutosarDataPrototype rDataPrototype = rpdi.getDataPrototype();
                // The pair is tried in both orders, so a mapping key that lists the R-side
                // prototype first still matches.
                if (portIfDataMappings.containsKey(new Pair<>(pParameterDataPrototype, rDataPrototype))
                        || portIfDataMappings.containsKey(new Pair<>(rDataPrototype, pParameterDataPrototype))) {
                    return rpdi;
                }
            }
        }
        return requirePortInstance.getParameterDataInstance(pParameterDataPrototype);
    }

    /**
     * Variable connections are checked before parameter connections, and the method returns on the
     * first connected instance that reports itself accessed.
     */
    @Override
    public boolean isAccessed() {
        for (RVariableDataInstance rvdi : getConnectedVariableDataInstances()) {
            if (rvdi.isAccessed()) {
                return true;
            }
        }
        for (RParameterDataInstance rpdi : getConnectedParameterDataInstances()) {
            if (rpdi.isAccessed()) {
                return true;
            }
        }
        return false;
    }
}
