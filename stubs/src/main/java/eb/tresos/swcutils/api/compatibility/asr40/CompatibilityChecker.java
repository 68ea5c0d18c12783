// Stand-in for the SWC utility library's compatibility checker: the data prototypes of data interfaces by name.
package eb.tresos.swcutils.api.compatibility.asr40;

import java.util.LinkedHashMap;
import java.util.Map;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IParameterInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;

/**
 * Helpers for checking whether port interfaces fit together.
 */
public final class CompatibilityChecker {

	private CompatibilityChecker() {
	}

	/**
	 * The data prototypes of a data interface by short name, in their order: the data elements of
	 * a sender-receiver interface, the NV data of an NV data interface, the parameters of a
	 * parameter interface; empty for anything else.
	 */
	public static Map<String, ? extends IAutosarDataPrototype> getInterfaceDataPrototypes(IDataInterface dataInterface) {
		final Map<String, IAutosarDataPrototype> result = new LinkedHashMap<>();
		if (dataInterface instanceof ISenderReceiverInterface) {
			result.putAll(((ISenderReceiverInterface) dataInterface).getDataElements());
		} else if (dataInterface instanceof INvDataInterface) {
			result.putAll(((INvDataInterface) dataInterface).getNvDatas());
		} else if (dataInterface instanceof IParameterInterface) {
			result.putAll(((IParameterInterface) dataInterface).getParameters());
		}
		return result;
	}
}
