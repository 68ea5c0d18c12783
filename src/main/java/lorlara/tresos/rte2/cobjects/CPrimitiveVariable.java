/*
 * Models a scalar C variable whose declaration is built from its name expression alone. The
 * compound bitwise assignments and postfix increment and decrement methods do not change the
 * variable. Each returns a new expression object wrapping this variable and the operand, for
 * callers to place into statements. A primitive has no sub-elements, so it is a leaf in traversal,
 * and resolving an expression to a referenced element throws.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CAssignmentByBitAnd;
import lorlara.tresos.rte2.cobjects.values.operations.CAssignmentByBitOr;
import lorlara.tresos.rte2.cobjects.values.operations.CAssignmentByBitXor;
import lorlara.tresos.rte2.cobjects.values.operations.PostfixDecrementOperation;
import lorlara.tresos.rte2.cobjects.values.operations.PostfixIncrementOperation;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CPrimitiveVariable extends CVariable implements ICPrimitive {

	public CPrimitiveVariable(final PrimitiveImplementationDataType dataType, final CharSequence name, final ICPrimitive initialValue, final EnumSet<Options> options, final CScope scope) {
		super(dataType, name, initialValue, options, scope);
	}

	@Override
	public CPrimitiveVariable clone(final CharSequence nameExpression) {
		// The clone copies the init value, options, scope, invalid value and application data
		// type.
		final CPrimitiveVariable clone = new CPrimitiveVariable(getDataType(), nameExpression, getInitValue(), this.options, this.scope);
		clone.setInvalidValue(getInvalidValue());
		clone.setApplDataType(getApplDataType());
		return clone;
	}

	@Override
	protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(final CVariableTypeDeclarationExpression expression) {
		// Only the name part of the incoming expression is used. The type is rebuilt by the
		// overload that takes a name expression.
		return generateVariableDeclarationExpression(expression.getVariableNameExpression());
	}

	@Override
	public List<CVariable> getElementsInDepthFirstTraversal() {
		return Collections.singletonList((CVariable) this);
	}

	@Override
	public ICPrimitive getInitValue() {
		// Narrows the stored value; a stored value that is not an ICPrimitive would make this cast
		// throw ClassCastException.
		return (ICPrimitive) super.getInitValue();
	}

	@Override
	public PrimitiveImplementationDataType getDataType() {
		return (PrimitiveImplementationDataType) super.getDataType();
	};

	public ICPrimitive assignByBitOr(final ICPrimitive primitive) {
		// Builds an expression object only; the bitwise-and and bitwise-xor variants below follow
		// the same pattern.
		return new CAssignmentByBitOr(this, primitive);
	}

	public ICPrimitive assignByBitAnd(final ICPrimitive primitive) {
		return new CAssignmentByBitAnd(this, primitive);
	}

	public ICPrimitive assignByBitXor(final ICPrimitive primitive) {
		return new CAssignmentByBitXor(this, primitive);
	}

	public ICPrimitive increment() {
		// Postfix form, so the expression yields the value before the increment; decrement below
		// mirrors it.
		return new PostfixIncrementOperation(this);
	}

	public ICPrimitive decrement() {
		return new PostfixDecrementOperation(this);
	}

	@Override
	protected ICValue getExpressionTo(final CVariable variable) {
		// There is nothing inside a scalar to address, so any request fails and names the runtime
		// class in the message.
		throw new IllegalArgumentException("illegal reference type: " + getClass());
	}

	@Override
	protected void addReviewInstructionsForReferencedElement(final List<ReviewComment> reviewInstructions, final CVariable referencedElement) {
		// Unlike a pointer, no target type instruction is added; only the references are walked.
		traverseReferencesForReviewInstructions(reviewInstructions);
	}
}
