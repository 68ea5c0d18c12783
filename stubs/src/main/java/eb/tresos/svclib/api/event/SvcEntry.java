// Stand-in for the host's service-needs framework: one requested object, its name and its parameter values.
package eb.tresos.svclib.api.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SvcEntry
{
   private String m_name;

   /** Parameter name to a SingleValue, a list of SingleValues or nested entries. */
   private final Map<String, Object> m_values = new LinkedHashMap<>();

   public SvcEntry()
   {
   }

   public SvcEntry(String name)
   {
      m_name = name;
   }

   public String getName()
   {
      return m_name;
   }

   public void setName(String name)
   {
      m_name = name;
   }

   public Map<String, Object> getValues()
   {
      return m_values;
   }

   protected void set(String parameter, Object value)
   {
      m_values.put(parameter, value);
   }

   @SuppressWarnings("unchecked")
   protected <T> List<T> list(String parameter)
   {
      return (List<T>) m_values.computeIfAbsent(parameter, p -> new ArrayList<T>());
   }
}
