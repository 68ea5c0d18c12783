// Stand-in for the host's Com module service needs: the Com push operation's services.
package eb.tresos.com.svcneeds;

import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;

public class ComPushOperation extends AbstractSvcRequestOperation
{
   public static final ServiceDescriptor SERVICE_COM_SIGNAL_1 = new ServiceDescriptor("Com", "ComSignal_1");
   public static final ServiceDescriptor SERVICE_COM_SIGNALGROUP_1 = new ServiceDescriptor("Com", "ComSignalGroup_1");
}
