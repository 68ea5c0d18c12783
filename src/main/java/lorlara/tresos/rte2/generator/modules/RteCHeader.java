package lorlara.tresos.rte2.generator.modules;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.files.CHeaderStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDeclareMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.io.File;
import java.util.Collection;

/**
 * Builds one C header. Content is collected into separate sections and copied into the root
 * statements only once, in a fixed order, on the first call to toStringBuilder.
 */
public class RteCHeader extends AbstractRteCFile {

	/** Includes section containing include directives. */
	private CHeaderStatements m_inclusionSection = new CHeaderStatements(m_partitionMemSecName);

	/** Macro section containing CMacro objects. */
	protected CHeaderStatements m_macrosSection = new CHeaderStatements(m_partitionMemSecName);

	/** Type declaration section containing type declarations. */
	protected CHeaderStatements m_typeDeclSection = new CHeaderStatements(m_partitionMemSecName);

	/** Extern variable definition section containing definition of constant variables of external linkage. */
	private CHeaderStatements m_extConstDefSection = new CHeaderStatements(m_partitionMemSecName);

	/** Extern variable definition section containing definition of variables of external linkage. */
	protected CHeaderStatements m_extVarDefSection = new CHeaderStatements(m_partitionMemSecName);

	/** Extern function declaration section containing declaration of functions of external linkage. */
	private CHeaderStatements m_extFuncDeclSection = new CHeaderStatements(m_partitionMemSecName);

	/** Attribute that identify whether the generation of a file is done. */
	protected boolean m_generated = false;

	/**
	 * Filename for this file (the full path is stored in the superclass)
	 */
	private final String m_fileName;

	/**
	 * Creates RteCHeader object.
	 *
	 * @param folder relative path to Rte folder, basically "Rte". Should not be modified!
	 * @param fileName name of this file
	 * @param headerComment content to be added to the files header
	 * @param javaGenContext The java generator context field.
	 * @param genPhase The current generation phase. Basically it switches between the phase BSWM and Partition. Needs to iterate the gen variable.
	 * @param partitionMemSecName Memory section name of the current partition. Is empty in case of BSWM.
	 */
	public RteCHeader(final String folder, final String fileName, final String headerComment, final JavaGenContext javaGenContext, final GenerationPhase genPhase, final String partitionMemSecName) {
		// The superclass gets the full path. Only the bare file name is kept here, because the
		// include guard is derived from it.
		super(folder + File.separatorChar + fileName, javaGenContext, genPhase, partitionMemSecName);
		m_fileName = fileName;

		// Opens the include guard that toStringBuilder closes with addEndIf. The guard name is the
		// file name upper-cased with dots turned into underscores, e.g. "Rte_Type.h" gives
		// "RTE_TYPE_H".
		m_rootStatements.addIfndefDefineDirective(m_fileName.toUpperCase().replace('.', '_'));

		addHeaderInformation(headerComment);
	}

	/**
	 * Adds an include directive.
	 *
	 * @param filename file name to include.
	 */
	public void addIncludeDirective(final String filename) {
		m_inclusionSection.addIncludeDirective(filename);
	}

	/**
	 * Add type declaration to the file.
	 *
	 * @param dataType datatype to add
	 */
	public void addType(final AbstractImplementationDataType dataType) {
		m_typeDeclSection.addType(dataType);
	}
	
	/**
	 * Add type declaration to the file.
	 *
	 * @param dataType datatype to add
	 */
	public void addTypeWithDoubleDeclProtection(final AbstractImplementationDataType dataType) {
		// Wraps the type in its own guard, "RTE_TYPE_" plus the type name as given, so a type
		// emitted into several headers is declared only once per translation unit.
		m_typeDeclSection.addIfndefDefineDirective("RTE_TYPE_" + dataType.getName());
		m_typeDeclSection.addType(dataType);
		m_typeDeclSection.addEndIf();
	}

	/**
	 * Add type declaration to the file.
	 *
	 * @param typedefinition type definition to add
	 */
	@Deprecated
	public void addType(final String typedefinition) {
		// The text is appended verbatim, with no double-declaration guard.
		m_typeDeclSection.appendln(typedefinition);
	}

	/**
	 * addMacro.
	 */
	public void addMacro(final AbstractCMacro macro) {
		// Null macros are skipped, so addMacros accepts null elements, though not a null
		// collection.
		if (macro != null) {
			m_macrosSection.addMacro(macro);
		}
	}

	/**
	 * addMacros.
	 *
	 * @param macros cmacro to add to this file.
	 */
	public void addMacros(final Collection<? extends AbstractCMacro> macros) {
		for (AbstractCMacro macro : macros) {
			this.addMacro(macro);
		}
	}

	/**
	 * Add a function declaration to this file.
	 *
	 * @param func function to add declaration.
	 */
	public void addFunctionDeclaration(final CFunctionPrototype<?> func) {
		m_extFuncDeclSection.addFunctionDeclaration(func);
	}

	/**
	 * Add a function declaration to this file.
	 *
	 * @param macro function to add declaration.
	 */
	protected void addFunctionDeclaration(final CDeclareMacro macro) {
		m_extFuncDeclSection.addFunctionDeclaration(macro);
	}
	
	/**
	 * Add variable declaration to this file.
	 *
	 * @param variable Global variable to add declaration.
	 */
	protected void addGlobalVariableDeclaration(final CVariable variable) {
		if (variable != null) {
			m_extVarDefSection.addGlobalVariableDeclaration(variable);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public StringBuilder toStringBuilder() {
		// Sections are copied only on the first call. Later calls return the same text, and
		// anything added after the first call is not emitted.
		if (!m_generated) {
			addPreHeaderStatements();
			if (!m_inclusionSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Includes"));
				m_rootStatements.appendsn(m_inclusionSection);
			}
			if (!m_macrosSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Macros"));
				m_rootStatements.appendsn(m_macrosSection);
			}
			if (!m_typeDeclSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Types"));
				m_rootStatements.appendsn(m_typeDeclSection);
			}
			if (!m_extConstDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of constants with external linkage"));

				// The partition name is concatenated directly after "RTE_START_SEC", e.g. "_P1"
				// gives "RTE_START_SEC_P1_CONST_UNSPECIFIED". START and STOP use the same name so
				// they pair up.
				m_rootStatements.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_CONST_UNSPECIFIED");
				m_rootStatements.appendsn(m_extConstDefSection);
				m_rootStatements.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_CONST_UNSPECIFIED");
			}
			// Unlike constants and functions, variable declarations get no memory section wrapper.
			if (!m_extVarDefSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of variables with external linkage"));
				m_rootStatements.appendsn(m_extVarDefSection);
			}
			if (!m_extFuncDeclSection.isEmpty()) {
				m_rootStatements.addComment(sectionComment("Definition of functions with external linkage"));
				m_rootStatements.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_CODE");
				m_rootStatements.appendsn(m_extFuncDeclSection);
				m_rootStatements.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_CODE");
			}
			// Emitted after a blank line and outside any memory section.
			if (!m_extSmcFuncDeclSection.isEmpty()) {
				m_rootStatements.appendln();
				m_rootStatements.addComment(sectionComment("Declaration of functions with external linkage"));
				m_rootStatements.appendsn(m_extSmcFuncDeclSection);
			}
			// Pre-footer statements stay inside the include guard, and the footer comes after the
			// guard is closed.
			addPreFooterStatements();
			m_rootStatements.appendln();
			m_rootStatements.addEndIf();
			addFooter();
			m_generated = true;
		}
		return super.toStringBuilder();
	}

	/** returns the TypeDeclaration section. */
	protected CHeaderStatements getTypeDelcarationSection() {
		return m_typeDeclSection;
	}

	/** returns the extern FunctionDeclaration section. */
	protected CHeaderStatements getExternFunctionDeclarationSection() {
		return m_extFuncDeclSection;
	}

	/** Extern function declaration section containing declaration of functions of external linkage. */
	protected CHeaderStatements m_extSmcFuncDeclSection = new CHeaderStatements(m_partitionMemSecName);
}
