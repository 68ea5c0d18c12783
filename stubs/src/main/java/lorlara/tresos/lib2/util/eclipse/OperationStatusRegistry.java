// Stand-in for the host framework's registry of operation status codes and their severities.
package lorlara.tresos.lib2.util.eclipse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;

/**
 * Knows the severity of each status code of an operation status class: every status created
 * records its code and severity here.
 */
public final class OperationStatusRegistry {

	private static final Map<String, Integer> SEVERITIES = new ConcurrentHashMap<>();

	private OperationStatusRegistry() {
	}

	/** Records the severity of {@code code} for statuses of class {@code statusClass}. */
	public static void register(Class<?> statusClass, String code, int severity) {
		if (code != null) {
			SEVERITIES.put(key(statusClass, code), severity);
		}
	}

	/**
	 * The severity recorded for {@code code} of {@code statusClass}; ERROR for a code that was
	 * never recorded.
	 */
	public static int getSeverity(Class<?> statusClass, String code) {
		Integer severity = SEVERITIES.get(key(statusClass, code));
		return severity != null ? severity : IStatus.ERROR;
	}

	private static String key(Class<?> statusClass, String code) {
		return statusClass.getName() + '#' + code;
	}
}
