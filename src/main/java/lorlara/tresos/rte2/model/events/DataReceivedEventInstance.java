/*
 * Models a data-received event over a set of receiver data elements, linking each element and the
 * event in both directions exactly once. For inter-partition events, the OS event macros are
 * emitted only for the partitions that match: the receiver's partition for the is-set check and
 * the source partitions for setting.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class DataReceivedEventInstance extends AbstractNonTimingEventInstance {

  /**
   * Rejects JAXB's no-arg construction; only the parameterized constructor yields a usable
   * instance.
   */
  public DataReceivedEventInstance() {
    throw new JAXBNoArgConstructorException();
  }

  public DataReceivedEventInstance(Partition destPartition, EventType eventType, EventActionType actionType, String uniqueIdentifier) {
    // The unique identifier is prefixed with "_" to form the key.
    super(destPartition, eventType, "DRE", "_" + uniqueIdentifier, actionType);
  }

  private Set<AbstractRVariableDataInstance<? extends AbstractPortInstance>> m_variableDataInstances;

  {
    m_variableDataInstances = new LinkedHashSet<>();
  }

  public Set<AbstractRVariableDataInstance<? extends AbstractPortInstance>> getVariableDataInstances() {
    return Collections.unmodifiableSet(m_variableDataInstances);
  }

  public void addVariableDataInstance(AbstractRVariableDataInstance<?> variableDataInstance) {
    // The contains guard keeps addDataReceivedEvent from being called twice for the same element.
    if (!m_variableDataInstances.contains(variableDataInstance)) {
      m_variableDataInstances.add(variableDataInstance);
      variableDataInstance.addDataReceivedEvent(this);
    }
  }

  @Override
  protected CFunctionLikeMacro getEventIsSetMacro(OsTask task) {
    CFunctionLikeMacro evtMacro = null;
    // For an inter-partition event, returns the macro only when the destination equals the
    // partition of the first added element's owning component; otherwise it returns null. At least
    // one element must be added beforehand, or next() throws.
    if (isIntraPartitionEvent() || getDestPartition() == m_variableDataInstances.iterator().next().getPortInstance().getParent()
        .getPartition()) {
      evtMacro = super.getEventIsSetMacro(task);
    }
    return evtMacro;
  }

  @Override
  protected CFunctionLikeMacro getInternalSetEventMacro(Partition partition, OsTask task) {
    CFunctionLikeMacro evtMacro = null;
    // An inter-partition event yields a set-event macro only for its source partitions; any other
    // partition gets null.
    if (isIntraPartitionEvent() || getSrcPartitions().contains(partition)) {
      evtMacro = super.getInternalSetEventMacro(partition, task);
    }
    return evtMacro;
  }

}
