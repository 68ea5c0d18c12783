/*
 * Wraps the C variable of an OS task's internal event as a shareable buffer in the task's
 * partition. Its buffer kind and accessibility are read from the task each time they are asked
 * for. Equality and hash code depend on the buffer name alone.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.os.OsTask;

/**
 * Buffer for an internal event variable of an OS task.
 */
public class InternalEventVariableBuffer extends AbstractShareableBuffer {
   private final OsTask m_task;

   public InternalEventVariableBuffer(CVariable bufferVariable, OsTask task) {
      super(bufferVariable, null, task.getPartition());
      m_task = task;
   }

   @Override
   public AbstractBuffer.BufferType getBufferType() {
      // A SchM task yields a SCHM buffer, and any other task yields an RTE buffer.
      return m_task.isSchMTask() ? AbstractBuffer.BufferType.SCHM : AbstractBuffer.BufferType.RTE;
   }

   @Override
   public IAccessibleBuffer.Accessibility getAccessibility() {
      // If even one of the task's events is not intra-partition, the whole buffer counts as
      // inter-partition. For example, three intra-partition events plus one other give
      // InterPartition. A task with no events gives IntraPartition, because anyMatch is false on
      // an empty stream.
      return m_task.getEventInstances().stream().anyMatch(event -> !event.isIntraPartitionEvent()) ? IAccessibleBuffer.Accessibility.InterPartition : IAccessibleBuffer.Accessibility.IntraPartition;
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof InternalEventVariableBuffer ? getName().equals(((InternalEventVariableBuffer) obj).getName()) : false;
   }

   @Override
   public int hashCode() {
      return 31 * getName().hashCode();
   }
}
