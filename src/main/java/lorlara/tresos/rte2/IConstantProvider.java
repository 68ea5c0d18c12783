/*
 * Declares the return codes, partition state values and shutdown event a caller needs, so
 * RteConstantProvider or SchMConstantProvider can supply either set behind one type.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.os.OsEvent;

public interface IConstantProvider {
    
    CDefine getEOk();

    CDefine getELimit();

    CDefine getENoData();

    CDefine getELostData();
    
    CDefine getETimeout();

    CDefine getPartitionUninitialized();

    CDefine getPartitionActive();

    OsEvent getShutdownEvent();
    
    CDefine getETransmitAck();

}
