/*
 * Unchecked exception with no message or state; only its type distinguishes it.
 */
package lorlara.tresos.rte2.util;

@SuppressWarnings("serial")
public class JAXBNoArgConstructorException extends RuntimeException {
}
