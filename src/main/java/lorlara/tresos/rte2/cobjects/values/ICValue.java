package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.ICStatement;

public interface ICValue extends ICStatement {

    /**
     * Associativity of an operation
     */
    static enum Associativity {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        NONE
    }

    /**
     * To set a possible comment for the given value
     *
     * @param comment
     *            the comment to set for this value
     */
    default void setComment(String comment) {
    	  // if it makes little sense to set a comment, sub-classes can do nothing here
    }

    /**
     * The comma (',') operator
     *
     * @param right
     *            the right hand side ICValue to be concatenated to this one via comma operator
     * @return this comma that
     */
    default ICValue comma(ICValue right) {
        // Callers must handle null, since only implementations that override this support the
        // comma operator.
        return null; // this ICValue cannot do this operation
    }

    /**
     * @return the associativity of the given Operation.
     */
    Associativity getAssociativity();

    /**
     * Operator precedence: 0 for an element or function call, higher values bind less tightly.
     *
     * @return The current operator precedence
     */
    int getPrecedence();

    /**
     * To cast the given value to a void value
     *
     * @return the casted value, or null if this value cannot be cast to void
     */
    default ICValue castToVoid() {
        // Null means this value cannot be cast to void, so callers must check before using the
        // result.
        return null; // this ICValue cannot do that
    }

    /**
     * By default, anything is writable.
     *
     * @return Set to true if the given value cannot be written.
     */
    default boolean isReadOnly() {
        // Implementations that must not be assigned to override this to return true.
        return false;
    }

    /**
     * Support generation code
     *
     * @return the generated C code of this value
     */
    @Override
    String toString(); // A toString is needed!
}
