// Stand-in for the host's AUTOSAR model database: AUTOSAR PortInCompositionTypeInstanceRef (the base of the port instance refs of a composition).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IPortInCompositionTypeInstanceRef extends IEntity {
}
