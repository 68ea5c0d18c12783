// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterInAtomicSWCTypeInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

public interface IParameterInAtomicSWCTypeInstanceRef extends IEntity {

    IPortPrototype getPortPrototype();

    IParameterDataPrototype getRootParameterDataPrototype();

    IDataPrototype getTargetDataPrototype();

    /** The target when it is an AUTOSAR data prototype (a parameter of the port), or null. */
    default IAutosarDataPrototype getTargetAutosarDataPrototype() {
        IDataPrototype target = getTargetDataPrototype();
        return target instanceof IAutosarDataPrototype ? (IAutosarDataPrototype) target : null;
    }
}
