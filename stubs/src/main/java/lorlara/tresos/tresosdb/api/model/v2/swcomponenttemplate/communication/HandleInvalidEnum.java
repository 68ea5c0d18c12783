// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR HandleInvalid.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public enum HandleInvalidEnum {
    DONTINVALIDATE("DONT-INVALIDATE"), EXTERNALREPLACEMENT("EXTERNAL-REPLACEMENT"), KEEP("KEEP"), REPLACE("REPLACE");

    private final String m_literal;

    HandleInvalidEnum(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
