// Stand-in for the host's AUTOSAR model database: NumericalRuleBasedValueSpecification (a numerical value computed by a rule).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

public interface INumericalRuleBasedValueSpecification extends IAbstractRuleBasedValueSpecification {

    IRuleBasedValueSpecification getRuleBasedValues();
}
