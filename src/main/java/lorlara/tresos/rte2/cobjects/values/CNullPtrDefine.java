/*
 * Represents the C symbol NULL_PTR as one shared address value. It has no data type and no target,
 * reports no writable bytes and adds no review comments, so callers of followRef and getDataType
 * must handle null.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.List;

public class CNullPtrDefine extends AbstractCAdressValue {
	/**
	 * Private, so INSTANCE is the only object.
	 */
	private CNullPtrDefine() {
	}

	private static final String SYMBOL = "NULL_PTR";
	public static final CNullPtrDefine INSTANCE = new CNullPtrDefine();

	@Override
	public <T extends CVariable> T followRef() {
		// note that this cannot be resolved
		return null;
	}

	@Override
	public AbstractImplementationDataType getDataType() {
		return null;
	}

	@Override
	public String toString() {
		return SYMBOL;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public String getMaximumNumberOfWritableBytes() {
		return "0";
	}

	@Override
	public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
		// this is ok, no comment required
	}
}
