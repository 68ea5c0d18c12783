// Stand-in for the host's AUTOSAR model database: TransformationISignalProps (the transformer properties of an ISignal).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface ITransformationISignalProps extends IEntity {

    CSTransformerErrorReactionEnum getCsErrorReaction();
}
