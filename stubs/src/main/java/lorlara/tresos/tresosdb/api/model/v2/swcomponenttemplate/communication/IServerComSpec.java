// Stand-in for the host's AUTOSAR model database: AUTOSAR ServerComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

public interface IServerComSpec extends IPPortComSpec {

    IClientServerOperation getOperation();

    long getQueueLength();
}
