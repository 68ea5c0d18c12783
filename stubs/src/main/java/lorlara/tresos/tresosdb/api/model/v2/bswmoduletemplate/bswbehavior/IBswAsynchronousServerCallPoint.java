// Stand-in for the host's AUTOSAR model database: BswAsynchronousServerCallPoint (an asynchronous call of a client-server entry).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;

public interface IBswAsynchronousServerCallPoint extends IBswModuleCallPoint {

    IBswModuleClientServerEntry getCalledEntry();

    IBswModuleEntity getBswModuleEntity();
}
