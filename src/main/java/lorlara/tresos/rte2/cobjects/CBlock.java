package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Braced C block that owns local variable declarations and emits them before its statements.
 */
public class CBlock extends CStatements {
    private final List<CVariable> variables = new ArrayList<>();

    public CBlock(final CStatements parent) {
        super(parent);
    }

    /**
     * Extension hook for derived classes
     * 
     * @param ret
     *            the buffer of the current block
     * @see #preStatementGeneration(StringBuilder)
     */
    protected void preBlockGeneration(final StringBuilder ret) {
    }

    /**
     * Extension hook for derived classes
     * 
     * @param ret
     *            the buffer of the current block
     * @see #postStatementGeneration(StringBuilder)
     */
    protected void postBlockGeneration(final StringBuilder ret) {
    }

    /**
     * Extension hook for derived classes
     * 
     * @param ret
     *            the buffer of the current block
     * @see #preStatementGeneration(StringBuilder)
     */
    protected void preLocalVariablesGeneration(StringBuilder ret) {
    }

    /**
     * Extension hook for derived classes
     * 
     * @param ret
     *            the buffer of the current block
     * @see #generateLocalVariables(StringBuilder)
     */
    protected void postLocalVariablesGeneration(StringBuilder ret) {
    }

    /**
     * Generates the start of a block: "{", an optional start comment, a line break and the local variable declarations.
     */
    @Override
    protected void preStatementGeneration(final StringBuilder ret) {
        // Emission order: hook, "{", optional start comment, newline, hook, declarations, hook.
        // Subclasses depend on this order to place a function header before the brace and code
        // after the declarations.
        preBlockGeneration(ret);
        ret.append("{");
        final String startComment = getStartComment();
        if (!startComment.isEmpty()) {
            ret.append(" /* ");
            ret.append(startComment);
            ret.append(" */");
        }
        ret.append("\n");
        {
            preLocalVariablesGeneration(ret);
            // The blank line separating declarations from statements is only emitted when at least
            // one variable was declared.
            if (generateLocalVariables(ret)) {
                ret.append("\n");
            }
            postLocalVariablesGeneration(ret);
        }
    }

    @Override
    protected void postStatementGeneration(final StringBuilder ret) {
        ret.append("}");
        final String endComment = getEndComment();
        if (!endComment.isEmpty()) {
            ret.append(" /* ");
            ret.append(endComment);
            ret.append(" */");
        }
        ret.append("\n");
        postBlockGeneration(ret);
    }

    /**
     * Extension hook for derived classes
     * 
     * @return the start comment to be added within the curly start bracket
     * @see #preStatementGeneration(StringBuilder)
     */
    protected String getStartComment() {
        return "";
    }

    /**
     * Extension hook for derived classes
     * 
     * @return the end comment to be added within the curly end bracket
     * @see #postStatementGeneration(StringBuilder)
     */
    protected String getEndComment() {
        return "";
    }

    protected boolean generateLocalVariables(StringBuilder ret) {
        for (final CVariable variable : variables) {

            ret.append(variable.generateVariableDeclarationWithInitialization());

            ret.append(";");
            ret.append("\n");
        }
        return !variables.isEmpty();
    }

    /**
     * Returns the live list; changes made through it change what the block declares.
     */
    public List<CVariable> getVariables() {
        return variables;
    }

    /**
     * This method returns an existing variable. The variable is searched within the current block. The block and its parent block are searched. This search is done recursively until no parent block is found.
     * 
     * @param inputVar
     *            the variable to be searched for
     * @return the existing variable, <code>null</code> if the variable does not exist
     */
    public CVariable getExistingVariable(CVariable inputVar) {
        int index = -1;
        CVariable returnVarible = null;
        CStatements recursiveParent = this;
        do {
            if (recursiveParent instanceof CBlock) {
                List<CVariable> parentVars = ((CBlock) recursiveParent).getVariables();
                index = parentVars.indexOf(inputVar);
                if (index >= 0) {
                    returnVarible = parentVars.get(index);
                    break;
                }
            }
        } while ((recursiveParent = recursiveParent.getParent()) != null);
        return returnVarible;
    }

    /**
     * This method adds a local variable or returns an existing one. Note: <code>null</code> values and variables with same name and type but different initial values will cause a failure. Moreover block and its parent block are searched. This search is done recursively until no parent block is found.
     */
    private CVariable addOrGetLocalVariable(CVariable inputVar) {
        CVariable returnVariable = getExistingVariable(inputVar);

        if (returnVariable != null) // Only if variable exists
        {
            // Declarations must match textually; the same name with a different type fails this
            // assertion.
            Assert.assertEquals("You tried to add equal variable names with different types!",
                    inputVar.generateVariableDeclaration().toString(),
                    returnVariable.generateVariableDeclaration().toString());
            // An init value fills a missing one on the existing variable; when both have one,
            // their string forms must be equal.
            if (inputVar.getInitValue() != null) {
                if (returnVariable.getInitValue() == null) {
                    returnVariable.setInitValue(inputVar.getInitValue());
                } else {
                    Assert.assertEquals("You tried to add equal variable names with different initial values!",
                            inputVar.getInitValue().toString(), returnVariable.getInitValue().toString());
                }
            }
        } else // no Variable in List of Parent's
        {
            variables.add(inputVar);
            returnVariable = inputVar;
        }
        return returnVariable;
    }

    @SuppressWarnings("unchecked")
    public <T extends CVariable> T addLocalVariable(final CVariable variable) {
        return (T) addOrGetLocalVariable(variable);
    }

    public CVariable addLocalVariable(final AbstractImplementationDataType type, final String name,
            final ICValue initValue, final EnumSet<CVariable.Options> options) {
        final CVariable variable = type.createCVariable(name, options, CScope.LOCAL);
        variable.setInitValue(initValue);
        return addOrGetLocalVariable(variable);
    }

    @SuppressWarnings("unchecked")
    public <T extends CVariable> T addLocalVariable(final AbstractImplementationDataType type, final String name,
            final ICValue initValue) {
        return (T) addLocalVariable(type, name, initValue, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends CVariable> T addLocalVariable(final IDataTypePair type, final String name, final ICValue initValue) {
        T variable = (T) addLocalVariable(type.getDataType(), name, initValue, null);
        variable.setApplDataType(type.getApplDataType());
        return variable;
    }

    /**
     * Copies references, not clones, so the same variable and statement objects are afterwards
     * shared by both blocks.
     */
    public void addContents(final CBlock far) {
        variables.addAll(far.variables);
        statementList.addAll(far.statementList);
    }
}
