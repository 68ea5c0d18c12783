// Stand-in for the host's AUTOSAR model database: AUTOSAR EcuAbstractionSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface IEcuAbstractionSwComponentType extends IAtomicSwComponentType {
}
