// Stand-in for the host's AUTOSAR model database: AUTOSAR ServiceProxySwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface IServiceProxySwComponentType extends IAtomicSwComponentType {
}
