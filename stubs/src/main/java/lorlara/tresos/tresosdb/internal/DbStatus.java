// Stand-in for the host's AUTOSAR model database: the statuses its ARXML reader and writer report.
package lorlara.tresos.tresosdb.internal;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

import org.eclipse.core.runtime.IStatus;

public class DbStatus extends APIOperationStatus {

    public static final String CODE_NOT_ARXML = "SYSD_NOT_ARXML";

    public static final String CODE_UNRESOLVED_REFERENCE = "SYSD_UNRESOLVED_REFERENCE";

    public static final String CODE_WRITE_FAILED = "SYSD_WRITE_FAILED";

    protected DbStatus(String code, int severity, Object... parameters) {
        super(code, severity, parameters, false);
    }

    /** A file that cannot be read as an AUTOSAR XML file (file, reason). */
    public static DbStatus NOT_ARXML(String file, String reason) {
        return new DbStatus(CODE_NOT_ARXML, IStatus.ERROR, file, reason);
    }

    /** A reference whose AUTOSAR path names no element (path, referring element, file). */
    public static DbStatus UNRESOLVED_REFERENCE(String path, String origin) {
        return new DbStatus(CODE_UNRESOLVED_REFERENCE, IStatus.ERROR, path, origin);
    }

    /** An ARXML file that cannot be written (file, reason). */
    public static DbStatus WRITE_FAILED(String file, String reason) {
        return new DbStatus(CODE_WRITE_FAILED, IStatus.ERROR, file, reason);
    }
}
