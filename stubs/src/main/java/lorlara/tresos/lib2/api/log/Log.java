// Stand-in for the host framework's log: prints statuses and exceptions to standard error.
package lorlara.tresos.lib2.api.log;

import java.io.PrintStream;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;

public final class Log {

	private Log() {
	}

	/** Prints every status of the tree that is not OK, one per line, indented by depth. */
	public static void log(OperationStatus status) {
		print(System.err, status, 0);
	}

	public static void log(Throwable throwable) {
		throwable.printStackTrace(System.err);
	}

	private static void print(PrintStream out, OperationStatus status, int depth) {
		int childDepth = depth;
		if (status.getSeverity() != IStatus.OK) {
			String indent = "  ".repeat(depth);
			out.println(indent + status);
			StackTraceElement[] stackTrace = status.getStackTrace();
			if (stackTrace != null) {
				for (StackTraceElement element : stackTrace) {
					out.println(indent + "    at " + element);
				}
			}
			childDepth++;
		}
		for (OperationStatus child : status.getChildren()) {
			print(out, child, childDepth);
		}
	}
}
