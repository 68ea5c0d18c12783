/*
 * Shared rendering and operator constants for the four external function-call value classes.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generator for a C function call
 */
class CFunctionCall {
	public static final ICValue.Associativity ASSOCIATIVITY = ICValue.Associativity.LEFT_TO_RIGHT;
	public static final int PRECEDENCE = 1;

	/**
	 * Builds "name(a, b)" from the values in the iteration order of the map returned by
	 * arguments.call. It then hands the map, the text and the function type to CodeHTMLMarkup for
	 * markup. With no values the text is "name()".
	 */
	public static String toString(String name, Arguments arguments, ICValue[] argumentArray, CFunctionPrototype.FunctionType type) {
		String out = name + "(";
		boolean first = true;
		Map<Argument, ICValue> argumentMap = arguments.call(argumentArray);
		List<ICValue> argumentValues = new ArrayList<>(argumentMap.values());
		for (ICValue arg : argumentValues) {
			if (!first) {
				out += ", ";
			}
			first = false;
			out += arg;
		}
		out += ")";
		return CodeHTMLMarkup.addFunctionCallMarkup(argumentMap, out, type);
	}
}
