/*
 * Builds C file content by appending strings and statement objects to the inherited statementList,
 * mostly followed by a newline entry. Global variables, functions and wrapped statement groups are
 * routed into CMemorySection children. Consecutive items that produce the same section name share
 * the last section, and a differing name opens a new one. The partition name is part of that
 * section name, so it must be set before such items are added.
 */
package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ICStatement;
import lorlara.tresos.rte2.cobjects.preprocessor.CDeclareMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIncludeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

/**
 * define methods to add comments, memory sections and procedures to a c file.
 */
public class CFileStatements extends CStatements {
	/**
	 * Section that receives the next item, kept while the next item yields the same section name.
	 */
	protected CMemorySection m_lastMemorySection;
	protected String m_partitionMemSecName = "";
	
	public void setPartitionMemSecName(String name) {
		m_partitionMemSecName = name;
	}
	
	/**
	 * add a comment line.
	 * 
	 * @param comment
	 */
	public void addComment(String comment) {
		// Empty comments produce nothing. addDoxygenComment has no such check.
		if (!comment.isEmpty()) {
			statementList.add("/* "); 
			statementList.add(comment);
			statementList.add(" */");
			appendln();
		}
	}

	/**
	 * add a doxygen comment block.
	 * 
	 * @param comment
	 */
	public void addDoxygenComment(String comment) {
		statementList.add("/** ");
		statementList.add(comment);
		statementList.add(" */");
		appendln();
	}

	/**
	 * add a comment block.
	 * 
	 * @param comment
	 */
	public void addComment(CMultilineComment comment) {
		statementList.add(comment);
		appendln();
	}
	
	public void appendln() {
		statementList.add("\n");
	}
	
	/**
	 * add a memory section.
	 * 
	 * @param section
	 */
	public void addMemorySection(String section) {
		addDefineDirective(section);
		// The section name is passed to addDefineDirective before Rte_MemMap.h is included.
		statementList.add(new CIncludeMacro("Rte_MemMap.h"));
		appendln();
	}

	/**
	 * add a line.
	 * 
	 * @param statement
	 */
	public void appendln(ICStatement statement) {
		statementList.add(statement);
		appendln();
	}
	
	@Deprecated
	public void appendln(CharSequence statement) {
		statementList.add(statement);
		appendln();
	}
	
	public void wrapInIfnDefEndIfMacro(String conditionalDefine) {
		// Both inserts go to index 0, so the list ends up starting with the #ifndef and then the
		// newline. The #endif is appended at the current end, so content added after this call
		// lies outside the guard.
		statementList.add(0, "\n");
		statementList.add(0, new CIfNotDefMacro(conditionalDefine));
		addMacro(new CEndifMacro());
	}
	
	public void addFunctionDeclaration(CFunctionPrototype<?> func) {
		// Non-static prototypes become extern declarations, while static ones are written as the
		// plain prototype plus ";".
		if (!func.isStatic()) {
			addExternalFunctionDeclaration(func);
		} else {
			statementList.add(func.toString());
			statementList.add(";");
			appendln();
		}
	}

	public void addFunctionDeclaration(CDeclareMacro macro) {
		statementList.add(macro);
		statementList.add(";");
		appendln();		
	}

	protected void addGlobalVariableDeclaration(CVariable variable, boolean isExtern) {
		if (isExtern) {
			// Extern declarations use the declaration without initializer and no comment.
			// Definitions use the initialized form and append the variable's comment.
			appendsn(new ExternStatement(variable.generateVariableDeclaration()));
		} else {
			statementList.add(variable.generateVariableDeclarationWithInitialization());
			statementList.add(";");
			// getComment must not return null here.
			if (!variable.getComment().isEmpty()) {
				statementList.add(" /* ");
				statementList.add(variable.getComment());
				statementList.add(" */");
			}
			appendln();
		}
	}

	public void addExternalFunctionDeclaration(CFunctionPrototype<?> cFunctionPrototype) {
		appendsn(new ExternStatement(cFunctionPrototype));		
	}

	public void addFunction(CFunctionPrototype<?> cFunctionPrototype, String condition) {
		// Puts the guarded extern declaration inside the memory section matching the prototype.
		createOrReuseLastMemorySection(cFunctionPrototype).addExternalFunctionDeclaration(cFunctionPrototype, condition);
	}

	public void addExternalFunctionDeclaration(CFunctionPrototype<?> cFunctionPrototype, String condition) {
		// Writes #ifndef condition, #define condition, the extern prototype and #endif, followed
		// by a blank line. The declaration is thus skipped wherever the condition is already
		// defined.
		statementList.add(new CIfNotDefMacro(condition));
		appendln();
		statementList.add(new CDefineMacro(condition));		
		appendln();	
		appendsn(new ExternStatement(cFunctionPrototype));		
		statementList.add(new CEndifMacro());	
		appendln();
		appendln();
	}

	public void addGlobalVariable(CVariable variable) {
		addGlobalVariable(variable, false);		
	}

	private CMemorySection createOrReuseLastMemorySection(IMemSection cStatements) {
		// A new section is made when none exists yet or the name differs. It goes into
		// statementList at the current position, and later items with the same name still land in
		// it even if other statements were appended directly in between.
		if ((m_lastMemorySection == null)
			|| !m_lastMemorySection.canBeReused(cStatements, m_partitionMemSecName, cStatements.getPrefix())) {
			m_lastMemorySection = new CMemorySection(cStatements, m_partitionMemSecName, 
					cStatements.getPrefix(), cStatements.getIncludePrefix());

			statementList.add(m_lastMemorySection);
		}
		return m_lastMemorySection;
	}

	protected void addGlobalVariable(CVariable variable, boolean isExtern) {
		createOrReuseLastMemorySection(variable).addGlobalVariableDeclaration(variable, isExtern);

	}

	/**
	 * add a C-function.
	 * 
	 * @param cFunctionPrototype
	 */
	public void addFunction(CFunctionPrototype<?> cFunctionPrototype) {
		createOrReuseLastMemorySection(cFunctionPrototype).addExternalFunctionDeclaration(cFunctionPrototype);		
	}

	/**
	 * wraps {@link CStatements} into a memory section and adds it as statement.
	 * 
	 * @param statements - {@link CStatements} to be wrapped.
	 */
	public void addCStatements(CStatements statements) {
		// The whole statement group is placed inside one memory section chosen from the group
		// itself.
		createOrReuseLastMemorySection(statements).appendsn(statements);		
	}

	/**
	 * add a type statement 
	 * 
	 * @param dataType
	 */
    public void addType(AbstractImplementationDataType dataType) {
    	// Type definitions are written directly, outside any memory section.
    	statementList.add(dataType.generateTypeDefinition());
		statementList.add(";");
		appendln();			
    }
    
}
