// Stand-in for the host's AUTOSAR model database: AUTOSAR CompositionSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import java.util.Map;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

public interface ICompositionSwComponentType extends ISwComponentType {

    Map<String, ? extends ISwComponentPrototype> getComponents();

    void addComponent(ISwComponentPrototype component);

    Map<String, ? extends ISwConnector> getConnectors();

    Set<? extends IDataTypeMappingSet> getDataTypeMappings();
}
