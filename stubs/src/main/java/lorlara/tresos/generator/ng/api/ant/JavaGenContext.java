// Stand-in for the host's template generation context: what the Java templates reach (generator context, template engine).
package lorlara.tresos.generator.ng.api.ant;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.engines.JetGenEngine;

public class JavaGenContext {

	/** the generator part: variables and writers of the run */
	public final CodeGeneratorContext gen;

	/** the template engine */
	public final JetGenEngine jet;

	public JavaGenContext(CodeGeneratorContext context) {
		gen = context;
		jet = new JetGenEngine(this);
	}

	/** Releases what the context holds for a template run; the stand-in holds nothing. */
	public void destroy() {
	}
}
