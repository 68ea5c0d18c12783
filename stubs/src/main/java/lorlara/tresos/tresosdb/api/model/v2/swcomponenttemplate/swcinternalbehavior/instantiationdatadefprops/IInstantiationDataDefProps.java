// Stand-in for the host's AUTOSAR model database: AUTOSAR InstantiationDataDefProps.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.instantiationdatadefprops;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;

public interface IInstantiationDataDefProps extends IEntity {

    IAutosarVariableRef getVariableInstance();

    IAutosarParameterRef getParameterInstance();

    ISwDataDefProps getSwDataDefProps();
}
