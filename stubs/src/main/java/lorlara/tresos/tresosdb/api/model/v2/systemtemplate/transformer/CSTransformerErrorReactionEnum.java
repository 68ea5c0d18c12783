// Stand-in for the host's AUTOSAR model database: CSTransformerErrorReactionEnum (how a client-server transformer error is handled).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

public enum CSTransformerErrorReactionEnum {

    APPLICATIONONLY("APPLICATION-ONLY"),
    AUTONOMOUS("AUTONOMOUS");

    private final String m_literal;

    CSTransformerErrorReactionEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
