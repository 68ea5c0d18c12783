// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR ArgumentDirection.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

public enum ArgumentDirectionEnum {
    IN, INOUT, OUT
}
