// Stand-in for the host's AUTOSAR model database: SystemSignal (a signal of the system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISystemSignal extends IIdentifiable {

    ISwDataDefProps getPhysicalProps();
}
