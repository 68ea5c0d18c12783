package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.values.operations.CAddOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitAndOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitNotOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitOrOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitShiftLeftOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitShiftRightOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitXorOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CDivisionOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CModuloOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CMultiplicationOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPrimitiveTypeCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPrimitiveValueCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CSubtractOperation;
import lorlara.tresos.rte2.cobjects.values.operations.ICNumComparable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

import java.util.Collection;

/**
 * A primitive numerical value, usable in arithmetic and bitwise operations.
 */
public interface ICPrimitive extends ICNumComparable, ICBoolean {

    /**
     * @param constant
     *            The given constant.
     * @return the add operation
     */
    default ICPrimitive add(ICPrimitive constant) {
        return new CAddOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the subtract operation
     */
    default ICPrimitive subtract(ICPrimitive constant) {
        return new CSubtractOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the multiplication operation
     */
    default ICPrimitive multiply(ICPrimitive constant) {
        return new CMultiplicationOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the division operation
     */
    default ICPrimitive division(ICPrimitive constant) {
        return new CDivisionOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the modulo operation
     */
    default ICPrimitive modulo(ICPrimitive constant) {
        return new CModuloOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the bit or operation
     */
    default ICPrimitive bitOr(ICPrimitive constant) {
        return new CBitOrOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the bit and operation
     */
    default ICPrimitive bitAnd(ICPrimitive constant) {
        return new CBitAndOperation(this, constant);
    }

    /**
     * @param constant
     *            the given constant
     * @return the bit xor operation
     */
    default ICPrimitive bitXor(ICPrimitive constant) {
        return new CBitXorOperation(this, constant);
    }

    /**
     * @return the bit Not operation ("~")
     */
    default ICPrimitive bitNot() {
        return new CBitNotOperation(this);
    }

    /**
     * For creating a Bit shift Right operation. Example: A >> B
     * 
     * @param right
     *            The right operand.
     * @return The bit Shift Right operation.
     */
    default ICPrimitive bitShiftRight(ICPrimitive right) {
        return new CBitShiftRightOperation(this, right);
    }

    /**
     * For creating a Bit shift Left operation. Example: A << B
     * 
     * @param right
     *            The right operand.
     * @return The bit Shift Left operation.
     */
    default ICPrimitive bitShiftLeft(ICPrimitive right) {
        return new CBitShiftLeftOperation(this, right);
    }

    /**
     * The comma (',') operator with a primitive right side, which gives a primitive value.
     *
     * @param right
     *            the right hand side primitive to be concatenated to this one via comma operator
     * @return this comma that
     */
    default ICPrimitive comma(ICPrimitive right) {
        return new CPrimitiveValueCommaOperation(this, right);
    }

    /**
     * Helper for building dynamic PrimitiveTypeCasts
     * 
     * @param targetType
     *            The given target type.
     * @return a casted primitive.
     */
    default ICPrimitive castTo(PrimitiveImplementationDataType targetType) {
        return CPrimitiveTypeCastOperation.addCast(this, targetType);
    }
    
    /**
    * @param conditions
    *          The given conditions.
    * @return The combined conditions using BitOr
    */
    static ICPrimitive getBitORedConditions(Collection<ICPrimitive> conditions) {
        // Returns null for an empty collection; a single element is returned without any operation
        // wrapped around it.
        ICPrimitive oredConditions = null;
        for(ICPrimitive condition : conditions) {
            if(oredConditions == null) {
                oredConditions = condition;
            } else {
                // Folds left, so [a, b, c] becomes ((a | b) | c).
                oredConditions = oredConditions.bitOr(condition);
            }
        }
        return oredConditions;
    }

    /**
     * @param conditions
     *          The given conditions.
     * @return The combined conditions using BitXOR
     */
    static ICPrimitive getBitXORedConditions(Collection<ICPrimitive> conditions) {
        ICPrimitive xoredConditions = null;
        for(ICPrimitive condition : conditions) {
            if(xoredConditions == null) {
                xoredConditions = condition;
            } else {
                // Folds left like the OR variant, so [a, b, c] becomes ((a ^ b) ^ c); an empty
                // collection yields null.
                xoredConditions = xoredConditions.bitXor(condition);
            }
        }
        return xoredConditions;
    }
}
