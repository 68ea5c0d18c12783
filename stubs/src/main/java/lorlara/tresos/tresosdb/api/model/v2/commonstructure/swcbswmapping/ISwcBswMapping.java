// Stand-in for the host's AUTOSAR model database: SwcBswMapping (a component's behaviour mapped to a BSW module's behaviour).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

public interface ISwcBswMapping extends IIdentifiable {

    IBswInternalBehavior getBswBehavior();

    ISwcInternalBehavior getSwcBehavior();

    List<ISwcBswRunnableMapping> getRunnableMappings();

    List<ISwcBswSynchronizedTrigger> getSynchronizedTriggers();
}
