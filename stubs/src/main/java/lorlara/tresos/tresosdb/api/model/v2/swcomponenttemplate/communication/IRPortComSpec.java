// Stand-in for the host's AUTOSAR model database: AUTOSAR RPortComSpec (the base of the communication specifications of required ports).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IRPortComSpec extends IEntity {
}
