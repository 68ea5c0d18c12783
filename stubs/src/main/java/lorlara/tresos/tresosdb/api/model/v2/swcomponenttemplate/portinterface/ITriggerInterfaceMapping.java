// Stand-in for the host's AUTOSAR model database: AUTOSAR TriggerInterfaceMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITriggerMapping;

public interface ITriggerInterfaceMapping extends IPortInterfaceMapping {

    Set<? extends ITriggerMapping> getTriggerMappings();
}
