// Stand-in for the host's push-service framework: an event handed to the push operations.
package lorlara.tresos.guidedconfig.api.pushservice;

public abstract class AbstractPushEvent
{
   private boolean m_enabled = true;

   /** Stops the event: its requests are not handed on. */
   public void disable()
   {
      m_enabled = false;
   }

   public boolean isEnabled()
   {
      return m_enabled;
   }
}
