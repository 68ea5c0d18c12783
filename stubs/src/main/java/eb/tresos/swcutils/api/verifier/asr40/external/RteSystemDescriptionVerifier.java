// Stand-in for the SWC utility library's system description verifier: ports, connectors and the compatibility of connected interfaces.
package eb.tresos.swcutils.api.verifier.asr40.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityChecker;
import eb.tresos.swcutils.api.verifier.asr40.generated.operationstatus.RteGeneralVerifierOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IAssemblySwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IModeSwitchInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IParameterInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/**
 * Checks the software components of the system description: every port has an interface and,
 * unless only the component types are of interest (contract phase), every connector connects
 * resolved ports of its component prototypes whose interfaces fit: of the same kind, with every
 * required data element, operation or trigger provided under the same name and with compatible
 * data types (an interface mapping on the connector takes the place of the name rules). A
 * client-server or mode switch port is connected to one provider at most. Each finding is added
 * to the status as an error.
 */
public class RteSystemDescriptionVerifier {

	public static final RteSystemDescriptionVerifier INSTANCE = new RteSystemDescriptionVerifier();

	/** nesting depth up to which implementation data types are compared */
	private static final int MAX_TYPE_DEPTH = 32;

	protected RteSystemDescriptionVerifier() {
	}

	/** Verifies the component types and their connections. */
	public void verify(IAUTOSAR autosarRoot, APIOperationStatus status) {
		verify(autosarRoot, true, status);
	}

	/**
	 * Verifies the component types; the connectors too when verifyConnections is set.
	 */
	public void verify(IAUTOSAR autosarRoot, boolean verifyConnections, APIOperationStatus status) {
		if (autosarRoot == null) {
			return;
		}
		verifyPorts(autosarRoot, status);
		if (verifyConnections) {
			for (ICompositionSwComponentType composition : VerifierSupport.all(autosarRoot, ICompositionSwComponentType.class)) {
				verifyConnectors(composition, status);
			}
		}
	}

	private void verifyPorts(IAUTOSAR root, APIOperationStatus status) {
		for (ISwComponentType componentType : VerifierSupport.all(root, ISwComponentType.class)) {
			for (IPortPrototype port : componentType.getPorts().values()) {
				if (port.getInterface() == null) {
					status.addStatus(RteGeneralVerifierOperationStatus.PORT_WITHOUT_INTERFACE(VerifierSupport.path(port),
							VerifierSupport.origin(port)));
				}
			}
		}
	}

	private void verifyConnectors(ICompositionSwComponentType composition, APIOperationStatus status) {
		final Map<Pair<ISwComponentPrototype, IPortPrototype>, Integer> providersPerRequiredPort = new LinkedHashMap<>();
		for (ISwConnector connector : composition.getConnectors().values()) {
			if (connector instanceof IAssemblySwConnector) {
				final IAssemblySwConnector assembly = (IAssemblySwConnector) connector;
				final IPPortInCompositionInstanceRef provider = assembly.getProvider();
				final IRPortInCompositionInstanceRef requester = assembly.getRequester();
				if (provider == null || requester == null || provider.getContextComponent() == null
						|| provider.getTargetPPort() == null || requester.getContextComponent() == null
						|| requester.getTargetRPort() == null) {
					status.addStatus(RteGeneralVerifierOperationStatus.CONNECTOR_PORT_NOT_RESOLVED(
							VerifierSupport.path(connector), VerifierSupport.origin(connector)));
					continue;
				}
				boolean portsOk = verifyPortOfComponent(connector, provider.getTargetPPort(), provider.getContextComponent(), status);
				portsOk &= verifyPortOfComponent(connector, requester.getTargetRPort(), requester.getContextComponent(), status);
				if (portsOk) {
					verifyInterfaces(connector, provider.getTargetPPort(), getDataTypeMappings(provider.getContextComponent().getType()),
							requester.getTargetRPort(), getDataTypeMappings(requester.getContextComponent().getType()), status);
				}
				final IPortInterface requiredInterface = requester.getTargetRPort().getInterface();
				if (requiredInterface instanceof IClientServerInterface || requiredInterface instanceof IModeSwitchInterface) {
					providersPerRequiredPort.merge(new Pair<>(requester.getContextComponent(), requester.getTargetRPort()), 1,
							Integer::sum);
				}
			} else if (connector instanceof IDelegationSwConnector) {
				verifyDelegation(composition, (IDelegationSwConnector) connector, status);
			}
		}
		for (Map.Entry<Pair<ISwComponentPrototype, IPortPrototype>, Integer> entry : providersPerRequiredPort.entrySet()) {
			if (entry.getValue() > 1) {
				status.addStatus(RteGeneralVerifierOperationStatus.REQUIRED_PORT_CONNECTED_TO_SEVERAL_PROVIDERS(
						VerifierSupport.path(entry.getKey().getFirst()), VerifierSupport.path(entry.getKey().getLast()),
						Integer.toString(entry.getValue()), VerifierSupport.origin(composition)));
			}
		}
	}

	private void verifyDelegation(ICompositionSwComponentType composition, IDelegationSwConnector delegation,
			APIOperationStatus status) {
		final ISwComponentPrototype innerComponent;
		final IPortPrototype innerPort;
		final boolean innerProvides;
		if (delegation.getInnerPort() instanceof IPPortInCompositionInstanceRef) {
			innerComponent = ((IPPortInCompositionInstanceRef) delegation.getInnerPort()).getContextComponent();
			innerPort = ((IPPortInCompositionInstanceRef) delegation.getInnerPort()).getTargetPPort();
			innerProvides = true;
		} else if (delegation.getInnerPort() instanceof IRPortInCompositionInstanceRef) {
			innerComponent = ((IRPortInCompositionInstanceRef) delegation.getInnerPort()).getContextComponent();
			innerPort = ((IRPortInCompositionInstanceRef) delegation.getInnerPort()).getTargetRPort();
			innerProvides = false;
		} else {
			innerComponent = null;
			innerPort = null;
			innerProvides = false;
		}
		final IPortPrototype outerPort = delegation.getOuterPort();
		if (innerComponent == null || innerPort == null || outerPort == null) {
			status.addStatus(RteGeneralVerifierOperationStatus.CONNECTOR_PORT_NOT_RESOLVED(VerifierSupport.path(delegation),
					VerifierSupport.origin(delegation)));
			return;
		}
		boolean portsOk = verifyPortOfComponent(delegation, innerPort, innerComponent, status);
		if (!composition.getPorts().containsValue(outerPort)) {
			status.addStatus(RteGeneralVerifierOperationStatus.CONNECTOR_PORT_NOT_OF_COMPONENT(VerifierSupport.path(delegation),
					VerifierSupport.path(outerPort), VerifierSupport.path(composition), VerifierSupport.origin(delegation)));
			portsOk = false;
		}
		if (portsOk) {
			final Collection<? extends IDataTypeMappingSet> innerMappings = getDataTypeMappings(innerComponent.getType());
			final Collection<? extends IDataTypeMappingSet> outerMappings = getDataTypeMappings(composition);
			if (innerProvides) {
				verifyInterfaces(delegation, innerPort, innerMappings, outerPort, outerMappings, status);
			} else {
				verifyInterfaces(delegation, outerPort, outerMappings, innerPort, innerMappings, status);
			}
		}
	}

	/** Whether the port is one of the ports of the component prototype's type; reports it if not. */
	private boolean verifyPortOfComponent(ISwConnector connector, IPortPrototype port, ISwComponentPrototype component,
			APIOperationStatus status) {
		final ISwComponentType type = component.getType();
		if (type != null && !type.getPorts().containsValue(port)) {
			status.addStatus(RteGeneralVerifierOperationStatus.CONNECTOR_PORT_NOT_OF_COMPONENT(VerifierSupport.path(connector),
					VerifierSupport.path(port), VerifierSupport.path(component), VerifierSupport.origin(connector)));
			return false;
		}
		return type != null;
	}

	/** The data type mappings that apply inside the component type. */
	private static Collection<? extends IDataTypeMappingSet> getDataTypeMappings(ISwComponentType type) {
		if (type instanceof IAtomicSwComponentType) {
			final ISwcInternalBehavior behavior = ((IAtomicSwComponentType) type).getInternalBehavior();
			if (behavior != null) {
				return behavior.getDataTypeMappings();
			}
		} else if (type instanceof IParameterSwComponentType) {
			return ((IParameterSwComponentType) type).getDataTypeMappings();
		} else if (type instanceof ICompositionSwComponentType) {
			return ((ICompositionSwComponentType) type).getDataTypeMappings();
		}
		return new ArrayList<>();
	}

	// ------------------------------------------------------------------ interfaces

	private static Class<?> kindOf(IPortInterface portInterface) {
		for (Class<?> kind : new Class<?>[] { ISenderReceiverInterface.class, IClientServerInterface.class,
				IModeSwitchInterface.class, ITriggerInterface.class, INvDataInterface.class, IParameterInterface.class }) {
			if (kind.isInstance(portInterface)) {
				return kind;
			}
		}
		return portInterface.getClass();
	}

	private void verifyInterfaces(ISwConnector connector, IPortPrototype providingPort,
			Collection<? extends IDataTypeMappingSet> providingMappings, IPortPrototype requiringPort,
			Collection<? extends IDataTypeMappingSet> requiringMappings, APIOperationStatus status) {
		final IPortInterface provided = providingPort.getInterface();
		final IPortInterface required = requiringPort.getInterface();
		if (provided == null || required == null || provided == required) {
			return;
		}
		final String connectorPath = VerifierSupport.path(connector);
		final String origin = VerifierSupport.origin(connector);
		if (kindOf(provided) != kindOf(required)) {
			status.addStatus(RteGeneralVerifierOperationStatus.CONNECTED_INTERFACES_OF_DIFFERENT_KIND(connectorPath,
					VerifierSupport.path(provided), VerifierSupport.path(required), origin));
			return;
		}
		if (connector.getMapping() != null) {
			// the interface mapping says which elements correspond
			return;
		}
		if (provided instanceof IDataInterface) {
			final Map<String, ? extends IAutosarDataPrototype> providedElements = CompatibilityChecker
					.getInterfaceDataPrototypes((IDataInterface) provided);
			for (IAutosarDataPrototype requiredElement : CompatibilityChecker.getInterfaceDataPrototypes((IDataInterface) required)
					.values()) {
				final IAutosarDataPrototype providedElement = providedElements.get(requiredElement.getShortName());
				if (providedElement == null) {
					status.addStatus(RteGeneralVerifierOperationStatus.REQUIRED_ELEMENT_NOT_PROVIDED(connectorPath,
							VerifierSupport.path(requiredElement), VerifierSupport.path(provided), origin));
				} else if (!areTypesCompatible(providedElement.getType(), providingMappings, requiredElement.getType(),
						requiringMappings)) {
					status.addStatus(RteGeneralVerifierOperationStatus.CONNECTED_DATA_TYPES_INCOMPATIBLE(connectorPath,
							VerifierSupport.path(requiredElement), VerifierSupport.path(providedElement.getType()),
							VerifierSupport.path(requiredElement.getType()), origin));
				}
			}
		} else if (provided instanceof IClientServerInterface) {
			final Map<String, ? extends IClientServerOperation> providedOperations = ((IClientServerInterface) provided)
					.getOperations();
			for (IClientServerOperation requiredOperation : ((IClientServerInterface) required).getOperations().values()) {
				final IClientServerOperation providedOperation = providedOperations.get(requiredOperation.getShortName());
				if (providedOperation == null) {
					status.addStatus(RteGeneralVerifierOperationStatus.REQUIRED_ELEMENT_NOT_PROVIDED(connectorPath,
							VerifierSupport.path(requiredOperation), VerifierSupport.path(provided), origin));
				} else if (!areArgumentsCompatible(providedOperation, providingMappings, requiredOperation, requiringMappings)) {
					status.addStatus(RteGeneralVerifierOperationStatus.CONNECTED_OPERATION_ARGUMENTS_INCOMPATIBLE(
							connectorPath, VerifierSupport.path(requiredOperation), origin));
				}
			}
		} else if (provided instanceof IModeSwitchInterface) {
			final IModeDeclarationGroup providedGroup = ((IModeSwitchInterface) provided).getModeGroup() != null
					? ((IModeSwitchInterface) provided).getModeGroup().getType()
					: null;
			final IModeDeclarationGroup requiredGroup = ((IModeSwitchInterface) required).getModeGroup() != null
					? ((IModeSwitchInterface) required).getModeGroup().getType()
					: null;
			if (providedGroup != null && requiredGroup != null && providedGroup != requiredGroup
					&& !providedGroup.getModeDeclarations().keySet().equals(requiredGroup.getModeDeclarations().keySet())) {
				status.addStatus(RteGeneralVerifierOperationStatus.CONNECTED_MODE_GROUPS_INCOMPATIBLE(connectorPath,
						VerifierSupport.path(providedGroup), VerifierSupport.path(requiredGroup), origin));
			}
		} else if (provided instanceof ITriggerInterface) {
			final Set<String> providedTriggers = ((ITriggerInterface) provided).getTriggers().keySet();
			for (String requiredTrigger : ((ITriggerInterface) required).getTriggers().keySet()) {
				if (!providedTriggers.contains(requiredTrigger)) {
					status.addStatus(RteGeneralVerifierOperationStatus.REQUIRED_ELEMENT_NOT_PROVIDED(connectorPath,
							VerifierSupport.path(required) + "/" + requiredTrigger, VerifierSupport.path(provided), origin));
				}
			}
		}
	}

	/** Same number of arguments, with equal directions and compatible types in the same order. */
	private static boolean areArgumentsCompatible(IClientServerOperation provided,
			Collection<? extends IDataTypeMappingSet> providingMappings, IClientServerOperation required,
			Collection<? extends IDataTypeMappingSet> requiringMappings) {
		final Collection<? extends IArgumentDataPrototype> providedArguments = provided.getArguments().values();
		final Collection<? extends IArgumentDataPrototype> requiredArguments = required.getArguments().values();
		if (providedArguments.size() != requiredArguments.size()) {
			return false;
		}
		final Iterator<? extends IArgumentDataPrototype> requiredIt = requiredArguments.iterator();
		for (IArgumentDataPrototype providedArgument : providedArguments) {
			final IArgumentDataPrototype requiredArgument = requiredIt.next();
			if (providedArgument.getDirection() != requiredArgument.getDirection() || !areTypesCompatible(
					providedArgument.getType(), providingMappings, requiredArgument.getType(), requiringMappings)) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ data types

	/**
	 * Whether data of the provided type can be taken as data of the required type: the same type,
	 * or types whose implementation data types (through the data type mappings of each side) have
	 * the same layout. Application types that cannot both be mapped must be of the same kind.
	 */
	private static boolean areTypesCompatible(IAutosarDataType provided,
			Collection<? extends IDataTypeMappingSet> providingMappings, IAutosarDataType required,
			Collection<? extends IDataTypeMappingSet> requiringMappings) {
		if (provided == null || required == null || provided == required) {
			return true;
		}
		final IImplementationDataType providedImpl = DataTypeUtils.getImplementationDataType(provided, providingMappings);
		final IImplementationDataType requiredImpl = DataTypeUtils.getImplementationDataType(required, requiringMappings);
		if (providedImpl != null && requiredImpl != null) {
			return haveSameLayout(new HybridImplementationDataType(providedImpl), new HybridImplementationDataType(requiredImpl),
					0);
		}
		if (provided instanceof IApplicationDataType && required instanceof IApplicationDataType) {
			return applicationKindOf(provided) == applicationKindOf(required);
		}
		// an application type without mapping on one side: nothing to compare it with
		return true;
	}

	private static Class<?> applicationKindOf(IAutosarDataType type) {
		if (type instanceof IApplicationPrimitiveDataType) {
			return IApplicationPrimitiveDataType.class;
		}
		if (type instanceof IApplicationArrayDataType) {
			return IApplicationArrayDataType.class;
		}
		if (type instanceof IApplicationRecordDataType) {
			return IApplicationRecordDataType.class;
		}
		return IApplicationDataType.class;
	}

	/**
	 * Same category after following type references; for values base types of the same size and
	 * encoding; for arrays the same size and compatible elements; for structures and unions
	 * elements of the same names in the same order with compatible types.
	 */
	private static boolean haveSameLayout(HybridImplementationDataType provided, HybridImplementationDataType required,
			int depth) {
		if (depth > MAX_TYPE_DEPTH) {
			return true;
		}
		final String category = provided.getCategory();
		if (category == null ? required.getCategory() != null : !category.equals(required.getCategory())) {
			return false;
		}
		if ("VALUE".equals(category)) {
			return haveSameBaseType(provided.getSwDataDefProps(), required.getSwDataDefProps());
		}
		if ("ARRAY".equals(category)) {
			final Long providedSize = provided.getArraySize();
			final Long requiredSize = required.getArraySize();
			if (providedSize == null ? requiredSize != null : !providedSize.equals(requiredSize)) {
				return false;
			}
			final HybridImplementationDataType providedElement = provided.getArrayElement();
			final HybridImplementationDataType requiredElement = required.getArrayElement();
			return providedElement == null || requiredElement == null
					|| haveSameLayout(providedElement, requiredElement, depth + 1);
		}
		if ("STRUCTURE".equals(category) || "UNION".equals(category)) {
			final List<HybridImplementationDataType> providedElements = provided.getHybridSubElements();
			final List<HybridImplementationDataType> requiredElements = required.getHybridSubElements();
			if (providedElements.size() != requiredElements.size()) {
				return false;
			}
			for (int i = 0; i < providedElements.size(); i++) {
				final HybridImplementationDataType providedElement = providedElements.get(i);
				final HybridImplementationDataType requiredElement = requiredElements.get(i);
				final String name = providedElement.getShortName();
				if ((name == null ? requiredElement.getShortName() != null : !name.equals(requiredElement.getShortName()))
						|| !haveSameLayout(providedElement, requiredElement, depth + 1)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean haveSameBaseType(ISwDataDefProps provided, ISwDataDefProps required) {
		final ISwBaseType providedBaseType = provided != null ? provided.getBaseType() : null;
		final ISwBaseType requiredBaseType = required != null ? required.getBaseType() : null;
		if (providedBaseType == null || requiredBaseType == null || providedBaseType == requiredBaseType) {
			return true;
		}
		return providedBaseType.getBaseTypeSize() == requiredBaseType.getBaseTypeSize()
				&& encodingOf(providedBaseType).equals(encodingOf(requiredBaseType));
	}

	private static String encodingOf(ISwBaseType baseType) {
		final String encoding = baseType.getBaseTypeEncoding();
		return encoding == null || encoding.trim().isEmpty() ? "NONE" : encoding.trim().toUpperCase();
	}
}
