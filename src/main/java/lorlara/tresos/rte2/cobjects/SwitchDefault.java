/*
 * A case block labelled "default:" instead of a constant; it still ends in break unless
 * fallThrough is called.
 */
package lorlara.tresos.rte2.cobjects;

public class SwitchDefault extends CaseStatement {
  SwitchDefault(final CStatements parent) {
    super(parent);
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append("default:\n");
  }
}
