// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterDataPrototype.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.internal.Entities;

public interface IParameterDataPrototype extends IAutosarDataPrototype {

    IValueSpecification getInitValue();

    /** The NV block descriptor holding this parameter as ROM block (the parent), or null. */
    INvBlockDescriptor getNvBlockDescriptor();

    /** The behavior holding this parameter as per-instance parameter, or null. */
    default ISwcInternalBehavior getSwcInternalBehaviorOfPerInstanceParameter() {
        return behaviorHolding(this, "perInstanceParameters");
    }

    /** The behavior holding this parameter as shared parameter, or null. */
    default ISwcInternalBehavior getSwcInternalBehaviorOfSharedParameter() {
        return behaviorHolding(this, "sharedParameters");
    }

    private static ISwcInternalBehavior behaviorHolding(IEntity parameter, String property) {
        IEntity parent = Entities.parent(parameter);
        return parent instanceof ISwcInternalBehavior && property.equalsIgnoreCase(Entities.containingProperty(parameter)) ? (ISwcInternalBehavior) parent : null;
    }
}
