// Stand-in for the host's AUTOSAR model database: AUTOSAR PPortComSpec (the base of the communication specifications of provided ports).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IPPortComSpec extends IEntity {
}
