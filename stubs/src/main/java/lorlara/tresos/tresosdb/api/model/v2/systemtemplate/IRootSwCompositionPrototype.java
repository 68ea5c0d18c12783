// Stand-in for the host's AUTOSAR model database: RootSwCompositionPrototype (the root composition of a system).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatMap;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;

public interface IRootSwCompositionPrototype extends IIdentifiable {

    ICompositionSwComponentType getSoftwareComposition();

    IFlatMap getFlatMap();
}
