// Stand-in for the host's AUTOSAR model database: SenderReceiverToSignalMapping (a data element mapped to a system signal).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

public interface ISenderReceiverToSignalMapping extends IDataMapping {

    IVariableDataPrototypeInSystemInstanceRef getDataElement();

    ISystemSignal getSystemSignal();
}
