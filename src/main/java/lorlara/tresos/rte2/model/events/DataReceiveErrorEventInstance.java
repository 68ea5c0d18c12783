/*
 * Models a data-receive-error event named with prefix DREE and the receiver data elements it
 * covers. Adding an element also registers this event back on that element.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class DataReceiveErrorEventInstance extends AbstractNonTimingEventInstance {

  public DataReceiveErrorEventInstance(EventType eventType, EventActionType actionType, AbstractEventInstanceKey key) {
    super(key.getPartition(), eventType, "DREE", key.getUniqueIdentfier(), actionType);
  }

  /**
   * Insertion-ordered and duplicate-free; filled in the instance initializer before the
   * constructor body runs.
   */
  private Set<RVariableDataInstance> m_variableDataInstances;

  {
    m_variableDataInstances = new LinkedHashSet<>();
  }

  public Set<RVariableDataInstance> getVariableDataInstances() {
    return Collections.unmodifiableSet(m_variableDataInstances);
  }

  /**
   * Rejects null; re-adding the same element leaves the set unchanged but calls the back-reference
   * setter again.
   */
  public void addVariableDataInstance(RVariableDataInstance variableDataInstance) {
    Assert.assertNotNull("RVariableDataInstance", variableDataInstance);
    m_variableDataInstances.add(variableDataInstance);
    variableDataInstance.setDataReceivedErrorEvent(this);
  }

}
