// Stand-in for the host's AUTOSAR model database: AUTOSAR ARPackage (sub-packages and ELEMENTS).
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/**
 * Any other getXs()/addX(..) declared here (in this interface only) reads/appends the package's
 * ELEMENTS of the type the method declares (e.g. getAutosarDataTypes()).
 */
public interface IARPackage extends IIdentifiable {

    Map<String, ? extends IARPackage> getArPackages();

    void addArPackage(IARPackage arPackage);

    /** The root owning this package; set to null to detach the package. */
    IAUTOSAR getAUTOSAR();

    void setAUTOSAR(IAUTOSAR autosar);
}
