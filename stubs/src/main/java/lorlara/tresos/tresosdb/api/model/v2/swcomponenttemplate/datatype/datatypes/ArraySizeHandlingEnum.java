// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR ArraySizeHandling.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

public enum ArraySizeHandlingEnum {
    ALLINDICESDIFFERENTARRAYSIZE("ALL-INDICES-DIFFERENT-ARRAY-SIZE"), ALLINDICESSAMEARRAYSIZE("ALL-INDICES-SAME-ARRAY-SIZE"), INHERITEDFROMARRAYELEMENTTYPESIZE("INHERITED-FROM-ARRAY-ELEMENT-TYPE-SIZE");

    private final String m_literal;

    ArraySizeHandlingEnum(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
