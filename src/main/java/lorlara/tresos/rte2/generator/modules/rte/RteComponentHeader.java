/*
 * Builds the application header Rte_<type>.h for one atomic software component instance. The
 * constructor fills the inherited RteCHeader sections in a fixed sequence: include directives,
 * preprocessor macros, type definitions, function declarations, constants and external data. Much
 * of the content is wrapped in #ifndef RTE_CORE blocks, so RTE sources can include the header
 * without picking up the component-side mappings. API mappings and RTE API declarations are
 * grouped by the exact set of runnables that access each API. Each such group is guarded by an #if
 * that requires no RTE_RUNNABLEAPI_ macro to be defined for any runnable outside the group. Name
 * sets make repeated model elements emit a single macro or declaration.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefinedMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CErrorMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfElseEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CMacroVariableExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CPointerMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.ApplicationError;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds the component instance and the generation context that every add* step reads; both are
 * assigned in the constructor before any section is filled.
 */
public class RteComponentHeader extends RteCHeader {
	private final AtomicSoftwareComponentInstance softwareComponentInstance;
	private final RteGenContext rteGenContext;

	public RteComponentHeader(final String folder, final JavaGenContext javaGenContext, final GenerationPhase genPhase,
			final AtomicSoftwareComponentInstance aSCI) {
		// The file name is Rte_ followed by the component type name, so type Sensor gives
		// Rte_Sensor.h; the partition name is handed to the base class as well.
		super(folder, String.format("%s%s.h", "Rte_", aSCI.getComponentTypeName()),
				String.format("This file contains Rte component declarations for component type %s", aSCI.getComponentTypeName()),
				javaGenContext, genPhase, aSCI.getPartition().getName());
		this.softwareComponentInstance = aSCI;
		// Must be assigned before the add* calls below, because every one of them dereferences it.
		this.rteGenContext = javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null);

		// Each step fills its own inherited section, and all of them depend on both fields being
		// set first.
		addInclusions();
		addMacros();
		addTypeDefinitions();
		addFunctionDeclarations();
		addConstants();
		addExternalData();
	}

	/**
	 * Places the header in the include folder.
	 */
	public RteComponentHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase, final AtomicSoftwareComponentInstance aSCI) {
		this("include", javaGenContext, genPhase, aSCI);
	}

	private void addInclusions() {
		// The internal partition header is needed when function elision is on or when DetHelpers
		// reports it is required for this component; partition P1, for example, yields
		// Rte_InternP1.h.
		if (rteGenContext.getEcucAccessor().rte.isFunctionElision() || DetHelpers.isRteInternRequired(softwareComponentInstance)) {
			addIncludeDirective(String.format("Rte_Intern%s.h", softwareComponentInstance.getPartition().getName()));
		}
		// Exactly one of Rte_Main.h and TSMem.h is included, chosen by the function elision
		// setting.
		if (rteGenContext.getEcucAccessor().rte.isFunctionElision()) {
			addIncludeDirective("Rte_Main.h");
		} else {
			addIncludeDirective("TSMem.h");
		}
		// NvM.h is pulled in as soon as one explicit API function of the component is defined by
		// NVM; API functions that are not explicit never trigger it.
		if (softwareComponentInstance.getRteAPIFunctions().values().stream().anyMatch(
				apiFunc -> apiFunc instanceof AbstractExplicitAPIFunction && APIDefinedByType.NVM.equals(((AbstractExplicitAPIFunction) apiFunc).getDefinedBy()))) {
			addIncludeDirective("NvM.h");
		}
		// NV software component instances get no Rte_<type>_Type.h include.
		if (!(softwareComponentInstance instanceof NvSoftwareComponentInstance)) {
			addIncludeDirective(String.format("Rte_%s_Type.h", softwareComponentInstance.getComponentTypeName()));
		}
		// The hook and shared component headers are left out during the contract phase.
		if (!rteGenContext.isContractPhase()) {
			addIncludeDirective(String.format("Rte_%s_Hook.h", softwareComponentInstance.getComponentTypeName()));
			addIncludeDirective("Rte_Components_Shared.h");
		}
		// Inclusions contributed by participating RIPS plugins come last, in the order the
		// instance returns them.
		for (final String ripsInclude : softwareComponentInstance.getParticipatingRipsPluginInclusions()) {
			addIncludeDirective(ripsInclude);
		}
	}

	/**
	 * Fills the macro section in this sequence: the guard against several application headers, API
	 * mappings, port handle mappings, application error codes, runnable activation reason macros,
	 * and init value macros.
	 */
	private void addMacros() {
		/*
		 * prevent double inclusion if included by multiple software components
		 */
		final AbstractCMacro applicationHeaderInclusionMacro = new CIfElseEndifMacro(new CIfNotDefMacro("RTE_APPLICATION_HEADER_FILE_H"),
				new CDefineMacro("RTE_APPLICATION_HEADER_FILE_H"), new CErrorMacro("Multiple application header files included."));
		// The generated C reads #ifndef RTE_APPLICATION_HEADER_FILE_H, #define it, #else #error,
		// so a second application header in the same translation unit stops compilation instead of
		// being skipped.
		applicationHeaderInclusionMacro.setComment("prevent double inclusion");
		// The whole guard is nested in #ifndef RTE_CORE, so RTE sources that define RTE_CORE may
		// include several component headers.
		final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"), applicationHeaderInclusionMacro);
		rteCoreMacro.setComment("if included by software component");
		addMacro(rteCoreMacro);

		// This block is appended to rteCoreMacro after addMacro was called on it, and because it
		// is the same object it still lands inside the RTE_CORE guard. It defines
		// RTE_PTR2ARRAYTYPE_PASSING unless RTE_PTR2ARRAYBASETYPE_PASSING is already defined, which
		// selects the pointer-to-array branch of the runnable declarations built in
		// addRunnableDeclarations.
		if(rteGenContext.getEcucAccessor().rte.isASR32RteWrapper()) {
			final CIfEndifMacro ifAsr32WrapperMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_PTR2ARRAYBASETYPE_PASSING"),
					new CDefineMacro("RTE_PTR2ARRAYTYPE_PASSING"));
			rteCoreMacro.appendsn(ifAsr32WrapperMacro);
		}

		addApiMappingMacros();
		addPortHandleApiMappingMacros();
		addApplicationErrorMacros();
		// Activation reason macros of every runnable are added directly, outside any RTE_CORE
		// block.
		softwareComponentInstance.getRunnables().stream().flatMap(ri -> ri.getActivationReasonMacros().stream())
				.forEach(macro -> addMacro(macro));
		addInitValueMacros();
	}

	/**
	 * Emits each API function's mapping macro under a fresh RTE_CORE guard in its own subsection,
	 * grouped by runnable access, so the mapping of an API can be hidden while a runnable without
	 * access to it has its RTE_RUNNABLEAPI_ macro defined.
	 */
	private void addApiMappingMacros() {
		
		final CFileStatements apiMapping = new CFileStatements();
		apiMapping.addComment(subSectionComment("API mapping"));
		m_macrosSection.appendsn(apiMapping);
		/*
		 * API mappings shall not be included when used by Rte.
		 */
		final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		apiMapping.addMacro(rteCoreMacro);

		/*
		 * RTE api are grouped/sorted by runnables which are using them. If a RTE
		 * API function is not accessed by all runnables (configured), some API
		 * mapping macros are only defined if none of the runnables that do <b>not</b> have
		 * access to the API function has its runnable API macro defined.
		 */
		final Map<Set<String>, Set<AbstractRteAPIFunction>> apiFunctionsPerRunnableAccess = getAPIFunctionsPerRunnableAccess(
				softwareComponentInstance.getRteAPIFunctions().values());
		final Set<String> allRunnableNames = getNamesOfRunnables(softwareComponentInstance.getRunnables());

		/*
		 * add macros
		 */
		for (final Set<String> runnableNames : apiFunctionsPerRunnableAccess.keySet()) {

			// Both stay null when the group has no runnables or when every runnable of the
			// component is in the group; the mappings then go straight into the RTE_CORE block.
			ICBoolean runnableAPIExpr = null;
			CIfEndifMacro runnableAPIMacro = null;
			if (runnableNames.isEmpty()) {
				runnableAPIMacro = null;
			} else {
				/*
				 * Calculate the difference set of all runnables and the runnables
				 * configured in the current RTE APIs runnable access. This is used to
				 * get all runnables that do not access the API functions.
				 */
				final Set<String> runnablesNotUsingCurrentAPIFunction = new LinkedHashSet<>(allRunnableNames);
				// The copy matters, because removing from allRunnableNames itself would shrink it
				// for later groups. With runnables A, B and C and a group {A, B}, the result is
				// {C}.
				runnablesNotUsingCurrentAPIFunction.removeAll(runnableNames);
				/*
				 * The API mapping macros depend on the runnable API macros of those
				 * runnables not having the access to the APIs.
				 */
				for (final String runnableName : runnablesNotUsingCurrentAPIFunction) {
					// Builds !defined(RTE_RUNNABLEAPI_<name>) for each excluded runnable and ANDs
					// these together; for {C} the guard becomes #if !defined(RTE_RUNNABLEAPI_C),
					// and for {B, C} it is the conjunction of both negations.
					final ICBoolean currentNotDefined = new CDefinedMacro(
							new CExternalDefine("RTE_RUNNABLEAPI_" + runnableName)).logicalNot();
					if (runnableAPIExpr == null) {
						runnableAPIExpr = currentNotDefined;
					} else {
						runnableAPIExpr = runnableAPIExpr.logicalAnd(currentNotDefined);
					}
				}
			}
			// Every map entry holds at least one API function, so an #if block created here always
			// receives at least one mapping.
			if (runnableAPIExpr != null) {
				/*
				 * Add an if directive for the given access to the APIs macros.
				 */
				runnableAPIMacro = new CIfEndifMacro(new CIfMacro(runnableAPIExpr));
				rteCoreMacro.appendsn(runnableAPIMacro);
			}

			final Set<AbstractRteAPIFunction> apiFunctions = apiFunctionsPerRunnableAccess.get(runnableNames);
			final Set<PrmAPIFunction> prmApiFunctions = new LinkedHashSet<>();
			// The filter is recreated for each access group, so it drops repeated external
			// prototype names only within one group.
			final Set<String> doubleFilter = new LinkedHashSet<>();
			for (final AbstractRteAPIFunction apiFunc : apiFunctions) {
				// PRM functions are collected before the name filter is applied; their ASR 3.2
				// mappings follow the group's regular mappings.
				if(apiFunc instanceof PrmAPIFunction) {
					prmApiFunctions.add((PrmAPIFunction) apiFunc);
				}
				if (doubleFilter.add(apiFunc.getExternalFunctionPrototype().getName())) { // Prevents the dual inclusion of PRM ASR 3.2 API mappings
					if(runnableAPIMacro != null) {
						runnableAPIMacro.appendsn(apiFunc.getAPIMapping());
					} else {
						rteCoreMacro.appendsn(apiFunc.getAPIMapping());
					}
				}
			}
			if (rteGenContext.getEcucAccessor() != null && rteGenContext.getEcucAccessor().rte.isASR32RteWrapper()) {
				final Set<String> asr32DoubleFilter = new LinkedHashSet<>();
				for(final PrmAPIFunction prmApiFunction : prmApiFunctions) {
					// ASR 3.2 wrapper mappings are deduplicated by external ASR 3.2 function name
					// and placed under the same #if as the group's regular mappings.
					if (asr32DoubleFilter.add(prmApiFunction.getExternalASR32FunctionName())) { // Prevents the dual inclusion of PRM ASR 3.2 wrapper functions
						if(runnableAPIMacro != null) {
							runnableAPIMacro.appendsn(prmApiFunction.getASR32APIMapping());
						} else {
							rteCoreMacro.appendsn(prmApiFunction.getASR32APIMapping());
						}
					} 
				}
			}
		}
	}

	/**
	 * Emits the port handle macros Rte_Ports_<infix>, Rte_NPorts_<infix> and Rte_Port_<instance>
	 * for every port data structure of the component data structure, inside a separate RTE_CORE
	 * guard.
	 */
	private void addPortHandleApiMappingMacros() {
		final CFileStatements portHandleApiMapping = new CFileStatements();
		portHandleApiMapping.addComment(subSectionComment("port handle API mapping"));
		m_macrosSection.appendsn(portHandleApiMapping);
		/*
		 * API mappings shall not be included when used by Rte.
		 */
		final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		portHandleApiMapping.addMacro(rteCoreMacro);

		final ComponentDataStructure cds = softwareComponentInstance.getComponentDataStructure();
		final PointerImplementationDataType pointerToCdsType = new PointerImplementationDataType(cds, true);

		// check whether multiple instantiation is supported and get instance handle declaration code
		final CPointer instanceHandle = pointerToCdsType.createCVariable(
				softwareComponentInstance.isSupportsMultipleInstantiation() ? "inst"
						: "Rte_Inst_" + softwareComponentInstance.getComponentTypeName(),
				EnumSet.of(CVariable.Options.CONST), CScope.LOCAL);
		// The handle is named inst for multiply instantiable components, so the macros take it as
		// a parameter, and Rte_Inst_<type> otherwise, for example Rte_Inst_Sensor. Following the
		// reference gives the structure whose elements name the port data structure instances.
		final CStructure cdsInst = (CStructure) instanceHandle.followRef();

		// The partition and a fixed number are passed once per macro kind; a null result means no
		// check is joined to the values below.
		final ICValue detCheckMacroForPortsApi = AbstractAPIFunction.addApiDetChecksMacro(
				softwareComponentInstance.getPartition(), 16);
		final ICValue detCheckMacroForNPortsApi = AbstractAPIFunction.addApiDetChecksMacro(
				softwareComponentInstance.getPartition(), 17);
		final ICValue detCheckMacroForPdsInstance = AbstractAPIFunction.addApiDetChecksMacro(
				softwareComponentInstance.getPartition(), 18);

		// add ai macros for each port
		for (final PortDataStructure pds : cds.getPortDataStructures().values()) {
			// ai macro that provides port instances
			final CPointerMacroVariable portsPointerMacroVariable = new CPointerMacroVariable(
					cdsInst.getElement(pds.getInstances().iterator().next().getName()).toString());
			// Rte_Ports_ yields the address of the first instance's element, so each port data
			// structure needs at least one instance. Rte_NPorts_ yields the instance count, typed
			// as uint8; three instances give an unsigned 3.
			ICValue portsValue = portsPointerMacroVariable.getAddress();
			ICValue nPortsValue = CPrimitiveValue.unsignedValue(pds.getInstances().size());

			// When a check macro exists, it is joined in front of the value with comma(), and the
			// text of the combined expression becomes the macro body.
			if (detCheckMacroForPortsApi != null) {
				portsValue = detCheckMacroForPortsApi.comma(portsValue);
			}
			if (detCheckMacroForNPortsApi != null) {
				nPortsValue = detCheckMacroForNPortsApi.comma(nPortsValue);
			}

			final CFunctionLikeMacro rtePortsAiMacro, rteNPortsAiMacro;
			// Both branches build the same macros and differ only in the parameter list: the
			// instance handle for multiple instantiation, and none otherwise.
			if (softwareComponentInstance.isSupportsMultipleInstantiation()) {
				rtePortsAiMacro = new CFunctionLikeMacro(
						"Rte_Ports_" + pds.getInterfaceInfix(),
						new CMacroVariableExpression(portsValue.toString()), portsPointerMacroVariable.getDataType(),
						false, new CVariable[] { cdsInst });

				rteNPortsAiMacro = new CFunctionLikeMacro(
						"Rte_NPorts_" + pds.getInterfaceInfix(),
						new CMacroVariableExpression(nPortsValue.toString()), ImplementationDataTypes.getInstance().getUint8(),
						false, new CVariable[] { cdsInst });
			} else {
				rtePortsAiMacro = new CFunctionLikeMacro(
						"Rte_Ports_" + pds.getInterfaceInfix(),
						new CMacroVariableExpression(portsValue.toString()), portsPointerMacroVariable.getDataType(),
						false, new CVariable[] {});
				
				rteNPortsAiMacro = new CFunctionLikeMacro(
						"Rte_NPorts_" + pds.getInterfaceInfix(),
						new CMacroVariableExpression(nPortsValue.toString()), ImplementationDataTypes.getInstance().getUint8(),
						false, new CVariable[] {});
			}
			rteCoreMacro.appendsn(rtePortsAiMacro).appendsn(rteNPortsAiMacro);

			// One Rte_Port_<element name> macro per instance gives the address of that instance's
			// element in the CDS, with its own optional check macro.
			for (final CStructure element : pds.getInstances()) {
				// portinstance handles macros
				final CPointerMacroVariable pdsInstancePointerMacroVariable = new CPointerMacroVariable(
						cdsInst.getElement(element.getName()).toString());
				ICValue pdsInstanceElementValue = pdsInstancePointerMacroVariable.getAddress();
				if (detCheckMacroForPdsInstance != null) {
					pdsInstanceElementValue = detCheckMacroForPdsInstance.comma(pdsInstanceElementValue);
				}
				final CFunctionLikeMacro rtePdsInstanceAiMacro;
				if (softwareComponentInstance.isSupportsMultipleInstantiation()) {
					rtePdsInstanceAiMacro = new CFunctionLikeMacro(
							"Rte_Port_" + element.getName(),
							new CMacroVariableExpression(pdsInstanceElementValue.toString()),
							pdsInstancePointerMacroVariable.getDataType(), false, new CVariable[] { cdsInst });
				} else {
					rtePdsInstanceAiMacro = new CFunctionLikeMacro(
							"Rte_Port_" + element.getName(),
							new CMacroVariableExpression(pdsInstanceElementValue.toString()),
							pdsInstancePointerMacroVariable.getDataType(), false, new CVariable[] { });
				}
				rteCoreMacro.appendsn(rtePdsInstanceAiMacro);
			}
		}
	}

	/**
	 * Defines RTE_E_<interface short name>_<error name> with the error code for every application
	 * error of every operation on provide and require ports. Interface If1 with error Overflow and
	 * code 3, for example, gives RTE_E_If1_Overflow set to unsigned 3. The name set stops a second
	 * define when several ports share an interface, and these defines sit outside any RTE_CORE
	 * guard.
	 */
	private void addApplicationErrorMacros() {
		final Set<String> generatedApplErrs = new LinkedHashSet<>();
		for (final AbstractSwcPortInstance pi : Stream.concat(softwareComponentInstance.getProvidePortInstances().stream(),
				softwareComponentInstance.getRequirePortInstances().stream()).collect(Collectors.toCollection(LinkedHashSet::new))) {
			for (final ApplicationError err : pi.getOperationInstances().stream()
					.flatMap(oi -> oi.getApplicationErrors().stream()).collect(Collectors.toCollection(LinkedHashSet::new))) {
				final String errorMacroName = String.format("%s_%s", pi.getInterface().getShortName(), err.getName());
				if (generatedApplErrs.add(errorMacroName)) {
					addMacro(new CDefineMacro(String.format("RTE_E_%s", errorMacroName),
							CPrimitiveValue.unsignedValue(err.getErrorCode())));
				}
			}
		}
	}

	/**
	 * Generates and adds the initial value macros to the header section.
	 * <p>
	 * Example: <code>
	 * #define Rte_InitValue_RP1_3_IRV 22U
	 * </code>
	 */
	private void addInitValueMacros() {
		// Init value defines only appear when the header is not included by RTE sources.
		final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");

		addMacro(rteCoreMacro);
		final Map<String, ICValue> variableNameValues = new LinkedHashMap<>();
		// Only variable data with a non-complex implementation type gets a define; data from
		// provide ports is visited before data from require ports.
		for (final AbstractVariableDataInstance<?> vdi : Stream
				.concat(softwareComponentInstance.getProvidePortInstances().stream(),
						softwareComponentInstance.getRequirePortInstances().stream())
				.flatMap(pi -> pi.getVariableDataInstances().stream())
				.filter(variableData -> !variableData.getImplementationDataType().isComplexType())
				.collect(Collectors.toCollection(LinkedHashSet::new))) {
			// A null init value produces no define, and for a repeated port and data name the
			// first instance wins; port P with data D gives the name Rte_InitValue_P_D.
			final ICValue initValue = vdi.getActualInitValue(false);
			final String variableName = new StringBuilder("Rte_InitValue_")
					.append(vdi.getPortInstance().getName()).append("_").append(vdi.getName()).toString();
			if (initValue != null && !variableNameValues.containsKey(variableName)) {
				variableNameValues.put(variableName, initValue);
				rteCoreMacro.appendsn(new CDefineMacro(variableName, initValue));
			}
		}
	}

	/**
	 * Declares the instance handle type Rte_Instance, one Rte_PortHandle_<infix> pointer type per
	 * port data structure, and one type per distinct per-instance-memory user type, all inside an
	 * RTE_CORE guard.
	 */
	private void addTypeDefinitions() {
		final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by software component");
		m_typeDeclSection.addMacro(rteCoreMacro);

		{
			// CDS instance pointer
			final AbstractImplementationDataType cdsInstance = new PointerImplementationDataType(
					softwareComponentInstance.getComponentDataStructure(), true, true)
							.createTypeReference("Rte_Instance");
			rteCoreMacro.addType(cdsInstance);
		}

		{
			// PDS instance pointers
			for (final PortDataStructure pds : softwareComponentInstance.getComponentDataStructure()
					.getPortDataStructures().values()) {
				final AbstractImplementationDataType pdsInstance = new PointerImplementationDataType(pds, true, false)
						.createTypeReference("Rte_PortHandle_" + pds.getInterfaceInfix());
				rteCoreMacro.addType(pdsInstance);
			}
		}

		// Per-instance memories that share a user type name produce a single type, taken from the
		// first such memory's implementation type.
		final Set<String> pimTypeSet = new LinkedHashSet<>();
		for (final CTypedPerInstanceMemory pim : softwareComponentInstance.getCTypedPerInstanceMemorys().values()) {
			if (pimTypeSet.add(pim.getUserType())) {
				rteCoreMacro.addType(pim.getImplementationDataType().createTypeReference(pim.getUserType()));
			}
		}
	}

	/**
	 * Runnables are declared before application APIs and share one name set with them, so an
	 * application API whose internal name matches an already declared entry point is not declared
	 * again. RTE API declarations use their own grouping and do not touch that set.
	 */
	private void addFunctionDeclarations() {
		final Set<String> doubleDeclarationPrevent = new LinkedHashSet<>();
		/**
		 * runnables
		 */
		addRunnableDeclarations(doubleDeclarationPrevent);

		/**
		 * RTE APIs
		 */
		addRteApiDeclarations();

		/**
		 * other Appl functions
		 */
		addApplicationApiDeclarations(doubleDeclarationPrevent);
	}

	/**
	 * Declares the component's own runnables that have no mapped module entity instance. It also
	 * declares the executables behind direct-called operations on require ports that are connected
	 * across partitions.
	 */
	private void addRunnableDeclarations(final Set<String> doubleDeclarationPrevent) {
		final CFileStatements runnableDeclarations = new CFileStatements();
		runnableDeclarations.addComment(subSectionComment("declaration of runnable entities"));
		runnableDeclarations.setPartitionMemSecName("");
		m_extSmcFuncDeclSection.appendsn(runnableDeclarations);

		final Set<RunnableInstance> resolvedRunnableInstances = new LinkedHashSet<>();

		for (final RunnableInstance ri : softwareComponentInstance.getRunnables().stream()
				.filter(runnable -> runnable.getMappedModuleEntityInstance() == null)
				.collect(Collectors.toCollection(LinkedHashSet::new)))
			resolvedRunnableInstances.add(ri);

		for (final ROperationInstance roi : softwareComponentInstance.getRequirePortInstances().stream()
				.flatMap(b -> b.getOperationInstances().stream()).filter(b -> DirectCallType.NONE != b.getDirectCall()
						&& b.getConnectedInterPartitionOperationInstance() != null)
				.collect(Collectors.toList())) {
			// Adding to the LinkedHashSet drops an executable that is already among the
			// component's own runnables.
			resolvedRunnableInstances
					.add(roi.getConnectedInterPartitionOperationInstance().getDirectCallExecutableInstance());
		}

		// and now we have all runnables the current software instance can see, we just
		// need to declare them

		for (final RunnableInstance resolvedRi : resolvedRunnableInstances) {
			final Arguments arguments = resolvedRi.getArguments();
			final String entryPoint = resolvedRi.getEntryPoint();

			// An entry point shared by several runnables is declared once, and the names recorded
			// here are checked again in addApplicationApiDeclarations.
			if (doubleDeclarationPrevent.add(resolvedRi.getEntryPoint())) {
				// no double decls pls
				final CFileStatements statements = new CFileStatements();
				// The runnable's SwAddrMethod short name, when present, selects the memory section
				// of its declaration.
				final ISwAddrMethod swAddrMethod = resolvedRi.getSwAddrMethod();
				if (swAddrMethod != null) {
					statements.setMemorySection(swAddrMethod.getShortName());
				}
				statements.setPrefix(softwareComponentInstance.getComponentTypeName());
				statements.setIncludePrefix(softwareComponentInstance.getComponentTypeName());
				runnableDeclarations.addCStatements(statements);

				// With array arguments, two prototypes are placed under #ifdef
				// RTE_PTR2ARRAYTYPE_PASSING: the first passes arrays as a pointer to the array
				// type, and the second keeps the argument list unchanged. That macro can come from
				// the ASR 3.2 wrapper block in addMacros.
				if (arguments.hasArrayArgument()) {
					final Arguments arrayArguments = resolvedRi.getArguments().clone(Argument.ArrayTypePassing.PTR2ARRAYTYPE);
					statements.addIfdefElseEndifDirective("RTE_PTR2ARRAYTYPE_PASSING",
							new ExternStatement(CFunctionPrototype.Builder
									.createGeneric(entryPoint, resolvedRi.getReturnType())
									.setArguments(arrayArguments)
									.setPrefix(softwareComponentInstance.getComponentTypeName()).build()),
							new ExternStatement(CFunctionPrototype.Builder
									.createGeneric(entryPoint, resolvedRi.getReturnType())
									.setArguments(arguments)
									.setPrefix(softwareComponentInstance.getComponentTypeName()).build()));
				} else {
					// Without array arguments a single extern prototype is declared.
					statements.addExternalFunctionDeclaration(CFunctionPrototype.Builder
							.createGeneric(entryPoint, resolvedRi.getReturnType())
							.setArguments(arguments).build());
				}
			}
		}
	}

	/**
	 * Declares explicit API functions defined by RTE, grouped and guarded by runnable access in
	 * the same way as addApiMappingMacros.
	 */
	private void addRteApiDeclarations() {
		final CFileStatements rteApiDeclarations = new CFileStatements();
		rteApiDeclarations.addComment(subSectionComment("declaration of API functions provided by Rte"));
		rteApiDeclarations.setPartitionMemSecName(softwareComponentInstance.getPartition().getName().toUpperCase());
		m_extSmcFuncDeclSection.appendsn(rteApiDeclarations);

		final CStatements apiFuncStatements = new CStatements();
		/*
		 * RTE api are grouped/sorted by runnables which are using them. If a RTE
		 * API function is not accessed by all runnables (configured), some
		 * declarations are only added if none of the runnables that do <b>not</b>
		 * have access to the API function has its runnable API macro defined.
		 */
		final Map<Set<String>, Set<AbstractRteAPIFunction>> apiFunctionsPerRunnableAccess = getAPIFunctionsPerRunnableAccess(
				softwareComponentInstance.getRteAPIFunctions().values());
		final Set<String> allRunnableNames = getNamesOfRunnables(softwareComponentInstance.getRunnables());

		/*
		 * add macros
		 */
		for (final Set<String> runnableNames : apiFunctionsPerRunnableAccess.keySet()) {

			ICBoolean runnableAPIExpr = null;
			CIfEndifMacro runnableAPIMacro = null;
			if (runnableNames.isEmpty()) {
				runnableAPIMacro = null;
			} else {
				/*
				 * Calculate the difference set of all runnables and the runnables
				 * configured in the current RTE APIs runnable access. This is used to
				 * get all runnables that do not access the API functions.
				 */
				final Set<String> runnablesNotUsingCurrentAPIFunction = new LinkedHashSet<>(allRunnableNames);
				runnablesNotUsingCurrentAPIFunction.removeAll(runnableNames);
				/*
				 * The API declarations depend on the runnable API macros of those
				 * runnables not having the access to the APIs.
				 */
				for (final String runnableName : runnablesNotUsingCurrentAPIFunction) {
					final ICBoolean currentNotDefined = new CDefinedMacro(
							new CExternalDefine("RTE_RUNNABLEAPI_" + runnableName)).logicalNot();
					if (runnableAPIExpr == null) {
						runnableAPIExpr = currentNotDefined;
					} else {
						runnableAPIExpr = runnableAPIExpr.logicalAnd(currentNotDefined);
					}
				}

			}

			// Only explicit functions defined by RTE that have a non-null declaration remain, so a
			// group can become empty here.
			final Set<AbstractRteAPIFunction> apiFunctions = apiFunctionsPerRunnableAccess.get(runnableNames).stream()
					.filter(apiFunc -> (apiFunc instanceof AbstractExplicitAPIFunction
							&& APIDefinedByType.RTE.equals(((AbstractExplicitAPIFunction) apiFunc).getDefinedBy())
							&& apiFunc.getAPIDeclaration() != null))
					.collect(Collectors.toCollection(LinkedHashSet::new));

			// An empty group creates no #if block, so no empty conditional is emitted.
			if (runnableAPIExpr != null && apiFunctions.size() > 0) {
				/*
				 * Add an if directive for the given access to the APIs macros.
				 */
				runnableAPIMacro = new CIfEndifMacro(new CIfMacro(runnableAPIExpr));
				apiFuncStatements.addMacro(runnableAPIMacro);
			}
			// Groups without a guard expression put their declarations directly into the shared
			// statement block.
			for (final AbstractRteAPIFunction apiFunc : apiFunctions) {
				if(runnableAPIMacro != null) {
					runnableAPIMacro.appendsn(apiFunc.getAPIDeclaration());
				} else {
					apiFuncStatements.appendsn(apiFunc.getAPIDeclaration());					
				}
			}
		}
		rteApiDeclarations.addCStatements(apiFuncStatements);
	}

	/**
	 * Declares explicit API functions defined by APPLICATION in the APPL_CODE memory section,
	 * inside an RTE_CORE guard; when no such function exists, only the subsection header is added.
	 */
	private void addApplicationApiDeclarations(final Set<String> doubleDeclarationPrevent) {
		final CFileStatements otherApplApiDeclarations = new CFileStatements();
		otherApplApiDeclarations.addComment(subSectionComment("declaration of API functions provided by other Appl"));
		otherApplApiDeclarations
				.setPartitionMemSecName(softwareComponentInstance.getPartition().getName().toUpperCase());
		m_extSmcFuncDeclSection.appendsn(otherApplApiDeclarations);

		final Set<AbstractRteAPIFunction> otherApplicationApis = softwareComponentInstance.getRteAPIFunctions().values()
				.stream()
				.filter(apiFunc -> (apiFunc instanceof AbstractExplicitAPIFunction
						&& APIDefinedByType.APPLICATION.equals(((AbstractExplicitAPIFunction) apiFunc).getDefinedBy())))
				.collect(Collectors.toCollection(LinkedHashSet::new));
		if (otherApplicationApis.size() > 0) {
			final CFileStatements apiFuncStatements = new CFileStatements();
			apiFuncStatements.setPartitionMemSecName(softwareComponentInstance.getPartition().getName().toUpperCase());
			apiFuncStatements.setMemorySection(MemoryClass.APPL_CODE.toString());
			final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
			rteCoreMacro.setComment("if included by software component");
			apiFuncStatements.addMacro(rteCoreMacro);
			for (final AbstractRteAPIFunction apiFunc : otherApplicationApis) {
				final AbstractExplicitAPIFunction explicitApiFunc = (AbstractExplicitAPIFunction) apiFunc;
				// Deduplication is by internal prototype name, checked against the set that
				// already holds the runnable entry points.
				if (doubleDeclarationPrevent.add(explicitApiFunc.getInternalFunctionPrototype().getName())) {
					final CStatement declaration = explicitApiFunc.getAPIDeclaration();
					if (declaration != null) {
						rteCoreMacro.appendsn(declaration);
					} else {
						// A trigger API without its own declaration declares each directly called
						// executable instead, again skipping names already recorded.
						if (apiFunc instanceof RteTriggerAPIFunction) {
							final RteTriggerAPIFunction triggerApiFunc = (RteTriggerAPIFunction) apiFunc;
							for (final RunnableInstance executable : triggerApiFunc.getDirectCalledExecutables()) {
								if (doubleDeclarationPrevent.add(executable.getFunctionPrototype().getName())) {
									rteCoreMacro.addExternalFunctionDeclaration(executable.getFunctionPrototype());
								}
							}
						}
					}
				}
			}

			otherApplApiDeclarations.addCStatements(apiFuncStatements);
		}
	}

	/**
	 * Declares the component data structure instance of every atomic instance in the partition
	 * whose component type is the very same object as this one's. It also declares the instance
	 * handle of each such instance that is not multiply instantiable.
	 */
	private void addConstants() {
		/**
		 * cds for all components with the same type
		 */
		final Set<AtomicSoftwareComponentInstance> componentSwcis = softwareComponentInstance.getPartition()
				.getAtomicComponentInstances().stream()
				.filter(inst -> inst.getComponentType() == softwareComponentInstance.getComponentType())
				.collect(Collectors.toCollection(LinkedHashSet::new));
		for (final AtomicSoftwareComponentInstance swci : componentSwcis) {
			// Every matched instance comes from this partition, so each pass sets the same
			// upper-case partition name.
			m_extVarDefSection.setPartitionMemSecName(swci.getPartition().getName().toUpperCase());
			addGlobalVariableDeclaration(swci.getComponentDataStructureInstance());
			if (!swci.isSupportsMultipleInstantiation()) {
				addGlobalVariableDeclaration(swci.getInstHandle());
			}
		}
	}

	/**
	 * Declares the non-static IRV handle variables of the component under the upper-case partition
	 * name; static ones are not put in the header.
	 */
	private void addExternalData() {
		m_extVarDefSection
				.setPartitionMemSecName(softwareComponentInstance.getPartition().getName().toUpperCase());

		softwareComponentInstance.getIrvHandleVariables().stream().filter(irv -> !irv.isStatic())
				.forEach(irv -> addGlobalVariableDeclaration(irv));
	}

	/**
	 * Collects runnable names in iteration order, and runnables with equal names collapse into one
	 * entry.
	 */
	private Set<String> getNamesOfRunnables(final Set<RunnableInstance> runnables) {
		return runnables.stream().map(ri -> ri.getName()).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Groups API functions by the set of names of the runnables that use them. Set keys compare by
	 * content, so functions used by {A, B} and by {B, A} share a group, and groups keep first-seen
	 * order. A function with no executables lands in the empty-set group, which is emitted without
	 * a runnable guard.
	 */
	private Map<Set<String>, Set<AbstractRteAPIFunction>> getAPIFunctionsPerRunnableAccess(
			final Collection<AbstractRteAPIFunction> apiFunctions) {
		final Map<Set<String>, Set<AbstractRteAPIFunction>> apiFunctionsPerRunnableAccess = new LinkedHashMap<>();
		for (final AbstractRteAPIFunction apiFunction : apiFunctions) {
			final Set<String> namesOfRunnables = getNamesOfRunnables(apiFunction.getExecutables());
			apiFunctionsPerRunnableAccess.computeIfAbsent(namesOfRunnables, newSet -> new LinkedHashSet<>())
					.add(apiFunction);
		}
		return apiFunctionsPerRunnableAccess;
	}

}
