// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationCompositeDataType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

public interface IApplicationCompositeDataType extends IApplicationDataType {
}
