// Stand-in for the host's code generator interface: the host runs a generator's modes through it.
package lorlara.tresos.generator.api.generator;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

public interface ICodeGenerator2 {

	/** Checks the system model; problems go to the status. */
	void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status);

	/** Generates; messages go to the context. */
	void generate(CodeGeneratorContext context);

	String getDefaultMode();

	String[] getAvailableModes(ParameterSet parameters);
}
