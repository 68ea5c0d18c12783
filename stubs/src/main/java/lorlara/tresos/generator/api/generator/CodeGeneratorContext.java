// Stand-in for the host's code generator context: variables, output directory, module configurations and messages of one run.
package lorlara.tresos.generator.api.generator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

public class CodeGeneratorContext {

	private final DCtxt m_dctxt;

	private final File m_outputPath;

	private final Map<String, Object> m_variables;

	/** module id -> the configurations of that module */
	private final Map<String, List<DCtxt>> m_moduleConfigurations;

	private final List<APIOperationStatus> m_messages;

	/**
	 * @param dctxt the root of the ECUC configuration (may be null)
	 * @param outputPath the output directory (may be null)
	 * @param variables the context variables (ecuid, target, derivate, generateConfigs, ...)
	 * @param moduleConfigurations module id (e.g. "Rte") -> its module configurations
	 * @param messages the list that collects the messages (null: a new one)
	 */
	public CodeGeneratorContext(DCtxt dctxt, File outputPath, Map<String, Object> variables,
			Map<String, List<DCtxt>> moduleConfigurations, List<APIOperationStatus> messages) {
		m_dctxt = dctxt;
		m_outputPath = outputPath;
		m_variables = variables;
		m_moduleConfigurations = moduleConfigurations;
		m_messages = messages != null ? messages : new ArrayList<>();
	}

	public Map<String, Object> getVariables() {
		return m_variables;
	}

	/** The variable if it is of the type, else the default. */
	public <T> T getVariable(String name, Class<T> type, T defaultValue) {
		Object value = m_variables.get(name);
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	public String getStringVariable(String name, String defaultValue) {
		return getVariable(name, String.class, defaultValue);
	}

	public void setVariable(String name, Object value) {
		m_variables.put(name, value);
	}

	public File getOutputPath() {
		return m_outputPath;
	}

	/** The root of the ECUC configuration. */
	public DCtxt getDCtxtVariable() {
		return m_dctxt;
	}

	/** Generated files end lines with LF (not CRLF). */
	public boolean isUnixLf() {
		return !"\r\n".equals(System.lineSeparator());
	}

	/** All module ids with a configuration. */
	public Set<String> getModuleIds() {
		return new LinkedHashSet<>(m_moduleConfigurations.keySet());
	}

	/** The ids of the module: the name itself or the name followed by "_". */
	public Set<String> getModuleIds(String moduleName) {
		Set<String> ids = new LinkedHashSet<>();
		for (String id : m_moduleConfigurations.keySet()) {
			if (id.equals(moduleName) || id.startsWith(moduleName + "_")) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** The names of the configurations of the module id. */
	public Set<String> getModuleConfigurations(String moduleId) {
		Set<String> names = new LinkedHashSet<>();
		for (DCtxt config : m_moduleConfigurations.getOrDefault(moduleId, new ArrayList<>())) {
			names.add(config.getName());
		}
		return names;
	}

	/** The configuration of that name, or null. */
	public DCtxt getModuleConfigurationDCtxtVariable(String configurationName) {
		for (List<DCtxt> configs : m_moduleConfigurations.values()) {
			for (DCtxt config : configs) {
				if (config.getName().equals(configurationName)) {
					return config;
				}
			}
		}
		return null;
	}

	public void addMessage(APIOperationStatus message) {
		m_messages.add(message);
	}

	public List<APIOperationStatus> getMessages() {
		return m_messages;
	}

	/** A writer of the file at the path, relative to the output directory unless absolute. */
	public GeneratorWriter getWriter(String path) throws IOException {
		File file = new File(path);
		return new GeneratorWriter(file.isAbsolute() || m_outputPath == null ? file : new File(m_outputPath, path));
	}
}
