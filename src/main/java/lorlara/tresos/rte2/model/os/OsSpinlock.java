/*
 * OS spinlock named by its external define. It records the partitions that access it in insertion
 * order without duplicates. The getter returns the live set, so callers can change it directly.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.Set;

public class OsSpinlock extends CExternalDefine {

    public OsSpinlock(String value) {
        super(value);
    }

    private final Set<Partition> m_accessingPartitions = new LinkedHashSet<>();

    public Set<Partition> getAccessingPartitions() {
        return m_accessingPartitions;
    }

    public void addAccessingPartition(Partition partition) {
        m_accessingPartitions.add(partition);
    }

}
