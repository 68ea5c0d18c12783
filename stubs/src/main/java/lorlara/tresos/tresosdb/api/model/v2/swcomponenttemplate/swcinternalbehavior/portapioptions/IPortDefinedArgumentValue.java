// Stand-in for the host's AUTOSAR model database: AUTOSAR PortDefinedArgumentValue.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

public interface IPortDefinedArgumentValue extends IEntity {

    IValueSpecification getValue();

    IImplementationDataType getValueType();
}
