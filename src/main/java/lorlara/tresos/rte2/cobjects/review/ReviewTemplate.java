/*
 * Builds review comment text from a message template and its parameters, and ranks the two review
 * kinds. createReviewComment and createReviewGroup both pass their parameters through format.
 * format turns any parameter that is highlighted markup back into its bare expression, prefixes
 * the template id with an optional counter taken from the shared IntermediateModel, and then fills
 * the message with String.format. ReviewType supplies the CSS class names and colours for each
 * kind, and getHighestReviewType picks the kind shown for a list of comments.
 */
package lorlara.tresos.rte2.cobjects.review;

import lorlara.tresos.rte2.model.IntermediateModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Template for a review message, from which review comments and review groups are created.
 */
public class ReviewTemplate {

  /**
   * Declaration order is priority order: INSTRUCTION has ordinal 0 and so outranks JUSTIFICATION
   * in getHighestReviewType, and reordering the constants changes which highlight a mixed list
   * gets.
   */
  static public enum ReviewType {
    /**
     * The expression needs a manual review.
     */
    INSTRUCTION {
      @Override
      public String getExpressionStyleName() {
        return "highlight-expression-with-instructions";
      }

      @Override
      public String getExpressionBackgroundColor() {
        return "yellow";
      }

      @Override
      public String getCommentStyleName() {
        return "highlight-review-instruction";
      }

      @Override
      public String getCommentStyle() {
        return CodeHTMLMarkup.REVIEW_COMMENT_STYLE;
      }
    },
    /**
     * The expression is justified and no action is needed.
     */
    JUSTIFICATION {
      @Override
      public String getExpressionStyleName() {
        return "highlight-justified-expression";
      }

      @Override
      public String getExpressionBackgroundColor() {
        return "lightgreen";
      }

      @Override
      public String getCommentStyle() {
        return CodeHTMLMarkup.REVIEW_COMMENT_STYLE;
      }

      @Override
      public String getCommentStyleName() {
        return "highlight-review-justification";
      }
    };

    public abstract String getExpressionBackgroundColor();

    public abstract String getExpressionStyleName();

    public abstract String getCommentStyle();

    public abstract String getCommentStyleName();

    /**
     * Keeps the type with the smallest ordinal, so a list with one JUSTIFICATION and one
     * INSTRUCTION comment yields INSTRUCTION; an empty list returns null.
     */
    public static ReviewType getHighestReviewType(final List<ReviewComment> reviewComments) {
      ReviewType type = null;
      int highestReviewPriority = Integer.MAX_VALUE;
      for (final ReviewComment comment : reviewComments) {
        if (comment.getReviewType().ordinal() < highestReviewPriority) {
          type = comment.getReviewType();
          highestReviewPriority = comment.getReviewType().ordinal();
        }
      }
      return type;
    }
  }

  private final ReviewType reviewType;
  private final String message;
  private final String id;
  private final boolean needsCounter;

  public ReviewTemplate(final ReviewType reviewType, final String id, final String message) {
    // Only instruction templates are numbered by default, and a null type, as used by the
    // parameter heading template, gets no counter.
    this(reviewType, id, message, reviewType == ReviewType.INSTRUCTION);
  }

  public ReviewTemplate(final ReviewType reviewType, final String id, final String message, final boolean needsCounter) {
    this.message = message;
    this.reviewType = reviewType;
    this.id = id;
    this.needsCounter = needsCounter;
  }

  public ReviewType getReviewType() {
    return reviewType;
  }

  public ReviewComment createReviewComment(final Object ... params) {
    return new ReviewComment(this, format(params));
  }

  public ReviewGroup createReviewGroup(final Object ... params) {
    return new ReviewGroup(this, format(params));
  }

  private String format(final Object ... params) {
    // params which are html fragments are reduced to their plain text before they are passed to String.format.
    final List<Object> resultingParams = new ArrayList<>(params.length);
    for (int i = 0; i < params.length; ++i) {
      String resultingString = params[i].toString();
      // Only text starting with a highlight tag, such as the output of CodeHTMLMarkup.wrap, is
      // treated as a fragment; any other parameter reaches String.format as the original object.
      // Each parameter must be non-null because toString is called on it.
      if (resultingString.startsWith("$<mark")) {
        // the markup characters of the fragment are prefixed with '$'; remove them to parse the fragment
        resultingString = resultingString.replaceAll("\\$", "");
        // extract the expression from the html fragment with DOM
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
          // With DOCTYPE declarations rejected, such input makes parse throw a SAXException;
          // because the call sits inside the try, a parser that lacks the feature is handled like
          // a parse failure.
          factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
          builder = factory.newDocumentBuilder();
          // The root wrapper is needed because a wrapped expression yields two sibling mark
          // elements, and a document allows only one top-level element.
          final Document document = builder.parse(new InputSource(
                  new StringReader("<root>" + resultingString + "</root>")));
          // The result is written back into the caller's params array; on failure the stack trace
          // is printed and the original object is kept.
          params[i] = extractExpression(document.getFirstChild());
        } catch (final ParserConfigurationException | SAXException | IOException ex) {
          ex.printStackTrace();
        }
      }
      resultingParams.add(params[i]);
    }
    final StringBuilder result = new StringBuilder();
    // An empty id skips the whole prefix; otherwise an instruction gives "$<b$>id#n$</b$>: ",
    // whose '$' marks CodeHTMLMarkup.escape later turns into real tags.
    if (!id.isEmpty()) {
      if (this.getReviewType() == ReviewType.INSTRUCTION) {
        result.append("$<b$>");
      }
      result.append(id);
      if (needsCounter) {
        result.append("#");
        result.append(IntermediateModel.getInstance().getNextId(id));
      }
      if (this.getReviewType() == ReviewType.INSTRUCTION) {
        result.append("$</b$>");
      }
      result.append(": ");
    }
    // Placeholders are filled in order from the reduced parameters; too few parameters make
    // String.format throw.
    result.append(String.format(this.message, resultingParams.toArray()));
    return result.toString();
  }

  private String extractExpression(final Node node) {
    if (node.getFirstChild() instanceof Text) {
      return node.getFirstChild().getTextContent();
    } else {
      // Only a node with exactly three children also contributes the text of its last child after
      // the first child's expression.
      return extractExpression(node.getFirstChild())
              + (node.getChildNodes().getLength() == 3 ? node.getLastChild().getTextContent() : "");
    }
  }
}
