package lorlara.tresos.rte2.cobjects.review;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * This class provides methods to highlight code review instructions.
 * <p>
 * HTML mark tags are used to highlight expressions and their review comments. Characters
 * prefixed with '$' are part of the markup and are not HTML-escaped by {@link #escape(String)}.
 */
public class CodeHTMLMarkup {

  public static final String REVIEW_COMMENT_CLASS = "highlight-review-comment";
  public static final String REVIEW_COMMENT_STYLE = "background: lightblue;color:grey";
  /**
   * Matches every '$'-prefixed tag non-greedily up to its first '>', so each markup tag is removed
   * on its own while plain '<' and '>' in the code stay.
   */
  private static final Pattern REGEX_TAGS = Pattern.compile("\\$<.*?>");

  /**
   * Escape tokens are stored in the map with the token as the key
   * and a pair that consists of the regular expression pattern
   * and the replacement String.
   * <p>
   * Plain special characters are replaced by their HTML entities,
   * characters prefixed with '$' are replaced by the plain character.
   */
  private static final Map<String, Pair<String, String>> ESCAPE_TOKENS = new HashMap<>();

  static {
    // The negative lookbehind keeps a '$'-prefixed character out of the entity replacement; the
    // "$x" entries below strip the '$' instead.
    ESCAPE_TOKENS.put("&", new Pair<>("(?<![$])&", "&amp;"));
    ESCAPE_TOKENS.put(">", new Pair<>("(?<![$])>", "&gt;"));
    ESCAPE_TOKENS.put("<", new Pair<>("(?<![$])<", "&lt;"));
    ESCAPE_TOKENS.put("\"", new Pair<>("(?<![$])\"", "&quot;"));
    ESCAPE_TOKENS.put("'", new Pair<>("(?<![$])'", "&apos;"));

    // Each "$x" key is exactly the text its pattern matches, so the lookup in escape() finds the
    // replacement by the matched group.
    ESCAPE_TOKENS.put("$&", new Pair<>("[$]&", "&"));
    ESCAPE_TOKENS.put("$>", new Pair<>("[$]>", ">"));
    ESCAPE_TOKENS.put("$<", new Pair<>("[$]<", "<"));
    ESCAPE_TOKENS.put("$\"", new Pair<>("[$]\"", "\""));
    ESCAPE_TOKENS.put("$'", new Pair<>("[$]'", "'"));
  }

  /**
   * Joins the patterns of all tokens into one alternation so escape() handles every special
   * character in a single left-to-right pass; the order of alternatives does not matter because no
   * two patterns can match at the same position.
   */
  private static final Pattern HTML_CODE_PATTERN = Pattern.compile(String.join(
    "|", ESCAPE_TOKENS.values().stream().map(p -> p.getFirst()).collect(Collectors.toSet())));

  /**
   * Convenience overload for a single review comment.
   */
  public static String wrap(final String expression, final ReviewComment reviewComment) {
    return wrap(expression, Collections.singletonList(reviewComment));
  }

  /**
   * Takes the expression and wraps it with the HTML highlighting tag of the highest review type
   * that determines the background color, followed by the review comments.
   */
  public static String wrap(final String expression, final List<ReviewComment> reviewComments) {
    // Decides the expression's background style: an INSTRUCTION among the comments outranks any
    // JUSTIFICATION.
    final ReviewTemplate.ReviewType reviewType = ReviewTemplate.ReviewType.getHighestReviewType(reviewComments);
    final StringBuilder output = new StringBuilder();
    output.append("$<mark class=$\"");
    output.append(reviewType.getExpressionStyleName());
    output.append("$\"$>");
    output.append(expression);
    output.append("$</mark$>");

    // The comments follow the expression in a separate mark element, enclosed in a C block comment
    // so the generated code stays compilable.
    output.append("$<mark class=$\"");
    output.append(REVIEW_COMMENT_CLASS);
    output.append("$\"$>"); // '$' marks characters which are part of the markup and must not be escaped
    output.append("/* ");

    boolean first = true;
    for (final ReviewComment comment : reviewComments) {
      if (first) {
        first = false;
        // A group starts with its own heading line, so it is moved onto a new line when it is the
        // first entry; a plain first comment stays on the opening line of the C comment.
        if (comment instanceof ReviewGroup) {
          output.append("\n");
        }
      } else {
        output.append("\n");
      }
      comment.generateWithMarkup(output);
    }
    output.append(" */$</mark$>");
    return output.toString();
  }

  /**
   * removes any HTML tags from the input and returns a new StringBuilder
   * @param expression
   */
  public static CharSequence removeHtmlHighLightingTextFromExpression(CharSequence expression) {
    // Only '$'-prefixed markup tags are removed; escaped or plain angle brackets of the code are
    // kept.
    return new StringBuilder(REGEX_TAGS.matcher(expression).replaceAll(""));
  }

  /**
   * Adds HTML markup to the function call expression, if review instructions shall be generated.
   * <p>
   * A disabled trace hook and a function without out/inout arguments get a justification.
   * Otherwise a group of review instructions/justifications is added for each out/inout argument.
   *
   * @param paramToArgs the parameters of the function mapped to the passed arguments
   * @param expression the function call expression
   * @param type the type of the called function
   * @return The expression with HTML markup around it
   */
  public static String addFunctionCallMarkup(final Map<Argument, ICValue> paramToArgs, String expression,
          final CFunctionPrototype.FunctionType type) {
    // Without the freedom-from-interference option the expression is returned unchanged.
    if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions()) {
      // store the out/inout parameter name and their respective argument in order
      // of their appearance in the function prototype.
      final Map<Argument, ICAddress> outInoutArguments = new LinkedHashMap<>();
      final Map<Argument, Integer> outInoutArgumentPosition = new LinkedHashMap<>();
      // Positions are 1-based and count every parameter, so the second of three parameters reports
      // "#2" even if the first is IN.
      int position = 0;
      for (final Map.Entry<Argument, ICValue> argumentEntry : paramToArgs.entrySet()) {
        final Argument parameter = argumentEntry.getKey();
        final ICValue argument = argumentEntry.getValue();
        ++position;
        if (parameter.getDirection() == ArgumentDirectionType.INOUT || parameter.getDirection() == ArgumentDirectionType.OUT) {
          // Only address arguments can be checked for writable bytes; anything else breaks the
          // cast on the next line.
          Assert.assertTrue("out or inout arguments must always be of type ICAddress", argument instanceof ICAddress);
          outInoutArguments.put(parameter, (ICAddress)argument);
          outInoutArgumentPosition.put(parameter, position);
        }
      }
      // The hook check comes first so that a disabled hook gets only the justification, even when
      // it has out/inout arguments.
      if (type == CFunctionPrototype.FunctionType.HOOK
              && !IntermediateModel.getInstance().getEcucAccessor().rte.isVfbTraceEnabled()) {
        // do not complain about out/inout arguments when the hook is compiled out(!)
        // just add the justification at the expression.
        expression = CodeHTMLMarkup.wrap(expression,
                ISafetyReviewTemplates.FUNC_HOOK_DISABLED.createReviewComment());
      } else if (!outInoutArguments.isEmpty()) {
        // create review instructions per out/inout argument.
        final List<ReviewComment> reviewInstructions = new ArrayList<>();
        for (final Map.Entry<Argument, ICAddress> argumentEntry : outInoutArguments.entrySet()) {
          final List<ReviewComment> reviewInstructionsPerArgument = new ArrayList<>();

          final Argument parameter = argumentEntry.getKey();
          final ICAddress argument = argumentEntry.getValue();
          final Argument sizeIndicator = parameter.getSizeIndicator();

          // try to find out the maximum number of writable bytes by either examining
          // the size indicator of the parameter or the argument itself.
          String expectedBytesToWrite;
          // A size indicator names another parameter of the same call; its argument text, e.g.
          // "len", becomes the byte count shown to the reviewer.
          if (sizeIndicator != null) {
            final ICValue sizeParam = paramToArgs.get(sizeIndicator);
            Assert.assertNotNull("size indicator argument " + sizeIndicator.toString()
                    + " refers to non-existing argument", sizeParam);
            expectedBytesToWrite = sizeParam.toString();
            argument.addReviewInstructions(reviewInstructionsPerArgument, sizeParam);
          } else {
            // A null result means the size cannot be determined, which is handled by the
            // void-pointer branch below.
            expectedBytesToWrite = argument.getMaximumNumberOfWritableBytes();
            argument.addReviewInstructions(reviewInstructionsPerArgument, null);
          }

          if (parameter.isReviewedForCopyWithSize()) {
            // the parameter was declared as reviewed to write at most the number of bytes given by the size indicator.
            reviewInstructionsPerArgument.add(ISafetyReviewTemplates.FUNC_WITH_SIZE_ARGUMENT_REVIEWED.createReviewComment(expectedBytesToWrite));
          } else if (expectedBytesToWrite == null) {
            // the number of writable bytes is unknown, e.g. for a void pointer
            reviewInstructionsPerArgument.add(
                    ISafetyReviewTemplates.FUNC_WITH_OUT_INOUT_VOID_ARGS.createReviewComment());
            // In debug mode an unknown size aborts generation instead of only adding a review
            // instruction.
            if (IntermediateModel.isRteDebug()) {
              throw new IllegalStateException("The provided argument " + argument.toString()
                      + " is a void pointer and thus the number of writeable bytes cannot be determined. "
                      + "Please add a size indicator to the argument so that the Rte can determine the number of writeable bytes.");
            }
          } else {
            // number of bytes written must be at most the number given by the size indicator
            // or if not available, the number of writable bytes of the argument.
            reviewInstructionsPerArgument.add(ISafetyReviewTemplates.FUNC_WITH_OUT_INOUT_ARGS.createReviewComment(expectedBytesToWrite, parameter.getCVariable()));
          }
          // The group is added to the list before its comments are set, but after both calls it
          // holds the full per-argument list.
          if (!reviewInstructionsPerArgument.isEmpty()) {
            // group the review comments of this out/inout argument
            final ReviewGroup reviewGroup = ISafetyReviewTemplates.REVIEW_INSTRUCTIONS_FOR_PARAMETER.createReviewGroup(
                    outInoutArgumentPosition.get(parameter), parameter.getName(), argument);
            reviewInstructions.add(reviewGroup);
            reviewGroup.setReviewComments(reviewInstructionsPerArgument);
          }
        }
        // Every out/inout argument ends up with a group here, so the list is never empty.
        expression = CodeHTMLMarkup.wrap(expression, reviewInstructions);
      } else {
        // instead highlight the expression to indicate that no further review is required.
        expression = CodeHTMLMarkup.wrap(expression,
                ISafetyReviewTemplates.FUNC_WITH_NO_OR_IN_ARGS.createReviewComment());
      }
    }
    return expression;
  }

  /**
   * Adds HTML markup with the review comments of the assigned variable to the expression.
   * @param variable The variable which is assigned
   * @param expression The CCode expression to be processed
   * @return The CCode expression with HTML markup around it
   */
  public static String addAssignmentMarkup(final CVariable variable, final String expression) {
    // Returned unchanged when review instructions are disabled.
    String markup = expression;
    if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions()) {
      final List<ReviewComment> reviewInstructions = new ArrayList<>();
      variable.traverseReferencesForReviewInstructions(reviewInstructions);

      // Without collected instructions the assignment is justified by default.
      if (reviewInstructions.isEmpty()) {
        markup = CodeHTMLMarkup.wrap(expression,
                ISafetyReviewTemplates.ASSIGNMENT_TO_RTE_LOCAL_GLOBAL_VAR.createReviewComment());  // default
      } else {
        markup = CodeHTMLMarkup.wrap(expression, reviewInstructions);
      }
    }
    return markup;
  }

  /**
   * escape string of HTML special characters appropriately.
   */
  public static String escape(final String text) {
    // Text between matches is copied unchanged by appendReplacement and appendTail; for example
    // "a<b $<u$>" becomes "a&lt;b <u>".
    final Matcher matcher = HTML_CODE_PATTERN.matcher(text);
    final StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      final Pair<String, String> pair = ESCAPE_TOKENS.get(matcher.group());
      // Every match equals one key of the map, so this check only guards against a pattern that
      // has no exact key.
      if (pair != null) {
        matcher.appendReplacement(sb, pair.getLast());
      }
    }
    matcher.appendTail(sb);
    return sb.toString();
  }
}
