package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;

/**
 * This interface may implemented by a {@link DataElement}, {@link AtpStructureElement} or
 * {@link AbstractCalibrationInstanceToDataTypeMapping} that can be measured or adjusted at RunTime
 * via XCP
 */
public interface IMeasurable {

    /**
     * Type of the underlying instance.
     */
    public INSTANCE_TYPE getInstanceType();

    /**
     * Sets the measurement buffer of the instance.
     */
    public void setMeasurementBuffer(MeasurementBufferInstance measurementBuffer);

    /**
     * Returns the measurement buffer of the instance.
     * 
     * @return the measurement buffer
     */
    public MeasurementBufferInstance getMeasurementBuffer();

    /** Kind of a measurable instance */
    enum INSTANCE_TYPE {
        /**
         * VARIABLE marks a measurable value written at runtime, PARAMETER a calibration value that
         * can be adjusted; callers branch on this kind rather than on the implementing class.
         */
        VARIABLE,
        PARAMETER
    }
}
