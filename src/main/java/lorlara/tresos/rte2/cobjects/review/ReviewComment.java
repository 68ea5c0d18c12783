package lorlara.tresos.rte2.cobjects.review;

/**
 * ReviewComment represents a safety review comment created from a review template.
 */
public class ReviewComment {

  /**
   * Holds the type only for plain comments; ReviewGroup computes its type from its children
   * instead.
   */
  private final ReviewTemplate reviewTemplate;
  protected final String message;

  /**
   * @param reviewTemplate the template the comment was created from
   * @param message the formatted message
   */
  public ReviewComment(final ReviewTemplate reviewTemplate, final String message) {
    this.reviewTemplate = reviewTemplate;
    this.message = message;
  }

  public ReviewTemplate.ReviewType getReviewType() {
    return reviewTemplate.getReviewType();
  }

  @Override
  public String toString() {
    return message;
  }

  /**
   * Appends the message enclosed by the HTML marker $<mark ... $> and
   * the HTML marker $</mark$> to the output.
   *
   * @param output
   */
  public void generateWithMarkup(final StringBuilder output) {
    // The '$' prefixes keep these tags from being escaped by CodeHTMLMarkup.escape.
    output.append("$<mark class=$\"");
    output.append(getReviewType().getCommentStyleName());
    output.append("$\"$>");
    output.append(toString());
    output.append("$</mark$>");
  }
}
