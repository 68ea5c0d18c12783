// Stand-in for the host's AUTOSAR model database: BswInternalBehavior (the behaviour of a BSW module: entities, events, exclusive areas).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

public interface IBswInternalBehavior extends IIdentifiable {

    Map<String, ? extends IBswModuleEntity> getEntitys();

    void addEntity(IBswModuleEntity entity);

    Map<String, ? extends IBswEvent> getEvents();

    Map<String, ? extends IExclusiveArea> getExclusiveAreas();

    IBswModuleDescription getBswModuleDescription();

    Set<? extends IBswTriggerDirectImplementation> getTriggerDirectImplementations();

    Set<? extends IDataTypeMappingSet> getDataTypeMappings();

    Set<? extends IConstantSpecificationMappingSet> getConstantValueMappings();

    List<IBswDataReceptionPolicy> getReceptionPolicys();

    List<IBswModeSenderPolicy> getModeSenderPolicys();

    /** The SCHEDULER-NAME-PREFIXS, keyed by short name. */
    Map<String, ? extends IBswSchedulerNamePrefix> getSchedulerNamePrefixMap();
}
