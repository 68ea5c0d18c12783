// Stand-in for the host's AUTOSAR model database: TransformationTechnology (one transformer: class, protocol, version).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface ITransformationTechnology extends IIdentifiable {

    TransformerClassEnum getTransformerClass();

    String getProtocol();

    IBufferProperties getBufferProperties();

    boolean getNeedsOriginalData();
}
