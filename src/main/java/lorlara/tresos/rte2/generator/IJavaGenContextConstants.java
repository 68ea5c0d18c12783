package lorlara.tresos.rte2.generator;

/**
 * Global set of constants used in JET templates during RTE/BSWScheduler generation
 */
public interface IJavaGenContextConstants {
	
	/**
	 * The name of the module.
	 * The value is a String object.
	 */
	String VARIABLE_MODULE_NAME					= "rte.module";
	
	/**
	 * The file path to be used in include directives.
	 * The value is a String object.
	 */
	String VARIABLE_HEADER_PATH				= "rte.headerPath";

	/**
	 * The path of the output directory for source files.
	 * The value is a String object.
	 */
	String VARIABLE_SOURCE_PATH				= "rte.sourcePath";

	/**
	 * The generation phase (Rte implementation).
	 * The value is a String object.
	 */
	String VARAIBLE_GENERATION_PHASE			= "rte.genPhase";

}
