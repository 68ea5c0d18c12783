// Stand-in for the host's resource location: a file and the format it is read or written in (e.g. "sysd:4.0.3").
package lorlara.tresos.datamodel2.api.model;

import java.io.File;

public class Location {

	private final File m_file;

	private final String m_format;

	public Location(File file) {
		this(file, null);
	}

	public Location(File file, String format) {
		m_file = file;
		m_format = format;
	}

	public File getFile() {
		return m_file;
	}

	/** The format, null when it is taken from the file. */
	public String getFormat() {
		return m_format;
	}
}
