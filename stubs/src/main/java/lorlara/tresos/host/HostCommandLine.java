// Stand-in for the host tool's generator run: loads a project directory and runs one mode of a plug-in generator.
package lorlara.tresos.host;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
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
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.bswmd.BswmdGenerator;
import lorlara.tresos.rte2.contractphase.ContractPhaseAction;
import lorlara.tresos.rte2.contractphase.RteContractGenerator;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * {@code <Rte|Bswmd|RteContract> <mode> <project-dir> <output-dir>}: reads
 * {@code <project-dir>/*.arxml} (the AUTOSAR model), {@code <project-dir>/ecuc/<Module>.xml} (the
 * module configurations) and {@code <project-dir>/project.properties} (the context variables;
 * {@code generateConfigs} is a comma separated list), runs the mode, prints every message and
 * exits with 1 when an error was reported.
 * <p>
 * {@code contract-ui}: the contract phase menu action, with an SWT shell as the workbench window.
 */
public final class HostCommandLine {

	private HostCommandLine() {
	}

	public static void main(String[] args) throws IOException {
		System.exit(run(args));
	}

	/** Runs the command line's steps; returns the exit code (1: an error was reported, 2: wrong arguments). */
	public static int run(String[] args) throws IOException {
		if (args.length == 1 && "contract-ui".equals(args[0])) {
			runContractPhaseAction();
			return 0;
		}
		if (args.length != 4) {
			System.err.println("usage: <Rte|Bswmd|RteContract> <mode> <project-dir> <output-dir> | contract-ui");
			return 2;
		}
		ICodeGenerator2 generator = createGenerator(args[0]);
		String mode = args[1];
		if (generator == null || !Arrays.asList(generator.getAvailableModes(new ParameterSet())).contains(mode)) {
			System.err.println("unknown generator or mode: " + args[0] + " " + mode);
			return 2;
		}
		File projectDir = new File(args[2]);
		File outputDir = new File(args[3]);
		List<APIOperationStatus> messages = new ArrayList<>();

		// the AUTOSAR model
		APIOperationStatus loadStatus = APIOperationStatus.getOkStatus();
		messages.add(loadStatus);
		File[] arxmlFiles = projectDir.listFiles((dir, name) -> name.endsWith(".arxml"));
		if (arxmlFiles == null) {
			System.err.println("not a directory: " + projectDir);
			return 2;
		}
		Arrays.sort(arxmlFiles);
		TresosDB tresosDB = TresosDB.newTresosDB(TresosDBFactory.getInstance());
		tresosDB.load(arxmlFiles, loadStatus);
		TresosDB.setActive(tresosDB);

		// the module configurations, one file per module
		Map<String, File> moduleFiles = new LinkedHashMap<>();
		File[] ecucFiles = new File(projectDir, "ecuc").listFiles((dir, name) -> name.endsWith(".xml"));
		if (ecucFiles != null) {
			Arrays.sort(ecucFiles);
			for (File ecucFile : ecucFiles) {
				moduleFiles.put(ecucFile.getName().substring(0, ecucFile.getName().length() - 4), ecucFile);
			}
		}
		DCtxt root = EcucProject.load(moduleFiles);
		Map<String, List<DCtxt>> moduleConfigurations = new LinkedHashMap<>();
		List<DCtxt> configurations = root.getChildren();
		int index = 0;
		for (String module : moduleFiles.keySet()) {
			moduleConfigurations.put(module, new ArrayList<>(List.of(configurations.get(index++))));
		}

		// the context variables
		Map<String, Object> variables = new LinkedHashMap<>();
		Properties properties = new Properties();
		File propertiesFile = new File(projectDir, "project.properties");
		if (propertiesFile.isFile()) {
			try (Reader reader = new FileReader(propertiesFile)) {
				properties.load(reader);
			}
		}
		for (String name : properties.stringPropertyNames()) {
			variables.put(name, properties.getProperty(name));
		}
		Set<String> generateConfigs = new LinkedHashSet<>(moduleFiles.keySet());
		if (properties.getProperty("generateConfigs") != null) {
			generateConfigs.clear();
			for (String config : properties.getProperty("generateConfigs").split(",")) {
				generateConfigs.add(config.trim());
			}
		}
		variables.put("generateConfigs", generateConfigs);

		CodeGeneratorContext context = new CodeGeneratorContext(root, outputDir, variables, moduleConfigurations, messages);
		if (loadStatus.isOk()) {
			APIOperationStatus status = APIOperationStatus.getOkStatus();
			generator.verifySystemModel(context, status);
			if (!messages.contains(status)) {
				messages.add(status);
			}
			if (!"verify".equals(mode) && status.isOk()) {
				// like the host, the output directory exists before a generator runs
				outputDir.mkdirs();
				generator.generate(context);
			}
		}

		boolean error = false;
		for (APIOperationStatus message : messages) {
			error |= print(message, "");
		}
		return error ? 1 : 0;
	}

	/** Opens a shell as the workbench window and runs the contract phase menu action in it. */
	private static void runContractPhaseAction() {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Contract Phase");
		shell.open();
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(IWorkbenchWindow.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, methodArgs) -> "getShell".equals(method.getName()) ? shell : null);
		ContractPhaseAction action = new ContractPhaseAction();
		action.init(window);
		action.run(null);
		action.dispose();
		display.dispose();
	}

	private static ICodeGenerator2 createGenerator(String name) {
		switch (name) {
		case "Rte":
			return new RteGenerator();
		case "Bswmd":
			return new BswmdGenerator();
		case "RteContract":
			return new RteContractGenerator();
		default:
			return null;
		}
	}

	/** Prints the status tree (leaving out plain OK collectors); true when an error is in it. */
	private static boolean print(OperationStatus status, String indent) {
		boolean collector = status.getSeverity() == IStatus.OK && APIOperationStatus.CODE_OK.equals(status.getCode());
		if (!collector) {
			System.out.println(indent + OperationStatus.getSeverityName(status.getSeverity()) + " " + status.getMessage());
		}
		boolean error = status.getSeverity() >= IStatus.ERROR;
		for (OperationStatus child : status.getChildren()) {
			error |= print(child, collector ? indent : indent + "  ");
		}
		return error;
	}
}
