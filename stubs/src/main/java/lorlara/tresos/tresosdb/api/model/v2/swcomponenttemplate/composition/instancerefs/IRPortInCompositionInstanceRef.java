// Stand-in for the host's AUTOSAR model database: AUTOSAR RPortInCompositionInstanceRef.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

public interface IRPortInCompositionInstanceRef extends IPortInCompositionTypeInstanceRef {

    ISwComponentPrototype getContextComponent();

    IAbstractRequiredPortPrototype getTargetRPort();
}
