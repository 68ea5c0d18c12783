package lorlara.tresos.rte2.cobjects.compilerabstraction;

/**
 * Base of the compiler abstraction macros (FUNC, VAR, P2VAR, ...). A macro is used as a type
 * expression wherever a plain type name may stand, so it is a CharSequence whose characters are
 * those of its generated text.
 */
public abstract class AbstractCompilerAbstractionMacro implements CharSequence {

	/**
	 * @return the generated macro text, e.g. "VAR(uint8, RTE_VAR)"
	 */
	@Override
	public abstract String toString();

	/**
	 * Each CharSequence method rebuilds the text through toString, so the length and characters
	 * always match the macro text at the time of the call.
	 */
	@Override
	public int length() {
		return toString().length();
	}

	@Override
	public char charAt(int index) {
		return toString().charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return toString().subSequence(start, end);
	}
}
