// Stand-in for the host's AUTOSAR model database: FlatMap (the flat instances of an ECU extract).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IFlatMap extends IIdentifiable {

    Map<String, ? extends IFlatInstanceDescriptor> getInstances();
}
