// Stand-in for the host's AUTOSAR model database: SwServiceArg (an argument of a BSW module entry).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ArgumentDirectionEnum;
import lorlara.tresos.tresosdb.internal.Entities;

public interface ISwServiceArg extends IIdentifiable {

    ISwDataDefProps getSwDataDefProps();

    void setSwDataDefProps(ISwDataDefProps swDataDefProps);

    ArgumentDirectionEnum getDirection();

    void setDirection(ArgumentDirectionEnum direction);

    /** The module entry whose return type this argument is, or null. */
    default IBswModuleEntry getBswModuleEntryOfReturnType() {
        IEntity parent = Entities.parent(this);
        return (parent instanceof IBswModuleEntry) && (((IBswModuleEntry) parent).getReturnType() == this)
            ? (IBswModuleEntry) parent : null;
    }
}
