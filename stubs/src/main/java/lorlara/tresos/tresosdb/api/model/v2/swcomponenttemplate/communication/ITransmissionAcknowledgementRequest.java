// Stand-in for the host's AUTOSAR model database: AUTOSAR TransmissionAcknowledgementRequest.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ITransmissionAcknowledgementRequest extends IEntity {

    double getTimeout();
}
