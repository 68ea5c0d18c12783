// Stand-in for the host's AUTOSAR model database: System (the system description: root composition, mappings).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate;

import java.util.List;
import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ISystem extends IIdentifiable {

    Map<String, ? extends ISystemMapping> getMappings();

    /** The one item of ROOT-SOFTWARE-COMPOSITIONS. */
    IRootSwCompositionPrototype getRootSoftwareComposition();

    List<IClientIdDefinitionSet> getClientIdDefinitionSets();
}
