// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR ArraySizeSemantics.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

public enum ArraySizeSemanticsEnum {
    FIXEDSIZE("FIXED-SIZE"), VARIABLESIZE("VARIABLE-SIZE");

    private final String m_literal;

    ArraySizeSemanticsEnum(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
