// Stand-in for the host's AUTOSAR model database: Code (the code files of an implementation).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ICode extends IIdentifiable {

    List<IAutosarEngineeringObject> getArtifactDescriptors();

    void addArtifactDescriptor(IAutosarEngineeringObject artifactDescriptor);
}
