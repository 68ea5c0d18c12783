/*
 * Models one instance of a software component prototype in the RTE intermediate model, tying the
 * prototype to its component type and an optional partition. The constructor fixes the prototype,
 * its AUTOSAR path and a name. When the RTE is configured, the name comes from the first matching
 * EcuC instance; otherwise it is built from the type name and a per-type counter kept in the
 * caller's map. addPortInstances builds port instances from the type's ports through the
 * overridable createPortInstance, and the port getters later find them by prototype identity. The
 * instance also collects parameter data instances and PRM data groups, and turns initial value
 * specifications into C values.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * T narrows the component type, so subclasses get a typed getComponentType without casting.
 */
public abstract class AbstractSoftwareComponentInstance<T extends ISwComponentType> extends AbstractSwcBswInstance {

	/**
	 * Either the EcuC instance name or a derived TypeName_N name. It is not the prototype short
	 * name, which getSwcBswInstanceName returns.
	 */
	private final String m_name;
	/**
	 * The prototype is serialized through IdentifiableAdapter under the element
	 * swComponentPrototype.
	 */
	@XmlJavaTypeAdapter(IdentifiableAdapter.class)
	@XmlElement(name = "swComponentPrototype")
	private final ISwComponentPrototype m_softwareComponentInstance;
	/**
	 * AUTOSAR path of the prototype, computed once in the constructor.
	 */
	private final String m_softwareComponentInstanceRef;

	private final T m_componentType;

	public AbstractSoftwareComponentInstance(Partition partition, ISwComponentPrototype swComponentPrototype,
			T swComponentType, Map<String, Integer> swciNames) {
		super(partition);

		// Both arguments must be non-null, because the path, the name and every type query read
		// them.
		Assert.assertNotNull("swComponentPrototype", swComponentPrototype);
		Assert.assertNotNull("swComponentType", swComponentType);

		m_componentType = swComponentType;
		m_softwareComponentInstance = swComponentPrototype;
		m_softwareComponentInstanceRef = DataModelAccess.getASPath(m_softwareComponentInstance);
		// Computed last from the arguments. When no EcuC name applies, this call updates
		// swciNames.
		m_name = getSoftwareComponentInstanceName(swComponentPrototype, swComponentType, swciNames);
	}

	public AbstractSoftwareComponentInstance(ISwComponentPrototype swComponentPrototype, T swComponentType,
			Map<String, Integer> swciNames) {
		// Delegates with a null partition.
		this(null, swComponentPrototype, swComponentType, swciNames);
	}

	abstract public boolean isObjectCode();

	// set of prmDataGroups related with this SW component instance:
	private Set<PrmDataGroupInstance> m_prmDataGroupInstances = new LinkedHashSet<PrmDataGroupInstance>();

	/**
	 * The LinkedHashSet keeps insertion order and ignores an instance that is already present.
	 */
	public void addParameterDataInstance(AbstractParameterDataInstance parameterDataInstance) {
		m_parameterDataInstances.add(parameterDataInstance);
	}

	/**
	 * Returns the backing set itself, so changes made by callers alter this instance's collection,
	 * unlike getPrmDataGroupInstances.
	 */
	public Set<AbstractParameterDataInstance> getParameterDataInstances() {
		return m_parameterDataInstances;
	}

	private final Set<AbstractParameterDataInstance> m_parameterDataInstances = new LinkedHashSet<AbstractParameterDataInstance>();

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String getSwcBswInstanceName() {
		return this.getSoftwareComponentInstance().getShortName();
	}

	public String getSoftwareComponentInstanceRef() {
		return m_softwareComponentInstanceRef;
	}

	public ISwComponentPrototype getSoftwareComponentInstance() {
		return m_softwareComponentInstance;
	}

	@XmlElement(name = "componentTypeName")
	public String getComponentTypeName() {
		return m_componentType.getShortName();
	}

	public String getComponentTypeRef() {
		return DataModelAccess.getASPath(m_componentType);
	}

	public T getComponentType() {
		return m_componentType;
	}

	/**
	 * Read-only view; add entries through addPrmDataGroupInstance so both sides of the link stay
	 * in step.
	 */
	public Set<PrmDataGroupInstance> getPrmDataGroupInstances() {
		return Collections.unmodifiableSet(m_prmDataGroupInstances);
	}

	public void addPrmDataGroupInstance(PrmDataGroupInstance prmDataGroupInstance) {
		m_prmDataGroupInstances.add(prmDataGroupInstance);
		// Records the back reference on the group, so the link can be followed from either side.
		prmDataGroupInstance.addSoftwareComponentInstance(this);
	}

	@Override
	@XmlElementWrapper(name = "providePorts")
	@XmlElement(name = "port")
	public Set<SwcPPortInstance> getProvidePortInstances() {
		// Narrows the base set type with an unchecked cast, which holds while every provide port
		// added is a SwcPPortInstance.
		return (Set<SwcPPortInstance>) super.getProvidePortInstances();
	}

	@Override
	@XmlElementWrapper(name = "requirePorts")
	@XmlElement(name = "port")
	public Set<SwcRPortInstance> getRequirePortInstances() {
		return (Set<SwcRPortInstance>) super.getRequirePortInstances();
	}

	/**
	 * Linear search by reference identity, not equals. Throws IllegalStateException both when the
	 * prototype is not a provided port and when no instance wraps it, so callers must pass a
	 * provided port of this component's type.
	 */
	public SwcPPortInstance getProvidePortInstance(IPortPrototype portPrototype) {
		if (portPrototype instanceof IAbstractProvidedPortPrototype) {
			Iterator<SwcPPortInstance> it = this.getProvidePortInstances().iterator();
			while (it.hasNext()) {
				SwcPPortInstance ppi = it.next();
				if (ppi.getPort() == portPrototype) {
					return ppi;
				}
			}
		}
		throw new IllegalStateException("Provide port instance does not exist");
	}

	/**
	 * Mirrors getProvidePortInstance for required ports, with the same identity match and the same
	 * exception.
	 */
	public SwcRPortInstance getRequirePortInstance(IPortPrototype portPrototype) {
		if (portPrototype instanceof IAbstractRequiredPortPrototype) {
			Iterator<SwcRPortInstance> it = this.getRequirePortInstances().iterator();
			while (it.hasNext()) {
				SwcRPortInstance rpi = it.next();
				if (rpi.getPort() == portPrototype) {
					return rpi;
				}
			}
		}
		throw new IllegalStateException("Require port instance does not exist");
	}

	/**
	 * Converts an initial value specification into a C value. An application data type takes
	 * precedence and converts with this instance and the implementation type as context; otherwise
	 * the implementation type converts alone. A null result, or a null implementation type on the
	 * second path, raises OperationStatusException carrying
	 * VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE for the prototype.
	 */
	public CValue getImplInitValueOfDataPrototype(IValueSpecification valueSpecification,
			IAutosarDataPrototype autosarDataPrototype, AbstractApplicationDataType applDataType,
			AbstractImplementationDataType implDataType) throws OperationStatusException {

		CValue value;
		if (applDataType != null) {
			// The status passed to the conversion is the one wrapped in the exception, so anything
			// the conversion recorded is reported along with the init-value error.
			APIOperationStatus status = APIOperationStatus.getOkStatus();
			value = applDataType.transformValueSpec(valueSpecification, this, implDataType, status);
			if (value != null) {
				return value;
			} else {
				status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE(
						DataModelAccess.getASPath(autosarDataPrototype), valueSpecification.getClass().getSimpleName(),
						autosarDataPrototype.getType().getShortName(), autosarDataPrototype.getType().getCategory()));
				throw new OperationStatusException(status);
			}

		} else { // ImplementationDataType
			APIOperationStatus status = APIOperationStatus.getOkStatus();
			// The short-circuit keeps a null implementation type from being dereferenced and sends
			// that case to the error branch.
			if (implDataType != null && (value = implDataType.transformValueSpec(valueSpecification, status)) != null) {
				return value;
			} else {
				status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE(
						DataModelAccess.getASPath(autosarDataPrototype), valueSpecification.getClass().getSimpleName(),
						autosarDataPrototype.getType().getShortName(), autosarDataPrototype.getType().getCategory()));
				throw new OperationStatusException(status);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static String getSoftwareComponentInstanceName(ISwComponentPrototype swComponentPrototype,
			ISwComponentType swComponentType, Map<String, Integer> swciNames) {
		// EcuC is consulted only when the RTE module is configured, and only the first matching
		// EcuC instance is considered; a null name falls through to the derived name.
		if (IntermediateModel.getInstance().getEcucAccessor().isRteConfigured()) {
			String swComponentInstanceRef = DataModelAccess.getASPath(swComponentPrototype);
			List<DCtxt> ecucSwcis = IntermediateModel.getInstance().getEcucAccessor().rte
					.getSoftwareComponentInstances(swComponentInstanceRef);
			if (ecucSwcis.size() > 0) {
				String ecucSwciName = ecucSwcis.get(0).getName();
				if (ecucSwciName != null) {
					return ecucSwciName;
				}
			}
		}

		// no appropriate EcuC SoftwareComponentInstance exists:
		// derive the name from the component type name and a running suffix
		String swComponentTypeName = swComponentType.getShortName();
		// Counter per type name in the shared map. The first instance of type Foo stores 0 and
		// gets Foo_0; the next reads 0, stores 1 and gets Foo_1. Instances named from EcuC do not
		// advance the counter.
		int suffix = 0;
		if (swciNames.get(swComponentTypeName) != null) {
			suffix = swciNames.get(swComponentTypeName) + 1;
		}
		swciNames.put(swComponentTypeName, suffix);

		return swComponentTypeName + "_" + suffix;
	}

	/**
	 * Continues after a port fails, so the errors of every port are merged into one status, then
	 * throws once if any port failed. Ports created before a failure stay added.
	 */
	protected final void addPortInstances() throws OperationStatusException {
		OperationStatusException ose;
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		for (IPortPrototype port : this.getComponentType().getPorts().values()) {
			try {
				createPortInstance(port);
			} catch (OperationStatusException e) {
				ose = e;
				status.addStatus(ose.getStatus());
			}
		}
		if (!status.isOk()) {
			throw new OperationStatusException(status);
		}
	}

	/**
	 * Creates and registers a provide port instance for a provided-port prototype and returns it;
	 * for any other prototype it does nothing and returns null. It is protected and not final, so
	 * subclasses can override it.
	 */
	protected SwcPPortInstance createPortInstance(IPortPrototype port) throws OperationStatusException {
		SwcPPortInstance ppi = null;
		if (port instanceof IAbstractProvidedPortPrototype) {
			ppi = new SwcPPortInstance(this, (IAbstractProvidedPortPrototype) port);
			this.addProvidePortInstance(ppi);
		}
		return ppi;
	}

	@Override
	public String toString() {
		return "software component instance " + this.getSoftwareComponentInstanceRef();
	}

	/**
	 * True when CDS generation is not optimized; with optimization on, true only for object code
	 * or for an instance that supports multiple instantiation.
	 */
	public boolean isCdsEntryRequired() {
		return !IntermediateModel.getInstance().getEcucAccessor().rte.isOptimizeCdsGeneration() || isObjectCode()
				|| isSupportsMultipleInstantiation();
	}

}
