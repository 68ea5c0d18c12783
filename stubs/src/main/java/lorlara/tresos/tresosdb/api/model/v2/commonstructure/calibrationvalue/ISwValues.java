// Stand-in for the host's AUTOSAR model database: SwValues (a list of numerical or text values, or groups of them).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue;

import java.util.List;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.INumericalOrText;

public interface ISwValues extends IEntity {

    List<INumericalOrText> getVtfs();

    List<Numerical> getVfs();

    List<Numerical> getVs();

    List<String> getVts();

    Set<? extends IValueGroup> getVgs();

    ISwValueCont getSwValueCont();
}
