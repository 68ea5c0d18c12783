package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Abstract instance of a parameter data prototype.
 *
 */
public abstract class AbstractParameterDataInstance extends AbstractCalibrationInstance implements IMeasurable {

	/**
	 * Together with calculateInfix, this decides whether the buffer name uses the component type
	 * name or the instance name.
	 */
	@XmlElement(name = "shared")
	private final boolean m_isShared;
	private final AbstractSoftwareComponentInstance<?> m_parent;
	private CValue m_initValue;

	@XmlElement(name = "nameInDataGroupInstance")
	private final String m_nameInDataGroupInstance;
	private final IParameterDataPrototype m_parameterDataPrototype;

	/**
	 * Class Constructor.
	 *
	 * @param parent
	 *                         Parent (AbstractSoftwareComponentInstance)
	 * @param parameter
	 *                         Parameter
	 * @param nameInDataGroup
	 *                         Name in data group
	 * @param isShared
	 *                         is shared between multiple parents
	 * @throws OperationStatusException
	 *             if an error occurs during data type processing
	 */
	public AbstractParameterDataInstance(final AbstractSoftwareComponentInstance<?> parent, final IParameterDataPrototype parameter,
			final String nameInDataGroup, final boolean isShared) throws OperationStatusException {
		// The parent is not checked here, but it is passed to processDataType and dereferenced
		// later by calculateInfix and getPartition.
		Assert.assertNotNull("parameter", parameter);
		Assert.assertNotNull("nameInDataGroup", nameInDataGroup);

		m_parent = parent;
		m_parameterDataPrototype = parameter;
		m_nameInDataGroupInstance = nameInDataGroup;
		m_isShared = isShared;

		// The data types are resolved eagerly, so the final type fields are set once and any
		// processing error aborts construction with OperationStatusException.
		final IAutosarDataType dataType = parameter.getType();
		final IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(dataType, parent);
		m_applicationDataType = dataTypes.getApplDataType();
		m_implementationDataType = dataTypes.getDataType();
	}

	/**
	 * Returns the infix used in the buffer name. It consists of the short name of the SwAddrMethod (if any) followed
	 * by the component type name for shared instances, or by the component instance name and "_Inst" otherwise.
	 *
	 * @return infix
	 */
	public String calculateInfix() {
		// The SwAddrMethod short name is added first when present. For example, address method
		// "CAL" on the non-shared instance "Swc1" gives "CAL_Swc1_Inst", and a shared instance of
		// type "SwcT" without a method gives "SwcT".
		String prefix = "";
		final ISwDataDefProps effectiveSwDataDefProps = getEffectiveSwDataDefProps();
		if ((effectiveSwDataDefProps != null) && (effectiveSwDataDefProps.getSwAddrMethod() != null)) {
			prefix = effectiveSwDataDefProps.getSwAddrMethod().getShortName() + "_";
		}

		final AbstractSoftwareComponentInstance<?> swci = getSoftwareComponentInstance();

		final String infix;
		if (isShared()) {
			infix = prefix + swci.getComponentTypeName();
		} else {
			infix = prefix + swci.getName() + "_Inst";
		}
		return infix;
	}

	/**
	 * Checks if for the environment data this instance calibration capabilities should be implemented.
	 *
	 * @param effectiveSwDataDefProps
	 *                                effective SW-data def props
	 * @return <code>true</code> if calibration capability should be implemented
	 */
	protected final boolean calculateIsCalibrationEnabled(final ISwDataDefProps effectiveSwDataDefProps) {
		// A null set means calibration is disabled, and an empty set means every SwAddrMethod is
		// enabled. Otherwise the AUTOSAR path of the method must be listed; in that case the props
		// argument must not be null.
		final Set<String> calibrationSwAddrMethodRefs = IntermediateModel.getInstance().getEcucAccessor().rte
				.getCalibrationSwAddrMethodRefs(getSoftwareComponentInstance().getComponentTypeRef());
		if (calibrationSwAddrMethodRefs == null) {
			return false;
		} else if (calibrationSwAddrMethodRefs.isEmpty()) {
			return true;
		} else {
			return calibrationSwAddrMethodRefs.contains(DataModelAccess.getASPath(effectiveSwDataDefProps.getSwAddrMethod()));
		}
	}

	/**
	 * Reference to its parameter buffer.
	 */
	private ParameterBuffer m_parameterBuffer = null;

	/**
	 * Reference to the PrmDataGroupInstance this calibration instance belongs to.
	 */
	private PrmDataGroupInstance m_prmDataGroupInstance = null;

	@XmlElement(name = "implementationDataTypeRef")
	@XmlIDREF
	private final AbstractImplementationDataType m_implementationDataType;
	private final AbstractApplicationDataType m_applicationDataType;

	private MeasurementBufferInstance m_measurementBuffer = null;

	@Override
	public void setMeasurementBuffer(final MeasurementBufferInstance buffer) {
		m_measurementBuffer = buffer;
	}

	@Override
	public MeasurementBufferInstance getMeasurementBuffer() {
		return m_measurementBuffer;
	}

	@Override
	public IMeasurable.INSTANCE_TYPE getInstanceType() {
		return IMeasurable.INSTANCE_TYPE.PARAMETER;
	}

	/**
	 * Sets an init value to this data instance.
	 *
	 * @param initValue
	 */
	public void setInitValue(final CValue initValue) {
		m_initValue = initValue;
	}

	/**
	 * Returns the init value of this parameter instance.
	 *
	 * @return CValue
	 */
	public CValue getInitValue() {
		return m_initValue;
	}

	@Override
	public String getBufferName() {
		// For example, infix "CAL_Swc1_Inst" and group name "P1" give "Rte_Prm_CAL_Swc1_Inst_P1".
		return "Rte_Prm_" + calculateInfix() + "_" + getNameInDataGroupInstance();
	}

	/**
	 * Returns the name of this instance.
	 */
	@Override
	@XmlElement
	public String getName() {
		return m_parameterDataPrototype.getShortName();
	}

	/**
	 * Returns the name of this instance in the data group.
	 *
	 * @return NameInDataGroupInstance
	 */
	public String getNameInDataGroupInstance() {
		return m_nameInDataGroupInstance;
	}

	/**
	 * Returns the parameter datamodel object of the M2.
	 *
	 * @return parameterDataPrototype
	 */
	public IParameterDataPrototype getParameterDataPrototype() {
		return m_parameterDataPrototype;
	}

	/**
	 * Overrides the base accessor with this class's own field, so the inherited field is never
	 * used for parameter instances.
	 */
	@Override
	public ParameterBuffer getParameterBuffer() {
		return m_parameterBuffer;
	}

	@Override
	public void setParameterBuffer(final ParameterBuffer parameterBuffer) {
		m_parameterBuffer = parameterBuffer;
	}

	public PrmDataGroupInstance getPrmDataGroupInstance() {
		return m_prmDataGroupInstance;
	}

	/**
	 * Sets a reference to the PrmDataGroupInstance this calibration instance belongs to and associates the instance with
	 * the corresponding PrmDataGroupInstance.
	 */
	public void setPrmDataGroupInstance(final PrmDataGroupInstance prmDataGroupInstance) {
		// Sets the link both ways: the group also records this instance. A null argument throws
		// after the field has already been assigned.
		m_prmDataGroupInstance = prmDataGroupInstance;
		prmDataGroupInstance.addParameterInstance(this);
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_implementationDataType;
	}

	public AbstractApplicationDataType getApplicationDataType() {
		return m_applicationDataType;
	}

	public AbstractSoftwareComponentInstance<?> getSoftwareComponentInstance() {
		return m_parent;
	}

	/**
	 * Returns TRUE if this instance should be shared between multiple parents.
	 *
	 * @return isShared
	 */
	public boolean isShared() {
		return m_isShared;
	}

	/**
	 * Adds the parameter instance to the PrmDataGroup instance associated with the effective SwDataDefPrps of the
	 * instance.
	 */
	public void addParameterInstanceToGroup() {
		final AbstractSoftwareComponentInstance<?> swci = getSoftwareComponentInstance();
		final IntermediateModel iModel = IntermediateModel.getInstance();
		// Nothing is grouped unless calibration applies. The group instance is looked up or
		// created by the infix, so instances with the same infix share one group.
		if (isInPrmGroup()) {
			final PrmDataGroupType prmDataGroupType = iModel.addOrGetPrmDataGroupType(this);
			final PrmDataGroupInstance prmDataGroupInstance = iModel.addOrGetPrmDataGroupInstance(calculateInfix(), prmDataGroupType);
			swci.addPrmDataGroupInstance(prmDataGroupInstance);
			setPrmDataGroupInstance(prmDataGroupInstance);
		}
	}

	/**
	 * Returns TRUE if instance is accessed.
	 *
	 * @return TRUE if instance is accessed
	 */
	abstract public boolean isAccessed();

	@Override
	public void fillWithInitValue(final CVariable variable) {
		variable.setInitValue(m_initValue);
	}

	@Override
	public String toString() {
		return getName() + " of " + m_parent;
	}

	@Override
	public Partition getPartition() {
		return getSoftwareComponentInstance().getPartition();
	}

	/**
	 * Returns the actual parameter variable (the variable in the parameter buffer or the element of the parameter data
	 * group).
	 *
	 * @param usePtr2ArrayType
	 *                         defines whether an array is referenced by pointer to array (
	 *                         <code>true</code>
	 *                         ) or by pointer to first element (
	 *                         <code>false</code>).
	 * @param isCastToPointerRequired
	 *                                <code>true</code> if we need a pointer to the actual variable.
	 * @return the actual parameter variable or a pointer to it
	 */
	public ICValue getActualParameterBufferVariable(final boolean usePtr2ArrayType, final boolean isCastToPointerRequired) {
		final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();

		final CVariable result;
		// Without a parameter group the value comes straight from the parameter buffer, which must
		// have been set before.
		if (!isInPrmGroup()) {
			result = getParameterBuffer().getVariable();
		} else {
			final PointerImplementationDataType castToType = new PointerImplementationDataType(getPrmDataGroupInstance().getImplementationDataType(), true);
			final CArray table;
			// In single pointered mode the reference table is used directly. Otherwise, for double
			// pointered mode, the table is reached by following the base pointer.
			if (EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals(calSupport)) {
				table = IntermediateModel.getInstance().getRteParameterRefTab();
			} else {
				table = (CArray)IntermediateModel.getInstance().getRteParameterBase().followRef();
			}
			// The table entry at the group's index is cast to a pointer to the group struct, and
			// then the member named after this instance is taken.
			final CPointer tableElementPointer = (CPointer)table.getElement(CPrimitiveValue.signedValue(getPrmDataGroupInstance().getRefTableIndex()));
			final CStructure dataGroup = (CStructure)tableElementPointer.castTo(castToType).followRef();
			result = dataGroup.getElement(getNameInDataGroupInstance());
		}

		// Only complex types are returned by address, matching the pointer return type that
		// getReturnType computes for them.
		if (isCastToPointerRequired && getImplementationDataType().isComplexType()) {
			// casts to pointer to this is the only case, where the complex type is needed as an
			// access value (i.e. what is received from the RTE)
			return result.getAddress(usePtr2ArrayType).castTo((PointerImplementationDataType)getReturnType(usePtr2ArrayType));
		}

		return result;
	}

	/**
	 * Returns the return type of the parameter. The return type differs from the implementation type in case of complex
	 * types:
	 * <ul>
	 * <li>Implementation type <code>int[5]</code> -> return type <code>int*</code> (if <code>isPtr2ArrayType</code> is
	 * false)
	 * <li>Implementation type <code>int[5]</code> -> return type <code>int (*)[5]</code> (if <code>isPtr2ArrayType</code>
	 * is true)
	 * <li>Implementation type <code>Struct</code> -> return type <code>Struct*</code>
	 * </ul>
	 *
	 * @param isPtr2ArrayType
	 *                        Pointer to array otherwise pointer to base type of array
	 * @return the return type
	 */
	public AbstractImplementationDataType getReturnType(final boolean isPtr2ArrayType) {
		final AbstractImplementationDataType datatype = getImplementationDataType();
		// Arrays become either a pointer to the whole array or a pointer to the element type,
		// depending on the flag. Structs always become a pointer to the struct.
		if (datatype.isComplexType()) {
			return new PointerImplementationDataType(
					isPtr2ArrayType || !datatype.isArrayType() ? datatype : ((ArrayImplementationDataType)datatype).getBaseType(), true);
		} else {
			return datatype;
		}
	}
}
