// Stand-in for the host's AUTOSAR model database: AUTOSAR SenderReceiverInterface.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface ISenderReceiverInterface extends IDataInterface {

    Map<String, ? extends IVariableDataPrototype> getDataElements();

    Set<? extends IInvalidationPolicy> getInvalidationPolicys();
}
