// Stand-in for the host framework's API operation status: the status type the plug-in's statuses extend.
package lorlara.tresos.lib2.api.log;

import java.util.Date;

import lorlara.tresos.lib2.util.OperationStatus;

import org.eclipse.core.runtime.IStatus;

public class APIOperationStatus extends OperationStatus {

	/** Code of the status that {@link #getOkStatus()} returns. */
	public static final String CODE_OK = "OK";

	protected APIOperationStatus(String code, int severity, Object[] parameters, boolean isUserGenerated) {
		super(code, severity, parameters, isUserGenerated);
	}

	protected APIOperationStatus(String code, int severity, Object[] parameters, boolean isUserGenerated,
			Date date) {
		super(code, severity, parameters, isUserGenerated, date);
	}

	/** A new, empty OK status to collect the statuses of an operation. */
	public static APIOperationStatus getOkStatus() {
		return new APIOperationStatus(CODE_OK, IStatus.OK, new Object[0], false);
	}
}
