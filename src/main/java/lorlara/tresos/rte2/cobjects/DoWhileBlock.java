/*
 * Renders a do-while loop: "do" before the body, and after the closing brace the
 * "while(condition);" line.
 */
package lorlara.tresos.rte2.cobjects;

public class DoWhileBlock extends CBlock {
  private String condition;

  DoWhileBlock(final CStatements parent, final String condition) {
    super(parent);
    this.condition = condition;
  }

  @Override
  protected void postStatementGeneration(final StringBuilder out) {
    // The closing brace comes first, then the while condition on the same line.
    out.append("} ");
    postBlockGeneration(out);
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append("do");
    out.append("\n");
  }

  @Override
  protected void postBlockGeneration(final StringBuilder out) {
    out.append("while(");
    out.append(condition);
    out.append(");");
    out.append("\n");
  }
}
