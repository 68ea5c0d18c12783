// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR MappingDirection.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

public enum MappingDirectionEnum {
    BIDIRECTIONAL("BIDIRECTIONAL"), FIRSTTOSECOND("FIRST-TO-SECOND"), SECONDTOFIRST("SECOND-TO-FIRST");

    private final String m_literal;

    MappingDirectionEnum(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
