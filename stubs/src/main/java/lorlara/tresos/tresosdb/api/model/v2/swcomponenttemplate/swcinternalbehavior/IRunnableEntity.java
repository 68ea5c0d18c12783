// Stand-in for the host's AUTOSAR model database: AUTOSAR RunnableEntity.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IParameterAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeAccessPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.runnableentity.IRunnableEntityArgument;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallResultPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IExternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

public interface IRunnableEntity extends IExecutableEntity {

    String getSymbol();

    boolean getCanBeInvokedConcurrently();

    List<IRunnableEntityArgument> getArguments();

    Map<String, ? extends IVariableAccess> getDataReadAccesss();

    Map<String, ? extends IVariableAccess> getDataWriteAccesss();

    Map<String, ? extends IVariableAccess> getDataReceivePointByArguments();

    Map<String, ? extends IVariableAccess> getDataReceivePointByValues();

    Map<String, ? extends IVariableAccess> getDataSendPoints();

    Map<String, ? extends IVariableAccess> getReadLocalVariables();

    Map<String, ? extends IVariableAccess> getWrittenLocalVariables();

    Map<String, ? extends IParameterAccess> getParameterAccesss();

    Map<String, ? extends IServerCallPoint> getServerCallPoints();

    Map<String, ? extends IAsynchronousServerCallResultPoint> getAsynchronousServerCallResultPoints();

    Map<String, ? extends IModeSwitchPoint> getModeSwitchPoints();

    Set<? extends IModeAccessPoint> getModeAccessPoints();

    Set<? extends IExternalTriggeringPoint> getExternalTriggeringPoints();

    Map<String, ? extends IInternalTriggeringPoint> getInternalTriggeringPoints();

    Map<String, ? extends IWaitPoint> getWaitPoints();

    /** The owning behavior (the parent). */
    ISwcInternalBehavior getSwcInternalBehavior();

    /** The events of the owning behavior whose START-ON-EVENT is this runnable. */
    default Set<IRTEEvent> getTriggeredByEvents() {
        Set<IRTEEvent> events = new LinkedHashSet<IRTEEvent>();
        ISwcInternalBehavior behavior = getSwcInternalBehavior();
        if (behavior != null) {
            for (IRTEEvent event : behavior.getEvents().values()) {
                if (event.getStartOnEvent() == this) {
                    events.add(event);
                }
            }
        }
        return events;
    }
}
