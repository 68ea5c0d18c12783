// Stand-in for the host's AUTOSAR model database: MemoryAllocationKeywordPolicyType (how memory allocation keywords are formed).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects;

public enum MemoryAllocationKeywordPolicyType {

    ADDRMETHODSHORTNAME("ADDR-METHOD-SHORT-NAME"),
    ADDRMETHODSHORTNAMEANDALIGNMENT("ADDR-METHOD-SHORT-NAME-AND-ALIGNMENT");

    private final String m_literal;

    MemoryAllocationKeywordPolicyType(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
