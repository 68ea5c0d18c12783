// Stand-in for the host's AUTOSAR model database: BswModuleEntity (an executable entity of a BSW module).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.List;
import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

public interface IBswModuleEntity extends IExecutableEntity {

    IBswModuleEntry getImplementedEntry();

    void setImplementedEntry(IBswModuleEntry entry);

    IBswInternalBehavior getBswInternalBehavior();

    /** The CALL-POINTS, keyed by short name. */
    Map<String, ? extends IBswModuleCallPoint> getCallPointMap();

    /** The DATA-RECEIVE-POINTS, keyed by short name. */
    Map<String, ? extends IBswVariableAccess> getDataReceivePointMap();

    /** The DATA-SEND-POINTS, keyed by short name. */
    Map<String, ? extends IBswVariableAccess> getDataSendPointMap();

    List<ITrigger> getIssuedTriggers();

    List<IBswInternalTriggeringPoint> getActivationPoints();

    List<IModeDeclarationGroupPrototype> getManagedModeGroups();

    List<IModeDeclarationGroupPrototype> getAccessedModeGroups();

    IBswSchedulerNamePrefix getSchedulerNamePrefix();
}
