// Stand-in for the host's AUTOSAR model database: Implementation (the base of SWC and BSW implementations).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcSupportData;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.IResourceConsumption;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IImplementation extends IIdentifiable {

    Map<String, ? extends ICode> getCodeDescriptors();

    void addCodeDescriptor(ICode code);

    IResourceConsumption getResourceConsumption();

    void setResourceConsumption(IResourceConsumption resourceConsumption);

    Long getVendorId();

    void setVendorId(Long vendorId);

    void setSwVersion(String swVersion);

    void setProgrammingLanguage(ProgramminglanguageEnum programmingLanguage);

    void setMcSupport(IMcSupportData mcSupport);

    ISwcBswMapping getSwcBswMapping();
}
