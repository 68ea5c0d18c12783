/*
 * Supplies a primitive data type, treated as int, for values that are named by macros.
 * CPrimitiveMacroVariable and CPointerMacroVariable use it when no type is given. It builds on a
 * base type named "dummy". The hooks that would give an initial value, a type reference or a
 * converted value specification all return null. createCVariable still builds an ordinary
 * CPrimitiveVariable of this type.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.datatypes.CTypedPimType;
import lorlara.tresos.rte2.model.datatypes.CTypesEnum;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import java.util.EnumSet;

/**
 * A primitive ImplementationDataType of immediate type ({@link CTypesEnum#INT})
 */
public class MacroPrimitiveImplementationDataType extends PrimitiveImplementationDataType
{
	public MacroPrimitiveImplementationDataType()
	{
		// Every instance gets the same C type INT and the same name "macroType".
		super(TresosDBFactory.getInstance().createSwBaseType("dummy"), CTypesEnum.INT, "macroType", false, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lorlara.tresos.rte2.model.datatypes.ImplementationDataType#getZeroInitializationValue()
	 */
	@Override
	public CPrimitiveValue getZeroInitializationValue()
	{
		// Returns null, so a caller that asks for a zero initializer gets none for this type.
		return null;
	}

	@Override
	public CTypedPimType createTypeReference(final IImplementationDataType typeRef)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType#createCVariable(java.lang.CharSequence, java.util.EnumSet,
	 * lorlara.tresos.rte2.cobjects.CScope)
	 */
	@Override
	public CPrimitiveVariable createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options, final CScope scope)
	{
		// Builds a plain CPrimitiveVariable, not a macro variable; the name passes through as
		// given and the third argument is null.
		return new CPrimitiveVariable(this, name, null, options, scope);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType#transformValueSpec(lorlara.tresos.tresosdb.api.model.v2.commonstructure
	 * .constants.IValueSpecification, lorlara.tresos.lib2.api.log.APIOperationStatus)
	 */
	@Override
	public CPrimitiveValue transformValueSpec(final IValueSpecification valueSpec, final APIOperationStatus status)
	{
		// not implemented for this variant of primitive type
		return null;
	}
}
