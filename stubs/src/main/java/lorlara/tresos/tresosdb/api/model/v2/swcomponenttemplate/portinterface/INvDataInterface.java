// Stand-in for the host's AUTOSAR model database: AUTOSAR NvDataInterface.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface INvDataInterface extends IDataInterface {

    Map<String, ? extends IVariableDataPrototype> getNvDatas();
}
