/*
 * Primitive implementation type that only carries a C type name, backed by a newly created base
 * type and INT as C type.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import java.util.EnumSet;

/**
 * Placeholder type that only carries a C type name; it provides no values,
 * no type references and no alignment.
 */
public class CTypedPimType extends PrimitiveImplementationDataType {

    public CTypedPimType(String name) {
        // The backing base type is freshly created with a fixed name through the database factory,
        // so the type is not tied to any modelled base type.
        super(TresosDBFactory.getInstance().createSwBaseType("dummy"), CTypesEnum.INT, name, false, false);
    }

    @Override
    public CPrimitiveValue getZeroInitializationValue() {
        return null;
    }

    @Override
    public CTypedPimType createTypeReference(IImplementationDataType typeRef) {
        return null;
    }

    @Override
    public CPrimitiveVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
        // Unlike the value and reference methods, a variable can still be declared, since only the
        // type name is needed for it.
        return new CPrimitiveVariable(this, name, null, options, scope);
    }

    @Override
    public CPrimitiveValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status) {
        return null;
    }

    @Override
    public long getAlignment() {
        return 0;
    }

}
