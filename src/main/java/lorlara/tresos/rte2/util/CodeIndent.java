/*
 * Re-indents generated C source text. indent splits the input into lines, tracks brace depth,
 * block comments and macro line splices, and rewrites each line with two spaces per level from a
 * precomputed table. getNewLine picks the line ending from the generator context, and indent uses
 * it both to split and to join lines.
 */
package lorlara.tresos.rte2.util;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;

import java.util.StringTokenizer;

public class CodeIndent {

	private static final String EXTERN_C = "extern \"C\"";
	private static final int INDENT_SPACES = 2;

	private static final String BLOCK_COMMENT_START = "/*";

	private static final String BLOCK_COMMENT_END = "*/";

	private static final String PREPROCESSOR_DIRECTIVE = "#";

	private static final String LINE_SPLICE = "\\";

	private static final String BLOCK_START = "{";

	private static final String BLOCK_END = "}";

	/**
	 * Entry i holds 2*i spaces, capping depth at 19 levels (38 spaces).
	 */
	private static final String[] SPACES = new String[20];

	static {
		SPACES[0] = "";

		for (int i = 1; i < SPACES.length; i++) {

			SPACES[i] = SPACES[i - 1];

			for (int j = 0; j < INDENT_SPACES; j++) {
				SPACES[i] += " ";
			}
		}
	}

	/**
	 * Returns a newline char sequence for the given context.
	 * 
	 * @param context The CodeGeneratorContext to query
	 * @return the newline sequence as a {@link String} object
	 */
	public static String getNewLine(CodeGeneratorContext context) {
		String newLine;
		// A null context falls back to Unix line endings.
		if (context != null && !context.isUnixLf()) {
			newLine = "\r\n";
		} else {
			newLine = "\n";
		}
		return newLine;
	}

	public static CharSequence indent(CharSequence input, CodeGeneratorContext context) {

		StringBuilder output = new StringBuilder();

		final String NL = getNewLine(context);

		// Delimiters are returned as tokens, so each newline character arrives separately; with
		// CRLF the '\r' tokens are dropped below.
		StringTokenizer st = new StringTokenizer(input.toString(), NL, true);

		boolean inBlockComment = false;

		int indentLevel = 0;

		int consecutiveNewLines = 0;

		boolean lineSplice = false;

		String lastToken = null;

		while (st.hasMoreTokens()) {

			String token = st.nextToken();

			if ("\n".equals(token)) {

				// At most two newlines in a row are written, collapsing runs of blank lines to
				// one; whitespace-only lines are skipped without resetting the count.
				if (consecutiveNewLines <= 1) {
					output.append(NL);
				}

				consecutiveNewLines++;

				continue;
			} else if ("\r" .equals(token)) {
				continue;
			}

			// replace tabs by spaces
			String deTabbedToken = token.replaceAll("\t", "  ");
			// ignore consecutive newlines
			String trimToken = deTabbedToken.trim();

			if ("" .equals(trimToken)) {
				continue;
			}

			consecutiveNewLines = 0;

			if (trimToken.startsWith(BLOCK_COMMENT_START) && !isLineComment(trimToken)) {
				inBlockComment = true;
			} else if (!inBlockComment && !lineSplice) {
				// handle initializers, e.g. {{ 1, 2,}, {3, 4} } or { 1, 2, 3 }
				if ((!trimToken.contains(BLOCK_START) || trimToken.endsWith(BLOCK_START))) {
					if (trimToken.contains(BLOCK_END)) {
						indentLevel--;
					}
				}
			}

			if (inBlockComment) {

				// do not tabulate comment
				output.append(deTabbedToken.replaceAll("\\s+$", ""));

			} else if (trimToken.startsWith(PREPROCESSOR_DIRECTIVE)) { // handle
																		// preprocessor
				// directives
				output.append(trimToken);

			} else {

				// Clamping keeps unbalanced braces from indexing outside SPACES.
				if (indentLevel >= SPACES.length) {
					indentLevel = SPACES.length - 1;
				} else if (indentLevel < 0) {
					indentLevel = 0;
				}

				// workaround for braces in union initializers
				// e.g. unionvar = {.var = { ... }, \ => put { to separate line
				if (trimToken.endsWith(BLOCK_START) && !trimToken.equals(BLOCK_START + BLOCK_START)
						&& !trimToken.equals(BLOCK_START) && !trimToken.contains(LINE_SPLICE)
						&& !trimToken.contains(EXTERN_C)) {
					// append without BLOCK_START char
					output.append(SPACES[indentLevel]);
					output.append(trimToken.substring(0, trimToken.length() - 1));
					// new line
					output.append(NL);
					// set token to BLOCK_START
					trimToken = BLOCK_START;
				}

				if (lineSplice) {
					// find original indent level
					int orgIndent = 0;
					// Extra depth for a continued macro line is half its own leading spaces: 4
					// spaces give level 2 + 2 = 4, printed as 8 spaces.
					while (token.charAt(orgIndent) == ' ') {
						orgIndent++;
					}
					// divide by 2
					orgIndent /= 2;
					output.append(SPACES[Math.min(indentLevel + orgIndent, SPACES.length - 1)]);
				} else {
					output.append(SPACES[indentLevel]);
				}
				output.append(trimToken);

			}

			// After a line ending in a backslash, depth is forced to 2 for the continuation lines
			// and reset to 0 at the first line that no longer continues.
			if (trimToken.endsWith(LINE_SPLICE)) {
				indentLevel = INDENT_SPACES;
				lineSplice = true;
			} else if (lineSplice) {
				indentLevel = 0;
				lineSplice = false;
			} else {
				boolean lastTokenContainsExternC = false;
				if (lastToken != null) {
					lastTokenContainsExternC = lastToken.contains(EXTERN_C);
				}

				if (!inBlockComment && !trimToken.contains(BLOCK_END)) {
					// handle initializers, e.g. {1, 2 ,{3, 4}}
					if (trimToken.contains(BLOCK_START) && !lastTokenContainsExternC
							&& !trimToken.contains(EXTERN_C)) {
						indentLevel++;
					}
				}
			}

			if (trimToken.contains(BLOCK_COMMENT_END) && !isLineComment(trimToken)) {
				inBlockComment = false;
			}

			// Newline and blank tokens skip this step, so lastToken is the previous non-blank
			// line.
			lastToken = token;
		}

		return output;
	}

	/**
	 * A line holding both markers counts as a one-line comment, which neither opens nor closes the
	 * block-comment state.
	 */
	private static boolean isLineComment(String line) {
		if (line.contains(BLOCK_COMMENT_START) && line.contains(BLOCK_COMMENT_END)) {
			return true;
		}

		return false;
	}
}
