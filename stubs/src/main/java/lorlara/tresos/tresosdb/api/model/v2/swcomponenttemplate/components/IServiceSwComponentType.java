// Stand-in for the host's AUTOSAR model database: AUTOSAR ServiceSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface IServiceSwComponentType extends IAtomicSwComponentType {
}
