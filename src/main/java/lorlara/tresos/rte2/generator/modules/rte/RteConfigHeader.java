/*
 * Generates Rte_Cfg.h, which includes Std_Types.h, defines the VFB trace define and adds one
 * define per enabled trace hook function.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;

public class RteConfigHeader extends RteCHeader {

	private RteGenContext	rteGenContext	= null;

	public RteConfigHeader(RteGenContext rteGenContext) {
		super("include", "Rte_Cfg.h", "This file contains Rte configuration information", rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "");
		this.rteGenContext = rteGenContext;
		addInclusions();
		addMacros();
	}

	private void addInclusions() {
		addIncludeDirective("Std_Types.h");
	}

	private void addMacros() {

		addMacro(new CDefineMacro(rteGenContext.getImModel().getVfbTraceDefine()));

		// Disabled hooks get no define, so the hook headers take their #else branch and map those
		// hooks to no-op macros.
		rteGenContext.getImModel().getTraceHookFunctions().values().stream().filter(tHF -> tHF.isEnabled())
				.forEach(tHF -> addMacro(new CDefineMacro(tHF.getName())));

	}

}
