// Stand-in for the host's AUTOSAR model database: SwImplPolicyEnum (the implementation policy of data).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

public enum SwImplPolicyEnum {

    CONST("CONST"),
    FIXED("FIXED"),
    MEASUREMENTPOINT("MEASUREMENT-POINT"),
    QUEUED("QUEUED"),
    STANDARD("STANDARD");

    private final String m_literal;

    SwImplPolicyEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
