// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR DataTransformationErrorHandling.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

public enum DataTransformationErrorHandlingEnum {
    NOTRANSFORMERERRORHANDLING("NO-TRANSFORMER-ERROR-HANDLING"), TRANSFORMERERRORHANDLING("TRANSFORMER-ERROR-HANDLING");

    private final String m_literal;

    DataTransformationErrorHandlingEnum(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
