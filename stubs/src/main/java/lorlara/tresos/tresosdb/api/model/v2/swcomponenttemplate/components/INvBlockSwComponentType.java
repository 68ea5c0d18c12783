// Stand-in for the host's AUTOSAR model database: AUTOSAR NvBlockSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;

public interface INvBlockSwComponentType extends IAtomicSwComponentType {

    Map<String, INvBlockDescriptor> getNvBlockDescriptors();
}
