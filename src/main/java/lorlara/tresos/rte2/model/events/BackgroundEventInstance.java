/*
 * Models a background event identified by a key. It never needs an OS event. Its execution
 * condition depends on the OS task's mapping scenario and on the event type, and it is built from
 * RTE or SchM partition-state checks.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BackgroundEventInstance extends AbstractNonTimingEventInstance {

  /**
   * Rejects JAXB's no-arg construction; only the keyed constructor yields a usable instance.
   */
  public BackgroundEventInstance() {
    throw new JAXBNoArgConstructorException();
  }

  public BackgroundEventInstance(BackgroundEventInstanceKey key) {
    // Partition, event type and unique identifier come from the key; the action is always
    // TRIGGER_EXECUTABLE.
    super(key.getPartition(), key.getEventType(), "BRE", key.getUniqueIdentfier(), EventActionType.TRIGGER_EXECUTABLE);
  }

  /**
   * B1: only an RTE event on a SchM task gets the RTE partition check. B2: RTE events check the
   * RTE partition, and other events require the SchM state to be STARTING or ACTIVE. Any other
   * scenario returns null.
   */
  @Override
  public ICBoolean getExecutionCondition() {
    OsTask osTask = getOneOsTask();
    ICBoolean execCond = null;
    switch (osTask.getMappingScenario()) {
      case B1:
        // Do we have an internal event and is the task a Schm task ? --> check if running or not
        if (osTask.isSchMTask() && EventType.RTE.equals(getEventType())) {
          execCond = RteAPI.checkRtePartitionStartingOrActive(getDestPartition());
        }
        break;
      case B2:
        if (EventType.RTE.equals(getEventType())) {
          execCond = RteAPI.checkRtePartitionStartingOrActive(getDestPartition());
        } else {
          CPrimitiveVariable state = getDestPartition().getSchMStateVariable();
          execCond = state.isEqualTo(IRteDefines.SCHM_PARTITION_STARTING).logicalOr(
              state.isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE));
        }
        break;
      default:
        break;
    }
    return execCond;
  }

  public static class BackgroundEventInstanceKey extends AbstractEventInstanceKey {

    public BackgroundEventInstanceKey(String taskName, EventType eventType,
        Set<AbstractModeDisablingDependency> modeDisablingDependencies, AbstractExecutableInstance executableInstance,
        Partition partition, String usedOsEventName) {
      super(taskName, eventType, modeDisablingDependencies, executableInstance, partition, usedOsEventName);
    }

  }

  /**
   * Fixed at false, independent of task or scenario.
   */
  @Override
  public boolean isNeedsOsEvent() {
    return false;
  }

}
