// Stand-in for the host's AUTOSAR model database: AUTOSAR ReceiverComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IReceiverComSpec extends IRPortComSpec {

    IVariableDataPrototype getDataElement();

    HandleOutOfRangeEnum getHandleOutOfRange();

    ISwDataDefProps getNetworkRepresentation();

    Set<? extends ICompositeNetworkRepresentation> getCompositeNetworkRepresentations();
}
