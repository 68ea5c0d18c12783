// Stand-in for the host's AUTOSAR model database: ModeRequestTypeMap (the implementation data type of a mode declaration group).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

public interface IModeRequestTypeMap extends IEntity {

    IModeDeclarationGroup getModeGroup();

    IImplementationDataType getImplementationDataType();
}
