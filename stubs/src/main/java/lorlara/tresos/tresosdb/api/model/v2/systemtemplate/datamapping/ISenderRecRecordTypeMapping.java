// Stand-in for the host's AUTOSAR model database: SenderRecRecordTypeMapping (record elements mapped to signals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import java.util.List;

public interface ISenderRecRecordTypeMapping extends ISenderRecCompositeTypeMapping {

    List<ISenderRecRecordElementMapping> getRecordElementMappings();
}
