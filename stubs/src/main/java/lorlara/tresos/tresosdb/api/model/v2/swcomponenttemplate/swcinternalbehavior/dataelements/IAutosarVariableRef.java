// Stand-in for the host's AUTOSAR model database: AUTOSAR AutosarVariableRef (a reference to a local variable or to a variable of a port).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

public interface IAutosarVariableRef extends IEntity {

    IVariableInAtomicSWCTypeInstanceRef getAutosarVariable();

    IArVariableInImplementationDataInstanceRef getAutosarVariableInImplDatatype();

    IVariableDataPrototype getLocalVariable();
}
