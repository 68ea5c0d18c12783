// Stand-in for the host's AUTOSAR model database: AUTOSAR ClientServerInterface.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;

public interface IClientServerInterface extends IPortInterface {

    Map<String, ? extends IClientServerOperation> getOperations();
}
