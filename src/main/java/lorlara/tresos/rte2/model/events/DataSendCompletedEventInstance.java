/*
 * Models a data-send-completed event for one sender data element and registers itself on that
 * element. Its source partition is the partition of the first inter-partition send transformable
 * if there is one, otherwise the destination partition. getTaskIds joins the names of its OS tasks
 * with underscores.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Set;

public class DataSendCompletedEventInstance extends AbstractNonTimingEventInstance {

  private final PVariableDataInstance m_variableDataInstance;

  public DataSendCompletedEventInstance(Partition destPartition, EventType eventType, EventActionType actionType,
      PVariableDataInstance variableDataInstance) {
    super(destPartition, eventType, "DSCE", variableDataInstance.getUniqueIdentifier(), actionType);
    m_variableDataInstance = variableDataInstance;
    variableDataInstance.setDataSendCompletedEvent(this);

    // Falls back to the destination partition when the element has no inter-partition send
    // transformables.
    Partition partition = destPartition;
    Set<Transformable> interPartitionSendTransformables = variableDataInstance.getInterPartitionSendTransformables();
    if (interPartitionSendTransformables.size() > 0) {
      partition = interPartitionSendTransformables.iterator().next().getPartition();
    }
    addSrcPartition(partition);
  }

  public PVariableDataInstance getVariableDataInstance() {
    return m_variableDataInstance;
  }

  @Override
  public String getTaskIds() {
    StringBuilder taskIds = new StringBuilder();
    for (OsTask task : getOsTasks()) {
      if (taskIds.length() > 0) {
        taskIds.append('_');
      }
      taskIds.append(task.getName());
    }
    return taskIds.toString();
  }

}
