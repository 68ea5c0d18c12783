// Stand-in for the host's AUTOSAR model database: BswVariableAccess (a data access of a BSW module entity).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IBswVariableAccess extends IReferrable {

    IVariableDataPrototype getAccessedVariable();
}
