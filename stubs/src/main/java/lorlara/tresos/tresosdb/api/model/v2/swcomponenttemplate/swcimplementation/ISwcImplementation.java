// Stand-in for the host's AUTOSAR model database: AUTOSAR SwcImplementation.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

public interface ISwcImplementation extends IImplementation {

    ISwcInternalBehavior getBehavior();

    Map<String, ? extends ICode> getCodeDescriptors();
}
