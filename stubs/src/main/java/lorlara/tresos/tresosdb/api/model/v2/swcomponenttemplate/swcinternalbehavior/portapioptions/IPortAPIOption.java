// Stand-in for the host's AUTOSAR model database: AUTOSAR PortAPIOption.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;

public interface IPortAPIOption extends IEntity {

    IPortPrototype getPort();

    boolean getEnableTakeAddress();

    boolean getIndirectAPI();

    DataTransformationErrorHandlingEnum getErrorHandling();

    List<IPortDefinedArgumentValue> getPortArgValues();
}
