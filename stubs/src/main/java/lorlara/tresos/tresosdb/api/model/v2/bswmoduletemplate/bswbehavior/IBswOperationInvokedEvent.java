// Stand-in for the host's AUTOSAR model database: BswOperationInvokedEvent (a BSW event raised when a client-server entry is called).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;

public interface IBswOperationInvokedEvent extends IBswEvent {

    IBswModuleClientServerEntry getEntry();
}
