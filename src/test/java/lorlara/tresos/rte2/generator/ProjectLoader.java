package lorlara.tresos.rte2.generator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.EcucProject;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

/**
 * Test support: loads a project directory as the host's command line does (all {@code *.arxml}
 * into the active model database, {@code ecuc/<Module>.xml} as module configurations,
 * {@code project.properties} as variables) and builds the intermediate model as the RTE
 * generator does.
 */
public final class ProjectLoader {

	private ProjectLoader() {
	}

	/** The generator context of the project; the ARXML files must load without error. */
	public static CodeGeneratorContext load(File projectDir) throws IOException {
		return load(projectDir, new File(projectDir, "out"));
	}

	/** The same, writing generated files below the output directory. */
	public static CodeGeneratorContext load(File projectDir, File outputDir) throws IOException {
		File[] arxmlFiles = projectDir.listFiles((dir, name) -> name.endsWith(".arxml"));
		Arrays.sort(arxmlFiles);
		APIOperationStatus loadStatus = APIOperationStatus.getOkStatus();
		TresosDB tresosDB = TresosDB.newTresosDB(TresosDBFactory.getInstance());
		tresosDB.load(arxmlFiles, loadStatus);
		assertTrue(loadStatus.toString(), loadStatus.isOk());
		TresosDB.setActive(tresosDB);

		Map<String, File> moduleFiles = new LinkedHashMap<>();
		File[] ecucFiles = new File(projectDir, "ecuc").listFiles((dir, name) -> name.endsWith(".xml"));
		Arrays.sort(ecucFiles);
		for (File ecucFile : ecucFiles) {
			moduleFiles.put(ecucFile.getName().substring(0, ecucFile.getName().length() - 4), ecucFile);
		}
		DCtxt root = EcucProject.load(moduleFiles);
		Map<String, List<DCtxt>> moduleConfigurations = new LinkedHashMap<>();
		int index = 0;
		for (String module : moduleFiles.keySet()) {
			moduleConfigurations.put(module, new ArrayList<>(List.of(root.getChildren().get(index++))));
		}

		Map<String, Object> variables = new LinkedHashMap<>();
		Properties properties = new Properties();
		try (Reader reader = new FileReader(new File(projectDir, "project.properties"))) {
			properties.load(reader);
		}
		for (String name : properties.stringPropertyNames()) {
			variables.put(name, properties.getProperty(name));
		}
		Set<String> generateConfigs = new LinkedHashSet<>();
		for (String config : properties.getProperty("generateConfigs").split(",")) {
			generateConfigs.add(config.trim());
		}
		variables.put("generateConfigs", generateConfigs);
		return new CodeGeneratorContext(root, outputDir, variables, moduleConfigurations,
				new ArrayList<APIOperationStatus>());
	}

	/** The intermediate model that the RTE generator prepares; fails with the context's messages if there is none. */
	public static IntermediateModel prepareModel(CodeGeneratorContext context) {
		IntermediateModel imModel = new RteGenerator().prepareModel(context);
		assertNotNull(context.getMessages().toString(), imModel);
		return imModel;
	}
}
