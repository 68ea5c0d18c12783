// Stand-in for the host's AUTOSAR model database: AUTOSAR NonqueuedSenderComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;

public interface INonqueuedSenderComSpec extends ISenderComSpec {

    IValueSpecification getInitValue();
}
