// Stand-in for the host's AUTOSAR model database: MemorySection (a memory section used by an implementation).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

public interface IMemorySection extends IIdentifiable {

    List<IExecutableEntity> getExecutableEntitys();

    ISectionNamePrefix getPrefix();

    void setAlignment(String alignment);

    void setSwAddrmethod(ISwAddrMethod swAddrmethod);
}
