// Stand-in for the host framework's string helpers.
package lorlara.tresos.lib2.util;

import java.util.Collection;
import java.util.StringJoiner;

public final class StringUtils {

	private StringUtils() {
	}

	/** The string forms of the elements, in iteration order, separated by {@code separator}. */
	public static String join(Collection<?> elements, String separator) {
		StringJoiner joiner = new StringJoiner(separator);
		for (Object element : elements) {
			joiner.add(String.valueOf(element));
		}
		return joiner.toString();
	}
}
