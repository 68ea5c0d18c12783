// Stand-in for the host's service-needs framework: a request, the entries of one service.
package eb.tresos.svclib.api.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SvcRequest<E extends SvcEntry>
{
   private final List<E> m_entries = new ArrayList<>();

   public List<E> getEntries()
   {
      return m_entries;
   }

   public void setEntries(Collection<? extends E> entries)
   {
      m_entries.clear();
      m_entries.addAll(entries);
   }
}
