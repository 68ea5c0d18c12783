// Stand-in for the host's AUTOSAR model database: DataTransformation (a chain of transformers).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IDataTransformation extends IIdentifiable {

    List<ITransformationTechnology> getTransformerChains();

    boolean getExecuteDespiteDataUnavailability();
}
