// Stand-in for the host's AUTOSAR model database: AUTOSAR VariableAndParameterInterfaceMapping.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Set;

public interface IVariableAndParameterInterfaceMapping extends IPortInterfaceMapping {

    Set<? extends IDataPrototypeMapping> getDataMappings();
}
