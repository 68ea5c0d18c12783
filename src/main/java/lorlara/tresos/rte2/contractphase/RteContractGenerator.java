/*
 * Runs the RTE contract phase. It resolves the AUTOSAR root from the generator context, builds an
 * intermediate model through a preprocessor, and writes the contract headers and component
 * template C files. Every written file and any failure are recorded in one shared status. generate
 * reads two system properties and hands over to generateContractPhase, which can also be called
 * directly without a prior context. Each run ends by resetting the intermediate model's instance
 * in a finally block; verifySystemModel runs two verifiers, and contract is the only mode offered.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generated.templates.Rte_h_Template;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.rte2.generator.modules.rte.ComponentMemMepHeader;
import lorlara.tresos.rte2.generator.modules.rte.ComponentTemplateCFile;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentTypeHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteTypesHeaderFile;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.preprocessor.PreProcessor;
import lorlara.tresos.rte2.util.CodeIndent;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.verifier.asr40.external.RteGeneralVerifier;
import eb.tresos.swcutils.api.verifier.asr40.external.RteSystemDescriptionVerifier;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class RteContractGenerator implements ICodeGenerator2 {

	/**
	 * System property whose presence, with any value, turns on merging of user sections from
	 * existing contract templates.
	 */
	private static final String CONTRACT_MERGE_TEMPLATES = "contract.merge";
	/**
	 * System property holding a semicolon-separated list of component type names; when set, only
	 * instances of those types get per-component files.
	 */
	private static final String CONTRACT_COMPONENTS = "contract.components";
	/**
	 * Sole mode name, returned by both getDefaultMode and getAvailableModes.
	 */
	private static final String MODE_CONTRACT = "contract";

	/**
	 * Set by generate, or built by generateContractPhase when still null; once set it is kept, so
	 * a later direct call to generateContractPhase reuses it instead of building a new one.
	 */
	private CodeGeneratorContext m_context;

	public RteContractGenerator() {
		super();
	}

	/*
	 * --------------------------------------------------------------------------------------------
	 * Interface implementation
	 * --------------------------------------------------------------------------------------------
	 */

	@Override
	public void generate(CodeGeneratorContext context) {
		// Stored first so that generateContractPhase finds a context and does not build its own.
		m_context = context;

		IAUTOSAR autosarRoot = (IAUTOSAR) DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, m_context.getDCtxtVariable());
		// Without a root there is nothing to generate, so the failure goes straight to the context
		// and generateContractPhase is never run.
		if (autosarRoot == null) {
			m_context.addMessage(RteOperationStatus.FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL());
			return;
		}

		boolean isContractPhaseTemplateMerge = false;
		Set<String> contractComponents = null;
		if (System.getProperty(CONTRACT_MERGE_TEMPLATES) != null) {
			isContractPhaseTemplateMerge = true;
		}
		if (System.getProperty(CONTRACT_COMPONENTS) != null) {
			// Splitting on ';' into a LinkedHashSet drops repeated names and keeps the given
			// order; for example "A;B;A" yields {A, B}.
			contractComponents = new LinkedHashSet<>(Arrays.asList(System.getProperty(CONTRACT_COMPONENTS).split(";")));
		}
		// Target and derivate are null when the context lacks these variables.
		AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor = new TargetDepBaseTypePropertiesAccessor(
				m_context.getDCtxtVariable(), m_context.getVariable("target", String.class, null),
				m_context.getVariable("derivate", String.class, null));
		// A fresh OK status collects every message of the run and is handed to the context once,
		// after generation returns.
		APIOperationStatus tempStatus = APIOperationStatus.getOkStatus();
		// Headers and sources both go to the same output path here.
		generateContractPhase(autosarRoot, tempStatus, isContractPhaseTemplateMerge, contractComponents, baseTypePropertiesAccessor,
				m_context.getOutputPath(), m_context.getOutputPath());
		m_context.addMessage(tempStatus);
	}

	/**
	 * The contract phase generation process.
	 * 
	 * @param autosarRoot
	 *            The root of the AUTOSAR model.
	 * @param status
	 *            The operation status, containing all the information needed to inform the user.
	 * @param isContractPhaseTemplateMerge
	 *            If the merge of the user sections from the contract phase templates is enabled.
	 * @param contractComponents
	 *            The components to be generated in the contract phase.
	 * @param baseTypePropertiesAccessor
	 *            The base types accessor, e.g. {@link TargetDepBaseTypePropertiesAccessor}
	 * @param headerPath
	 *            The path where to generate the header files
	 * @param sourcePath
	 *            The path where to generate the source files
	 */
	public void generateContractPhase(IAUTOSAR autosarRoot, APIOperationStatus status, boolean isContractPhaseTemplateMerge,
			Set<String> contractComponents, AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor, java.io.File headerPath,
			java.io.File sourcePath) {
		// Runtime failures below are reported as fatal through RteGenerator instead of being
		// propagated, and the finally block resets the intermediate model on every exit, including
		// the early returns.
		try {

			// model access
			EcuCDataModelAccessor ecucAccessor = new EcuCDataModelAccessor(null, null, null);
			IntermediateModel imModel = IntermediateModel.create(ecucAccessor);

			PreProcessor preProcessor = new PreProcessor(autosarRoot, baseTypePropertiesAccessor, "DefaultEcu",
					GenerationPhase.RTE_CONTRACT, status);
			// Covers callers that skip generate: a context is built from headerPath and two empty
			// maps.
			if (m_context == null) {
				m_context = new CodeGeneratorContext(null, headerPath, new LinkedHashMap<>(), new LinkedHashMap<>(), null);
			}

			// The merge flag is placed on the model before buildIntermediateModel runs.
			imModel.setContractPhaseTemplateMerge(isContractPhaseTemplateMerge);
			RteGenContext rteGenContext = RteGenContext.createRteGenContext(m_context, autosarRoot, GenerationPhase.RTE_CONTRACT);
			preProcessor.buildIntermediateModel();
			// The preprocessor reports problems only through status, so a non-OK result stops
			// before any file is written; this return skips the finished message but still runs
			// the finally block.
			if (!status.isOk()) {
				status.addStatus(RteOperationStatus.CONTRACT_PHASE_FAILED());
				return;
			}

			try {
				// Rte.h
				String file = headerPath.getAbsolutePath() + java.io.File.separatorChar + "Rte.h";
				rteGenContext.setOutputFileName(file);
				// The file is recorded as generated before the template runs, so it is listed even
				// if writing then fails.
				status.addStatus(RteOperationStatus.CONTRACT_PHASE_GENERATED_FILE(file));
				StringBuffer output = new StringBuffer();
				rteGenContext.getJetEngine().generate(Rte_h_Template.class, output);
				// Template output is indented against the context before writing, and closing the
				// writer completes Rte.h before later files are generated.
				rteGenContext.getWriter().append(CodeIndent.indent(output, m_context));
				rteGenContext.getWriter().close();

				// Rte_Type.h
				RteTypesHeaderFile typesHeaderFile = new RteTypesHeaderFile(headerPath.getAbsolutePath(),
						rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase());
				typesHeaderFile.generate();
				status.addStatus(RteOperationStatus.CONTRACT_PHASE_GENERATED_FILE(typesHeaderFile.getFilePath()));

				//
				// per partition
				//

				Set<String> aSCTs = new LinkedHashSet<>();
				for (Partition partition : imModel.getPartitions()) {
					// The partition is set on the context before its instances are generated.
					rteGenContext.setPartition(partition);

					// per component instance
					for (AtomicSoftwareComponentInstance aSCI : partition.getAtomicComponentInstances()) {

						// If a component selection is given, skip the components not in it
						if ((contractComponents != null) && !contractComponents.contains(aSCI.getComponentTypeName())) {
							continue;
						}

						// ComponentMemMepHeader runs for every selected instance, even when its
						// type was already handled, and its path is not added to the status.
						ComponentMemMepHeader componentMemMapHeader = new ComponentMemMepHeader(aSCI.getComponentTypeName(),
								rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase());
						componentMemMapHeader.generate();

						// For example, two instances of one type in two partitions give two
						// ComponentMemMepHeader runs but only one set of the three files below,
						// built from the first instance.
						if (!aSCTs.contains(aSCI.getComponentTypeRef())) {
							aSCTs.add(aSCI.getComponentTypeRef());

							// The instance is set on the context before the three per-type
							// generators run.
							rteGenContext.setAtomicSoftwareComponentInstance(aSCI);

							// Rte_Type_<ASCT>.h
							RteComponentTypeHeader componentTypeHeaderFile = new RteComponentTypeHeader(sourcePath.getAbsolutePath(),
									rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI);
							componentTypeHeaderFile.generate();
							status.addStatus(RteOperationStatus.CONTRACT_PHASE_GENERATED_FILE(componentTypeHeaderFile.getFilePath()));

							// Rte_<ASCI>.h
							RteComponentHeader componentHeaderFile = new RteComponentHeader(sourcePath.getAbsolutePath(),
									rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI);
							componentHeaderFile.generate();
							status.addStatus(RteOperationStatus.CONTRACT_PHASE_GENERATED_FILE(componentHeaderFile.getFilePath()));

							// <ASCT>.c
							ComponentTemplateCFile componentTemplateCFile = new ComponentTemplateCFile(sourcePath.getAbsolutePath(),
									rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), aSCI);
							componentTemplateCFile.generate();
							status.addStatus(RteOperationStatus.CONTRACT_PHASE_GENERATED_FILE(componentTemplateCFile.getFilePath()));
						}
					}
				}
			} catch (IOException ex) {
				// An IO failure stops the run after whatever files were already written, and the
				// return skips the finished message.
				status.addStatus(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
				status.addStatus(RteOperationStatus.CONTRACT_PHASE_FAILED());
				return;
			}
		} catch (RuntimeException e) {
			// Stack traces are printed only in RTE debug mode; after a runtime failure the method
			// still goes on to add the finished message, unlike the IO and preprocessor failures.
			if (IntermediateModel.isRteDebug()) {
				e.printStackTrace();
			}

			RteGenerator.showFatalErrorMessage(status, e);
		} finally {
			IntermediateModel.resetInstance();
		}
		status.addStatus(RteOperationStatus.CONTRACT_PHASE_GENERATION_FINISHED());
	}

	@Override
	public void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status) {
		// instanceof is also false for null, so a missing or wrongly typed root ends here, and
		// that message goes only into status, not to the context.
		IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, context.getDCtxtVariable());
		if (!(rootEntity instanceof IAUTOSAR)) {
			status.addStatus(RteOperationStatus.FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL());
			return;
		}

		// Reached only with a valid root; the status, including verifier results, is then passed
		// to the context.
		verify(rootEntity, status);
		context.addMessage(status);
	}

	/**
	 * Expects an IAUTOSAR, since any other entity makes the casts throw ClassCastException; the
	 * general verifier runs first, then the system description verifier, both adding to the same
	 * status.
	 */
	public void verify(IEntity rootEntity, APIOperationStatus status) {
		RteGeneralVerifier.INSTANCE.verify((IAUTOSAR) rootEntity, status);

		RteSystemDescriptionVerifier.INSTANCE.verify((IAUTOSAR) rootEntity, false, status);
	}

	@Override
	public String getDefaultMode() {
		return MODE_CONTRACT;
	}

	@Override
	public String[] getAvailableModes(ParameterSet parameters) {
		// Contract is the only mode, whatever the parameters.
		return new String[] { MODE_CONTRACT };
	}
}
