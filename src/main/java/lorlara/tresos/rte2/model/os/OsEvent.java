package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;

/**
 * OS event model. The event's name is also its C symbol, which the OS defines as the event's
 * mask, so an event can be used directly in the bit operations of the generated wait/set/clear
 * calls. Two events with the same name are equal.
 */
public class OsEvent extends CExternalDefine {

	/**
	 * The name is used unchanged as the C symbol, so it must match the name of the event's mask as
	 * the OS defines it.
	 */
	public OsEvent(String name) {
		super(name);
	}
}
