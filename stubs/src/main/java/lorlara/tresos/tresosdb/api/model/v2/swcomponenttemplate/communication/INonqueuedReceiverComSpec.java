// Stand-in for the host's AUTOSAR model database: AUTOSAR NonqueuedReceiverComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.filter.IDataFilter;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;

public interface INonqueuedReceiverComSpec extends IReceiverComSpec {

    double getAliveTimeout();

    boolean getEnableUpdate();

    boolean getHandleNeverReceived();

    HandleTimeoutEnum getHandleTimeoutType();

    IValueSpecification getInitValue();

    IDataFilter getFilter();

    IVariableAccess getReplaceWith();
}
