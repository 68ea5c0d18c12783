// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR HandleTimeout.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public enum HandleTimeoutEnum {
    NONE, REPLACE
}
