// Stand-in for the host's AUTOSAR model database: ExecutableEntity (the base of runnables and BSW module entities).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import java.util.List;
import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IExecutableEntity extends IIdentifiable {

    List<IExclusiveArea> getCanEnterExclusiveAreas();

    List<IExclusiveArea> getRunsInsideExclusiveAreas();

    ISwAddrMethod getSwAddrMethod();

    double getMinimumStartInterval();

    void setMinimumStartInterval(double minimumStartInterval);

    /** The ACTIVATION-REASONS, keyed by short name. */
    Map<String, ? extends IExecutableEntityActivationReason> getActivationReasonMap();
}
