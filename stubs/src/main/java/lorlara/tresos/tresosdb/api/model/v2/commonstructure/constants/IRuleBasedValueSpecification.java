// Stand-in for the host's AUTOSAR model database: RuleBasedValueSpecification (a rule with its arguments that fills a value).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IRuleBasedValueSpecification extends IEntity {

    String getRule();

    long getMaxSizeToFill();

    IRuleArguments getArguments();
}
