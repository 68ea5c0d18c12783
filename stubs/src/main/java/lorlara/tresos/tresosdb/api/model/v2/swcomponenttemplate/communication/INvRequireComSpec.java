// Stand-in for the host's AUTOSAR model database: AUTOSAR NvRequireComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

public interface INvRequireComSpec extends IRPortComSpec {

    IVariableDataPrototype getVariable();

    IValueSpecification getInitValue();
}
