/*
 * Renders a switch statement: the header with the switched value, then case and default blocks
 * printed as its statements in the order they were added.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

public class SwitchCaseBlock extends CBlock {
  private ICValue value;

  SwitchCaseBlock(final CStatements parent, final ICValue value) {
    super(parent);

    this.value = value;
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append("switch (");
    out.append(value);
    out.append(")");
    out.append("\n");
  }

  public CaseStatement addCase(final ICValue constant) {
    // Cases are created with this block's parent but appended to this block, so they print inside
    // the switch body.
    final CaseStatement caseStatement = new CaseStatement(getParent(), constant);
    append(caseStatement);

    return caseStatement;
  }

  public SwitchDefault addDefault() {
    final SwitchDefault block = new SwitchDefault(getParent());
    append(block);

    return block;
  }
}
