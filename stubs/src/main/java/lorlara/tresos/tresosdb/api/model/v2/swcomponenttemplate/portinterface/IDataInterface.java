// Stand-in for the host's AUTOSAR model database: AUTOSAR DataInterface (the base of sender-receiver, NV data and parameter interfaces).
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

public interface IDataInterface extends IPortInterface {
}
