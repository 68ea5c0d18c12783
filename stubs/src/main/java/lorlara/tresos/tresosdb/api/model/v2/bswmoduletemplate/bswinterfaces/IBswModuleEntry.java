// Stand-in for the host's AUTOSAR model database: BswModuleEntry (a C function of a BSW module's interface).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.SwServiceImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IBswModuleEntry extends IIdentifiable {

    boolean getIsReentrant();

    void setIsReentrant(boolean isReentrant);

    void setIsSynchronous(boolean isSynchronous);

    void setCallType(BswCallType callType);

    void setExecutionContext(BswExecutionContext executionContext);

    void setSwServiceImplPolicy(SwServiceImplPolicyEnum swServiceImplPolicy);

    Map<String, ? extends ISwServiceArg> getArguments();

    void addArgument(ISwServiceArg argument);

    ISwServiceArg getReturnType();

    void setReturnType(ISwServiceArg returnType);
}
