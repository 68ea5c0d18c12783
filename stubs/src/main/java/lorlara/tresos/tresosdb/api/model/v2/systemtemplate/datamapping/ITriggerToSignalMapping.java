// Stand-in for the host's AUTOSAR model database: TriggerToSignalMapping (a trigger mapped to a system signal).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.ITriggerInSystemInstanceRef;

public interface ITriggerToSignalMapping extends IDataMapping {

    ITriggerInSystemInstanceRef getTrigger();

    ISystemSignal getSystemSignal();
}
