// Stand-in for the host's AUTOSAR model database: BswExecutionContext (the context a BSW module entry runs in).
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

public enum BswExecutionContext {

    HOOK("HOOK"),
    INTERRUPTCAT1("INTERRUPT-CAT-1"),
    INTERRUPTCAT2("INTERRUPT-CAT-2"),
    TASK("TASK"),
    UNSPECIFIED("UNSPECIFIED");

    private final String m_literal;

    BswExecutionContext(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
