// Stand-in for the host's NvM module service needs: the NvM push operation's services.
package eb.tresos.nvm.svcneeds;

import eb.tresos.svclib.api.event.ServiceDescriptor;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;

public class NvMPushOperation extends AbstractSvcRequestOperation
{
   public static final ServiceDescriptor SERVICE_NVM_BLOCKS_1 = new ServiceDescriptor("NvM", "NvMBlocks_1");
}
