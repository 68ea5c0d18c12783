/*
 * Represents a call to a function that returns a pointer, usable where a C address value is
 * expected. The prototype supplies the name, arguments and return type, and the copied argument
 * values are rendered through CFunctionCall.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;

import java.util.Arrays;

public class CExternalAddressFunctionCall extends AbstractCAdressValue {
	@Override
	public <T extends CVariable> T followRef() {
		// Builds a global variable of the pointer return type, named by the rendered call text,
		// and follows it. The cast requires the prototype's return type to be a
		// PointerImplementationDataType.
		return ((PointerImplementationDataType) functionPrototype.getReturnType()).createCVariable(toString(), null, CScope.GLOBAL).followRef();
	}

	@Override
	public AbstractImplementationDataType getDataType() {
		return functionPrototype.getReturnType();
	}

	// Constructor

	protected CExternalAddressFunctionCall(CFunctionPrototype<?> functionPrototype, ICValue[] values) {
		this.functionPrototype = functionPrototype;
		// Copying the array keeps later changes to the caller's array out of the rendered call.
		this.values = Arrays.copyOf(values, values.length);
	}

	// Implementation of abstract methods

	@Override
	public String toString() {
		return CFunctionCall.toString(functionPrototype.getName(), functionPrototype.getArguments(), values, functionPrototype.getType());
	}

	// Overrides

	@Override
	public int getPrecedence() {
		return CFunctionCall.PRECEDENCE;
	}
	
	@Override
	public boolean isReadOnly() {
		// Read-only exactly when the returned pointer targets const data.
		return ((PointerImplementationDataType)functionPrototype.getReturnType()).isTargetConst();
	}

	// Fields

	private final CFunctionPrototype<?> functionPrototype;
	private ICValue[] values;
}
