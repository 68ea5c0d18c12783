/*
 * Generates the per-component-type hook header, which includes Rte_Cfg.h and Rte_Type.h and emits
 * preprocessor code for each trace hook function of the current instance's component type. For
 * each such hook, the output either declares it as an external function or maps it to a
 * function-like macro that does nothing. The constructor reads the RTE generation context from the
 * generator variable "rte.genContext" before adding inclusions and macros. The hook output is
 * wrapped in a code memory section only when VFB tracing is enabled and at least one hook belongs
 * to this component type.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.preprocessor.CBooleanExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefinedMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CUndefMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

public class RteComponentHookHeader extends RteCHeader {

	/**
	 * Assigned in the constructor and dereferenced by addMacros without a null check, so it has to
	 * be set before addMacros runs.
	 */
	private RteGenContext	rteGenContext	= null;

	public RteComponentHookHeader(JavaGenContext javaGenContext, GenerationPhase genPhase, String atomicSwCompTypeName) {
		super("include", "Rte_" + atomicSwCompTypeName + "_Hook.h", "This file contains Rte hook declarations for the software component type " + atomicSwCompTypeName, javaGenContext,
				genPhase, "");
		// Has to come before addMacros, which reads the accessor, the intermediate model and the
		// current instance through this context.
		rteGenContext = (RteGenContext) javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null);
		addInclusions();
		addMacros();
	}

	private void addInclusions() {
		addIncludeDirective("Rte_Cfg.h");
		addIncludeDirective("Rte_Type.h");
	}

	private void addMacros() {

		// default RTE_VFB_TRACE to 0 when included by a software component
		String rteVfbTrace = new String("RTE_VFB_TRACE");
		// Nested guards mean RTE_VFB_TRACE becomes 0 only when neither RTE_CORE nor RTE_VFB_TRACE
		// is defined, so component code defaults to tracing off while RTE core code keeps its own
		// setting.
		addMacro(new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"), new CIfEndifMacro(new CIfNotDefMacro(rteVfbTrace), new CDefineMacro(rteVfbTrace, CPrimitiveValue.signedValue(0L)))));

		// The start and stop sections test the same condition, so they are always emitted as a
		// pair, and no empty section appears when no hook matches.
		if (rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded()) {
			m_macrosSection.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_CODE");
		}

		AtomicSoftwareComponentInstance actualASCI = rteGenContext.getAtomicSoftwareComponentInstance();
		IAtomicSwComponentType componentType = actualASCI.getComponentType();

		// Visits every hook in the model, but only hooks whose component type is the very same
		// object as the current instance's type (reference comparison) produce output.
		for (TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values()) {

			if (componentType == tHF.getComponentType()) {
				// When the hook define (it bears the hook's name) is set but the VFB trace define equals
				// FALSE, it is undefined first, so the no-op macro branch below is used.
				addMacro(new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine()).logicalAnd(new CBooleanExpression(rteGenContext.getImModel().getVfbTraceDefine().isEqualTo(CDefine.FALSE)))),
										   new CUndefMacro(tHF.getName())));
				// Second block: if the hook define is still set, the hook is enabled and gets a
				// real declaration; otherwise the else branch below replaces it with a macro.
				CIfEndifMacro cIfEndifMacro = new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine())));
				addMacro(cIfEndifMacro);
				// Rte_Cfg.h, included above, defines a macro with the hook's name; undefining it
				// keeps the prototype's name from being expanded away by the preprocessor.
				cIfEndifMacro.appendsn(new CUndefMacro(tHF.getName()));

				// The prototype is non-static, takes the hook's own arguments and is placed in the
				// RTE_APPL_CODE memory class.
				cIfEndifMacro.addExternalFunctionDeclaration(CFunctionPrototype.Builder.create(tHF.getName()).setArguments(tHF.getArguments()).setCodeSection(MemoryClass.RTE_APPL_CODE.name())
						.setStatic(false).build());

				cIfEndifMacro.appendsn(new CElseMacro());
				// The disabled form expands to a void cast of 0 and takes the same parameters as
				// the hook, so existing call sites still compile but produce no call.
				cIfEndifMacro.appendsn(new CFunctionLikeMacro(tHF.getName(), CPrimitiveValue.signedValue(0L).castToVoid(), VoidImplementationDataType.VOID,
						tHF.getArguments().getCVariables().toArray(new CVariable[tHF.getArguments().size()])));
			}
		}

		// Mirrors the start-section condition above so the section is closed exactly when it was
		// opened.
		if (rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded()) {
			m_macrosSection.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_CODE");
		}
	}

	/**
	 * Returns true as soon as one hook has the current instance's component type, using the same
	 * identity test as addMacros; returns false when there are no hooks.
	 */
	private boolean areTraceHookFunctionsDeclarationNeeded() {
		boolean areTraceHookFuncDeclNeeded = false;

		for (TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values()) {

			if (rteGenContext.getAtomicSoftwareComponentInstance().getComponentType() == tHF.getComponentType()) {
				areTraceHookFuncDeclNeeded = true;
				break;
			}
		}
		return areTraceHookFuncDeclNeeded;
	}

}
