// Stand-in for the host's AUTOSAR model database: CompositeRuleBasedValueSpecification (a composite value computed by a rule).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

public interface ICompositeRuleBasedValueSpecification extends IAbstractRuleBasedValueSpecification {

    String getRule();

    long getMaxSizeToFill();

    List<IValueSpecification> getArguments();
}
