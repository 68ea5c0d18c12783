/*
 * Models a C array variable for code generation on top of an ArrayImplementationDataType. The
 * constructor builds one nameless variable of the next dimension's type. It serves as the
 * followRef target and holds the element invalid value and application base type. Elements are
 * created on demand, point back to this array and render as `array[index]` through
 * CArrayAccessExpression. Declarations wrap the variable name in one bracket pair per non-typedef
 * dimension. Assignment and equality become TS_MemCpy and TS_MemCmp over the array's size. The
 * fromPointer flag decides whether the target may be null or invalid.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.api.BaseAPI;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public class CArray extends AbstractCAddressVariable {
    /**
     * Template element built once in the constructor and returned by followRef; getElement copies
     * its invalid value to each new element, and setApplDataType keeps its application type in
     * step with this array.
     */
    private final CVariable referencedObject;
    /**
     * Set only through the package-private setFromPointer; while false, canTargetBeNull and
     * canBeInvalid both report false.
     */
    private boolean fromPointer = false;

    public CArray(final ArrayImplementationDataType dataType, final CharSequence name, final CArrayValue initValue,
            final EnumSet<Options> options, final CScope scope) {
        super(dataType, name, initValue, options, scope);
        // The element template gets an empty name and this array's options and scope, and takes
        // the array type's invalid value so every element created later inherits it.
        referencedObject = dataType.getNextDimensionType().createCVariable("", options, scope);
        referencedObject.setInvalidValue(dataType.getInvalidValue());

    }

    public long getSizeOfCurrentDimension() {
        return getDataType().getSizeOfCurrentDimension();
    }

    /**
     * Delegates to the ICPrimitive overload, then copies the matching entry of this array's init
     * value when the index is in range; with a three-entry init value, getElement(2) gets entry 2,
     * while getElement(3) or getElement(-1) returns an element without an init value.
     */
    public CVariable getElement(final int index) {
        final CVariable arrayElement = getElement(CPrimitiveValue.signedValue(index));

        // if we have a setInitValue() set, we need to manually forward all the
        // individual values
        // for the element (if we have matching array data)
        if (getInitValue() != null && index >= 0 && index < getInitValue().getValues().size()) {
            final ICValue eleInitValue = getInitValue().getValues().get(index);
            arrayElement.setInitValue(eleInitValue);
        }

        return arrayElement;
    }

    public CVariable getElement(final ICPrimitive index) {

        // A new variable is created on every call, so two calls with the same index give distinct
        // objects; it gets null options and this array's scope, and setReferencedBy makes its
        // access expression go through getExpressionTo.
        final CVariable arrayElement =
                getDataType().getNextDimensionType().createCVariable("", null, scope);
        arrayElement.setIndexInArray(index);
        arrayElement.setReferencedBy(this);
        arrayElement.setInvalidValue(referencedObject.getInvalidValue());

        // Set Application Type
        final AbstractApplicationDataType applDataType = getApplDataType();
        // The element gets an application type only when this array's application type is an array
        // type; otherwise it keeps none.
        if (applDataType instanceof ArrayApplicationDataType) {
            arrayElement.setApplDataType(((ArrayApplicationDataType) applDataType).getBaseType());
        }
        return arrayElement;
    }

    @Override
    protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(CVariableTypeDeclarationExpression baseExpression) {
        // Name Expression is the array Access

        ICValue variableExpression = baseExpression.getVariableNameExpression();
        // Walks from this type down through getRawSubArrayType, wrapping the name once per
        // non-typedef dimension, outermost first: dimension sizes 2 then 3 turn `name` into
        // `name[2]` and then `name[2][3]`.
        ArrayImplementationDataType tempType = getDataType();
        do {
            if (!tempType.isTypedef()) {
                variableExpression = new CArrayAccessExpression(variableExpression,
                        CPrimitiveValue.signedValue(tempType.getSizeOfCurrentDimension()));
            }
            tempType = tempType.getRawSubArrayType();
        } while (tempType != null);

        // A typedef array is declared through its own typedef name, a function-pointer element
        // type builds the declaration around the bracketed name, and any other element type
        // supplies its type string in front of the bracketed name.
        if (getDataType().isTypedef()) {
            return generateVariableDeclarationExpression(variableExpression);
        } else if (followRef() instanceof CFunctionPointer) {
            return followRef()
                    .generateVariableDeclarationExpression(new CVariableTypeDeclarationExpression(variableExpression));
        } else {
            String declarationExpression =
                    followRef().generateVariableDeclarationExpression(baseExpression).getType().toString();
            return new CVariableTypeDeclarationExpression(declarationExpression, variableExpression);
        }
    }

    @Override
    public ICValue assignValue(final ICValue value) {
        // Only CVariable sources are accepted, and the whole array size is copied.
        Assert.assertTrue("value not of type CVariable", value instanceof CVariable);
        return assignValue((CVariable) value, getSizeOfExpression());
    }

    @Override
    public ICValue assignValue(final CVariable value, ICPrimitive size) {
        return assignValue(value, size, null);
    }

    public ICValue assignValue(final CVariable value, final ICPrimitive size, final ICPrimitive elementOffset) {

        // A non-null elementOffset makes the destination that element instead of the array start;
        // a pointer source is replaced by its followRef target so the copy reads the pointed-to
        // data.
        return BaseAPI.TS_MemCpy((elementOffset != null ? getElement(elementOffset) : this),
                (value instanceof CPointer) ? ((CPointer) value).followRef() : value, size);
    }

    @Override
    public ArrayImplementationDataType getDataType() {
        return (ArrayImplementationDataType) super.getDataType();
    }

    @Override
    public Collection<CVariable> getElements() {
        final long elements = getDataType().getSizeOfCurrentDimension();

        List<CVariable> variableList = new ArrayList<>();
        // The element count is a long while the index is an int.
        for (int i = 0; i < elements; i++) {
            variableList.add(getElement(CPrimitiveValue.signedValue(i)));
        }
        return variableList;
    }

    @Override
    public List<CVariable> getElementsInDepthFirstTraversal() {
        List<CVariable> resultList = new ArrayList<>();
        // Each element adds its own depth-first leaves, so nested arrays and structs are flattened
        // into one list.
        for (CVariable element : getElements()) {
            resultList.addAll(element.getElementsInDepthFirstTraversal());
        }
        return resultList;
    }

    @Override
    public CVariable clone(final CharSequence nameExpression) {
        // The clone shares data type, init value, options and scope, but is a new object, so its
        // fromPointer starts as false.
        return new CArray(getDataType(), nameExpression, getInitValue(), options, scope);
    }

    @Override
    public CArrayValue getInitValue() {
        return (CArrayValue) super.getInitValue();
    }

    @Override
    public void setInitValue(ICValue initValue) {
        // Only null or a CArrayValue is accepted, which is what lets getInitValue cast without
        // checking.
        Assert.assertTrue(
                "initialValue must be of instance CArrayValue but is of type "
                        + (initValue != null ? initValue.getClass().getSimpleName() : "null"),
                initValue instanceof CArrayValue || initValue == null);
        super.setInitValue(initValue);
    }

    @Override
    protected ICValue getExpressionTo(final CVariable variable) {
        // An element of this array is reached by indexing this array's access expression with the
        // element's stored index.
        return new CArrayAccessExpression(getAccessTo(), variable.getIndexInArray());
    }

    /**
     * Renders `left[index]`; precedence 1 with left-to-right associativity is what parenthesiser
     * gets to decide whether left needs brackets.
     */
    private class CArrayAccessExpression extends CValue {

        private final ICValue left;
        private final ICPrimitive index;

        public CArrayAccessExpression(final ICValue left, final ICPrimitive index) {
            super();
            this.left = left;
            this.index = index;
        }

        @Override
        public int getPrecedence() {
            return 1;
        }

        @Override
        public Associativity getAssociativity() {
            return Associativity.LEFT_TO_RIGHT;
        }

        @Override
        public String toString() {
            return parenthesiser(left) + "[" + index + "]";
        }
    }

    @Override
    public ICAddress getAddress(boolean returnPointerToType) {
        // With returnPointerToType the base class builds `&data`; otherwise the array itself
        // serves as the address, because a C array name used as a value is a pointer to its first
        // element.
        if (returnPointerToType) {
            // "&data"
            return super.getAddress(returnPointerToType);
        }
        return this; // data
    }

    @Override
    public CVariable followRef() {
        return referencedObject;
    }

    @Override
    public ICBoolean isEqualTo(ICValue rhs) {
        // Two arrays compare equal when TS_MemCmp over this array's size returns E_OK; any other
        // right-hand side uses the base comparison.
        if (rhs instanceof CArray) {
            CArray eq_rhs = (CArray) rhs;

            ICPrimitive cmp_result = BaseAPI.TS_MemCmp(this, eq_rhs, getSizeOfExpression());
            return cmp_result.isEqualTo(IStdErrorCodes.E_OK);
        } else {
            return super.isEqualTo(rhs);
        }
    }

    @Override
    public ICBoolean isNotEqualTo(ICValue rhs) {
        // Same TS_MemCmp comparison as isEqualTo, true when the result differs from E_OK.
        if (rhs instanceof CArray) {
            CArray ne_rhs = (CArray) rhs;

            ICPrimitive cmp_result = BaseAPI.TS_MemCmp(this, ne_rhs, getSizeOfExpression());
            return cmp_result.isNotEqualTo(IStdErrorCodes.E_OK);
        } else {
            return super.isNotEqualTo(rhs);
        }
    }

    @Override
    public void setApplDataType(AbstractApplicationDataType applDataType) {
        super.setApplDataType(applDataType);

        ArrayApplicationDataType appArrayDataType = null;
        if (applDataType instanceof ArrayApplicationDataType) {
            appArrayDataType = ((ArrayApplicationDataType) applDataType);
        }
        // A null or non-array application type clears the element template's application type.
        referencedObject.setApplDataType((appArrayDataType == null) ? null : appArrayDataType.getBaseType());
    }

    @Override
    public ICPrimitive getSizeOfExpression() {
        // An unnamed array type yields a numeric sizeof value from the model; a named type uses
        // the base class's size expression.
        if (getDataType().getName() == null) {
            return CPrimitiveValue.unsignedValue(getDataType().getSizeOf());
        } else {
            return super.getSizeOfExpression();
        }

    }

    @Override
    protected void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions,
            CVariable referencedElement) {
        // A non-zero index has to be checked
        Number arrayIndexValue = referencedElement.getArrayIndexValue();
        // A known index of 0 needs no array-access comment; a null index value or any non-zero
        // index adds an ARRAY_ACCESS entry, and the reference chain is then followed further.
        if (arrayIndexValue == null || arrayIndexValue.longValue() != 0) {
            reviewInstructions.add(
                    ISafetyReviewTemplates.ARRAY_ACCESS.createReviewComment(referencedElement.getArrayIndex(), this));
        }
        traverseReferencesForReviewInstructions(reviewInstructions);
    }

    @Override
    public boolean canTargetBeNull() {
        return isFromPointer();
    }

    @Override
    protected boolean canBeInvalid(List<ReviewComment> reviewInstructions) {
        // An array not reached through a pointer always has storage, so a justification entry is
        // added and false is returned.
        if (isFromPointer()) {
            return true;
        } else {
            reviewInstructions.add(ISafetyReviewTemplates.ARRAY_POINTER_VALID_JUSTIFICATION
                    .createReviewComment(this, getDataType().getNameNotNull()));
            return false;
        }
    }

    @Override
    public AbstractImplementationDataType getTargetType() {
        return getDataType();
    }

    @Override
    public String getMaximumNumberOfWritableBytes() {
        // The writable size is given as C source text, `sizeof(typeName)`, rather than as a
        // number.
        return "sizeof(" + getDataType().getNameNotNull() + ")";
    }

    private boolean isFromPointer() {
        return fromPointer;
    }

    void setFromPointer(boolean fromPointer) {
        this.fromPointer = fromPointer;
    }

}
