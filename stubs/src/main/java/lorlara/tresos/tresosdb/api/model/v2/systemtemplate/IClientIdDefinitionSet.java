// Stand-in for the host's AUTOSAR model database: ClientIdDefinitionSet (a set of client id definitions).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IClientIdDefinitionSet extends IIdentifiable {

    Map<String, ? extends IClientIdDefinition> getClientIdDefinitions();
}
