/*
 * Base for C expression values whose toString yields their C code. It keeps an optional comment,
 * reports precedence 0 with no associativity, builds comma and void-cast operations from itself,
 * and wraps operands that bind less tightly in parentheses.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CComplexCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPrimitiveValueCommaOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CVoidCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CVoidCommaOperation;

public abstract class CValue extends CStatement implements ICValue {

    private String comment;
    
    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public String getComment() {
        // An unset comment yields "", so subclasses such as CPrimitiveValue can prefix it to their
        // output without a null check.
        return comment != null ? comment : "";
    }
    
    @Override
    public abstract String toString();

    @Override
    public int getPrecedence() {
        return 0;
    }

    @Override
    public ICValue.Associativity getAssociativity() {
        return ICValue.Associativity.NONE;
    }
    
    @Override
    public ICValue comma(ICValue right) {
        // The operation type follows the right operand, tested as primitive, then address, then
        // complex; any other operand is cast to ICVoid.
        if (right instanceof ICPrimitive) {
            return new CPrimitiveValueCommaOperation(this, (ICPrimitive)right);
        } else if (right instanceof ICAddress) {
            return new CAddressCommaOperation(this, (ICAddress)right);
        } else if (right instanceof ICComplex) {
            return new CComplexCommaOperation(this, (ICComplex)right);
        }
        return new CVoidCommaOperation(this, (ICVoid)right);
    }

    @Override
    public ICValue castToVoid() {
        return new CVoidCastOperation(this);
    }
    
    protected String parenthesiser(ICValue value) {
        // Only strictly higher precedence is wrapped: an operand of precedence 4 inside one of 3
        // becomes "(x)", while equal precedence stays bare.
        return value.getPrecedence() > getPrecedence()
                ? "(" + value + ")" : value.toString();
    }

    public boolean isZeroInitValue() {
        return false;
    }
}
