// Stand-in for the host's AUTOSAR model database: AbstractRuleBasedValueSpecification (the base of values computed by a rule).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

public interface IAbstractRuleBasedValueSpecification extends IValueSpecification {
}
