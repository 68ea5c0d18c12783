package lorlara.tresos.rte2.model;

/**
 * 
 * Direction of a formal parameter.
 *
 */
public enum ArgumentDirectionType {
	/**
	 * The order is IN, OUT, INOUT.
	 */
	IN, 
	OUT, 
	INOUT;
}
