// Stand-in for the host's AUTOSAR model database: AUTOSAR ComplexDeviceDriverSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface IComplexDeviceDriverSwComponentType extends IAtomicSwComponentType {
}
