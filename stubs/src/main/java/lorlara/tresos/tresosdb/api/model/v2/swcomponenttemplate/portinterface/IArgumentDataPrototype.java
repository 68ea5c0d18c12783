// Stand-in for the host's AUTOSAR model database: AUTOSAR ArgumentDataPrototype (an argument of a client-server operation).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

public interface IArgumentDataPrototype extends IAutosarDataPrototype {

    ArgumentDirectionEnum getDirection();

    ServerArgumentImplPolicyEnum getServerArgumentImplPolicy();
}
