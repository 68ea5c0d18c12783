// Stand-in for the host's AUTOSAR model database: AUTOSAR VariableInAtomicSWCTypeInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IVariableInAtomicSWCTypeInstanceRef extends IEntity {

    IPortPrototype getPortPrototype();

    IVariableDataPrototype getRootVariableDataPrototype();

    List<IApplicationCompositeElementDataPrototype> getContextDataPrototypes();

    IDataPrototype getTargetDataPrototype();

    /** The target when it is an AUTOSAR data prototype (a variable of the port), or null. */
    default IAutosarDataPrototype getAutosarDataPrototype() {
        IDataPrototype target = getTargetDataPrototype();
        return target instanceof IAutosarDataPrototype ? (IAutosarDataPrototype) target : null;
    }

    /** The target when it is an element of an application record or array, or null. */
    default IApplicationCompositeElementDataPrototype getApplicationCompositeElementDataPrototype() {
        IDataPrototype target = getTargetDataPrototype();
        return target instanceof IApplicationCompositeElementDataPrototype ? (IApplicationCompositeElementDataPrototype) target : null;
    }
}
