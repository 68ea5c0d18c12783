// Stand-in for the host's AUTOSAR model database: the AUTOSAR root element.
package lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;

public interface IAUTOSAR extends IEntity {

    Map<String, ? extends IARPackage> getArPackages();

    void addArPackage(IARPackage arPackage);
}
