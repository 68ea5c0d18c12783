// Stand-in for the host's AUTOSAR model database: DataFilterTypeEnum (the kind of a data filter).
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.filter;

public enum DataFilterTypeEnum {

    ALWAYS("ALWAYS"),
    MASKEDNEWDIFFERSMASKEDOLD("MASKED-NEW-DIFFERS-MASKED-OLD"),
    MASKEDNEWDIFFERSX("MASKED-NEW-DIFFERS-X"),
    MASKEDNEWEQUALSX("MASKED-NEW-EQUALS-X"),
    NEVER("NEVER"),
    NEWISOUTSIDE("NEW-IS-OUTSIDE"),
    NEWISWITHIN("NEW-IS-WITHIN"),
    ONEEVERYN("ONE-EVERY-N");

    private final String m_literal;

    DataFilterTypeEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
