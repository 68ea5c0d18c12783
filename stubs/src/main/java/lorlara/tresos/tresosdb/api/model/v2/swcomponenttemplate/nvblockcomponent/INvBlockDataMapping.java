// Stand-in for the host's AUTOSAR model database: AUTOSAR NvBlockDataMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;

public interface INvBlockDataMapping extends IEntity {

    IAutosarVariableRef getNvRamBlockElement();

    IAutosarVariableRef getReadNvData();

    IAutosarVariableRef getWrittenNvData();

    IAutosarVariableRef getWrittenReadNvData();

    /** The NV block descriptor containing the mapping (the parent). */
    INvBlockDescriptor getNvBlockDescriptor();
}
