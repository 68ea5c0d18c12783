/*
 * Filter kinds that DataFilter selects and turns into C conditions.
 */
package lorlara.tresos.rte2.model.api.senderreceiver;

public enum DataFilterAlgorithm {
	ALWAYS, NEVER, MASKEDNEWEQUALSX, MASKEDNEWDIFFERSX, MASKEDNEWDIFFERSMASKEDOLD, NEWISWITHIN, NEWISOUTSIDE, ONEEVERYN;
}
