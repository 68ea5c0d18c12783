// Stand-in for the host's service-needs framework: names a service of a module type.
package eb.tresos.svclib.api.event;

public final class ServiceDescriptor
{
   private final String m_moduleType;
   private final String m_service;

   public ServiceDescriptor(String moduleType, String service)
   {
      m_moduleType = moduleType;
      m_service = service;
   }

   public String getService()
   {
      return m_service;
   }

   @Override
   public boolean equals(Object o)
   {
      return o instanceof ServiceDescriptor && ((ServiceDescriptor) o).m_moduleType.equals(m_moduleType)
            && ((ServiceDescriptor) o).m_service.equals(m_service);
   }

   @Override
   public int hashCode()
   {
      return m_moduleType.hashCode() * 31 + m_service.hashCode();
   }

   @Override
   public String toString()
   {
      return m_moduleType + "/" + m_service;
   }
}
