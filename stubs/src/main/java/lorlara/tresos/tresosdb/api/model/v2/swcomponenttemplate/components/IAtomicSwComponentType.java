// Stand-in for the host's AUTOSAR model database: AUTOSAR AtomicSwComponentType (the base of the atomic software component types).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

public interface IAtomicSwComponentType extends ISwComponentType {

    /** The internal behavior (read from INTERNAL-BEHAVIORS, an alias of the reader). */
    ISwcInternalBehavior getInternalBehavior();
}
