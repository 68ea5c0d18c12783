// Stand-in for the host's AUTOSAR model database: SenderReceiverToSignalGroupMapping (a composite data element mapped to a signal group).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

public interface ISenderReceiverToSignalGroupMapping extends IDataMapping {

    IVariableDataPrototypeInSystemInstanceRef getDataElement();

    ISystemSignalGroup getSignalGroup();

    ISenderRecCompositeTypeMapping getTypeMapping();
}
