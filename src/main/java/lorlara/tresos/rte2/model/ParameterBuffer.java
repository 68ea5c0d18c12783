package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractCalibrationInstance;

import java.util.EnumSet;

/**
 * A {@link AbstractBuffer} is a representation of the physical memory or the same thing what C++
 * means with 'Object'. It is associated to exactly one {@link AbstractParameter} and is
 * representation of the memory which the AbstractParameter holds
 * 
 */

public class ParameterBuffer extends AbstractBuffer {

    /** associated data if necessary */
    private final AbstractCalibrationInstance m_calibrationInstance;

    /**
     * Creates a new {@link ParameterBuffer}.
     * 
     * @param calibrationInstance the {@link AbstractCalibrationInstance}. The
     *            {@link AbstractCalibrationInstance} determines the initial value and the
     *            implementation data type of the buffer.
     */
    public ParameterBuffer(final AbstractCalibrationInstance calibrationInstance) {
        super(calibrationInstance.getBufferName(), calibrationInstance.getImplementationDataType(),
                calculateOptions(calibrationInstance), calibrationInstance.getEffectiveSwDataDefProps(), null);
        m_calibrationInstance = calibrationInstance;
        // The variable from the base constructor must exist before it can be filled with the
        // calibration init value.
        calibrationInstance.fillWithInitValue(getVariable());
        m_calibrationInstance.setParameterBuffer(this);
    }

    /**
     * Calculates the C variable options (const, static) of the buffer.
     * 
     * @param calibrationInstance the associated calibration instance
     * @return the options of the buffer variable
     */
    private static EnumSet<CVariable.Options> calculateOptions(final AbstractCalibrationInstance calibrationInstance) {
        // CONST applies unless calibration uses initialized RAM with calibration enabled; STATIC
        // is added independently when the buffer needs no external linkage.
        EnumSet<CVariable.Options> enumOption = EnumSet.noneOf(CVariable.Options.class);
        if (isConst(calibrationInstance)) {
            // EnumSet.of returns a new mutable set, so the STATIC add below still works.
            enumOption = EnumSet.of(CVariable.Options.CONST);
        }
        if (!isExternalLinkage(calibrationInstance)) {
            enumOption.add(CVariable.Options.STATIC);
        }
        return enumOption;
    }

    private static boolean isConst(final AbstractCalibrationInstance calibrationInstance) {
        EcuCDataModelAccessor.CalibrationSupportType calSupport =
                IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
        // Only initialized-RAM calibration of an enabled instance needs a writable buffer; every
        // other combination is const.
        return !EcuCDataModelAccessor.CalibrationSupportType.INITIALIZED_RAM.equals(calSupport)
                || !calibrationInstance.isCalibrationEnabled();
    }

    /** mind the configuration of the calibration support */
    private static boolean isExternalLinkage(final AbstractCalibrationInstance calibrationInstance) {
        EcuCDataModelAccessor.CalibrationSupportType calSupport =
                IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
        boolean isInitializedInRAM = EcuCDataModelAccessor.CalibrationSupportType.INITIALIZED_RAM.equals(calSupport);

        boolean isNonAndFunctionElision =
                EcuCDataModelAccessor.CalibrationSupportType.NONE.equals(calSupport)
                        && IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision();
        boolean isDisabledAndFunctionElision =
                !calibrationInstance.isCalibrationEnabled()
                        && IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision();
        boolean isNonOrDisabledAndMappedToNvRom =
                calSupport.isNoneOrDisabled(calibrationInstance.isCalibrationEnabled())
                        && calibrationInstance.isMappedToNvRom();
        boolean isNonOrDisabledAndPartitioning =
                calSupport.isNoneOrDisabled(calibrationInstance.isCalibrationEnabled())
                        && IntermediateModel.getInstance().getPartitions().size() > 1;
        // Any one of these conditions makes the buffer visible outside its file, for example a
        // calibration instance that is disabled while more than one partition exists.
        return isInitializedInRAM || isNonAndFunctionElision || isDisabledAndFunctionElision
                || isNonOrDisabledAndMappedToNvRom || isNonOrDisabledAndPartitioning;
    }

    /**
     * Returns the associated {@link AbstractCalibrationInstance}.
     * 
     * @return the {@link AbstractCalibrationInstance}.
     */
    public AbstractCalibrationInstance getCalibrationParameter() {
        return m_calibrationInstance;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two fields as equals so equal buffers hash alike.
        result = prime * result + getName().hashCode();
        result = prime * result + getImplementationDataType().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ParameterBuffer other = (ParameterBuffer) obj;
        if (!getName().equals(other.getName())) {
            return false;
        }
        // Data types are compared by identity, not equals, so two structurally equal but distinct
        // type objects make buffers unequal.
        if (getImplementationDataType() != other.getImplementationDataType()) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isVariableDataPrototype() {
        return false;
    }

    @Override
    public BufferType getBufferType() {
        return BufferType.RTE;
    }

    @Override
    public Class<?> getDeclaredFile() {
        // With function elision a non-static buffer is declared in the internal RTE header;
        // otherwise no declaring file is returned.
        return IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision() && !getVariable().isStatic() ? RteInternHeaderFile.class : null;
    }
}
