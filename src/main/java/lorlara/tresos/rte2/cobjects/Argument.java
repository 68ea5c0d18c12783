package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.preprocessor.CMacroVariableExpression;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.EnumSet;

/**
 * Pointer: arguments of the "inout" and "out" type use this.<br/>
 * Primitives: arguments of the "in" type use this.<br/>
 * <br/>
 * Methods of this class normally will not deal with this but use the CVariable which represents this argument.
 */
public class Argument {

    public enum ArrayTypePassing {

        PTR2ARRAYTYPE, PTR2ARRAYBASETYPE
    }

    private final IDataTypePair dataTypes;
    private final ArgumentDirectionType direction;
    private final CVariable argumentVariable;
    private final ArrayTypePassing arrayTypePassing;
    private CVariable referencedVariable;
    private Argument sizeIndicator;
    private boolean reviewedForCopyWithSize = false;

    public Argument(AbstractImplementationDataType dataType, String name, ArgumentDirectionType direction) {
        this(dataType, false, name, direction);
    }

    public Argument(IDataTypePair dataTypes, String name, ArgumentDirectionType direction) {
        this(dataTypes, false, name, direction, ArrayTypePassing.PTR2ARRAYBASETYPE);
    }

    public Argument(AbstractImplementationDataType dataType, boolean ptrConst, String name, ArgumentDirectionType direction) {
        this(new DataTypePairImpl(null, dataType), ptrConst, name, direction, ArrayTypePassing.PTR2ARRAYBASETYPE);
    }

    /**
     * Arguments passed by reference become a local CPointer to the data type. Only IN arguments
     * with a complex or void target get a const target. For PTR2ARRAYBASETYPE an array type is
     * replaced by its base type, so uint8[10] becomes a uint8 pointer instead of a pointer to the
     * array. By-value types other than primitive, pointer or function are rejected.
     */
    private Argument(IDataTypePair dataTypes, boolean ptrConst, CharSequence name, ArgumentDirectionType direction, ArrayTypePassing arrayTypePassing) {
        this.dataTypes = dataTypes;
        this.direction = direction;
        this.arrayTypePassing = arrayTypePassing;
        if (isGivenByRef()) {
            AbstractImplementationDataType targetType = dataTypes.getDataType();
            boolean isTargetConst = direction.equals(ArgumentDirectionType.IN) && ((targetType.isComplexType()) || (targetType instanceof VoidImplementationDataType));
            if ((targetType instanceof ArrayImplementationDataType) && (ArrayTypePassing.PTR2ARRAYBASETYPE == arrayTypePassing)) {
                targetType = ((ArrayImplementationDataType) targetType).getBaseType();
            }
            EnumSet<CVariable.Options> options = EnumSet.noneOf(CVariable.Options.class);
            if (ptrConst) options.add(CVariable.Options.CONST);
            argumentVariable = new CPointer(new PointerImplementationDataType(targetType, isTargetConst), name, null, options, CScope.LOCAL);
        } else if (dataTypes.getDataType() instanceof PrimitiveImplementationDataType) {
            argumentVariable = new CPrimitiveVariable((PrimitiveImplementationDataType) dataTypes.getDataType(), name, null, null, CScope.LOCAL);
        } else if (dataTypes.getDataType() instanceof PointerImplementationDataType) {
            EnumSet<CVariable.Options> options = EnumSet.noneOf(CVariable.Options.class);
            if (ptrConst) options.add(CVariable.Options.CONST);
            argumentVariable = new CPointer((PointerImplementationDataType) dataTypes.getDataType(), name, null, options, CScope.LOCAL);
        } else if (dataTypes.getDataType() instanceof FunctionImplementationDataType) {
            argumentVariable = new CFunctionPointer((FunctionImplementationDataType) dataTypes.getDataType(), name, null, null, CScope.LOCAL);
        } else {
            throw new IllegalStateException("Unsupported argument type. Argument is of type " + dataTypes.getDataType().getClass());
        }
    }

    public Argument(AbstractArgumentInstance<?> operationArgument, ArgumentDirectionType direction) {
        this(operationArgument.getDataTypes(), operationArgument.getName(), direction);
    }

    /**
     * @return true if this is a "inout", "out" or "in" argument with complex data type or VoidImplementationDataType, which is by reference.
     */
    private boolean isGivenByRef() {
        // The direction is checked first, so OUT and INOUT are by reference whatever their data
        // type.
        return (direction.equals(ArgumentDirectionType.INOUT)) || (direction.equals(ArgumentDirectionType.OUT))
                || dataTypes.getDataType().isComplexType()
                || dataTypes.getDataType() instanceof VoidImplementationDataType;
    }

    /**
     * It is preferred to use {@link #getCVariable()}, which follows the reference of an "inout" and "out" type argument.
     * @return the CVariable, which holds this argument information.
     */
    public CVariable getRawCVariable() {
        return argumentVariable;
    }

    /**
     * @return the CVariable, which is referenced by this argument.
     *  If this is a "inout" or "out" type argument, the pointed to object itself is returned.
     */
    public CVariable getCVariable() {
        // Resolved lazily once and cached; later calls return the same variable even if the
        // application type changes.
        if (referencedVariable == null) {
            if (isGivenByRef()) {
                if ((dataTypes.getDataType() instanceof ArrayImplementationDataType)
                        && (ArrayTypePassing.PTR2ARRAYBASETYPE == arrayTypePassing)) {
                    // For PTR2ARRAYBASETYPE the pointer is viewed as the original array type
                    // again, so callers see an array rather than a pointer to its base type.
                    referencedVariable = ((CPointer) argumentVariable).asCArray((ArrayImplementationDataType) dataTypes.getDataType());
                } else {
                    referencedVariable = ((CPointer) argumentVariable).followRef();
                }
            } else {
                referencedVariable = argumentVariable;
            }
            referencedVariable.setApplDataType(dataTypes.getApplDataType());
        }
        return referencedVariable;
    }

    public String getName() {
        return getRawCVariable().getName();
    }

    public ArgumentDirectionType getDirection() {
        return direction;
    }

    /**
     * @return a value, which can be used with this argument on a call.
     */
    public ICValue call(ICValue value) {
        // A variable passed for a by-reference argument has its address taken with the pointer
        // type of the argument. A non-variable value must already be an address value, else
        // IllegalArgumentException.
        if (value instanceof CVariable) {
            CVariable other = (CVariable) value;
            if (isGivenByRef()) {
                return other.getPointerTo(((CPointer) argumentVariable).getDataType());
            } else {
                return other;
            }
        } else if (isGivenByRef() && !(value instanceof AbstractCAdressValue)) {
            throw new IllegalArgumentException("pointer from value: " + value);
        } else {
            return value;
        }
    }

    /**
     * clone of this argument.
     *
     * @param passingMethod the passing method to be used, that is e.g. when passing a matrix as argument instead of a vector by taking the array type in the argument type.
     * @return clone of this argument.
     */
    public Argument clone(ArrayTypePassing passingMethod) {
        // Only pointer constness is carried over; the array passing mode is replaced by the one
        // given.
        boolean ptrConst = (argumentVariable instanceof CPointer && argumentVariable.isConst());
        return new Argument(dataTypes, ptrConst, argumentVariable.getName(), direction, passingMethod);
    }

    public boolean isRteInstance() {
        return false;
    }

    public Argument createMacroArgument() {
        boolean ptrConst = (argumentVariable instanceof CPointer && argumentVariable.isConst());
        // Same as the original but with the name wrapped as a macro variable expression and the
        // same array passing mode.
        return new Argument(dataTypes, ptrConst, new CMacroVariableExpression(argumentVariable.getName()), direction, arrayTypePassing);
    }

    @Override
    public String toString() {
        return getName();
    }

    public AbstractImplementationDataType getIDT() {
        return dataTypes.getDataType();
    }

    /**
     * Gives the argument which has the number of elements, which this argument has. So if the size of this argument is variable this argument needs to be copied with size.
     * @return the size indicating argument or null if not set.
     */
    public Argument getSizeIndicator() {
        return sizeIndicator;
    }

    /**
     * Sets the size indicating argument (see also {@link #getSizeIndicator()}).
     * @param sizeIndicator the size indicating argument
     */
    public void setSizeIndicator(Argument sizeIndicator) {
        // A size indicator is only meaningful for out/inout arguments, which are written with
        // variable size.
        Assert.assertFalse("argument " + getName() + " is not an out/inout argument", getDirection() == ArgumentDirectionType.IN);
        this.sizeIndicator = sizeIndicator;
    }

    public void setReviewedForCopyWithSize(boolean reviewedForCopyWithSize) {
        this.reviewedForCopyWithSize = reviewedForCopyWithSize;
    }

    public boolean isReviewedForCopyWithSize() {
        return reviewedForCopyWithSize;
    }
}
