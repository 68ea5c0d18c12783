// Stand-in for the host's AUTOSAR model database: SwValueCont (the values of a calibration value container).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.IValueList;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

public interface ISwValueCont extends IEntity {

    IValueList getSwArraysize();

    ISwValues getSwValuesPhys();

    IUnit getUnit();

    IRuleBasedValueSpecification getRuleBasedValues();
}
