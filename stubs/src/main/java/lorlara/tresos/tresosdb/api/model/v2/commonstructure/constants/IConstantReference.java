// Stand-in for the host's AUTOSAR model database: ConstantReference (a value given by a constant specification).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

public interface IConstantReference extends IValueSpecification {

    IConstantSpecification getConstant();
}
