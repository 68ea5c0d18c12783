// Stand-in for the host's AUTOSAR model database: BswModeSenderPolicy (the queue of a BSW mode switch).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public interface IBswModeSenderPolicy extends IEntity {

    IModeDeclarationGroupPrototype getProvidedModeGroup();

    long getQueueLength();

    IEntity getAckRequest();
}
