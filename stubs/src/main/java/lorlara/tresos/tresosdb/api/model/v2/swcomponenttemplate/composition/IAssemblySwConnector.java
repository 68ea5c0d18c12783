// Stand-in for the host's AUTOSAR model database: AUTOSAR AssemblySwConnector.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;

public interface IAssemblySwConnector extends ISwConnector {

    IPPortInCompositionInstanceRef getProvider();

    IRPortInCompositionInstanceRef getRequester();
}
