// Stand-in for the host's AUTOSAR model database: AUTOSAR SwcInternalBehavior.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior;

import java.util.Map;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.includeddatatypes.IIncludedDataTypeSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.instantiationdatadefprops.IInstantiationDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IIncludedModeDeclarationGroupSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortAPIOption;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

public interface ISwcInternalBehavior extends IIdentifiable {

    Map<String, ? extends IRunnableEntity> getRunnables();

    Map<String, ? extends IRTEEvent> getEvents();

    Map<String, ? extends IVariableDataPrototype> getArTypedPerInstanceMemorys();

    Map<String, ? extends IVariableDataPrototype> getExplicitInterRunnableVariables();

    Map<String, ? extends IVariableDataPrototype> getImplicitInterRunnableVariables();

    Map<String, ? extends IParameterDataPrototype> getPerInstanceParameters();

    Map<String, ? extends IParameterDataPrototype> getSharedParameters();

    Map<String, ? extends IPerInstanceMemory> getPerInstanceMemorys();

    Map<String, ? extends ISwcServiceDependency> getServiceDependencys();

    Set<? extends IPortAPIOption> getPortAPIOptions();

    Set<? extends IIncludedDataTypeSet> getIncludedDataTypeSets();

    Set<? extends IIncludedModeDeclarationGroupSet> getIncludedModeDeclarationGroupSets();

    Set<? extends IInstantiationDataDefProps> getInstantiationDataDefPropss();

    Set<? extends IDataTypeMappingSet> getDataTypeMappings();

    Set<? extends IConstantSpecificationMappingSet> getConstantValueMappings();

    boolean getSupportsMultipleInstantiation();
}
