// Stand-in for the host's generator file writer: collects the text of one output file and writes it on close.
package lorlara.tresos.generator.api.generator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GeneratorWriter {

	private final File m_file;

	private final StringBuilder m_content = new StringBuilder();

	public GeneratorWriter(File file) {
		m_file = file;
	}

	/** The file this writer writes. */
	public File getFile() {
		return m_file;
	}

	public GeneratorWriter append(CharSequence text) {
		m_content.append(text);
		return this;
	}

	/** Writes the collected text to the file (creating its directories). */
	public void close() {
		try {
			File dir = m_file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				Files.createDirectories(dir.toPath());
			}
			Files.write(m_file.toPath(), m_content.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
