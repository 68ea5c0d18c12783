// Stand-in for the host's AUTOSAR model database: ArrayValueSpecification (the value of an array: one value per element).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

public interface IArrayValueSpecification extends IValueSpecification {

    List<IValueSpecification> getElements();
}
