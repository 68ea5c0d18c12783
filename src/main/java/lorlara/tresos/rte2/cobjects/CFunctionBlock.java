/*
 * Represents a C function definition as a top-level block, emitted through the CBlock generation
 * hooks. The output is the prototype line, `{`, the local declarations and optional start hook,
 * then the statements. After them come the optional end hook, one TS_PARAM_UNUSED line per unused
 * argument, the optional return statement, and `}` with the prototype as end comment. Variable
 * lookup first searches the block chain and then the prototype's arguments. toStringBuilder first
 * calls generateCFunctionImplementation so a subclass can fill the body before text is produced.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressOfFunction;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.ArrayList;
import java.util.List;

public class CFunctionBlock extends CBlock implements ICCallable {
    /**
     * Holds the text of the return value, taken when setReturn is called; later changes to that
     * value object are not reflected.
     */
    private String m_returnExpression = null;
    /**
     * Kept in insertion order and emitted after the statements, one TS_PARAM_UNUSED line each.
     */
    private List<CVariable> m_unusedArguments = new ArrayList<>();
    private boolean m_empty = false;
    private final CFunctionPrototype<?> m_funcPrototype;
    private ICVoid m_functionHookStart = null;
    private ICVoid m_functionHookEnd = null;

    public CFunctionBlock(final CFunctionPrototype<?> functionPrototype) {
        // With no parent the block-chain search ends here, after which getExistingVariable falls
        // back to the prototype's arguments.
        super(null);
        m_funcPrototype = functionPrototype;
    }

    public Arguments getArguments() {
        return m_funcPrototype.getArguments();
    }

    public ICAddress getFunctionAddress() {
        return new CAddressOfFunction(this);
    }

    private void generateReturnStatement(final StringBuilder ret) {
        if (m_returnExpression != null) {
            ret.append("return ");
            ret.append(m_returnExpression);
            ret.append(";");
        }
    }

    private void validate() {
        // A non-void function must have had setReturn called before generation, because validate
        // runs in preBlockGeneration.
        if (VoidImplementationDataType.VOID != m_funcPrototype.getReturnType()) {
            Assert.assertNotNull(m_returnExpression, "Function without return statement");
        }
    }

    private boolean generateUnusedArguments(final StringBuilder ret) {
        // Each entry is rendered as a call through a throwaway one-argument IN prototype named
        // TS_PARAM_UNUSED; line breaks go only between entries, and true is returned when at least
        // one was written so the caller can end the last line.
        int i = 0;
        for (final CVariable referencable : m_unusedArguments) {
            ++i;
            ret.append(CFunctionPrototype.Builder.create("TS_PARAM_UNUSED")
                    .addArgument(new Argument(referencable.getDataType(), referencable.getName(), ArgumentDirectionType.IN))
                    .build()
                    .call(referencable));
            ret.append(";");
            if (i < m_unusedArguments.size()) {
                ret.append("\n");
            }
        }
        return (i > 0);
    }

    public void setReturn(ICValue value) {
        // Only one return is allowed; a second call fails the assertion.
        Assert.assertFalse("Return statement has been already set. Only one return statement can be set.", m_returnExpression != null);
        m_returnExpression = value.toString();
    }

    public void addUnusedArgument(final CVariable referencable) {
        m_unusedArguments.add(referencable);
    }

    public void addUnusedArguments(final Arguments arguments) {
        // XfrmErrorVariable arguments are skipped, and the rest keep the argument order.
        arguments.getCVariables()
                .stream()
                .filter(cvar -> !(cvar instanceof XfrmErrorVariable))
                .forEachOrdered(cvar -> m_unusedArguments.add(cvar));
    }

    public void setEmpty(boolean _empty) {
        m_empty = _empty;
    }

    @Override
    public boolean isEmpty() {
        return m_empty;
    }

    @Override
    protected void preBlockGeneration(final StringBuilder ret) {
        // Validation runs before any text is written, so a missing return fails before the
        // prototype is emitted.
        validate();
        ret.append(getFunctionPrototype().toString());
        ret.append("\n");
    }

    @Override
    protected void postLocalVariablesGeneration(StringBuilder ret) {
        final ICVoid functionHookStart = getFunctionHookStart();
        if (functionHookStart != null) {
            // The start hook comes after the local declarations and before the first statement.
            ret.append(functionHookStart);
            ret.append(";");
            ret.append("\n");
        }
    }

    @Override
    protected void postStatementGeneration(final StringBuilder ret) {
        // Order after the statements: end hook, unused arguments, return, then the closing brace
        // from the base class.
        final ICVoid functionHookEnd = getFunctionHookEnd();
        if (functionHookEnd != null) {
            ret.append("\n");
            ret.append(functionHookEnd);
            ret.append(";");
            ret.append("\n");
        }
        if (generateUnusedArguments(ret)) {
            ret.append("\n");
        }
        generateReturnStatement(ret);
        ret.append("\n");
        super.postStatementGeneration(ret);
    }

    @Override
    protected String getEndComment() {
        final StringBuilder b = new StringBuilder();
        b.append(getFunctionPrototype().toString());
        return b.toString();
    }

    @Override
    public CVariable getExistingVariable(final CVariable inputVariable) {
        CVariable returnVariable = super.getExistingVariable(inputVariable);

        // When the block chain has no match, the arguments are compared with equals and the
        // argument's own variable is returned; the result is null if nothing matches or there are
        // no arguments.
        if (returnVariable == null && m_funcPrototype.getArguments() != null) {
            for (final Argument argument : m_funcPrototype.getArguments().values()) {
                final CVariable cvariable = argument.getCVariable();
                if (cvariable.equals(inputVariable)) {
                    returnVariable = argument.getCVariable();
                    break;
                }
            }
        }
        return returnVariable;
    }

    protected ICVoid getFunctionHookStart() {
        return m_functionHookStart;
    }

    protected ICVoid getFunctionHookEnd() {
        return m_functionHookEnd;
    }

    public String getName() {
        return m_funcPrototype.getName();
    }

    /**
     * Hook with an empty body, called by toStringBuilder before the text is built.
     */
    protected void generateCFunctionImplementation() {
    }

    @Override
    public StringBuilder toStringBuilder() {
        generateCFunctionImplementation();
        return super.toStringBuilder();
    }

    public CFunctionPrototype<?> getFunctionPrototype() {
        return m_funcPrototype;
    }

    public void setFunctionHookStart(final ICVoid functionHook) {
        m_functionHookStart = functionHook;
    }

    public void setFunctionHookEnd(final ICVoid functionHook) {
        m_functionHookEnd = functionHook;
    }

    @Override
    public ICValue call(final ICValue... arguments) {
        // Produces a call expression through the prototype, not the function body.
        return getFunctionPrototype().call(arguments);
    }
}
