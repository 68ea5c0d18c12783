// Stand-in for the host's AUTOSAR model database: AUTOSAR DelegationSwConnector.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPortInCompositionTypeInstanceRef;

public interface IDelegationSwConnector extends ISwConnector {

    IPortInCompositionTypeInstanceRef getInnerPort();

    IPortPrototype getOuterPort();
}
