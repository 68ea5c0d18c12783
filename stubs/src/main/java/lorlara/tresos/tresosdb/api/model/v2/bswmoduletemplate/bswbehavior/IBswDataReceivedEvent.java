// Stand-in for the host's AUTOSAR model database: BswDataReceivedEvent (a BSW event raised when data was received).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface IBswDataReceivedEvent extends IBswEvent {

    IVariableDataPrototype getData();
}
