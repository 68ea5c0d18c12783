// Stand-in for the host's AUTOSAR model database: InternalConstrs (limits in the internal representation).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

public interface IInternalConstrs extends IEntity {

    String getLowerLimit();

    String getUpperLimit();

    /** the INTERVAL-TYPE attributes of LOWER-LIMIT and UPPER-LIMIT */
    IntervalTypeEnum getLowerLimitIntervalType();

    IntervalTypeEnum getUpperLimitIntervalType();
}
