// Stand-in for the host's AUTOSAR model database: ApplicationRuleBasedValueSpecification (an application value computed by a rule).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValueCont;

public interface IApplicationRuleBasedValueSpecification extends IAbstractRuleBasedValueSpecification {

    ISwValueCont getSwValueCont();
}
