/*
 * Checked exception that carries an APIOperationStatus, so a caller that catches it can read the
 * failure report through getStatus.
 */
package lorlara.tresos.rte2.util;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

@SuppressWarnings("serial")
public class OperationStatusException extends Exception {

	private final APIOperationStatus m_status;

	public OperationStatusException(APIOperationStatus status) {
		this.m_status = status;
	}

	public APIOperationStatus getStatus() {
		return m_status;
	}

}
