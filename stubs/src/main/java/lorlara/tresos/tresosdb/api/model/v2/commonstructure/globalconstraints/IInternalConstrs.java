// Stand-in for the host's AUTOSAR model database: InternalConstrs (limits in the internal representation).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

public interface IInternalConstrs extends IEntity {

    String getLowerLimit();

    String getUpperLimit();

    /** The INTERVAL-TYPE attribute of LOWER-LIMIT, or null. */
    IntervalTypeEnum getLowerLimitIntervalType();

    /** The INTERVAL-TYPE attribute of UPPER-LIMIT, or null. */
    IntervalTypeEnum getUpperLimitIntervalType();
}
