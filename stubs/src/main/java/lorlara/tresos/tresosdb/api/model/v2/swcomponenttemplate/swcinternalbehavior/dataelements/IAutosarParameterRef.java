// Stand-in for the host's AUTOSAR model database: AUTOSAR AutosarParameterRef (a reference to a local parameter or to a parameter of a port).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IParameterInAtomicSWCTypeInstanceRef;

public interface IAutosarParameterRef extends IEntity {

    IParameterInAtomicSWCTypeInstanceRef getAutosarParameter();

    IDataPrototype getLocalParameter();

    /** The local parameter as an AUTOSAR data prototype, or null. */
    default IAutosarDataPrototype getAutosarDataPrototype() {
        IDataPrototype parameter = getLocalParameter();
        return parameter instanceof IAutosarDataPrototype ? (IAutosarDataPrototype) parameter : null;
    }
}
