package lorlara.tresos.rte2.generator.modules;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.files.CUnitStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds one C source file. Variables are grouped by SECTION and kept in these groups until
 * toStringBuilder, where each group is sorted and written out. Every block gets a heading only
 * when it is not empty.
 */
public class RteCUnit extends AbstractRteCFile {
	/** Includes section containing include directives. */
	private CUnitStatements m_inclusionSection = new CUnitStatements(m_partitionMemSecName);

	/** Macro section containing addMacros objects. */
	private CUnitStatements m_macrosSection = new CUnitStatements(m_partitionMemSecName);

	/** Internal function declaration section containing declaration of functions of internal linkage. */
	private CUnitStatements m_intFuncDeclSection = new CUnitStatements(m_partitionMemSecName);

	/** Internal variable definition section containing definition of variables of internal linkage. */
	private CUnitStatements m_intVarDefSection = new CUnitStatements(m_partitionMemSecName);

	/** Internal variable definition section containing definition of constant variables of internal linkage. */
	private CUnitStatements m_intConstDefSection = new CUnitStatements(m_partitionMemSecName);

	/** Extern function definition section containing definition of functions of external linkage. */
	private CUnitStatements m_extFuncDefSection = new CUnitStatements(m_partitionMemSecName);

	/** Internal function definition section containing definition of functions of internal linkage. */
	private CUnitStatements m_intFuncDefSection = new CUnitStatements(m_partitionMemSecName);

	/** Extern constant definition section containing definition delcaration of external constants of external linkage from imported files. */
	private CUnitStatements m_extConstDeclSection = new CUnitStatements(m_partitionMemSecName);

	/** Extern variable definition section containing definition declaration of variables of external linkage from imported files. */
	private CUnitStatements m_extVarDefSection = new CUnitStatements(m_partitionMemSecName);

	/** List of include defines existing in the file to prevent double definition of include defines. */
	private final Set<String> m_inclusionMacros = new LinkedHashSet<String>();

	/** Variable map for internal constants, the section is the key. */
	private Map<SECTION, List<CVariable>> m_intConstMap = new LinkedHashMap<>();

	/** Variable map for external constants, the section is the key. */
	private Map<SECTION, List<CVariable>> m_extConstMap = new LinkedHashMap<>();

	/** Variable map for internal variables, the section is the key. */
	private Map<SECTION, List<CVariable>> m_intVariableMap = new LinkedHashMap<>();

	/** Variable map for external variables, the section is the key. */
	private Map<SECTION, List<CVariable>> m_extVariableMap = new LinkedHashMap<>();

	/** List of currently added internal constants, based on the memory section. */
	private List<CVariable> m_intConstList = new ArrayList<>();

	/** List of currently added external constants, based on the memory section. */
	private List<CVariable> m_extConstList = new ArrayList<>();

	/** List of currently added internal variables, based on the memory section. */
	private List<CVariable> m_intVariableList = new ArrayList<>();

	/** List of currently added external variables, based on the memory section. */
	private List<CVariable> m_extVariableList = new ArrayList<>();

	/** Previous internal constant section, to make sure that a new variable list is created when the memory section changes. */
	private SECTION m_previousIntConstSection;

	/** Previous external constant section, to make sure that a new variable list is created when the memory section changes. */
	private SECTION m_previousExtConstSection;

	/** Previous internal variable section, to make sure that a new variable list is created when the memory section changes. */
	private SECTION m_previousIntVarSection;

	/** Previous external variable section, to make sure that a new variable list is created when the memory section changes. */
	private SECTION m_previousExtVarSection;

	/** Enum, describing the different possible sections. */
	public static enum SECTION {
		/**
		 * Keys for grouping variables. Groups are written in the order each key was first used,
		 * not in declaration order.
		 */
		BUFFER, CDS, IHD, CRDI, SIQI, THEQI, CDSD, DHV, DAV, FLAG, DHVINIT, CDSPTR, ORSC, DET, TASKCHAIN, ALIVETIMEOUT, GENERIC, SMC, 
		IRVHANDLE, EXECOUNTER, RECEIVEQUEUEDEFINITIONS, LDCOMTPCBK, MODEQUEUE, MODECOUNTERS, NVROM, DIRTYFLAG, TRANSFORMERVAR, MODESYNCFLAG
	}
	
	/** Disables adding memory sections for external functions. */
	private boolean disableMemorySection = false;
	
	/**
	 * A set which includes all variables which are retrieved from the intermediate model.
	 * Needed for sanity checks to make sure that added variables are also known to the memory section generation.
	 */
	private Set<CVariable> m_imModelVariables = new LinkedHashSet<>();

	/** Attribute that identify whether the generation of a file is done. */
	protected boolean m_generated = false;

	/**
	 * Creates RteCUnit object.
	 *
	 * @param filePath complete file path to the current file
	 * @param headerComment header comment which will be placed at the file's head
	 * @param javaGenContext The genex java context field.
	 * @param genPhase The current generation phase. Basically it switches between the phase SWCD and Partition. Needs to iterate the m_gen variable.
	 * @param partitionMemSecName Memory section name of the current partition or empty if in phase SWCD.
	 */
	public RteCUnit(final String filePath, final String headerComment, final JavaGenContext javaGenContext, final GenerationPhase genPhase, final String partitionMemSecName) {
		super(filePath, javaGenContext, genPhase, partitionMemSecName);

		addHeaderInformation(headerComment);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public StringBuilder toStringBuilder() {
		// Runs only once. The variable lists are sorted in place and moved into the statement
		// sections here, so a second pass would duplicate them. Anything added after the first
		// call is not emitted.
		if (!m_generated) {
			if (!m_inclusionSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Includes"));
				m_rootStatements.appendsn(m_inclusionSection);
			}
			if (!m_macrosSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Macros"));
				m_rootStatements.appendsn(m_macrosSection);
			}
			if (!m_intFuncDeclSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Declaration of functions with internal linkage"));
				m_rootStatements.appendsn(m_intFuncDeclSection);
			}

			// Within a group, variables are ordered by m_memorySectionComparator. The groups
			// themselves follow the insertion order of the LinkedHashMap.
			for (List<CVariable> constVariables : m_intConstMap.values()) {
				constVariables.sort(m_memorySectionComparator);
				for (CVariable constVar : constVariables) {
					m_intConstDefSection.addGlobalVariable(constVar);
				}
			}

			if (!m_intConstDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of constants with internal linkage"));
				m_rootStatements.appendsn(m_intConstDefSection);
			}
			// internal variable definitions

			for (List<CVariable> intVariables : m_intVariableMap.values()) {
				intVariables.sort(m_memorySectionComparator);
				for (CVariable cVariable : intVariables) {
					m_intVarDefSection.addGlobalVariable(cVariable);
				}
			}

			if (!m_intVarDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of variables with internal linkage"));
				m_rootStatements.appendsn(m_intVarDefSection);
			}
			// Extern Constants
			for (List<CVariable> extConstants : m_extConstMap.values()) {
				extConstants.sort(m_memorySectionComparator);
				for (CVariable cVariable : extConstants) {
					m_extConstDeclSection.addGlobalVariable(cVariable);
				}
			}
			if (!m_extConstDeclSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of constants with external linkage"));
				m_rootStatements.appendsn(m_extConstDeclSection);
			}
			// extern variables
			for (List<CVariable> extVariableList : m_extVariableMap.values()) {
				extVariableList.sort(m_memorySectionComparator);
				for (CVariable cVariable : extVariableList) {
					m_extVarDefSection.addGlobalVariable(cVariable);
				}
			}
			if (!m_extVarDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of variables with external linkage"));
				m_rootStatements.appendsn(m_extVarDefSection);
			}
			if (!m_extFuncDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of functions with external linkage"));
				// disableMemorySection only affects external function definitions. Internal ones
				// below are always wrapped.
				if (!disableMemorySection) {
					m_rootStatements.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_CODE");
				}
				m_rootStatements.appendsn(m_extFuncDefSection);
				if (!disableMemorySection) {
					m_rootStatements.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_CODE");
				}
			}
			if (!m_intFuncDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of functions with internal linkage"));
				m_rootStatements.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_CODE");
				m_rootStatements.appendsn(m_intFuncDefSection);
				m_rootStatements.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_CODE");
			}
			m_rootStatements.appendln();
			addFooter();
			m_generated = true;
		}
		return super.toStringBuilder();
	}

	/**
	 * Adds an include directive, unless the file is already included.
	 *
	 * @param filename file name to include.
	 */
	public void addIncludeDirective(final String filename) {
		// Set.add returns false for a name seen before, so each file name is included once. Names
		// are compared as exact strings.
		if (m_inclusionMacros.add(filename)) {
			m_inclusionSection.addIncludeDirective(filename);
		}
	}

	/**
	 * Adds a global variable section and global variable for the addMacros structure.
	 *
	 * @param variable global variable to add.
	 * @param section memory section
	 */
	public void addGlobalVariable(final CVariable variable, SECTION section) {
		if (variable != null) {
			// The const-and-static test must come first, otherwise static constants would be
			// classified as internal variables. The four buckets are static const, static, const,
			// and everything else.
			if (variable.isConst() && variable.isStatic()) {
				// The helper may return a different list, so the result is stored back and becomes
				// the current list for this bucket.
				m_intConstList = createOrReuseLastCVariableList(m_intConstList, m_intConstMap, m_previousIntConstSection, section);
				m_intConstList.add(variable);
				m_previousIntConstSection = section;
			} else if (variable.isStatic()) {
				m_intVariableList = createOrReuseLastCVariableList(m_intVariableList, m_intVariableMap, m_previousIntVarSection, section);
				m_intVariableList.add(variable);
				m_previousIntVarSection = section;
			} else if (variable.isConst()) {
				m_extConstList = createOrReuseLastCVariableList(m_extConstList, m_extConstMap, m_previousExtConstSection, section);
				m_extConstList.add(variable);
				m_previousExtConstSection = section;
			} else {
				m_extVariableList = createOrReuseLastCVariableList(m_extVariableList, m_extVariableMap, m_previousExtVarSection, section);
				m_extVariableList.add(variable);
				m_previousExtVarSection = section;
			}
			/* We only want to do a sanity check of the intermediate model that all variables that were previously added in the Intermediate model are available if we are in debug mode */
			if (IntermediateModel.isRteDebug()) {
				doSanityCheck(variable);
			}
		}
	}

	/**
	 * Method creates or reuses an existing CVariable list, based on the memory section and the previous section.
	 *
	 * @param variableList current list to work with.
	 * @param variableMap map to add the list to or to reuse it from.
	 * @param previousSection section of the previously added variable.
	 * @param section current section.
	 */
	private List<CVariable> createOrReuseLastCVariableList(List<CVariable> variableList, Map<SECTION, List<CVariable>> variableMap, SECTION previousSection, SECTION section) {
		// The current list is kept while the section stays the same. On a change, the list already
		// stored for the new section is reused, so interleaved adds still gather by section. For
		// example, A(BUFFER), B(FLAG), C(BUFFER) yields BUFFER=[A, C] and FLAG=[B], with BUFFER
		// written first.
		if (previousSection != null && !previousSection.equals(section)) {
			variableList = variableMap.computeIfAbsent(section, key -> new ArrayList<>());
		}
		// An empty list is not yet in the map, so this registers the initial list on the very
		// first add. For a list fresh from computeIfAbsent, the put repeats the existing mapping.
		if (variableList.isEmpty()) {
			variableMap.put(section, variableList);
		}
		return variableList;
	}    

	/**
	 * Add a function declaration to this file.
	 *
	 * @param func function to add declaration.
	 */
	public void addFunctionDeclaration(final CFunctionPrototype<?> func) {
		if (func != null) {
			m_intFuncDeclSection.addFunctionDeclaration(func);
		}
	}

	/**
	 * Add declaration and definition.
	 * If this is a static an internal declaration and definition will be added, a
	 * external declaration and definition otherwise
	 *
	 * @param funcBlock function to add declaration and definition.
	 */
	public void addFunctionDeclarationAndDefinition(final CFunctionBlock funcBlock) {
		if (funcBlock != null) {
			// The prototype always goes to the internal declaration section, whatever its linkage.
			// Only the definition is routed by isStatic.
			this.addFunctionDeclaration(funcBlock.getFunctionPrototype());
			this.addFunctionDefinition(funcBlock);
		}
	}

	/**
	 * Adds a function definition to this file.
	 *
	 * @param func function definition to add.
	 * @see lorlara.tresos.rte2.cobjects.files.CUnitStatements#addFunctionDefinition(lorlara.tresos.rte2.cobjects.CFunctionBlock)
	 */
	public CUnitStatements addFunctionDefinition(final CFunctionBlock func) {
		if (func != null) {
			// Static prototypes go to the internal section, which is always wrapped in the code
			// memory section. The others go to the external one, whose wrapper can be disabled.
			if (func.getFunctionPrototype().isStatic()) {
				return m_intFuncDefSection.addFunctionDefinition(func);
			} else {
				return m_extFuncDefSection.addFunctionDefinition(func);
			}
		}
		// Null input gives null, so callers chaining on the result must check for it.
		return null;
	}

	/** getter for inclusionSection. */
	protected CUnitStatements getInclusionSection() {
		return m_inclusionSection;
	}

	/** getter for macroSection. */
	protected CUnitStatements getMacroSection() {
		return m_macrosSection;
	}

	/** returns the internal function definition section. */
	protected CUnitStatements getInternalFunctionDefinitionSection() {
		return m_intFuncDefSection;
	}

	/** returns the external function definition section. */
	protected CUnitStatements getExternalFunctionDefinitionSection() {
		return m_extFuncDefSection;
	}

	/**
	 * Sets the disable memory section to prevent adding memory sections for external functions.
	 * 
	 * @param disableMemorySection true to omit the memory sections around external functions
	 */
	protected void setDisableMemorySection(boolean disableMemorySection) {
		this.disableMemorySection = disableMemorySection;
	}

	/** returns the internal VariableDeclarationSection. */
	protected CUnitStatements getInternalVariableDefinitionSection() {
		return m_intVarDefSection;
	}
	
	/**
	 * Perform a sanity check whether the variable is contained in a list of all variables from the intermediate model
	 * Throws an exception, when a variable wasn't found
	 * It is a sanity Check because @see BswmdGenerator needs this list for the generation of the Rte_Bswmd file
	 */
	private void doSanityCheck(final CVariable variable) {
		// Membership uses the equals and hashCode of CVariable, since the set is a LinkedHashSet.
		if (!getIntermediateModelVariables().contains(variable)) {
			throw new IllegalStateException("The variable " + variable.getName()
				+ " is added in the RteCUnit generated files, but not added in the list of all variables "
				+ "needed for the generation of Memory Section done by the BswmdGenerator "
				+ "in Rte_Bswmd.arxml  ");
		}
	}

	/**
	 * Returns a Set of all variables that are available evaluated from the intermediate model
	 */
	private Set<CVariable> getIntermediateModelVariables() {
		// Filled lazily from all partitions on first use and then cached, so variables added to
		// the model later are not seen. If the partitions hold no variables, the set stays empty
		// and is rebuilt on every call.
		if (m_imModelVariables.isEmpty()) {
			for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
				m_imModelVariables.addAll(partition.getPartitionVariables());
			}            
		}
		return this.m_imModelVariables;
	}
}
