// Stand-in for the host's resource location: the file a model is read from or written to.
package lorlara.tresos.datamodel2.api.model;

import java.io.File;

public class Location {

	private final File m_file;

	public Location(File file) {
		m_file = file;
	}

	/** The format (e.g. "sysd:4.0.3") is not kept: the stand-in reads and writes one ARXML form. */
	public Location(File file, String format) {
		this(file);
	}

	public File getFile() {
		return m_file;
	}
}
