package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalAndOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalNotOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalOrOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CTernaryConditionalAddressOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CTernaryConditionalOperation;

import java.util.Collection;

public interface ICBoolean extends ICValue {

    /**
     * @param other
     *            The other boolean to test.
     * @return the Logical Or ("||") operation.
     */
    default ICBoolean logicalOr(ICBoolean other) {
        return new CLogicalOrOperation(this, other);
    }

    /**
     *
     * @param other
     *            The other boolean to test.
     * @return the logical And ("&&") operation.
     */
    default ICBoolean logicalAnd(ICBoolean other) {
        return new CLogicalAndOperation(this, other);
    }

    /**
     * @return The logical Not operation.
     */
    default ICBoolean logicalNot() {
        return new CLogicalNotOperation(this);
    }

    /**
     * Ternary Conditional Operator.
     *
     * @param conditionTrue
     *            The ternary conditional value if true for this ICBoolean.
     * @param conditionFalse
     *            The ternary conditional value if false for this ICBoolean.
     * @return the Ternary Conditional Operation.
     */
    default ICPrimitive ternaryConditional(ICPrimitive conditionTrue, ICPrimitive conditionFalse) {
        return new CTernaryConditionalOperation(this, conditionTrue, conditionFalse);
    }

    /**
     * Ternary Conditional Operator.
     *
     * @param conditionTrue
     *            The ternary conditional value if true for this ICBoolean.
     * @param conditionFalse
     *            The ternary conditional value if false for this ICBoolean.
     * @return the Ternary Conditional Operation.
     */
    default AbstractCAdressValue ternaryConditional(ICAddress conditionTrue, ICAddress conditionFalse) {
        return new CTernaryConditionalAddressOperation(this, conditionTrue, conditionFalse);
    }

    /**
     * @param conditions
     *            The given conditions.
     * @return The combined conditions using Or
     */
    static ICBoolean getORedConditions(Collection<ICBoolean> conditions) {
        // An empty collection yields null, not a neutral condition.
        ICBoolean oredConditions = null;

        for(ICBoolean condition : conditions) {
            if(oredConditions == null) {
                oredConditions = condition;
            } else {
                // Builds a left-nested chain, so [a, b, c] becomes ((a || b) || c); a single
                // element is returned unchanged.
                oredConditions = oredConditions.logicalOr(condition);
            }
        }

        return oredConditions;
    }
}
