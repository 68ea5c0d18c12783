// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR IntervalType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints;

public enum IntervalTypeEnum {
    CLOSED, INFINITE, OPEN
}
