// Stand-in for the host's system description importer: parses AUTOSAR 4.0.3 ARXML files into a model database.
package lorlara.tresos.sysdimporter.api;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.TresosDB;

public class SystemDescriptionParser {

    private static final String VERSION_4_0_3 = "4.0.3";

    private final File[] m_files;

    private final TresosDB m_db;

    /**
     * @param options "Verify", "Validate", "MetaModelVersion"; only AUTOSAR 4.0.3 is read, so they
     *            change nothing
     */
    public SystemDescriptionParser(File[] files, TresosDB db, Map<String, Object> options, APIOperationStatus status) {
        m_files = files;
        m_db = db;
    }

    /** Reads all files into the database; unreadable files and unresolved references go to the status. */
    public void parse(IProgressMonitor monitor, APIOperationStatus status) {
        monitor.beginTask("Parsing system description", m_files.length);
        m_db.load(m_files, status);
        monitor.done();
    }

    /** The AUTOSAR meta model versions this parser reads. */
    public static List<String> getSupportedMetaModelVersions() {
        return Collections.singletonList(VERSION_4_0_3);
    }

    public static String getMetaModelVersionDescription(String metaModelVersion) {
        return "AUTOSAR " + metaModelVersion;
    }
}
