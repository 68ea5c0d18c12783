package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

/**
 * An abstract calibration instance.
 *
 */
public abstract class AbstractCalibrationInstance extends AbstractUUID {

	/**
	 * Returns the data type of the calibration entity.
	 *
	 * @return data type
	 */
	public abstract AbstractImplementationDataType getImplementationDataType();

	/**
	 * Checks if for a particular software addressing method calibration capabilities should be implemented.
	 *
	 * @return TRUE if calibration is enabled
	 */
	abstract public boolean isCalibrationEnabled();

	/**
	 * Returns the buffer name of the calibration entity.
	 *
	 * @return buffer name
	 */
	abstract public String getBufferName();

	/**
	 * Returns the name of the calibration entity.
	 *
	 * @return name
	 */
	@Override
	abstract public String getName();

	/**
	 * Initializes a {@link CVariable} with the init value.
	 *
	 * @param variable
	 *                 to fill with init value
	 */
	abstract public void fillWithInitValue(CVariable variable);

	/**
	 * Returns whether this calibration instance is mapped to NVRAM/ROM.
	 *
	 * @return <code>true</code>/<code>false</code>
	 */
	public boolean isMappedToNvRom() {
		// The default is false. Subclasses override this when their instance lives in NVRAM/ROM.
		return false;
	}

	/**
	 * Returns the SwDataDefProps of the calibration instance.
	 *
	 * @return the effective SwdataDefProps.
	 */
	abstract public ISwDataDefProps getEffectiveSwDataDefProps();

	/**
	 * Returns the partition of the calibration instance.
	 *
	 * @return the partition
	 */
	abstract public Partition getPartition();

	/**
	 * Reference to its parameter buffer.
	 */
	private ParameterBuffer m_parameterBuffer;

	/**
	 * Sets a reference to it's parameter buffer.
	 *
	 * @param parameterBuffer
	 */
	public void setParameterBuffer(final ParameterBuffer parameterBuffer) {
		// Subclasses such as AbstractParameterDataInstance override this pair with their own
		// field, so this field stays unused for them.
		m_parameterBuffer = parameterBuffer;
	}

	/**
	 * Returns a reference to it's parameter buffer.
	 */
	public ParameterBuffer getParameterBuffer() {
		return m_parameterBuffer;
	}

	/**
	 * Checks if for the environment data this instance calibration capabilities should be implemented.
	 *
	 * @return true if calibration capability should be implemented.
	 */
	public boolean isInPrmGroup() {
		// Calibration only applies when it is enabled for this instance and the RTE is configured
		// for single or double pointered calibration support. Any other support type yields false.
		final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
		return (isCalibrationEnabled() && (EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)
				|| EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals(calSupport)));
	}
}
