/*
 * Fixed-size array implementation data type whose elements are a primitive type. Its constructor
 * reorders its arguments into the inherited (name, baseType, size) order, and getBaseType narrows
 * the inherited base type back to that primitive type.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

/**
 * Internal ArrayImplementationDataType for ModeDisablingDependency.
 */
public class ModeDisablingDependencyType extends ArrayImplementationDataType {

	public ModeDisablingDependencyType(PrimitiveImplementationDataType baseType, String name, int size) {
		super(name, baseType, size);
	}

	@Override
	public PrimitiveImplementationDataType getBaseType() {
		return (PrimitiveImplementationDataType) super.getBaseType();
	}

}
