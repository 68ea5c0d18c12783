// Stand-in for the host's AUTOSAR model database: BswSynchronousServerCallPoint (a synchronous call of a client-server entry).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;

public interface IBswSynchronousServerCallPoint extends IBswModuleCallPoint {

    IBswModuleClientServerEntry getCalledEntry();
}
