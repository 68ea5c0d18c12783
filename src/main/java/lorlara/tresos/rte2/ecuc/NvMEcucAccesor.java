/*
 * Resolves the NvM block identifier of an NVRAM block. It uses the RTE's mapped NvM block first,
 * and otherwise the NvMBlockDescriptor named after the block's SVC entry. It returns -1 when NvM
 * is not configured or neither lookup finds a block.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;

public class NvMEcucAccesor {
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    public NvMEcucAccesor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        this.m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    public long getNvMNvramBlockIdentifier(NvRamBlock nvRamBlock) {
        DCtxt nvmNode = m_ecuCDataModelAccessor.getNvMConfigurationNode();
        if (nvmNode != null) {
            DCtxt block = m_ecuCDataModelAccessor.rte.getMappedNvMBlock(nvRamBlock);
            // The lookup by name runs only when the RTE has no explicit mapping for this block.
            if (block == null) {
                block = nvmNode.xpath.get("NvMBlockDescriptor/" + nvRamBlock.getSvcAsEntry().getName());
            }
            if (block != null) {
                return block.var.getInt("NvMNvramBlockIdentifier");
            }
        }
        return -1;
    }
}
