/*
 * Represents an instance of a parameter software component type in the intermediate model. The
 * constructor runs the common instance setup, registers the instance with the IntermediateModel
 * singleton and then creates its port instances. Data type and constant mappings come straight
 * from the component type, while the other overrides return fixed answers or do nothing.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import java.util.Map;
import java.util.Set;

public class ParameterComponentInstance extends
        AbstractSoftwareComponentInstance<IParameterSwComponentType> {

    public ParameterComponentInstance(ISwComponentPrototype swComponentPrototype,
            IParameterSwComponentType paramSwComponentType, Map<String, Integer> swciNames)
            throws OperationStatusException {
        super(swComponentPrototype, paramSwComponentType, swciNames);
        
        // Registration happens before addPortInstances, so the model already holds this instance
        // while its ports are built.
        IntermediateModel.getInstance().addParameterComponentInstance(this);
        
        addPortInstances();
    }

    @Override
    public Partition getPartition() {
        // This kind of instance has no partition, so any call here throws IllegalStateException.
        throw new IllegalStateException("getPartition() shall not be called for a ParameterComponentInstance");
    }

    @Override
    public Set<? extends IDataTypeMappingSet> getDataTypeMappings() {
        return getComponentType().getDataTypeMappings();
    }

    @Override
    public Set<? extends IConstantSpecificationMappingSet> getConstantsMappings() {
        return getComponentType().getConstantMappings();
    }

    /**
     * Both processDataType overloads do nothing for this component kind.
     */
    @Override
    public void processDataType(IAutosarDataType dataType,
            IImplementationDataType implDataType) throws OperationStatusException {}

    @Override
    protected void processDataType(IAutosarDataType dataType, IImplementationDataType implDataType, String prefix)
            throws OperationStatusException {}

    /**
     * Always reported as not supporting multiple instantiation and, below, as not object code.
     */
    @Override
    public boolean isSupportsMultipleInstantiation() {
        return false;
    }

    @Override
    public boolean isObjectCode() {
        return false;
    }

    @Override
    public IImplementation getImplementation() {
        // No implementation is associated, so callers receive null.
        return null;
    }
    
    /**
     * No runnable-to-schedulable check is done here, and the status is left unchanged.
     */
    @Override
    public void verifyRunnableToSchedulableMapping(ISwcBswMapping swcBswMapping, APIOperationStatus status) {}

}
