// Stand-in for the host's AUTOSAR model database: SenderRecArrayTypeMapping (array elements mapped to signals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import java.util.List;

public interface ISenderRecArrayTypeMapping extends ISenderRecCompositeTypeMapping {

    List<ISenderRecArrayElementMapping> getArrayElementMappings();
}
