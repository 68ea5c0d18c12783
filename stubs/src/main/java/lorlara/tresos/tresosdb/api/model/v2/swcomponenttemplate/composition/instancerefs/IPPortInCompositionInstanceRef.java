// Stand-in for the host's AUTOSAR model database: AUTOSAR PPortInCompositionInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

public interface IPPortInCompositionInstanceRef extends IPortInCompositionTypeInstanceRef {

    ISwComponentPrototype getContextComponent();

    IAbstractProvidedPortPrototype getTargetPPort();
}
