// Stand-in for the host's AUTOSAR model database: AUTOSAR Compu (one direction of a computation method).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ICompu extends IEntity {

    List<ICompuScale> getCompuScales();
}
