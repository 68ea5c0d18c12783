// Stand-in for the host's AUTOSAR model database: AUTOSAR CompuScale.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

public interface ICompuScale extends IEntity {

    String getSymbol();

    String getShortLabel();

    Long getMask();

    String getLowerLimit();

    /** The INTERVAL-TYPE attribute of LOWER-LIMIT. */
    IntervalTypeEnum getLowerLimitIntervalType();

    String getUpperLimit();

    /** The INTERVAL-TYPE attribute of UPPER-LIMIT. */
    IntervalTypeEnum getUpperLimitIntervalType();

    ICompuConst getCompuConst();

    ICompuRationalCoeffs getCompuRationalCoeffs();
}
