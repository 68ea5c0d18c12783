// Stand-in for the host's service-needs framework: one requested parameter value, as text.
package eb.tresos.svclib.api.event;

public class SingleValue
{
   private final String m_value;

   public SingleValue(String value)
   {
      m_value = value;
   }

   public String getValue()
   {
      return m_value;
   }

   @Override
   public String toString()
   {
      return m_value;
   }
}
