/*
 * Gathers, for one wait point event instance, the names of the related tasks and their runnables.
 * Insertion-ordered sets drop duplicates, additions go through nullSafeAdd, and the getters return
 * the stored sets themselves.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Container for information which Tasks are related (i.e., have Runnables subscribed) to the same WaitPointEventInstance.
 *
 */
public class ResolveWaitPointEventInstanceInfo {
   private final Set<String> m_taskNames = new LinkedHashSet<String>(3);
   private final Set<RunnableInstance> m_waitPointRunnables = new LinkedHashSet<RunnableInstance>();

   public Set<String> getTaskNames() {
      return m_taskNames;
   }

   public void addTaskName(String taskName) {
      GeneralHelpers.nullSafeAdd(m_taskNames, taskName);
   }

   public void addWaitPointRunnables(RunnableInstance ri) {
      GeneralHelpers.nullSafeAdd(m_waitPointRunnables, ri);
   }

   public Set<RunnableInstance> getWaitPointRunnables() {
      return m_waitPointRunnables;
   }
}
