// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeSwitchedAckRequest (requests the acknowledgement of mode switches).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IModeSwitchedAckRequest extends IEntity {
}
