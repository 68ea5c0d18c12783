/*
 * Models a C struct variable. Its initial value is stored on the member variables unless that
 * value is another CStructure, which is kept whole. setInitValue spreads a CComplexValue over the
 * members in iteration order. getInitValue rebuilds a CComplexValue from the members, carrying
 * each member's comment onto its value. assignValue handles struct sources: member by member when
 * the member counts differ, or by viewing the source through a pointer to this struct type when
 * the counts match but the types differ.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;

public class CStructure extends CStructureUnion implements ICComplex {
	public CStructure(final StructureImplementationDataType dataType, final CharSequence name, final ICComplex initialValue, final EnumSet<Options> options, final CScope scope) {
		this(dataType, name, initialValue, options, scope, null);
	}

	public CStructure(final StructureImplementationDataType dataType, final CharSequence name, final ICComplex initialValue, final EnumSet<Options> options, final CScope scope, final Comparator<CVariable> comparator) {
		// The superclass receives a null init value; the value is then given to the overridden
		// setInitValue so it is spread over the members.
		super(dataType, name, null, options, scope, comparator);
		setInitValue(initialValue);
	}

	public CStructure(final StructureImplementationDataType dataType, final Comparator<CVariable> comparator) {
		super(dataType, comparator);
	}

	@Override
	public CStructure clone(final CharSequence nameExpression) {
		// Built through the data type's factory so the members are created afresh; the init value
		// copied here comes from the original members.
		final CStructure cloned = getDataType().createCVariable(nameExpression, this.options, this.scope);
		cloned.setInitValue(getInitValue());
		cloned.setComment(getComment());
		return cloned;
	}

	@Override
	public final void setInitValue(final ICValue initialValue) {
		// A CStructure source is stored whole, and the members are left untouched.
		if (initialValue instanceof CStructure) {
			super.setInitValue(initialValue);
		} else {
			super.setInitValue(null);
			final Collection<CVariable> elements = getElements();
			if (initialValue instanceof CComplexValue) {
				final CComplexValue value = (CComplexValue) initialValue;
				// Counts must match exactly: a struct with 3 members needs a value with 3 entries.
				// Then the i-th value goes to the i-th member.
				Assert.assertTrue("Init value for variable " + getName() + " of type " + getDataType().getName() + " has not the same number of elements as the struct " + value,
					value.size() == elements.size());
				final Iterator<ICValue> valueIter = value.iterator();
				for (final CVariable element : elements) {
					element.setInitValue(valueIter.next());
				}
			} else {
				// Any other value, null included, clears every member's init value.
				for (final CVariable element : elements) {
					element.setInitValue(null);
				}
			}
		}
	}

	@Override
	public ICComplex getInitValue() {
		if (super.getInitValue() instanceof CStructure) {
			return (CStructure) super.getInitValue();
		} else {
			final Collection<CVariable> elements = getElements();
			// A struct with no members has no init value.
			if (elements.isEmpty()) {
				return null;
			}
			final CComplexValue value = new CComplexValue();
			for (final CVariable element : elements) {
				final ICValue elementValue = element.getInitValue();
				if (elementValue == null) {
					// One uninitialised member voids the whole value: members a=1 and b unset give
					// null.
					return null;
				}
				final String elementComment = element.getComment();
				if (!elementComment.isEmpty()) {
					// The member's comment is written onto the member's own value object.
					elementValue.setComment(elementComment);
				}
				value.addCValue(elementValue);
			}
			return value;
		}
	}

	@Override
	public StructureImplementationDataType getDataType() {
		return (StructureImplementationDataType) super.getDataType();
	}

	@Override
	public void setApplDataType(final AbstractApplicationDataType applDataType) {
		// Application data types that are not records are ignored, and the current one stays.
		if (applDataType instanceof RecordApplicationDataType) {
			super.setApplDataType(applDataType);
		}
	}

	@Override
	public RecordApplicationDataType getApplDataType() {
		return (RecordApplicationDataType) super.getApplDataType();
	}

	@Override
	public ICValue assignValue(final ICValue value) {
		if (value instanceof CVariable) {
			final CVariable variable = (CVariable) value;

			if (variable instanceof CStructure) {
				final Collection<CVariable> elements = getElements();
				// When member counts differ, each member of this struct is assigned from the
				// source member with the same name. The pieces are joined with ";\n" and returned
				// as one raw value; members x and y give "x-assignment;\ny-assignment".
				if (variable.getElements().size() != elements.size()) {
					final StringBuilder buffer = new StringBuilder();
					for (final CVariable element : elements) {
						if (buffer.length() > 0) {
							buffer.append(";\n");
						}
						buffer.append(element.assignValue(((CStructure) variable).getElement(element.getName())));
					}
					return new CPrimitiveValue(buffer.toString());
				} else if (!variable.getDataType().equals(getDataType())) {
					// Same member count but a different type: the source is reinterpreted as this
					// struct type by following a pointer to it, then assigned.
					return super.assignValue(variable.getPointerTo(new PointerImplementationDataType(getDataType(), true)).followRef());
				}
			} else if (!(variable.getDataType() instanceof VoidImplementationDataType)) {
				// A non-void, non-struct source is reinterpreted the same way, and the recursive
				// call handles the result.
				return assignValue(variable.getPointerTo(new PointerImplementationDataType(getDataType(), true)).followRef());
			}
		}
		// Equal struct types, void variables and plain values go to the superclass assignment.
		return super.assignValue(value);
	}
}
