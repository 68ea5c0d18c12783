/*
 * Hands out the JAXB instance IDs by joining an element's class simple name, its cleaned name and
 * a counter per such pair. init() must run before getInstance(); clear() drops the instance, and
 * the next init() restarts every counter at zero.
 */
package lorlara.tresos.rte2.jaxb;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IDCounterSingleton {

  private Map<String, AtomicInteger> idToCounter = new LinkedHashMap<>(512);

  private static IDCounterSingleton instance;

  private IDCounterSingleton() {
  }

  public static IDCounterSingleton getInstance() {
    Assert.assertNotNull("IDCounterSingleton accessed before IDCounterSingleton.init() was called", instance);
    return instance;
  }

  public static void init() {
    instance = new IDCounterSingleton();
  }

  public static void clear() {
    instance = null;
  }

  public String getNextId(AbstractUUID element) {
    // e.g. RunnableInstance_Dem_EventStatusCbk_0
    // Not thread-safe: computeIfAbsent() on a plain LinkedHashMap
    String elementName = element.getName();
    // Characters other than word characters, '-' and '.' become '_'; a null name gives "", so the
    // ID looks like ClassName__0.
    String name = elementName != null ? elementName.replaceAll("[^\\w\\d_\\-\\.]", "_") : "";
    String qualifiedName = element.getClass().getSimpleName() + "_" + name;
    // Each distinct qualified name has its own counter from 0, so two elements with the same class
    // and name get the suffixes _0 and _1.
    AtomicInteger counter = idToCounter.computeIfAbsent(qualifiedName, x -> new AtomicInteger());
    int counterValue = counter.getAndIncrement();
    return qualifiedName + "_" + counterValue;
  }

}
