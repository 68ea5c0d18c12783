/*
 * Reads task, ISR, core, counter, spinlock and OS-application settings from the OS configuration
 * node supplied by an EcuCDataModelAccessor. Most getters fetch that node again on each call and
 * return a fixed default when the node or the requested sub-container is absent. Only the
 * internal-resource priority lookup caches results: it builds two maps on first use and never
 * refreshes them. Counter lookups also consult the partitions of the IntermediateModel singleton.
 * Two boolean properties are exposed through @XmlElement because automatic JAXB access is switched
 * off with XmlAccessType.NONE.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Collects and provides values read from the OS part of the ECU configuration.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class OsEcuCAccessor {
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    public OsEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor){
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    /**
     * Returns 1 when the OS node or the named task is missing; otherwise it reads the integer at
     * "OsTask/<name>/OsTaskPriority".
     */
    public long getTaskPriority(String taskName) {
        if (checkTaskExistence(taskName)) {
            long taskPriority = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getInt("OsTask/" + taskName + "/OsTaskPriority");
            return taskPriority;
        } else {
            return 1;
        }
    }

    /**
     * Filled lazily together with the priority map: task name to the name of its internal
     * resource. If a task references several internal resources, the last one visited wins.
     */
    private Map<String, String> taskToInternalResource = null; 
    /**
     * Resource name to the highest OsTaskPriority among all tasks referencing that internal
     * resource; null means not built yet.
     */
    private Map<String, Long> internalOsResourcesRuntimePriorities = null; 
    
    /**
     * The first call walks every task resource reference and builds both maps; later calls only
     * look them up. For example, tasks A (priority 3) and B (priority 7) both referencing internal
     * resource R give R→7, so the call for A returns 7. A task without an internal resource gets
     * null. If the OS node is null on the first call, both maps stay empty for good.
     */
    public Long getTaskInternalResourceRuntimePriority(String taskName) {
        if (internalOsResourcesRuntimePriorities == null)
        {
            internalOsResourcesRuntimePriorities = new LinkedHashMap<> ();
            taskToInternalResource = new LinkedHashMap<>();
            DCtxt osConfigurationNode = m_ecuCDataModelAccessor.getOsConfigurationNode();
            if (osConfigurationNode != null)
            {
                for (DCtxt osResourceRef : osConfigurationNode.xpath.getAll("OsTask/*/OsTaskResourceRef/*")) {
                    DCtxt osRes = osResourceRef.ref.getRef();
                    if (osRes != null && OsResourceType.INTERNAL.name().equals(osRes.var.getValue("OsResourceProperty"))) {
                        // The reference sits inside the task's OsTaskResourceRef list, so two
                        // parent steps reach the task container.
                        DCtxt task = osResourceRef.getParent().getParent();
                        long taskPrio = task.var.getInt("OsTaskPriority");
                        // The first task seen stores its own priority; later tasks keep the larger
                        // of the stored and new values.
                        internalOsResourcesRuntimePriorities.compute(osRes.getName (), (key, resPrio) -> resPrio == null ? taskPrio : Math.max (resPrio, taskPrio));
                        taskToInternalResource.put (task.getName (), osRes.getName ());
                    }
                }
            }
        }
        // An unknown task maps to a null resource name, which finds no priority and yields null.
        return internalOsResourcesRuntimePriorities.get (taskToInternalResource.get (taskName));
    }
    
    /**
     * True only when the OS node exists and contains a container at "OsTask/<name>".
     */
    private boolean checkTaskExistence(String taskName) {
        return m_ecuCDataModelAccessor.getOsConfigurationNode() != null && m_ecuCDataModelAccessor.getOsConfigurationNode().isExisting("OsTask/" + taskName);
    }

    /**
     * Only the exact string NON yields NON. Any other value, an unset parameter or a missing task
     * gives FULL.
     */
    public OsTask.TaskSchedule getTaskSchedule(String taskName) {
        if (checkTaskExistence(taskName)) {
            String taskSchedule = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getString("OsTask/" + taskName + "/OsTaskSchedule");
            if (OsTask.TaskSchedule.NON.toString().equals(taskSchedule)) {
                return OsTask.TaskSchedule.NON;
            }
        }
        return OsTask.TaskSchedule.FULL; // Full is the implicit default value
    }

    /**
     * BASIC and EXTENDED are matched by exact string. Everything else, including a missing task,
     * falls through to AUTO.
     */
    public OsTask.TaskType getTaskType(String taskName) {
        if (checkTaskExistence(taskName)) {
            String taskType = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getString("OsTask/" + taskName + "/OsTaskType");
            if (OsTask.TaskType.BASIC.toString().equals(taskType)) {
                return OsTask.TaskType.BASIC;
            }
            if (OsTask.TaskType.EXTENDED.toString().equals(taskType)) {
                return OsTask.TaskType.EXTENDED;
            }
        }
        return OsTask.TaskType.AUTO; // Auto is the implicit default value
    }

    public OsInterrupt.IsrCategory getIsrCategory(String isrName) {
        if (m_ecuCDataModelAccessor.getOsConfigurationNode() != null && m_ecuCDataModelAccessor.getOsConfigurationNode().isExisting("OsIsr/" + isrName)) {
            String isrCategory = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getString("OsIsr/" + isrName + "/OsIsrCategory");
            // The null check is required because a switch on a null String throws
            // NullPointerException. Unrecognised strings fall out of the switch to the default
            // below.
            if (isrCategory != null) {
                switch(isrCategory) {
                    case "CATEGORY_1":
                        return OsInterrupt.IsrCategory.CATEGORY_1;
                    case "CATEGORY_2":
                        return OsInterrupt.IsrCategory.CATEGORY_2;
                }
            }
        }
        return OsInterrupt.IsrCategory.CATEGORY_1; // 1 is the implicit default value
    }

    /**
     * Unlike the other getters, this returns null rather than a default when the period parameter
     * itself is absent. Callers can therefore tell an unset period from 0.0.
     */
    public Double getIsrPeriod(String isrName) {
        if (m_ecuCDataModelAccessor.getOsConfigurationNode() != null && m_ecuCDataModelAccessor.getOsConfigurationNode().isExisting("OsIsr/" + isrName + "/OsIsrPeriod")) {
            return m_ecuCDataModelAccessor.getOsConfigurationNode().var.getFloat("OsIsr/" + isrName + "/OsIsrPeriod");
        }
        return null;
    }

    public long getNumCores() {
        long numCores = 1; // 1 is the implicit default value
        DCtxt osCtxt = m_ecuCDataModelAccessor.getOsConfigurationNode();
        // Like the other getters, this one checks the OS node for null before using it.
        if (osCtxt != null && osCtxt.isExisting("OsOS/OsNumberOfCores")) {
            numCores = osCtxt.var.getInt("OsOS/OsNumberOfCores");
        }
        return numCores;
    }

    /**
     * A null application, or one with neither spelling of the assignment parameter, gives core 0.
     */
    public long getCoreId(DCtxt osApplication) {
        long coreId = 0; // 0 is the implicit default value
        if (osApplication != null) {
            // The correctly spelled parameter takes precedence when both spellings exist.
            if (osApplication.isExisting("OsApplicationCoreAssignment")) {
                coreId = osApplication.var.getInt("OsApplicationCoreAssignment");
            } else if (osApplication.isExisting("OsApplicationCoreAssigment")) { // misspelled variant of the parameter name
                coreId = osApplication.var.getInt("OsApplicationCoreAssigment");
            }
        }
        return coreId;
    }

    /**
     * Restartable exactly when the OsRestartTask reference resolves to a non-null target; a null
     * application gives false.
     */
    public boolean isPartitionCanBeRestarted(DCtxt osApplication) {
        boolean canBeRestarted = false;
        if (osApplication != null) {
            DCtxt restartTask = osApplication.ref.getRef("OsRestartTask");
            canBeRestarted = restartTask != null;
        }
        return canBeRestarted;
    }

    /**
     * Searches both task and ISR references of every OS application, so an ISR with the given name
     * also matches. The first match in xpath order is returned, and the reference's grandparent is
     * the OsApplication container. Returns null when nothing matches or there is no OS node.
     */
    public DCtxt getOsApplicationAssignmentOfTask(String taskName) {
        if (m_ecuCDataModelAccessor.getOsConfigurationNode() != null) {
            for (DCtxt osAppTaskOrIsrRef : m_ecuCDataModelAccessor.getOsConfigurationNode().xpath.getAll("OsApplication/*/OsAppTaskRef/*|OsApplication/*/OsAppIsrRef/*")) {
                DCtxt taskOrIsr = osAppTaskOrIsrRef.ref.getRef();
                if (taskOrIsr != null && taskName.equals(taskOrIsr.getName())) {
                    return osAppTaskOrIsrRef.getParent().getParent();
                }
            }
        }
        return null;
    }

    /**
     * Used to find an OS counter by a given name that might be or not given
     * as a path adhering to AUTOSAR conventions.
     */
    public DCtxt getOsCounter(String counterRef) {
        // The name is first turned into a path by addASPathPrefix. An empty result skips the
        // lookup and returns null.
        String counterAsPath = EcuCDataModelAccessor.addASPathPrefix(counterRef);
        if (counterAsPath.length() > 0) {
            DCtxt os = m_ecuCDataModelAccessor.getOsConfigurationNode();
            if (os != null && os.isExisting(counterAsPath)) {
                return os.get(counterAsPath);
            }
        }
        return null;
    }

    /**
     * Used to find an OS application referenced via path. The path may be
     * given as in the AUTOSAR description or as just the container name.
     */
    public DCtxt getOsApplication(String applicationRef) {
        // Same lookup scheme as getOsCounter: prefixed path, then an existence check before get,
        // and null otherwise.
        String applicationAsPath = EcuCDataModelAccessor.addASPathPrefix(applicationRef);
        if (applicationAsPath.length() > 0) {
            DCtxt os = m_ecuCDataModelAccessor.getOsConfigurationNode();
            if (os != null && os.isExisting(applicationAsPath)) {
                return os.get(applicationAsPath);
            }
        }
        return null;
    }

    /**
     * Returns 0.0 when the counter is null or has no OsSecondsPerTick parameter.
     */
    public double getOsCounterSecondsPerTick(DCtxt counter) {
        double retVal = 0.0;
        if (counter != null && counter.isExisting("OsSecondsPerTick")) {
            retVal = counter.var.getFloat("OsSecondsPerTick");
        }
        return retVal;
    }

    /**
     * Scans the OS applications of all partitions and returns the first whose OsAppCounterRef
     * targets include the counter, compared with equals. If none does, it returns the given
     * partition's own OS application, so partition is dereferenced only in that case.
     */
    public DCtxt getReferencingOsApplication(DCtxt counter, Partition partition) {        
        for (DCtxt accessingApplication : getAllAccessingApplications()) {
            if (accessingApplication.isExisting("OsAppCounterRef")) {
                List<DCtxt> refs = accessingApplication.ref.getRefs("OsAppCounterRef");
                for (DCtxt counterRef : refs) {
                    if (counterRef.equals(counter)) {
                        return accessingApplication;
                    }
                }
            }
        }
        return partition.getOsApplication();
    }

    /**
     * Builds a new list on every call, adding each partition's OS application in partition order
     * through GeneralHelpers.nullSafeAdd.
     */
    public List<DCtxt> getAllAccessingApplications() {
        List<DCtxt> accessingApplications = new ArrayList<DCtxt>();
        for (Partition part : IntermediateModel.getInstance().getPartitions()) {
            GeneralHelpers.nullSafeAdd(accessingApplications, part.getOsApplication());
        }
        return accessingApplications;
    }

    /**
     * Returns true as soon as one task resource reference resolves to a resource whose
     * OsResourceProperty is INTERNAL. It returns false when there is none or no OS node.
     */
    @XmlElement
    public boolean isAllInternalOsResource() {
        DCtxt osConfigurationNode = m_ecuCDataModelAccessor.getOsConfigurationNode();
        if (osConfigurationNode != null) {
            for (DCtxt osResourceRef : osConfigurationNode.xpath.getAll("OsTask/*/OsTaskResourceRef/*")) {
                DCtxt osRes = osResourceRef.ref.getRef();
                if (osRes != null && OsResourceType.INTERNAL.name().equals(osRes.var.getValue("OsResourceProperty"))) {
                    return true;
                }
            }

        }

        return false;
    }
    
    @XmlElement
    public boolean isAllOsSpinlockLockMethodLockAllInterrupts() {
        DCtxt os = m_ecuCDataModelAccessor.getOsConfigurationNode();
        if (os != null) {
            // allMatch on an empty stream is true, so a configuration with no spinlocks yields
            // true, whereas a missing OS node yields false.
            return os.xpath.getAll ("OsSpinlock/*")
                    .stream()
                    .allMatch (s -> "LOCK_ALL_INTERRUPTS".equals (s.var.getValue ("OsSpinlockLockMethod")));
        }
        
        return false;
    }


    /**
     * Follows OsAppEcucPartitionRef directly; unlike getCoreId, a null osApplication is not
     * handled here.
     */
    public DCtxt getEcucPartition(DCtxt osApplication) {
        return osApplication.ref.getRef("OsAppEcucPartitionRef");
    }
}
