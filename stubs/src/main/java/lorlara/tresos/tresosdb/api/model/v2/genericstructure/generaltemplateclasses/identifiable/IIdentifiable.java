// Stand-in for the host's AUTOSAR model database: AUTOSAR Identifiable.
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable;

public interface IIdentifiable extends IReferrable {

    String getCategory();

    void setCategory(String category);
}
