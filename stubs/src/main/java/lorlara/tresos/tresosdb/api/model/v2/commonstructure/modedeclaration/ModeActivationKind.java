// Stand-in for the host's AUTOSAR model database: ModeActivationKind (on entry, on exit or on transition of a mode).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

public enum ModeActivationKind {

    ONENTRY("ON-ENTRY"),
    ONEXIT("ON-EXIT"),
    ONTRANSITION("ON-TRANSITION");

    private final String m_literal;

    ModeActivationKind(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
