// Stand-in for the host's AUTOSAR model database: the values of AUTOSAR HandleOutOfRange.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

public enum HandleOutOfRangeEnum {
    DEFAULT, EXTERNAL, IGNORE, INVALID, NONE, SATURATE
}
