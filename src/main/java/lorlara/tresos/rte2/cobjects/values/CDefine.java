package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;

public class CDefine extends CExternalDefine {
	public CDefine(String symbol, CPrimitiveValue value) {
		super(symbol, value);
	}
	
	/**
	 * Prepare a {@link CDefine} with the integer 'value' that will be emitted 
	 * as unsigned integer.
	 * 
	 * @param symbol
	 * @param value
	 */
	public CDefine(String symbol, long value) {
		// The long is wrapped as an unsigned C literal. TRUE and FALSE below use this constructor,
		// giving 1 and 0.
		super(symbol, CPrimitiveValue.unsignedValue(value));
	}

	/**
	 * Prepare a {@link CDefine} with the name of the given define that will be
	 * emitted as unsigned integer.
	 * 
	 * @param cExternalDefine
	 * @param value
	 */
	public CDefine(CExternalDefine cExternalDefine, long value) {
		// Only the name of the given define is reused; its value is replaced by the new unsigned
		// value.
		super(cExternalDefine.getName(), CPrimitiveValue.unsignedValue(value));
	}

	/**
	 * Return this Define as a {@link CPrimitiveValue} so operations and
	 * conversions can be applied to it.
	 * 
	 * @return this as a {@link CPrimitiveValue}
	 */
	public CPrimitiveValue getValue() {
		// The result wraps this define itself, so the symbol name is what gets used in expressions
		// and conversions, not the literal value.
		return new CPrimitiveValue(this);
	}

	@Override
	public String toString() {
		// A define always prints as its symbol name, never as its value.
		return m_symbol;
	}

	/**
	 * Generates a (conditional) #define statement from this {@link CDefine}.
	 * 
	 * @param multipleDefineProtection
	 *            If {@code true}, the generated #define statement will only be
	 *            executed in case there is no previous definition of the macro
	 *            active, otherwise it will be unconditionally be executed.
	 * @return The abstraction of the generated #define statement.
	 */
	public AbstractCMacro generateDefinition(boolean multipleDefineProtection) {
		final CDefineMacro macro = new CDefineMacro(m_symbol, getValue());

		if (multipleDefineProtection) {
			// With protection on, the output is wrapped in an #ifndef/#endif guard on the same
			// symbol, so an earlier definition takes precedence.
			return new CIfEndifMacro(new CIfNotDefMacro(m_symbol), macro);
		}
		return macro;
	}

	public static final CDefine TRUE = new CDefine("TRUE", 1);
	public static final CDefine FALSE = new CDefine("FALSE", 0);
}
