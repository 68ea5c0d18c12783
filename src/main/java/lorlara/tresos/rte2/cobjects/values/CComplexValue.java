/*
 * Holds an ordered list of C initializer values and renders them as a brace-enclosed,
 * comma-separated C initializer, prefixed by getComment(). Subclasses change only newline() to
 * choose between one value per line and a single-line layout. Equality and hash depend only on the
 * contained values and the exact runtime class.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CComplexValue extends CValue implements ICComplex {

	/**
	 * Generator for complex values
	 */
	public CComplexValue(ICValue... values) {
		// Values are appended in argument order, and a null entry fails the assertion in
		// addCValue.
		for (ICValue value : values) {
			addCValue(value);
		}
	}

	/**
	 * Add a {@link CValue} to the current {@link CComplexValue}
	 * 
	 * @param value
	 */
	public final void addCValue(ICValue value) {
		Assert.assertNotNull("value", value);
		values.add(value);
	}

	public int size() {
		return values.size();
	}

	public Iterator<ICValue> iterator() {
		return values.iterator();
	}

	/**
	 * Returns the contained values
	 * 
	 * @return Returns the contained values
	 */
	public List<ICValue> getValues() {
		return Collections.unmodifiableList(values);
	}

	protected String newline() {
		return "\n";
	}

	@Override
	public String toString() {
		// Example with values 1 and 2: newline "\n" gives "{\n1, \n2\n}", while an empty newline
		// gives "{1, 2}". With no values the result is "{\n\n}".
		StringBuilder buffer = new StringBuilder(getComment());
		buffer.append("{"); //$NON-NLS-1$
		buffer.append(newline());

		int i = 0;
		for (ICValue cValue : values) {

			i++;
			buffer.append(cValue.toString());
			// The separator is skipped after the last element, so no trailing comma is emitted.
			if (i < values.size()) {
				buffer.append(", "); //$NON-NLS-1$
				buffer.append(newline());

			}
		}

		buffer.append(newline());
		buffer.append("}"); //$NON-NLS-1$

		return buffer.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + values.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the classes are compared, a CArrayValue never equals a CComplexValue, even when
		// both hold equal values.
		if (getClass() != obj.getClass())
			return false;
		CComplexValue other = (CComplexValue) obj;
		if (!values.equals(other.values))
			return false;
		return true;
	}

	// Fields

	private final List<ICValue> values = new ArrayList<ICValue>();
	private Boolean zeroInitValue;

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public boolean isZeroInitValue() {
		// Computed on the first call and then kept, unless set through setZeroInitValue. Every
		// element must be a CValue, or the cast throws ClassCastException. An empty list counts as
		// zero-initialized.
		if (zeroInitValue == null) {
			zeroInitValue = Boolean.TRUE;
			for (ICValue value : values) {
				if (!((CValue) value).isZeroInitValue()) {
					zeroInitValue = Boolean.FALSE;
					break;
				}
			}
		}
		return zeroInitValue;
	}

	public void setZeroInitValue(Boolean zeroInitValue) {
		this.zeroInitValue = zeroInitValue;
	}
}
