// Stand-in for the host's AUTOSAR model database: AUTOSAR ModeSwitchedAckEvent.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;

public interface IModeSwitchedAckEvent extends IRTEEvent {

    IModeSwitchPoint getEventSource();
}
