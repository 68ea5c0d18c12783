// Stand-in for the host's AUTOSAR model database: AUTOSAR SubElementMapping (maps a sub-element of one data prototype to one of another).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ISubElementMapping extends IEntity {

    ISubElementRef getFirstElement();

    ISubElementRef getSecondElement();

    /** The data prototype mapping containing this mapping (the parent). */
    IDataPrototypeMapping getDataPrototypeMapping();
}
