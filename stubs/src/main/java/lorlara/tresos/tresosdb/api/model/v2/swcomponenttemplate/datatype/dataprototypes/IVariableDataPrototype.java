// Stand-in for the host's AUTOSAR model database: AUTOSAR VariableDataPrototype.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.internal.Entities;

public interface IVariableDataPrototype extends IAutosarDataPrototype {

    IValueSpecification getInitValue();

    /** The NV block descriptor holding this variable as RAM block (the parent), or null. */
    INvBlockDescriptor getNvBlockDescriptor();

    /** The behavior holding this variable as AR-typed per-instance memory, or null. */
    default ISwcInternalBehavior getSwcInternalBehaviorOfArTypedPerInstanceMemory() {
        return behaviorHolding(this, "arTypedPerInstanceMemorys");
    }

    /** The behavior holding this variable as explicit inter-runnable variable, or null. */
    default ISwcInternalBehavior getSwcInternalBehaviorOfExplicitInterRunnableVariable() {
        return behaviorHolding(this, "explicitInterRunnableVariables");
    }

    /** The behavior holding this variable as implicit inter-runnable variable, or null. */
    default ISwcInternalBehavior getSwcInternalBehaviorOfImplicitInterRunnableVariable() {
        return behaviorHolding(this, "implicitInterRunnableVariables");
    }

    private static ISwcInternalBehavior behaviorHolding(IEntity variable, String property) {
        IEntity parent = Entities.parent(variable);
        return parent instanceof ISwcInternalBehavior && property.equalsIgnoreCase(Entities.containingProperty(variable)) ? (ISwcInternalBehavior) parent : null;
    }
}
