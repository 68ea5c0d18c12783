// Stand-in for the host's AUTOSAR model database: TextValueSpecification (a text constant value).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

public interface ITextValueSpecification extends IValueSpecification {

    String getValue();
}
