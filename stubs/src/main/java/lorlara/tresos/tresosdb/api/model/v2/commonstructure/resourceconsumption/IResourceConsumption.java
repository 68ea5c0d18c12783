// Stand-in for the host's AUTOSAR model database: ResourceConsumption (the resources of an implementation, e.g. memory sections).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption;

import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage.IMemorySection;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IResourceConsumption extends IIdentifiable {

    Map<String, ? extends IMemorySection> getMemorySections();

    void addMemorySection(IMemorySection memorySection);
}
