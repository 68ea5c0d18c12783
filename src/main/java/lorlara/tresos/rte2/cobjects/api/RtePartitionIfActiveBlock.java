package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * <p>
 * An {@link RtePartitionIfActiveBlock} is an {@link IfBlock} with condition <code>partition-RteState = RTE_PARTITION_ACTIVE</code> with
 * an additional boolean flag whether the condition is <code>true</code> and the if condition block may be left out.<br/>
 * This flag follows whether the partition active check is disabled in the configuration:
 * </p>
 * <ul>
 * <li><b>If the partition active check is disabled:</b> RTE code will be generated ignoring the fact,
 * that the partition is currently active or not.</li>
 * <li><b>If the partition active check is enabled:</b> RTE code will be generated only, if partition is
 * currently active.</li>
 * </ul>
 *
 */
public class RtePartitionIfActiveBlock extends IfBlock {
	/**
	 * Set once at construction from the configuration; it decides whether the if line and braces
	 * are written.
	 */
	private boolean generateBlock;

	public RtePartitionIfActiveBlock(CStatements parentStatements, Partition partition) {
		this(parentStatements, RteAPI.checkRtePartitionActive(partition));
	}

	protected RtePartitionIfActiveBlock(CStatements parentStatements, ICBoolean condition) {
		super(parentStatements, condition, false);
		// The constructor appends itself to its parent, so callers must not append it again.
		parentStatements.appendsn(this);
		// The flag is read when the block is built, so a later configuration change does not
		// affect blocks that already exist.
		this.generateBlock = !IntermediateModel.getInstance().getEcucAccessor().rte.isPartitionActiveCheckDisabled();
	}

	@Override
	protected void preBlockGeneration(StringBuilder sb) {
		if (generateBlock) {
			super.preBlockGeneration(sb);
		}
	}

	@Override
	protected void postBlockGeneration(StringBuilder sb) {
		if (generateBlock) {
			super.postBlockGeneration(sb);
		}
	}

	@Override
	protected void preStatementGeneration(StringBuilder sb) {
		// Statement framing is kept when the block declares variables even if the if is
		// suppressed, likely so their declarations stay scoped.
		if (generateBlock || !getVariables().isEmpty()) {
			super.preStatementGeneration(sb);
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder sb) {
		if (generateBlock || !getVariables().isEmpty()) {
			super.postStatementGeneration(sb);
		}
	}
}
