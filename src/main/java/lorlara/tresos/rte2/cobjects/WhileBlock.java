/*
 * Renders a while loop, printing "while(condition)" on its own line before the body.
 */
package lorlara.tresos.rte2.cobjects;

public class WhileBlock extends CBlock {
  private String condition;

  WhileBlock(final CStatements parent, final String condition) {
    super(parent);
    this.condition = condition;
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append("while(");
    out.append(condition);
    out.append(")");
    out.append("\n");
  }
}
