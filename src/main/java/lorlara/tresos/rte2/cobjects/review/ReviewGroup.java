package lorlara.tresos.rte2.cobjects.review;

import java.util.List;

/**
 * This class is a special type of ReviewComment and represents a group of review comments
 * which are listed below the group's message.
 */
public class ReviewGroup extends ReviewComment {

  /**
   * It is null until setReviewComments is called; getReviewType and generateWithMarkup need it to
   * be set.
   */
  private List<ReviewComment> reviewComments;

  /**
   * @param reviewTemplate the template the group was created from
   * @param message the formatted message
   */
  public ReviewGroup(final ReviewTemplate reviewTemplate, final String message) {
    super(reviewTemplate, message);
  }

  public ReviewGroup setReviewComments(final List<ReviewComment> reviewComments) {
    this.reviewComments = reviewComments;
    return this;
  }

  /**
   * Return the highest review type of the list of review comments.
   */
  @Override
  public ReviewTemplate.ReviewType getReviewType() {
    // An empty list yields null, which makes the style lookups fail.
    return ReviewTemplate.ReviewType.getHighestReviewType(reviewComments);
  }

  @Override
  public void generateWithMarkup(final StringBuilder output) {
    boolean first = true;
    output.append("$<mark class=$\"");
    output.append(getReviewType().getCommentStyleName());
    output.append("$\"$>");
    output.append(toString());
    output.append("$</mark$>");
    // Each child is written as a '- ' item on its own line; nested groups are written as plain
    // comments through their toString.
    if (!reviewComments.isEmpty()) {
      output.append("\n"); // add new-line after the message to separate it from individual review-comments
      for (final ReviewComment comment : reviewComments) {
        if (first) {
          first = false;
        } else {
          output.append("\n");
        }
        output.append("$<mark class=$\"");
        output.append(comment.getReviewType().getCommentStyleName());
        output.append("$\"$>"); // '$' marks characters which are part of the markup and must not be escaped
        output.append("- ");
        output.append(comment.toString());
        output.append("$</mark$>");
      }
    }
  }
}
