// Stand-in for the host's AUTOSAR model database: AUTOSAR Identifiable.
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable;

import java.util.List;

public interface IIdentifiable extends IReferrable {

    String getCategory();

    void setCategory(String category);

    /**
     * A value of the ADMIN-DATA special data, named "AdminDataSd.&lt;SDG GID&gt;&lt;n&gt;.&lt;SD GID&gt;&lt;m&gt;"
     * (n-th SDG of that GID, m-th SD of that GID in it), e.g. "AdminDataSd.DLT0.FunctionArguments0";
     * null if absent.
     */
    String getCustomAttribute(String name);

    void setCustomAttribute(String name, String value);

    List<String> getCustomAttributeNames();
}
