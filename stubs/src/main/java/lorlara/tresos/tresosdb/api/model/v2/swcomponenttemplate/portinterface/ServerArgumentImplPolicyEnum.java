// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR ServerArgumentImplPolicy.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

public enum ServerArgumentImplPolicyEnum {
    USEARGUMENTTYPE("USE-ARGUMENT-TYPE"), USEARRAYBASETYPE("USE-ARRAY-BASE-TYPE"), USEVOID("USE-VOID");

    private final String m_literal;

    ServerArgumentImplPolicyEnum(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
