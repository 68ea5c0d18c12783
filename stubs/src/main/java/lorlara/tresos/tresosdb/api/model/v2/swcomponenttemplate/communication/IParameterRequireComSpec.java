// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterRequireComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

public interface IParameterRequireComSpec extends IRPortComSpec {

    IParameterDataPrototype getParameter();

    IValueSpecification getInitValue();
}
