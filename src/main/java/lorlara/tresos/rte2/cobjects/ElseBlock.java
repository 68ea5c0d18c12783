/*
 * Renders an else branch, with an "else" line before its block.
 */
package lorlara.tresos.rte2.cobjects;

public class ElseBlock extends CBlock {
  ElseBlock(final CStatements parent) {
    super(parent);
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append("else");
    out.append("\n");
  }
}
