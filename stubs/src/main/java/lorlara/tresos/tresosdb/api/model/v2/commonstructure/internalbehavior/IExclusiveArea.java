// Stand-in for the host's AUTOSAR model database: ExclusiveArea (a critical section of a component or module).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.internal.Entities;

public interface IExclusiveArea extends IIdentifiable {

    /** The internal behaviour that owns this exclusive area. */
    default IIdentifiable getInternalBehavior() {
        return (IIdentifiable) Entities.parent(this);
    }
}
