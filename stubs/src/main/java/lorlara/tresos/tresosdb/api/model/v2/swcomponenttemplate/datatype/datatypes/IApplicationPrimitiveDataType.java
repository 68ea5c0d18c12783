// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationPrimitiveDataType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

public interface IApplicationPrimitiveDataType extends IApplicationDataType {
}
