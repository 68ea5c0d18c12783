// Stand-in for the host's AUTOSAR model database: ClientServerToSignalMapping (an operation mapped to call and return signals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;

public interface IClientServerToSignalMapping extends IDataMapping {

    IOperationInSystemInstanceRef getClientServerOperation();

    ISystemSignal getCallSignal();

    ISystemSignal getReturnSignal();
}
