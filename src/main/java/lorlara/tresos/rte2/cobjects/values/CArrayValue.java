package lorlara.tresos.rte2.cobjects.values;

public class CArrayValue extends CComplexValue {
	/**
	 * Variation of {@link CComplexValue} that formats each emitted array
	 * element separated by comma and blank on the same line.
	 * 
	 */
	public CArrayValue() {
		super();
	}

	/**
	 * An empty separator makes toString put every element and both braces on one line, e.g. "{1,
	 * 2, 3}".
	 */
	@Override
	protected String
	    newline() {
		return "";
	}
}
