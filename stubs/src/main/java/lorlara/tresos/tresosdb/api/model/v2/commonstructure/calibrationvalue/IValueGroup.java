// Stand-in for the host's AUTOSAR model database: ValueGroup (a labelled group of calibration values).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue;

import java.util.List;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

public interface IValueGroup extends IEntity {

    List<Numerical> getVfs();

    List<Numerical> getVs();

    List<String> getVts();

    Set<? extends IValueGroup> getVgs();

    ISwValues getSwValues();

    IValueGroup getValueGroup();
}
