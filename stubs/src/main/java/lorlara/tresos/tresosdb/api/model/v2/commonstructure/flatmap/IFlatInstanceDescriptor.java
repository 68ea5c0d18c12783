// Stand-in for the host's AUTOSAR model database: FlatInstanceDescriptor (one flat instance of a FlatMap).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref.IAnyInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IFlatInstanceDescriptor extends IIdentifiable {

    IAnyInstanceRef getEcuExtractReference();

    IAnyInstanceRef getUpstreamReference();

    IRtePluginProps getRtePluginProps();
}
