// Stand-in for the host's AUTOSAR model database: MappingScopeEnum (the scope of a mapping constraint).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.swmapping;

public enum MappingScopeEnum {

    MAPPINGSCOPECORE("MAPPING-SCOPE-CORE"),
    MAPPINGSCOPEECU("MAPPING-SCOPE-ECU"),
    MAPPINGSCOPEPARTITION("MAPPING-SCOPE-PARTITION");

    private final String m_literal;

    MappingScopeEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
