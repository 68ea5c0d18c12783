/*
 * A C comma expression whose result is an address. The left operand is printed only for its
 * effect. The data type, read-only state and referenced variable all come from the right operand.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class CAddressCommaOperation extends AbstractCAdressValue {

	private final ICValue left;
	private final ICAddress right;

	public CAddressCommaOperation(ICValue left, ICAddress right) {
		this.left = left;
		this.right = right;
	}
	
	@Override
	public int getPrecedence() {
		// Every binary operator in this package has a lower number than 15, so one that takes this
		// expression as an operand brackets it.
		return 15;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.LEFT_TO_RIGHT;
	}
	@Override
	public String toString() {
		return parenthesiser(left) + ", " + parenthesiser(right);
	}
	@Override
	public <T extends CVariable> T followRef() {
		return right.followRef();
	}
	@Override
	public AbstractImplementationDataType getDataType() {
		return right.getDataType();
	}
	@Override
	public boolean isReadOnly() {
		return right.isReadOnly();
	}
}
