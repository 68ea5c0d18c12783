// Stand-in for the host's AUTOSAR model database: AUTOSAR ARPackage (sub-packages and ELEMENTS).
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

/**
 * Every getXs()/addX(..) declared here, other than those of the sub-packages and the root, reads
 * or appends the package ELEMENTS of the type the method names (e.g. getAutosarDataTypes()).
 */
public interface IARPackage extends IIdentifiable {

    Map<String, ? extends IARPackage> getArPackages();

    void addArPackage(IARPackage arPackage);

    /** The root owning this package; set to null to detach the package. */
    IAUTOSAR getAUTOSAR();

    void setAUTOSAR(IAUTOSAR autosar);

    Map<String, ? extends IAutosarDataType> getAutosarDataTypes();

    Map<String, ? extends ISwAddrMethod> getSwAddrMethods();

    void addImplementation(IImplementation implementation);

    void addBswModuleDescription(IBswModuleDescription bswModuleDescription);

    void addBswModuleEntry(IBswModuleEntry bswModuleEntry);

    void addSwComponentType(ISwComponentType swComponentType);
}
