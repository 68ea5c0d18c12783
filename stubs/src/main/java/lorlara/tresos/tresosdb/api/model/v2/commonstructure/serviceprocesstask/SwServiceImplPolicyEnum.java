// Stand-in for the host's AUTOSAR model database: SwServiceImplPolicyEnum (how a BSW module entry is implemented).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask;

public enum SwServiceImplPolicyEnum {

    INLINE("INLINE"),
    INLINECONDITIONAL("INLINE-CONDITIONAL"),
    MACRO("MACRO"),
    STANDARD("STANDARD");

    private final String m_literal;

    SwServiceImplPolicyEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
