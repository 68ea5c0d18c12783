// Stand-in for the host's AUTOSAR model database: AUTOSAR CompuConst (the constant value of a computation scale).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ICompuConst extends IEntity {

    String getVt();
}
