/*
 * Models a C pointer variable. On the first call to followRef it builds a LOCAL variable of the
 * target type, caches it, and links that variable back to this pointer. Declaration output takes
 * one of three paths: the pointer typedef's name (wrapped in VarDefinitionMacro under compiler
 * abstraction); for a non-typedef array target, the array target's own declaration with a
 * dereferenced name; or otherwise a PointerDefinitionMacro built from the target's declared type.
 * Element access, assignment and reinterpretation as a CArray all go through the cached target.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.compilerabstraction.PointerDefinitionMacro;
import lorlara.tresos.rte2.cobjects.compilerabstraction.VarDefinitionMacro;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CPointer extends AbstractCAddressVariable {

	@Override
	@SuppressWarnings({ "unchecked" })
	public <T extends CVariable> T followRef() {
		// The target is built at most once per instance. If the pointer type has no target type,
		// the field stays null, every call returns null, and the next call tries again.
		if (referencedVariable == null) {
			final AbstractImplementationDataType targetType = getDataType().getTargetType();
			if (targetType != null) {
				final boolean isConst = getDataType().isTargetConst();
				// The target reuses this pointer's name expression. It is given CONST only when
				// the pointee is const; otherwise the options are null.
				referencedVariable = targetType.createCVariable(this.m_nameExpression, isConst ? EnumSet.of(Options.CONST) : null, CScope.LOCAL);
				referencedVariable.setReferencedBy(this);
			}
		}
		// The cast is unchecked, so a caller expecting the wrong subclass gets a
		// ClassCastException at its own call site.
		return (T) referencedVariable;
	};

	/**
	 * Holds the cached pointee variable, filled lazily by followRef.
	 */
	private CVariable referencedVariable;

	public CPointer(final PointerImplementationDataType dataType, final CharSequence name, final ICValue initialValue, final EnumSet<Options> options, final CScope scope) {
		super(dataType, name, initialValue, options, scope);
	}

	@Override
	public CPointer clone(final CharSequence nameExpression) {
		// The cached target is not carried over, so the clone builds its own on its first
		// followRef.
		final CPointer clone = new CPointer(getDataType(), nameExpression, getInitValue(), this.options, this.scope);
		clone.setComment(getComment());
		return clone;
	}

	@Override
	public PointerImplementationDataType getDataType() {
		return (PointerImplementationDataType) super.getDataType();
	}

	@Override
	public Collection<CVariable> getElements() {
		final CVariable ref = followRef();
		if (ref != null) {
			// Elements are those of the pointee; the list is empty when there is no target type.
			return ref.getElements();
		}

		return Collections.emptyList();
	}

	@Override
	public List<CVariable> getElementsInDepthFirstTraversal() {
		// The pointer is a leaf in traversal, and its pointee's elements are not visited.
		return Collections.singletonList((CVariable) this);
	}

	@Override
	protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(final CVariableTypeDeclarationExpression expression) {
		ICValue variableExpression = expression.getVariableNameExpression();
		final PointerImplementationDataType pointer = getDataType();
		final CharSequence typeExpression;
		if (pointer.isTypedef()) {
			if (useCompilerAbstraction()) {
				// Static, const and scope qualifiers go into the macro around the typedef name
				// rather than being written directly.
				typeExpression = new VarDefinitionMacro(isStatic(), isConst(), this.scope, getDataType().getName());
			} else {
				typeExpression = getDataType().getName();
			}
		} else {
			if ((pointer.getTargetType() instanceof ArrayImplementationDataType) && !pointer.getTargetType().isTypedef()) {

				/* T (*) [ 5 ]: a pointer to a non-typedef'd array is declared
				 * through the array target with a dereferenced name.
				 */
				variableExpression = new CDereferenceExpression(variableExpression);
				// This returns early, so the pointer macro below is not used for this case.
				return followRef().generateVariableDeclarationExpression(new CVariableTypeDeclarationExpression(expression.getType(), variableExpression));
			}

			// The pointer is const if its type says so or the variable has CONST. The target type
			// text comes from declaring a throwaway "dummy" variable of the target type and
			// keeping only its type part. TYPEDEF scope is passed down only for a non-typedef
			// pointer target while this pointer is itself in TYPEDEF scope.
			final PointerDefinitionMacro pointerDefinition = new PointerDefinitionMacro(isStatic(), pointer.isConstPointer() || isConst(), pointer.isTargetConst(),
				this.scope, pointer.getTargetType().createCVariable("dummy", null,
						(pointer.getTargetType() instanceof PointerImplementationDataType) && (this.scope == CScope.TYPEDEF) && !pointer.getTargetType().isTypedef() ? CScope.TYPEDEF : CScope.LOCAL)
						.generateVariableDeclarationExpression(expression).getType());
			pointerDefinition.setAdditionalNativeTypeQualifier(pointer.getAdditionalNativeTypeQualifier());
			pointerDefinition.setTargetAdditionalNativeTypeQualifier(pointer.getTargetAdditionalNativeTypeQualifier());
			typeExpression = pointerDefinition;
		}

		return new CVariableTypeDeclarationExpression(typeExpression, variableExpression);
	}

	@Override
	protected ICValue getExpressionTo(final CVariable variable) {
		// The argument is ignored: every referenced element is reached as "*" applied to this
		// pointer's access expression.
		return new CDereferenceExpression(getAccessTo());
	}

	/**
	 * Renders "*" before its operand, and parenthesiser decides whether the operand needs
	 * brackets.
	 */
	private static class CDereferenceExpression extends CValue {
		private final ICValue right;

		public CDereferenceExpression(final ICValue right) {
			this.right = right;
		}

		@Override
		public int getPrecedence() {
			// Precedence 2 with right-to-left associativity matches C's prefix unary operators.
			return 2;
		}

		@Override
		public Associativity getAssociativity() {
			return Associativity.RIGHT_TO_LEFT;
		}

		@Override
		public String toString() {
			return "*" + parenthesiser(this.right);
		}
	}

	public CArray asCArray(final ArrayImplementationDataType dataType) {
		final EnumSet<Options> arrayOptions = EnumSet.noneOf(Options.class);
		if (getDataType().isTargetConst()) {
			arrayOptions.add(Options.CONST);
		}
		// The array keeps this pointer's name and scope. It is CONST exactly when the pointee is
		// const.
		final CArray array = dataType.createCVariable(this.m_nameExpression, arrayOptions, getScope());
		// The array inherits whatever references this pointer, not the pointer itself, and is
		// flagged as derived from a pointer.
		array.setReferencedBy(getReferencedBy());
		array.setFromPointer(true);
		return array;
	}

	public CArray asCArray() {
		// With no array type given, the pointee is viewed as a one-element array; a pointer to
		// uint8 becomes a uint8 array of length 1.
		return asCArray(new ArrayImplementationDataType(getDataType().getTargetType(), 1L));
	}

	@Override
	public ICValue assignValue(final ICValue value) {
		if ((value instanceof CPointer) && !getDataType().getTargetType().isArrayType()) {
			// Assigning another pointer converts its pointee into a pointer of this pointer's
			// type, so the assigned expression carries this type. For array targets the value is
			// passed through unchanged.
			return super.assignValue(((CPointer) value).followRef().getPointerTo(getDataType()));
		}
		return super.assignValue(value);
	}

	@Override
	protected void addReviewInstructionsForReferencedElement(final List<ReviewComment> reviewInstructions, final CVariable referencedElement) {
		// The target type's instruction is added first, then the references are walked.
		addReviewInstructionForTargetType(reviewInstructions, null);
		traverseReferencesForReviewInstructions(reviewInstructions);
	}

	@Override
	public String getMaximumNumberOfWritableBytes() {
		// A void pointee has no known size, so the result is null. Otherwise a pointee named
		// uint16 gives "sizeof(uint16)".
		if (getDataType().getTargetType() instanceof VoidImplementationDataType) {
			return null;
		} else {
			return "sizeof(" + getDataType().getTargetType().getNameNotNull() + ")";
		}
	}

	@Override
	public boolean isReadOnly() {
		// Read-only status follows the pointee's constness, not the pointer's own.
		return getDataType().isTargetConst();
	}
}
