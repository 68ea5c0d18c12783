// Stand-in for the host's AUTOSAR model database: AUTOSAR SensorActuatorSwComponentType.
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

public interface ISensorActuatorSwComponentType extends IAtomicSwComponentType {
}
