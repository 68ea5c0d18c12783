// Stand-in for the host's AUTOSAR model database: ISignalGroup (a group of ISignals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;

public interface IISignalGroup extends IIdentifiable {

    IDataTransformation getComBasedSignalGroupTransformation();

    ISystemSignalGroup getSystemSignalGroup();
}
