// Stand-in for the host's AUTOSAR model database: SystemSignalGroup (a group of system signals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISystemSignalGroup extends IIdentifiable {

    ISystemSignal getTransformingSystemSignal();
}
