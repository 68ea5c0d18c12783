// Stand-in for the host's AUTOSAR model database: AUTOSAR AnyInstanceRef (target with its context).
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IAnyInstanceRef extends IEntity {

    IEntity getTarget();

    List<IEntity> getContextElements();
}
