// Stand-in for the host's AUTOSAR model database: AUTOSAR VariableAccess (a data access, send or receive point of a runnable).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.internal.Entities;

public interface IVariableAccess extends IIdentifiable {

    IAutosarVariableRef getAccessedVariable();

    /** The runnable holding this access as data read access, or null. */
    default IRunnableEntity getRunnableEntityOfDataReadAccess() {
        return runnableHolding(this, "dataReadAccesss");
    }

    /** The runnable holding this access as data write access, or null. */
    default IRunnableEntity getRunnableEntityOfDataWriteAccess() {
        return runnableHolding(this, "dataWriteAccesss");
    }

    private static IRunnableEntity runnableHolding(IEntity access, String property) {
        IEntity parent = Entities.parent(access);
        return parent instanceof IRunnableEntity && property.equalsIgnoreCase(Entities.containingProperty(access)) ? (IRunnableEntity) parent : null;
    }
}
