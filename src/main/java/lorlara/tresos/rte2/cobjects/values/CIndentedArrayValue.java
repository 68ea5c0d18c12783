/*
 * Restores the one-value-per-line layout of CComplexValue for an array value.
 */
package lorlara.tresos.rte2.cobjects.values;

public class CIndentedArrayValue extends CArrayValue {
	@Override
	protected String
	    newline() {
		return "\n";
	}
}
