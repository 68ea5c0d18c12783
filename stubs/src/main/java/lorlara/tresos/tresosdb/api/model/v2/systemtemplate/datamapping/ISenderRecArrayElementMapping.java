// Stand-in for the host's AUTOSAR model database: SenderRecArrayElementMapping (one array element mapped to a signal).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

public interface ISenderRecArrayElementMapping extends IEntity {

    IIndexedArrayElement getIndexedArrayElement();

    ISenderRecCompositeTypeMapping getComplexTypeMapping();

    ISystemSignal getSystemSignal();
}
