// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationRecordElement.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

public interface IApplicationRecordElement extends IApplicationCompositeElementDataPrototype {
}
