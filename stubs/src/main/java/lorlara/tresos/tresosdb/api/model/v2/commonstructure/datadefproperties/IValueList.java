// Stand-in for the host's AUTOSAR model database: ValueList (a list of values, e.g. the array size of data definition properties).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface IValueList extends IEntity {

    List<Numerical> getVfs();

    List<Numerical> getVs();
}
