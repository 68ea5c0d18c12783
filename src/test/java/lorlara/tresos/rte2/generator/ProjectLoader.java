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
 * generator does, for tests of the model that the generated files do not show.
 */
public final class ProjectLoader {

	private ProjectLoader() {
	}

	/**
	 * The intermediate model that the RTE generator prepares for the project; fails with the
	 * context's messages if there is none. The ARXML files must load without error.
	 */
	public static IntermediateModel prepareModel(File projectDir) throws IOException {
		CodeGeneratorContext context = loadContext(projectDir);
		IntermediateModel imModel = new RteGenerator().prepareModel(context);
		assertNotNull(context.getMessages().toString(), imModel);
		return imModel;
	}

	/** The generator context of the project, with its output directory {@code out} in the project. */
	public static CodeGeneratorContext loadContext(File projectDir) throws IOException {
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
		variables.put("generateConfigs", new LinkedHashSet<>(Arrays.asList(properties.getProperty("generateConfigs").split(","))));
		return new CodeGeneratorContext(root, new File(projectDir, "out"), variables, moduleConfigurations,
				new ArrayList<APIOperationStatus>());
	}
}
