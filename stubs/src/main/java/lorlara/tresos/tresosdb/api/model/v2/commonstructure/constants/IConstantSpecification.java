// Stand-in for the host's AUTOSAR model database: ConstantSpecification (a named constant value).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IConstantSpecification extends IIdentifiable {

    IValueSpecification getValueSpec();
}
