/*
 * Models a C function-pointer variable. Its declaration is built by FuncPointerDefinitionMacro
 * from the const flag, return type, argument types and name, with `STATIC ` in front for static
 * variables. A call wraps the variable's own expression in a generic prototype with the type's
 * return and argument types, so the result reads like `ptr(args)`. When the configuration flag
 * checked in call is set, that expression is first wrapped with CodeHTMLMarkup. The pointer is its
 * own followRef target and a single leaf, and getExpressionTo rejects element access with an
 * exception.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.compilerabstraction.FuncPointerDefinitionMacro;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * This class is used to generate a function pointer.
 */
public class CFunctionPointer extends AbstractCAddressVariable {

    public CFunctionPointer(final FunctionImplementationDataType dataType, final CharSequence name, final ICValue initValue,
            final EnumSet<Options> options, final CScope scope) {
        super(dataType, name, initValue, options, scope);
    }

    /**
     * Used only by clone, so that a copy also keeps the comment.
     */
    private CFunctionPointer(final FunctionImplementationDataType dataType, final CharSequence name, final ICValue initValue,
            final EnumSet<Options> options, final CScope scope, final String comment) {
        this(dataType, name, initValue, options, scope);
        setComment(comment);
    }

    public CFunctionPointer(final FunctionImplementationDataType dataType) {
        // Declares the function type itself: typedef scope, the type's name, and no init value or
        // options.
        this(dataType, dataType.getName(), null, null, CScope.TYPEDEF);
    }

    @Override
    public FunctionImplementationDataType getDataType() {
        return (FunctionImplementationDataType) super.getDataType();
    }

    @Override
    public CFunctionPointer clone(final CharSequence nameExpression) {
        return new CFunctionPointer(getDataType(), nameExpression, getInitValue(), options, scope, getComment());
    }

    @Override
    protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(CVariableTypeDeclarationExpression baseExpression) {
        // Only the name part of baseExpression is used; the type text comes from the macro at
        // toString time.
        return new CFunctionPointerDeclarationExpression(baseExpression.getVariableNameExpression());
    }

    private class CFunctionPointerDeclarationExpression extends CVariableTypeDeclarationExpression {

        protected CFunctionPointerDeclarationExpression(final ICValue variableNameExpression) {
            super(variableNameExpression);
        }

        @Override
        public String toString() {
            // Static and const are read from the enclosing pointer when the text is built, not
            // when the expression is created.
            String staticPrefix = CFunctionPointer.this.isStatic() ? "STATIC " : "";

            return staticPrefix + new FuncPointerDefinitionMacro(CFunctionPointer.this.isConst(),
                    CFunctionPointer.this.getDataType().getReturnType().generateVariableDeclarationType(),
                    CFunctionPointer.this.getDataType().getArgumentTypeList(), variableNameExpression.toString());
        }
    }

    public ICValue assignValue(final ICPrimitive value) {
        return super.assignValue(value);
    }

    @Override
    public List<CVariable> getElementsInDepthFirstTraversal() {
        // A function pointer is a single leaf with no sub-elements.
        return Collections.singletonList((CVariable) this);
    }

    public ICValue call(final List<? extends ICValue> arguments) {
        return call(arguments.toArray(new ICValue[arguments.size()]));
    }

    public ICValue call(final ICValue... arguments) {
        // The variable's own text is the callee; when the flag is set, ReviewComment entries are
        // collected for this pointer and attached by CodeHTMLMarkup.
        String expression = toString();
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions()) {
            List<ReviewComment> reviewInstructions = new ArrayList<>();
            addReviewInstructions(reviewInstructions, null);
            expression = CodeHTMLMarkup.wrap(expression, reviewInstructions);
        }
        FunctionImplementationDataType functionDataType = getDataType();
        // A throwaway prototype with the type's return type and arguments formats the call with
        // the given argument values.
        return CFunctionPrototype.Builder.createGeneric(expression, functionDataType.getReturnType())
                .setArguments(functionDataType.getArguments())
                .build()
                .call(arguments);
    }

    @Override
    protected ICValue getExpressionTo(final CVariable variable) {
        // Nothing can be an element of a function pointer, so any variable referenced through it
        // gets an IllegalArgumentException.
        throw new IllegalArgumentException("illegal reference type: " + this.getClass());
    }

    @Override
    public CVariable followRef() {
        // Returns itself, so a CArray whose elements are function pointers finds a
        // CFunctionPointer here and lets it build the declaration.
        return this;
    }

    @Override
    protected void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions, CVariable referencedElement) {
    }
}
