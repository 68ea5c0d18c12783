// Stand-in for the host's AUTOSAR model database: AUTOSAR ParameterProvideComSpec.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

public interface IParameterProvideComSpec extends IPPortComSpec {

    IParameterDataPrototype getParameter();

    IValueSpecification getInitValue();
}
