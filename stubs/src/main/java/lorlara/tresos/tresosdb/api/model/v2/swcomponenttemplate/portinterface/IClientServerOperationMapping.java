// Stand-in for the host's AUTOSAR model database: AUTOSAR ClientServerOperationMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IClientServerOperationMapping extends IEntity {

    IClientServerOperation getFirstOperation();

    IClientServerOperation getSecondOperation();

    Set<? extends IDataPrototypeMapping> getArgumentMappings();
}
