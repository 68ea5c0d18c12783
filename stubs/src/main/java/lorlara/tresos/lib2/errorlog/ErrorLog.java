// Stand-in for the host's error log: entries (statuses or exceptions) go to standard error through Log.
package lorlara.tresos.lib2.errorlog;

import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.lib2.util.OperationStatus;

public final class ErrorLog {

	public static final ErrorLog INSTANCE = new ErrorLog();

	private ErrorLog() {
	}

	/** Logs an operation status or an exception; anything else is printed as text. */
	public void log(Object entry) {
		if (entry instanceof OperationStatus) {
			Log.log((OperationStatus) entry);
		} else if (entry instanceof Throwable) {
			Log.log((Throwable) entry);
		} else {
			System.err.println(entry);
		}
	}
}
