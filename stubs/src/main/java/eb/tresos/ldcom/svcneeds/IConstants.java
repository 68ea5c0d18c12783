// Stand-in for the host's LdCom module service needs: its service names.
package eb.tresos.ldcom.svcneeds;

import eb.tresos.svclib.api.event.ServiceDescriptor;

public interface IConstants
{
   ServiceDescriptor SERVICE_LDCOM_PDUS = new ServiceDescriptor("LdCom", "LdComPdus_1");
}
