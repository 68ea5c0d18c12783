// Stand-in for the host's AUTOSAR model database: ISignalToIPduMapping (an ISignal's place in a PDU).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IISignalToIPduMapping extends IIdentifiable {

    IISignal getISignal();

    IISignalGroup getISignalGroup();
}
