// Stand-in for the host's AUTOSAR model database: DataTypePolicyEnum (how data types map to signals).
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

public enum DataTypePolicyEnum {

    LEGACY("LEGACY"),
    NETWORKREPRESENTATIONFROMCOMSPEC("NETWORK-REPRESENTATION-FROM-COM-SPEC"),
    OVERRIDE("OVERRIDE"),
    TRANSFORMINGISIGNAL("TRANSFORMING-I-SIGNAL");

    private final String m_literal;

    DataTypePolicyEnum(String literal) {
        m_literal = literal;
    }

    /** The ARXML literal. */
    @Override
    public String toString() {
        return m_literal;
    }
}
