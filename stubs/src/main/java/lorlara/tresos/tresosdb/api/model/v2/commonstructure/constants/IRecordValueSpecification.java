// Stand-in for the host's AUTOSAR model database: RecordValueSpecification (the value of a record: one value per field).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

public interface IRecordValueSpecification extends IValueSpecification {

    List<IValueSpecification> getFields();
}
