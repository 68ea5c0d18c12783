// Stand-in for the host's AUTOSAR model database: ISignalProps (the properties of an ISignal).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;

public interface IISignalProps extends IEntity {

    HandleOutOfRangeEnum getHandleOutOfRange();
}
