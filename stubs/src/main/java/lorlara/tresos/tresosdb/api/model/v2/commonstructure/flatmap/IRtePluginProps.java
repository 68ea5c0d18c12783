// Stand-in for the host's AUTOSAR model database: RtePluginProps (the RTE plug-in that handles a flat instance).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap;

import lorlara.tresos.tresosdb.api.model.IEntity;

public interface IRtePluginProps extends IEntity {

    IEntity getAssociatedRtePlugin();
}
