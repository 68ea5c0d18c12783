/*
 * Renders one case label of a switch as a block that ends in break, unless fallThrough was called.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CaseStatement extends CBlock {
  private String constant;
  private boolean isFallThrough = false;

  /**
   * Leaves the constant unset; SwitchDefault uses it and prints its own label.
   */
  protected CaseStatement(final CStatements parent) {
    super(parent);
  }

  CaseStatement(final CStatements parent, final String constant) {
    super(parent);
    this.constant = constant;
  }

  CaseStatement(final CStatements parent, final ICValue value) {
    super(parent);
    this.constant = value.toString();
  }

  public void fallThrough() {
    isFallThrough = true;
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append("case ");
    out.append(constant);
    out.append(":\n");
  }

  @Override
  protected void preStatementGeneration(final StringBuilder out) {
    // An empty case prints just its label instead of the base class's statement prefix, matching
    // postStatementGeneration, which writes the closing brace only for non-empty cases.
    if (!isEmpty()) {
      super.preStatementGeneration(out);
    } else {
      preBlockGeneration(out);
    }
  }

  @Override
  protected void postStatementGeneration(final StringBuilder out) {
    // The break is written before the closing brace, so it stays inside the case's block.
    postBlockGeneration(out);

    if (!isEmpty()) {
      out.append("}");

      final String endComment = getEndComment();

      if (!endComment.isEmpty()) {
        out.append(" /* ");
        out.append(endComment);

        out.append(" */");
      }

      out.append("\n");
    }
  }

  @Override
  protected void postBlockGeneration(final StringBuilder out) {
    if (!isFallThrough) {
      out.append("break;\n");
    }
  }
}
