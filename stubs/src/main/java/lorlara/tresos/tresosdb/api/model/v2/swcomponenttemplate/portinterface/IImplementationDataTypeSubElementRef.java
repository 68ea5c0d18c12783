// Stand-in for the host's AUTOSAR model database: AUTOSAR ImplementationDataTypeSubElementRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;
import lorlara.tresos.tresosdb.internal.Entities;

public interface IImplementationDataTypeSubElementRef extends ISubElementRef {

    IArVariableInImplementationDataInstanceRef getImplementationDataTypeElement();

    /** The sub-element mapping holding this reference as its first element, or null. */
    default ISubElementMapping getSubElementMappingOfFirstElement() {
        return subElementMappingHolding(this, "firstElement");
    }

    /** The sub-element mapping holding this reference as its second element, or null. */
    default ISubElementMapping getSubElementMappingOfSecondElement() {
        return subElementMappingHolding(this, "secondElement");
    }

    private static ISubElementMapping subElementMappingHolding(IEntity ref, String property) {
        IEntity parent = Entities.parent(ref);
        return parent instanceof ISubElementMapping && property.equalsIgnoreCase(Entities.containingProperty(ref)) ? (ISubElementMapping) parent : null;
    }
}
