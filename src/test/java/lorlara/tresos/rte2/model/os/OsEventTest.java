package lorlara.tresos.rte2.model.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;

import org.junit.Test;

/**
 * An OS event as the task code uses it: its name is the C symbol of its mask, events are told apart
 * by name, and masks are ORed for a wait.
 */
public class OsEventTest {

   @Test
   public void nameIsTheSymbolOfTheMask() {
      OsEvent event = new OsEvent("Rte_OSTimeoutEvent");
      assertEquals("Rte_OSTimeoutEvent", event.getName());
      assertEquals("Rte_OSTimeoutEvent", event.toString());
      assertEquals("Rte_OSShutdownEvent", IRteEvents.RTE_SHUTDOWN_EVENT_NAME.getName());
      assertEquals("SchM_OSShutdownEvent", IRteEvents.SCHM_SHUTDOWN_EVENT_NAME.getName());
   }

   @Test
   public void eventsWithTheSameNameAreOneEvent() {
      // The model creates its events by name (IntermediateModel.addOrGetOsEvent); a task finds its
      // shutdown event with the IRteEvents constant (OsTask.hasRteShutdownEvent).
      Set<OsEvent> usedOsEvents = new LinkedHashSet<>();
      usedOsEvents.add(new OsEvent(IRteEvents.RTE_SHUTDOWN_EVENT_NAME.toString()));
      assertTrue(usedOsEvents.contains(IRteEvents.RTE_SHUTDOWN_EVENT_NAME));
      assertFalse(usedOsEvents.contains(IRteEvents.TIMEOUT_EVENT_NAME));
      assertEquals(new OsEvent("Rte_OSTimeoutEvent").hashCode(), IRteEvents.TIMEOUT_EVENT_NAME.hashCode());
   }

   @Test
   public void masksAreOredForAWait() {
      // As RteAPI.RteWaitGetClearEvent combines the events a task waits for.
      ICPrimitive mask = IRteEvents.RTE_SHUTDOWN_EVENT_NAME.bitOr(IRteEvents.TIMEOUT_EVENT_NAME);
      assertEquals("Rte_OSShutdownEvent | Rte_OSTimeoutEvent", mask.toString());
   }
}
