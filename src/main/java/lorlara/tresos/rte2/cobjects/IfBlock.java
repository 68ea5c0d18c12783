/*
 * Renders an if or else-if branch and owns the one branch that follows it, so a whole if, else-if
 * and else chain prints from its first IfBlock. Each block holds at most one next block, created
 * with this block's parent. An else-if that ends a chain gets a closing else with a MISRA comment
 * when it is rendered.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.ICValue;

public class IfBlock extends CBlock {
  private final String m_condition;
  private final boolean m_elseIfBlock;

  private CBlock m_nextBlock = null;

  private String m_finalBlockComment = null;

  protected IfBlock(final CStatements parent, final ICValue condition, final boolean elseIfBlock) {
    super(parent);
    m_elseIfBlock = elseIfBlock;
    m_condition = condition.toString();
  }

  @Override
  protected void preBlockGeneration(final StringBuilder out) {
    out.append((m_elseIfBlock ? "else " : ""));
    out.append("if (");
    out.append(m_condition);
    out.append(")");
    out.append("\n");
  }

  @Override
  protected void postBlockGeneration(final StringBuilder out) {
    // Creating the else sets m_nextBlock, so the check below prints it at once and a later
    // rendering does not add a second one.
    if (m_elseIfBlock && m_nextBlock == null) {
      final ElseBlock elseBlock = elseBlock();
      elseBlock.comment("no action required (see MISRA rule 14.10)");
      if (m_finalBlockComment != null) {
        elseBlock.comment(m_finalBlockComment);
      }
    }

    if (m_nextBlock != null) {
      out.append(m_nextBlock.toStringBuilder());
    }
  }

  private ElseBlock elseBlock(final boolean useExisting) {
    // With useExisting, an existing else is returned; otherwise any existing next block, else or
    // else-if, fails the assertion.
    if ((useExisting && (m_nextBlock instanceof ElseBlock))) {
      return (ElseBlock) m_nextBlock;
    }
    Assert.assertTrue("next block already exists", m_nextBlock == null);

    final ElseBlock block = new ElseBlock(getParent());
    m_nextBlock = block;
    return block;
  }

  public ElseBlock getOrCreateElseBlock() {
    return elseBlock(true);
  }

  public ElseBlock elseBlock() {
    return elseBlock(false);
  }

  public IfBlock elseIfBlock(final ICValue condition) {
    Assert.assertTrue("next block already exists", m_nextBlock == null);

    final IfBlock block = new IfBlock(getParent(), condition, true);
    m_nextBlock = block;
    return block;
  }

  public String getCondition() {
    return m_condition;
  }

  public void setFinalBlockComment(final String comment) {
    m_finalBlockComment = comment;
  }
}
