// Stand-in for the host's AUTOSAR model database: AUTOSAR SubElementRef (the base of the references to sub-elements of a data prototype).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ISubElementRef extends IEntity {
}
