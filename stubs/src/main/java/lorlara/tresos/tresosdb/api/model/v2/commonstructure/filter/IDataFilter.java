// Stand-in for the host's AUTOSAR model database: DataFilter (the filter applied to received data).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.filter;

import java.math.BigInteger;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IDataFilter extends IEntity {

    DataFilterTypeEnum getDataFilterType();

    void setDataFilterType(DataFilterTypeEnum dataFilterType);

    BigInteger getMask();

    void setMask(BigInteger mask);

    BigInteger getX();

    BigInteger getMax();

    BigInteger getMin();

    Long getPeriod();

    Long getOffset();
}
