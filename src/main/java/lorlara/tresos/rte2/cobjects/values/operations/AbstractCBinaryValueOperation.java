/*
 * Base for binary C operators, printed as "left symbol right", with each operand wrapped in
 * parentheses or not. Subclasses supply the symbol, precedence and associativity. A lower
 * precedence number binds tighter: % is 3, comparisons are 6, && is 11 and assignments are 14.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

public abstract class AbstractCBinaryValueOperation extends AbstractCPrimitiveValue {
	
	protected final ICValue left;
	protected final ICValue right;

	public AbstractCBinaryValueOperation(ICValue left, ICValue right) {
		this.left = left;
		this.right = right;
	}
	public abstract String getSymbol();
	
	@Override
	public String toString() {
		// Any nested binary operand of a different operator class gets brackets, even when
		// precedence alone would not need them. For example, a & b under | prints as (a & b) | c.
		boolean leftOperandDifferent = (left instanceof AbstractCBinaryValueOperation) ? (left.getClass() != getClass()) : false;
		boolean rightOperandDifferent = (right instanceof AbstractCBinaryValueOperation) ? (right.getClass() != getClass()) : false;
		
		boolean makeLeftPrimary = false;
		boolean makeRightPrimary = false;
		
		if (this instanceof CLogicalAndOperation || this instanceof CLogicalOrOperation) {
			// logical and can be mixed with same operator; others need to be in parentheses 
			makeLeftPrimary = (left.getClass() != getClass()) && !(left instanceof CVariable) && !(left instanceof CPrimitiveValue);
			makeRightPrimary = (right.getClass() != getClass()) && !(right instanceof CVariable) && !(right instanceof CPrimitiveValue);
		}
			
		// A larger precedence number binds looser, so such an operand must be bracketed to keep
		// its grouping. For example, a comma expression (15) used inside && (11) is bracketed.
		boolean leftPrecedenceHigher = left.getPrecedence()>getPrecedence();
		boolean rightPrecedenceHigher = right.getPrecedence()>getPrecedence();
		// At equal precedence, the operand on the side against the grouping direction is
		// bracketed. A left-to-right operator brackets an equal-level right operand, and a
		// right-to-left operator brackets an equal-level left operand.
		boolean leftAssociativity = (left.getPrecedence()==getPrecedence()) && (getAssociativity().equals(Associativity.RIGHT_TO_LEFT));
		boolean rightAssociativity = (right.getPrecedence()==getPrecedence()) && (getAssociativity().equals(Associativity.LEFT_TO_RIGHT));
		
		// Any one of the four reasons is enough to bracket an operand.
		boolean parenthesesLeft = leftPrecedenceHigher || leftOperandDifferent || leftAssociativity || makeLeftPrimary;
		boolean parenthesesRight = rightPrecedenceHigher || rightOperandDifferent || rightAssociativity || makeRightPrimary;
				
		return
			(parenthesesLeft?"(":"") + left.toString() + (parenthesesLeft?")":"") +
			" " + getSymbol() + " " +
			(parenthesesRight?"(":"") + right.toString() + (parenthesesRight?")":"");
	}

	@Override
	public void setComment(String comment) {
		// ignore this for binary operations
	}
}
