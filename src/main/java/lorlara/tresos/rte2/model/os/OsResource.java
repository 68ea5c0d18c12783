/*
 * OS resource bound to a partition that must not be null. It collects exclusive areas in insertion
 * order without duplicates and exposes them read-only. Its runtime priority is derived from the
 * tasks that access those areas.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class OsResource extends CExternalDefine {
    
    private final Partition partition;
    private final Set<ExclusiveArea> exclusiveAreas = new LinkedHashSet<>();
    private OsResourceType m_type;

    public OsResource(Partition parent, String name) {
        super(name);
        Assert.assertNotNull("parent", parent);
        this.partition = parent;
    }

    public void setType(OsResourceType type) {
        this.m_type = type;
    }

    public OsResourceType getType() {
        return m_type;
    }
    
    public void addExclusiveArea(ExclusiveArea exclusiveArea) {
        this.exclusiveAreas.add(exclusiveArea);
    }
    
    public Set<ExclusiveArea> getExclusiveAreas() {
        return Collections.unmodifiableSet(this.exclusiveAreas);
    }
    
    public Partition getPartition() {
        return this.partition;
    }

    /**
     * Returns the highest runtime priority, cast to int, among all tasks accessing any of the
     * areas. It returns 0 when there are no areas or tasks. For example, tasks at 3 and 7 give 7.
     */
    public int getRuntimePriority() {
        int highestPrio = 0;
        for (ExclusiveArea ea : this.exclusiveAreas) {
            for (OsTask task : ea.getAccessingTasks()) {
                highestPrio = Math.max(highestPrio, (int)task.getRuntimePriority());
            }
        }
        return highestPrio;
    }

}
