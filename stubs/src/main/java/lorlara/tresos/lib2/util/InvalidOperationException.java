// Stand-in for the host framework's exception for an operation that cannot be carried out.
package lorlara.tresos.lib2.util;

public class InvalidOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
