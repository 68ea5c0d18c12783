// Stand-in for the host framework's internal assertions: each failed check throws AssertionFailedException.
package lorlara.tresos.lib2.api.internal;

import org.eclipse.core.runtime.AssertionFailedException;

/**
 * Checks the callers' invariants; a failed check throws an {@link AssertionFailedException} whose
 * message starts with the caller's message.
 */
public final class Assert {

	private Assert() {
	}

	public static void assertNotNull(String message, Object object) {
		if (object == null) {
			fail(message, "is null");
		}
	}

	public static void assertNotEmpty(String message, String value) {
		if (value == null || value.isEmpty()) {
			fail(message, "is null or empty");
		}
	}

	public static void assertTrue(String message, boolean condition) {
		if (!condition) {
			fail(message, "is false");
		}
	}

	public static void assertFalse(String message, boolean condition) {
		if (condition) {
			fail(message, "is true");
		}
	}

	public static void assertEquals(String message, Object expected, Object actual) {
		if (expected == null ? actual != null : !expected.equals(actual)) {
			fail(message, "expected <" + expected + "> but was <" + actual + ">");
		}
	}

	public static void assertType(String message, Object object, Class<?> type) {
		if (!type.isInstance(object)) {
			fail(message, "expected an instance of " + type.getName() + " but was "
					+ (object == null ? "null" : object.getClass().getName()));
		}
	}

	private static void fail(String message, String detail) {
		throw new AssertionFailedException(message + ": " + detail);
	}
}
