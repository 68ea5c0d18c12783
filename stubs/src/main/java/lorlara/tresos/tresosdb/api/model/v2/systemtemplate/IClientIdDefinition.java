// Stand-in for the host's AUTOSAR model database: ClientIdDefinition (the client id of an inter-ECU client-server call).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;

public interface IClientIdDefinition extends IIdentifiable {

    IOperationInSystemInstanceRef getClientServerOperation();

    Long getClientId();
}
