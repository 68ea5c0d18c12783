/*
 * Represents a C union variable on top of the struct/union base. Its public and private
 * constructors pass no element comparator, and the template constructor passes the given one. When
 * no complex initializer is set, getInitValue wraps the first member's init value instead. Cloning
 * copies the data type, current init value, options, scope and comment.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.UnionImplementationDataType;

import java.util.Comparator;
import java.util.EnumSet;

/**
 * Implements a C union, see
 * {@link lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType} for further
 * details on how to use it.
 * 
 */
public class CUnion extends CStructureUnion {

    public CUnion(final UnionImplementationDataType imple,
            final CharSequence name, final ICComplex initialValue, 
            final EnumSet<Options> options, 
            final CScope scope) {
        // A null comparator keeps members in insertion order, copied from the data type's
        // elements, which is what makes "first member" in getInitValue well defined.
        super(imple, name, initialValue, options,scope, null);
    }

    private CUnion(final UnionImplementationDataType imple,
            final CharSequence name, final ICComplex initialValue, 
            final EnumSet<Options> options, 
            final CScope scope,
            final String comment) {
        super(imple, name, initialValue, options,scope, null,comment);
    }

    // constructor for template only
	public CUnion(UnionImplementationDataType imple, Comparator<CVariable> comp) {
		super(imple, comp);
	}


    /**
     * if we have a own init set, use it otherwise try to return the init value of the first
     * member.
     * 
     * @see lorlara.tresos.rte2.cobjects.CVariable#getInitValue()
     */
    @Override
    public ICComplex getInitValue() {
        if (super.getInitValue() instanceof ICComplex) {
            return (ICComplex) super.getInitValue();
        } else {
            // There must be at least one member; with none, next() throws NoSuchElementException.
            final CVariable firstElement = getElements().iterator().next();
            final ICValue initValue = firstElement.getInitValue();
            if (initValue != null) {
                return new CComplexValue(initValue);
            } else {
                return null;
            }
        }
    }

    @Override
    public UnionImplementationDataType getDataType() {
        return(UnionImplementationDataType) super.getDataType();
    }

	@Override
	public CUnion clone(final CharSequence nameExpression) {
		// getInitValue may return the value derived from the first member, so the clone keeps that
		// value as its own initializer.
		return new CUnion(this.getDataType(),nameExpression,this.getInitValue(),options,scope,this.getComment());
	}
}
