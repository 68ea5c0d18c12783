// Stand-in for the host framework's operation status: a tree of statuses, each with code, severity, parameters and stack trace.
package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lorlara.tresos.lib2.util.eclipse.OperationStatusRegistry;

import org.eclipse.core.runtime.IStatus;

/**
 * One status of an operation and the statuses added below it. The severities are those of
 * {@link IStatus} (OK, INFO, WARNING, ERROR, CANCEL); a status is OK as long as nothing of
 * severity ERROR or worse is in its tree.
 */
public class OperationStatus {

	private final String m_code;

	private final int m_severity;

	private final Object[] m_parameters;

	private final List<OperationStatus> m_children = new ArrayList<>();

	private StackTraceElement[] m_stackTrace;

	/** The stand-in keeps neither the user-generated flag nor the date of a status. */
	protected OperationStatus(String code, int severity, Object[] parameters, boolean isUserGenerated) {
		m_code = code;
		m_severity = severity;
		m_parameters = parameters == null ? new Object[0] : parameters.clone();
		OperationStatusRegistry.register(getClass(), code, severity);
	}

	protected OperationStatus(String code, int severity, Object[] parameters, boolean isUserGenerated, Date date) {
		this(code, severity, parameters, isUserGenerated);
	}

	public String getCode() {
		return m_code;
	}

	/** The severity of this status alone. */
	public int getSeverity() {
		return m_severity;
	}

	/**
	 * The severity of this status, or with {@code includeChildren} the highest severity in its
	 * tree.
	 */
	public int getSeverity(boolean includeChildren) {
		int severity = m_severity;
		if (includeChildren) {
			for (OperationStatus child : m_children) {
				severity = Math.max(severity, child.getSeverity(true));
			}
		}
		return severity;
	}

	public Object[] getParameters() {
		return m_parameters.clone();
	}

	/** The statuses added to this one, in the order they were added. */
	public List<OperationStatus> getChildren() {
		return Collections.unmodifiableList(m_children);
	}

	/** Adds {@code status} below this status and returns it. */
	public OperationStatus addStatus(OperationStatus status) {
		m_children.add(status);
		return status;
	}

	/** False once a status of severity ERROR or worse is in the tree. */
	public boolean isOk() {
		return getSeverity(true) < IStatus.ERROR;
	}

	/** True only while nothing but OK statuses is in the tree (no info, no warning). */
	public boolean isAbsolutelyOk() {
		return getSeverity(true) == IStatus.OK;
	}

	public StackTraceElement[] getStackTrace() {
		return m_stackTrace;
	}

	public void setStackTrace(StackTraceElement[] stackTrace) {
		m_stackTrace = stackTrace;
	}

	/** The code followed by the parameters, e.g. {@code ECUC_TASK_NOT_FOUND(Task_1)}. */
	public String getMessage() {
		StringBuilder message = new StringBuilder(m_code);
		if (m_parameters.length > 0) {
			message.append('(');
			for (int i = 0; i < m_parameters.length; i++) {
				if (i > 0) {
					message.append(", ");
				}
				message.append(m_parameters[i]);
			}
			message.append(')');
		}
		return message.toString();
	}

	/** The name of an {@link IStatus} severity. */
	public static String getSeverityName(int severity) {
		switch (severity) {
		case IStatus.OK:
			return "OK";
		case IStatus.INFO:
			return "INFO";
		case IStatus.WARNING:
			return "WARNING";
		case IStatus.ERROR:
			return "ERROR";
		case IStatus.CANCEL:
			return "CANCEL";
		default:
			return "SEVERITY_" + severity;
		}
	}

	@Override
	public String toString() {
		return getSeverityName(m_severity) + " " + getMessage();
	}
}
