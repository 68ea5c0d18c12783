/*
 * Generates the Os_StubUser.h header, which declares OS objects as plain numeric defines and maps
 * the OS declaration macros to plain C forms. It walks the partitions of the intermediate model
 * once per object kind. Numbering counters run across all partitions, so each kind gets distinct
 * values. Schedule tables and resources count from 1, tasks and alarms from 0. Events get bit
 * masks, and an ISR function prototype is declared for each interrupt.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class OsStubUserHeaderFile extends RteCHeader {

  public OsStubUserHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", "Os_StubUser.h", "This file contains Os user declarations", javaGenContext,
        genPhase, "");

    addInclusions();
    addMacros();
    addScheduleTables();
    addTasks();
    addAlarms();
    addResources();
    addEvents();
    addFunctionDeclaration();
  };

  /**
   * The shutdown event, if present among the OS events, gets mask 1. Task events then get
   * successive single-bit masks.
   */
  private void addEvents() {
    if (IntermediateModel.getInstance().getOsEvents().contains(IRteEvents.RTE_SHUTDOWN_EVENT_NAME)) {
      addMacro(new CDefineMacro(new CDefine(IRteEvents.RTE_SHUTDOWN_EVENT_NAME.toString(),
          CPrimitiveValue.unsignedValue(1L))));
    }
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (OsTask task : partition.getOsTasks()) {
        // event masks of a task start at 0x2, the value 1 belongs to the shutdown event
        int i = 1;
        for (AbstractEventInstance event : task.getEventInstances()) {
          // Events without an OS event are skipped and do not use up a bit. For example, events A,
          // B (no OS event) and C yield A=0x2 and C=0x4.
          if (event.getOsEvent() != null) {
            addMacro(new CDefineMacro(new CDefine(event.getOsEvent().getName(),
                CPrimitiveValue.unsignedHexValue(i <<= 1))));
          }
        }
      }
    }
  }

  private void addInclusions() {
    addIncludeDirective("Std_Types.h");
  }

  private void addMacros() {
    // Task, alarm-callback and ISR bodies become ordinary void functions with an OS_TASK_, OS_ACB_
    // or OS_ISR_ prefix. The Declare macros for resources, events and alarms expand to uint8
    // typedefs.
    addMacro(new CDefineMacro("TASK(x)            void OS_TASK_##x(void)"));
    addMacro(new CDefineMacro("ALARMCALLBACK(x)   void OS_ACB_##x(void)"));
    addMacro(new CDefineMacro("ISR(x)             void OS_ISR_##x(void)"));
    addMacro(new CDefineMacro("DeclareTask(x)     extern void OS_TASK_##x(void)"));
    addMacro(new CDefineMacro("DeclareResource(x) typedef uint8 os_0##x"));
    addMacro(new CDefineMacro("DeclareEvent(x)    typedef uint8 os_0##x"));
    addMacro(new CDefineMacro("DeclareAlarm(x)    typedef uint8 os_0##x"));
  }

  private void addScheduleTables() {
    int count = 1;
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (OsScheduleTable schedtable : partition.getOsScheduleTables()) {
        // The counter is post-incremented, so the first schedule table of the first partition is
        // 1, the next is 2, and so on across partitions.
        addMacro(new CDefineMacro(new CDefine(schedtable.getName(), count++)));
      }
    }
  }

  private void addTasks() {
    int count = 0;
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (OsTask task : partition.getOsTasks()) {
        addMacro(new CDefineMacro(new CDefine(task.getName(), count++)));
      }
    }
  }

  private void addAlarms() {
    int count = 0;
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (OsAlarm alarm : partition.getOsAlarms().values()) {
        addMacro(new CDefineMacro(new CDefine(alarm.getName(), count++)));
      }
    }
  }

  private void addResources() {
    int count = 1;
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (OsResource resource : partition.getOsResources().values()) {
        addMacro(new CDefineMacro(new CDefine(resource.getName(), count++)));
      }
    }
  }

  /**
   * Declares a parameterless prototype named OS_ISR_ plus the interrupt name for each interrupt of
   * each partition. This matches the name the ISR(x) macro gives the definition.
   */
  private void addFunctionDeclaration() {
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (OsInterrupt interrupt : partition.getInterrupts()) {
        addFunctionDeclaration(CFunctionPrototype.Builder.create("OS_ISR_" + interrupt.getName()).build());
      }
    }
  }

}
