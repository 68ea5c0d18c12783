// Stand-in for the host's AUTOSAR model database: AUTOSAR AnyInstanceRef (a target with its context path).
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref;

import java.util.List;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.internal.Entities;

/** ARXML: CONTEXT-ELEMENT-REF (repeated) and TARGET-REF. */
public interface IAnyInstanceRef extends IEntity {

    IEntity getTarget();

    List<IEntity> getContextElements();

    default IAutosarDataPrototype getTargetAutosarDataPrototype() {
        IEntity target = getTarget();
        return target instanceof IAutosarDataPrototype ? (IAutosarDataPrototype) target : null;
    }

    default Set<? extends IPortPrototype> getContextElementPortPrototypes() {
        return Entities.filter(getContextElements(), IPortPrototype.class);
    }

    default Set<? extends ISwComponentPrototype> getContextElementSwComponentPrototypes() {
        return Entities.filter(getContextElements(), ISwComponentPrototype.class);
    }

    default Set<? extends IBswModuleDescription> getContextElementBswModuleDescriptions() {
        return Entities.filter(getContextElements(), IBswModuleDescription.class);
    }
}
