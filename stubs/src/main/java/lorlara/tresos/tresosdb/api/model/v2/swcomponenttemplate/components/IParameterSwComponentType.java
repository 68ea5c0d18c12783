// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.instantiationdatadefprops.IInstantiationDataDefProps;

public interface IParameterSwComponentType extends ISwComponentType {

    Set<? extends IDataTypeMappingSet> getDataTypeMappings();

    Set<? extends IConstantSpecificationMappingSet> getConstantMappings();

    Set<? extends IInstantiationDataDefProps> getInstantiationDataDefPropss();
}
