/*
 * Models one parameter data group as a calibration instance. Parameter data instances are
 * registered under their in-group names, and each registration also adds a same-named element to
 * the associated PrmDataGroupType. The instance also keeps the collected software component
 * instances, the parameter buffer and a reference table index. When a C structure variable for the
 * group is built, fillWithInitValue matches its elements back to the registered instances by name,
 * so instances must be added through addParameterInstance before initialization.
 */
package lorlara.tresos.rte2.model.api.prm;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractCalibrationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an instance of a parameter data group in the RTE.
 * 
 *
 */
public class PrmDataGroupInstance extends AbstractCalibrationInstance {
    /**
     * Holds the prefixed name: for name "Engine" it is "Rte_PrmGroup_Engine", and getBufferName
     * returns this same string.
     */
    private String dataGroupInstanceName;
    /**
     * Stays 0 until setRefTableIndex is called; this class only stores and returns it.
     */
    private int m_refTableIndex;

    /**
     * creates a {@code PrmDataGroupInstance}
     * 
     * @param name
     *            name (used for naming) of the data group
     * @param type
     *            type of the data group
     */
    public PrmDataGroupInstance(String name, PrmDataGroupType type) {
        Assert.assertNotNull("name", name);
        this.dataGroupInstanceName = "Rte_PrmGroup_" + name;
        m_prmDataGroupType = type;
    }

    /**
     * Insertion-ordered set: adding the same component instance twice keeps a single entry in its
     * first position.
     */
    private Set<AbstractSoftwareComponentInstance<?>> m_softwareComponentInstances = new LinkedHashSet<AbstractSoftwareComponentInstance<?>>();
    /** map from name in the data group instance to parameter data instance **/
    private Map<String, AbstractParameterDataInstance> m_parameterInstances = new LinkedHashMap<String, AbstractParameterDataInstance>();
    /**
     * Null until setParameterBuffer is called, and getParameterBuffer returns that null.
     */
    private ParameterBuffer m_parameterBuffer = null;
    private PrmDataGroupType m_prmDataGroupType;

    @Override
    public PrmDataGroupType getImplementationDataType() {
        return m_prmDataGroupType;
    }
    
    public void setRefTableIndex(int refTableIndex) {
        this.m_refTableIndex = refTableIndex;
    }
    
    public String getDataGroupInstanceName() {
        return dataGroupInstanceName;
    }
    
    public int getRefTableIndex() {
        return m_refTableIndex;
    }
    
    public Set<AbstractSoftwareComponentInstance<?>> getSoftwareComponentInstances() {
        // Read-only view, so callers must add through addSoftwareComponentInstance.
        return Collections.unmodifiableSet(m_softwareComponentInstances);
    }
    
    public void addSoftwareComponentInstance(AbstractSoftwareComponentInstance<?> softwareComponentInstance) {
        m_softwareComponentInstances.add(softwareComponentInstance);
    }
    
    public Collection<AbstractParameterDataInstance> getParameterInstances() {
        // Live view of the map's values in registration order, so it reflects instances added
        // later.
        return m_parameterInstances.values();
    }

    public void addParameterInstance(AbstractParameterDataInstance parameterInstance) {
        String name = parameterInstance.getNameInDataGroupInstance();
        // The element is passed to the group type on every call, before the duplicate-name check
        // below runs.
        m_prmDataGroupType.addElement(name, parameterInstance.getImplementationDataType());
        // For a repeated name the first registered instance stays in the map and later ones are
        // not stored.
        if (m_parameterInstances.get(name) == null)   {
            m_parameterInstances.put(name, parameterInstance);
        } 
    }

    @Override
    public ParameterBuffer getParameterBuffer() {
        return m_parameterBuffer;
    }

    @Override
    public boolean isCalibrationEnabled() { 
        return true; 
    }
    
    @Override
    public void setParameterBuffer(ParameterBuffer parameterBuffer) {
        this.m_parameterBuffer = parameterBuffer;
    }

    @Override
    public String getBufferName() {
        return dataGroupInstanceName;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void fillWithInitValue(CVariable variable) {
        // The variable must be a CStructure whose element names equal the keys used by
        // addParameterInstance, since each element is looked up by its name.
        Collection<CVariable> elements = ((CStructure)variable).getElements();
        for (CVariable cVariable : elements) {
            AbstractParameterDataInstance parameterDataInstance = m_parameterInstances.get(cVariable.getName());
            // Elements whose instance has no init value get the zero initialization value of that
            // instance's implementation data type.
            if(parameterDataInstance.getInitValue() == null) {
                cVariable.setInitValue(parameterDataInstance.getImplementationDataType().getZeroInitializationValue());
            } else {
                cVariable.setInitValue(parameterDataInstance.getInitValue());
            }
        }
    }

    @Override
    public ISwDataDefProps getEffectiveSwDataDefProps() {
        // Delegates to the group type, which took these props from the parameter instance given to
        // its constructor.
        return this.getImplementationDataType().getEffectiveSwDataDefProps();
    }

    @Override
    public Partition getPartition() {
        return null;
    }
}
