// Stand-in for the host framework's file helpers: temporary files.
package lorlara.tresos.lib2.util;

import java.io.File;
import java.io.IOException;

public final class Files {

	private Files() {
	}

	/** Creates a new empty temporary file whose name starts with {@code prefix}; it is deleted on exit. */
	public static File getTempFile(String prefix) throws IOException {
		File file = File.createTempFile(prefix, null);
		file.deleteOnExit();
		return file;
	}
}
