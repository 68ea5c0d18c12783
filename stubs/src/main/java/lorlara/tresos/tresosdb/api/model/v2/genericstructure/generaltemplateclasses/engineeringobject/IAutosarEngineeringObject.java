// Stand-in for the host's AUTOSAR model database: AUTOSAR AutosarEngineeringObject (an artifact).
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IAutosarEngineeringObject extends IEntity {

    String getShortLabel();

    void setShortLabel(String shortLabel);

    String getCategory();

    void setCategory(String category);
}
