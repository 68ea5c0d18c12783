// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterInterface.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

public interface IParameterInterface extends IDataInterface {

    Map<String, ? extends IParameterDataPrototype> getParameters();
}
