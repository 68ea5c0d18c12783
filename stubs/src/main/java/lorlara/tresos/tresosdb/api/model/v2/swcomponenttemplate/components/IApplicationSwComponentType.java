// Stand-in for the host's AUTOSAR model database: AUTOSAR ApplicationSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface IApplicationSwComponentType extends IAtomicSwComponentType {
}
