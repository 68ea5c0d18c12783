// Stand-in for the host's AUTOSAR model database: ConstantSpecificationMapping (an application constant mapped to an implementation constant).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IConstantSpecificationMapping extends IEntity {

    IConstantSpecification getApplConstant();

    IConstantSpecification getImplConstant();
}
