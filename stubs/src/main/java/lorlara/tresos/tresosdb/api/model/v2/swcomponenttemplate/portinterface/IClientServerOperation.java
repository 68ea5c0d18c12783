// Stand-in for the host's AUTOSAR model database: AUTOSAR ClientServerOperation.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IClientServerOperation extends IIdentifiable {

    Map<String, ? extends IArgumentDataPrototype> getArguments();

    Set<? extends IApplicationError> getPossibleErrors();
}
