package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The <code>AbstractInterRunnableVariable</code> will be either used for
 * <code>ImplicitInterRunnableVariable</code> or <code>ExplicitInterRunnableVariable</code>
 * to access the data elements of the Inter Runnable Variables.<br>
 * <br>
 * In general each data element shall be mapped to a ECU data type (see AUTOSAR_MOD_ImplementationDataTypes).
 */
public abstract class AbstractInterRunnableVariable extends AbstractUUID implements IMeasurable
{
    /**
     * The resolved software data def properties.
     */
    private ISwDataDefProps m_effectiveSwDataDefProps;

    /**
     * The AtomicSoftwareComponentInstance.
     */
    private final AtomicSoftwareComponentInstance m_atomicSoftwareComponentInstance;

    /**
     * The Inter Runnable Variable.
     */
    private final IVariableDataPrototype m_irvVariable;

    /**
     * The initValue.
     */
    private final CValue m_initValue;

    /**
     * The Application Data Type.
     */
    private final AbstractApplicationDataType m_applicationDataType;

    /**
     * The Implementation Data Type.
     */
    @XmlElement(name = "implementationDataTypeRef")
    @XmlIDREF
    private final AbstractImplementationDataType m_implementationDataType;

    /**
     * Creates an <code>AbstractInterRunnableVariable</code> object.
     * 
     * @param parent the <code>AtomicSoftwareComponentInstance</code>
     * @param irvVariable the <code>IVariableDataPrototype</code>
     * @throws OperationStatusException Signalizes that the <code>IVariableDataPrototype</code> is rejected.
     */
    public AbstractInterRunnableVariable(AtomicSoftwareComponentInstance parent,
                                         IVariableDataPrototype irvVariable) throws OperationStatusException
    {
        Assert.assertNotNull("parent", parent);
        Assert.assertNotNull("irvVariable", irvVariable);
        m_atomicSoftwareComponentInstance = parent;
        m_irvVariable = irvVariable;

        // Resolves the application and implementation types once; every later type query reads
        // these fields.
        IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(irvVariable.getType(),
                                                                                      parent);

        m_applicationDataType = dataTypes.getApplDataType();
        m_implementationDataType = dataTypes.getDataType();

        // Properties are resolved in the constructor and not recomputed afterwards.
        m_effectiveSwDataDefProps = new SwDataDefPropsResolver(null, irvVariable, parent).getEffectiveSwDataDefProps();

        // Stays null when the prototype declares no init value.
        CValue initValue = null;
        if (irvVariable.getInitValue() != null)
        {
            // The init value is converted using the resolved types, so it must come after they are
            // assigned.
            initValue = parent.getImplInitValueOfDataPrototype(irvVariable.getInitValue(),
            												   irvVariable,
            												   m_applicationDataType,
            												   m_implementationDataType);
        }
        m_initValue = initValue;
    }

    /**
     * A reference to the InterRunnableVariableBuffer.
     */
    private InterRunnableVariableBuffer m_interRunnableVariableBuffer = null;

    // =========================================================

    /**
     * A reference to the Measurement Buffer.
     */
    private MeasurementBufferInstance m_measurementBuffer = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMeasurementBuffer(MeasurementBufferInstance buffer)
    {
        m_measurementBuffer = buffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MeasurementBufferInstance getMeasurementBuffer()
    {
        return m_measurementBuffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public INSTANCE_TYPE getInstanceType()
    {
        return INSTANCE_TYPE.VARIABLE;
    }

    // =========================================================

    /**
     * @return the <code>AtomicSoftwareComponentInstance</code>
     */
    public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance()
    {
        return m_atomicSoftwareComponentInstance;
    }

    /**
     * {@inheritDoc}
     */
    @XmlElement
    @Override
    public String getName()
    {
        // The prototype's short name is used in generated C identifiers and in the unique
        // identifier.
        return m_irvVariable.getShortName();
    }

    /**
     * @return the initValue
     */
    public CValue getInitValue()
    {
        return m_initValue;
    }

    /**
     * @return the Application Data Type
     */
    public AbstractApplicationDataType getApplicationDataType()
    {
        return m_applicationDataType;
    }

    /**
     * @return the Implementation Data Type
     */
    public AbstractImplementationDataType getImplementationDataType()
    {
        return m_implementationDataType;
    }

    /**
     * @return the <code>InterRunnableVariableBuffer</code>
     */
    public InterRunnableVariableBuffer getInterRunnableVariableBuffer()
    {
        return m_interRunnableVariableBuffer;
    }

    /**
     * Set the <code>InterRunnableVariableBuffer</code>
     * 
     * @param interRunnableVariableBuffer the InterRunnableVariableBuffer
     */
    public void setInterRunnableVariableBuffer(InterRunnableVariableBuffer interRunnableVariableBuffer)
    {
        m_interRunnableVariableBuffer = interRunnableVariableBuffer;
    }

    /**
     * @return a unique identifier for that object
     * created from its AtomicSoftwareComponentInstance-UUID and ShortName as String.
     */
    public String getUniqueIdentifier()
    {
        // Example: instance id "Swc1" and name "Speed" give "Swc1_Speed".
        StringBuilder sb = new StringBuilder();
        sb.append(getAtomicSoftwareComponentInstance().getUniqueIdentifier());
        sb.append("_");
        sb.append(getName());
        return sb.toString();
    }

    /**
     * @return the effective software data def properties.
     */
    public ISwDataDefProps getEffectiveSwDataDefProps()
    {
        return m_effectiveSwDataDefProps;
    }
}
