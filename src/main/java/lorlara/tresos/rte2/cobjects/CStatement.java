/*
 * Abstract base for single C statements that must render themselves through toString.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.jaxb.AbstractUUID;

abstract public class CStatement extends AbstractUUID implements ICStatement {
	abstract public String toString();

}
