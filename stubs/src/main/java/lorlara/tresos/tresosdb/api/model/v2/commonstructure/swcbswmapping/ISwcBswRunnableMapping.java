// Stand-in for the host's AUTOSAR model database: SwcBswRunnableMapping (a runnable mapped to a BSW module entity).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

public interface ISwcBswRunnableMapping extends IEntity {

    IRunnableEntity getSwcRunnable();

    IBswModuleEntity getBswEntity();
}
