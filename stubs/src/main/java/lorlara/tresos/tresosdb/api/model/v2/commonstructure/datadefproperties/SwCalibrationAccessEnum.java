// Stand-in for the host's AUTOSAR model database: SwCalibrationAccessEnum (the calibration access of data).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

public enum SwCalibrationAccessEnum {

    NOTACCESSIBLE("NOT-ACCESSIBLE"),
    READONLY("READ-ONLY"),
    READWRITE("READ-WRITE");

    private final String m_literal;

    SwCalibrationAccessEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
