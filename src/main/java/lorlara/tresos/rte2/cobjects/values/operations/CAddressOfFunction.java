/*
 * The address of a function block, printed as & followed by the function's name. Its data type is
 * the pointer type given by the function's prototype.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

public class CAddressOfFunction extends AbstractCAdressValue {

	private final CFunctionBlock functionBlock;

	public CAddressOfFunction(CFunctionBlock functionBlock) {
		this.functionBlock = functionBlock;
	}
	
	@Override
	public int getPrecedence() {
		return 2;
	}
	@Override
	public Associativity getAssociativity() {
		return Associativity.RIGHT_TO_LEFT;
	}
	@Override
	public String toString() {
		return "&" + functionBlock.getName();
	}
	@Override
	public CVariable followRef() {
		return null;
	}
	@Override
	public AbstractImplementationDataType getDataType() {
		return functionBlock.getFunctionPrototype().getPointerDataType();
	}
}
