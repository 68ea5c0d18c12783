// Stand-in for the host's AUTOSAR model database: AUTOSAR SenderComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface ISenderComSpec extends IPPortComSpec {

    IVariableDataPrototype getDataElement();

    HandleOutOfRangeEnum getHandleOutOfRange();

    ISwDataDefProps getNetworkRepresentation();

    Set<? extends ICompositeNetworkRepresentation> getCompositeNetworkRepresentations();

    ITransmissionAcknowledgementRequest getTransmissionAcknowledge();
}
