// Stand-in for the host's resource context: an AUTOSAR model loaded from an ARXML file and saved (exported) to a location.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public class RCtxt {

	private Location m_location;

	private TresosDB m_db;

	private RCtxt(Location location) {
		m_location = location;
	}

	public static RCtxt create(Location location) {
		return new RCtxt(location);
	}

	/** The location the next save writes to. */
	public void setLocation(Location location) {
		m_location = location;
	}

	/** Reads the ARXML file of the location into a new model database. */
	public void load(IProgressMonitor monitor, Map<String, Object> options, APIOperationStatus status) {
		m_db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
		m_db.load(new File[] { m_location.getFile() }, status);
	}

	/**
	 * Writes the loaded model to the file of the location as ARXML; option "exportPaths" (AUTOSAR
	 * paths separated by ',') restricts it to those elements.
	 */
	public void save(IProgressMonitor monitor, Map<String, String> options, APIOperationStatus status) {
		List<String> exportPaths = new ArrayList<>();
		String paths = options != null ? options.get("exportPaths") : null;
		if (paths != null && !paths.isEmpty()) {
			for (String path : paths.split(",")) {
				exportPaths.add(path.trim());
			}
		}
		m_db.export(m_location.getFile(), exportPaths, status);
	}
}
