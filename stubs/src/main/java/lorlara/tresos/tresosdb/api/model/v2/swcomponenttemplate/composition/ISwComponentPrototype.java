// Stand-in for the host's AUTOSAR model database: AUTOSAR SwComponentPrototype (a component instance inside a composition).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;

public interface ISwComponentPrototype extends IIdentifiable {

    ISwComponentType getType();

    void setType(ISwComponentType type);

    /** The composition containing the prototype (the parent). */
    ICompositionSwComponentType getCompositionSwComponentType();
}
