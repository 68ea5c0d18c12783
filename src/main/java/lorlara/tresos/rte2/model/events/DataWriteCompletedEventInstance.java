/*
 * Models a data-write-completed event for one sender data element written by a given runnable, and
 * adds itself to that element's events. The key joins the runnable's short name and the element
 * identifier, so each writing runnable gets its own event. The source partition is the first
 * inter-partition send transformable's partition, or the destination partition when there is none.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

import java.util.Set;

public class DataWriteCompletedEventInstance extends AbstractNonTimingEventInstance {

  private final PVariableDataInstance m_variableDataInstance;

  public DataWriteCompletedEventInstance(Partition destPartition, EventType eventType, EventActionType actionType,
      PVariableDataInstance variableDataInstance, IRunnableEntity sourceRunnable) {
    // Example: runnable R writing element E gives key "R_" followed by E's unique identifier.
    super(destPartition, eventType, "DWCE", sourceRunnable.getShortName() + "_" + variableDataInstance.getUniqueIdentifier(), actionType);
    m_variableDataInstance = variableDataInstance;
    variableDataInstance.addDataWriteCompletedEvent(this);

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
