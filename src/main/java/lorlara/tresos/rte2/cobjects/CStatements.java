/*
 * Collects C source fragments in order: raw strings, single statements, preprocessor macros and
 * nested statement groups. Rendering concatenates each entry's toString between two hooks that
 * subclasses can override. The block factory methods create the child with this group as its
 * parent and append it immediately. Because children render only when the whole tree renders,
 * content added to a child later still appears where the child was created. Parent links let code
 * walk up to the nearest enclosing group of a given type. The group also reports a memory section
 * and prefixes through IMemSection.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.files.IMemSection;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfdefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIncludeMacro;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CStatements implements IMemSection, Supplier<CStatements> {
	@Override
	public CStatements get() {
		return this;
	}

	/**
	 * Entries of any type are rendered with toString in insertion order; a null entry would make
	 * rendering throw NullPointerException.
	 */
	protected List<Object> statementList = new ArrayList<>();
	private final CStatements m_parent;
	private String m_memorySection = null;
	private String m_prefix = "RTE";
	/**
	 * Default include prefix. setIncludePrefix appends the underscore itself, so passing "Rte"
	 * restores this value.
	 */
	private String m_includePrefix = "Rte_";

	public CStatements() {
		this.m_parent = null;
	}

	public CStatements(final CStatements parent) {
		this.m_parent = parent;
	}

	public void appendln() {
		this.statementList.add("\n");
	}

	public void appendsn(final ICStatement statement) {
		// Adds four entries: the statement's prefix, the statement, its suffix, then a newline.
		this.statementList.add(statement.getStatementPrefix());
		this.statementList.add(statement);
		this.statementList.add(statement.getStatementSuffix());
		appendln();
	}

	public void appendsn(final CStatements statements) {
		this.statementList.add(statements);
		appendln();
	}

	public void append(final CStatements statement) {
		// Adds no newline, unlike appendsn.
		this.statementList.add(statement);
	}

	public void comment(final String comment) {
		// Writes the text between comment markers, followed by a newline.
		this.statementList.add("/* ");
		this.statementList.add(comment);
		this.statementList.add(" */");
		appendln();
	}

	/**
	 * Hooks run just before and just after the entries are written. They are empty here so
	 * subclasses can emit surrounding text.
	 */
	protected void preStatementGeneration(@SuppressWarnings("unused") final StringBuilder out) {
	}

	protected void postStatementGeneration(@SuppressWarnings("unused") final StringBuilder out) {
	}

	public CStatements statements() {
		// The child group is appended with a trailing newline and returned, so callers fill it
		// afterwards.
		final CStatements statements = new CStatements(this);
		appendsn(statements);
		return statements;
	}

	public IfBlock ifBlock(final ICValue value) {
		final IfBlock block = new IfBlock(this, value, false);
		// Block factories append the new block without a newline and return it for the caller to
		// fill.
		append(block);
		return block;
	}

	public DoWhileBlock doWhileBlock(final ICValue condition) {
		// The condition is turned into a string at creation, so the block holds that text.
		final DoWhileBlock block = new DoWhileBlock(this, condition.toString());
		append(block);
		return block;
	}

	public WhileBlock whileBlock(final ICValue condition) {
		final WhileBlock block = new WhileBlock(this, condition.toString());
		append(block);
		return block;
	}

	public CBlock block() {
		final CBlock block = new CBlock(this);
		append(block);
		return block;
	}

	public CBlock blockify() {
		// Returns this group when it is already a block; otherwise it opens a new nested block.
		if (this instanceof CBlock) {
			return (CBlock) this;
		} else {
			return block();
		}
	}

	public SwitchCaseBlock switchCaseBlock(final ICValue value) {
		final SwitchCaseBlock block = new SwitchCaseBlock(this, value);
		append(block);
		return block;
	}

	@Override
	public String toString() {
		return toStringBuilder().toString();
	}

	public StringBuilder toStringBuilder() {
		final StringBuilder out = new StringBuilder();
		preStatementGeneration(out);
		for (final Object o : this.statementList) {
			out.append(o.toString());
		}
		postStatementGeneration(out);
		return out;
	}

	public CStatements getParent() {
		return this.m_parent;
	}

	public CFunctionBlock getFunctionBlock() {
		return getFirstStatementOfType(CFunctionBlock.class);
	}

	public <T extends CStatements> T getFirstStatementOfType(final Class<T> statementsType) {
		// Checks this group first, then each parent in turn, and returns null if none matches. A
		// group created by statements() inside a CFunctionBlock resolves to that function block.
		if (statementsType.isInstance(this)) {
			@SuppressWarnings("unchecked")
			final T result = (T) this;
			return result;
		}
		return getParent() != null ? getParent().<T>getFirstStatementOfType(statementsType) : null;
	}

	public boolean isEmpty() {
		return this.statementList.isEmpty();
	}

	public void addMacro(final AbstractCMacro macro) {
		this.statementList.add(macro);
		appendln();
	}

	public void addIfDefCPlusPlusMacro(final String statement) {
		// Only the opening #ifdef __cplusplus and the raw text are added; the caller must add the
		// matching addEndIf.
		addIfdefDirective("__cplusplus");
		this.statementList.add(statement);
	}

	public void addIncludeDirective(final String filename) {
		addMacro(new CIncludeMacro(filename));
	}

	public void addIfdefDirective(final String definition) {
		addMacro(new CIfdefMacro(definition));
	}

	public void addIfndefDirective(final String definition) {
		addMacro(new CIfNotDefMacro(definition));
	}

	public void addDefineDirective(final String definition) {
		addMacro(new CDefineMacro(definition));
	}

	public void addEndIf() {
		addMacro(new CEndifMacro());
	}

	public void addElse() {
		addMacro(new CElseMacro());
	}

	public void addIfndefDefineDirective(final String definition) {
		addIfndefDirective(definition);
		addDefineDirective(definition);
	}

	public void addIfndefDefineEndifDirective(final String definition) {
		// Produces #ifndef X, #define X and #endif, each on its own line, in that order.
		addIfndefDefineDirective(definition);
		addEndIf();
	}

	public void addIfdefElseEndifDirective(final String definition, final CStatement statement1, final CStatement statement2) {
		// Each branch statement goes on its own line between #ifdef, #else and #endif.
		addIfdefDirective(definition);
		appendsn(statement1);
		addElse();
		appendsn(statement2);
		addEndIf();
	}

	public void setMemorySection(final String memorySection) {
		this.m_memorySection = memorySection;
	}

	@Override
	public String getMemorySection() {
		// An unset memory section is reported as "CODE".
		if (this.m_memorySection == null) {
			return "CODE";
		}
		return this.m_memorySection;
	}

	public void setPrefix(final String prefix) {
		this.m_prefix = prefix;
	}

	@Override
	public String getPrefix() {
		return this.m_prefix;
	}

	public void setIncludePrefix(final String includePrefix) {
		this.m_includePrefix = includePrefix + "_";
	}

	@Override
	public String getIncludePrefix() {
		return this.m_includePrefix;
	}

	@Override
	public String getInterCorePrefix() {
		// The inter-core prefix is always empty for a plain group.
		return "";
	}
}
