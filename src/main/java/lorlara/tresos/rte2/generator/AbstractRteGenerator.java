/*
 * Builds and verifies the intermediate model shared by two generators, BSWMD and RTE, which tell
 * themselves apart through getCurrent. prepareModel reads the Rte, Os and Com module
 * configurations and the ecuid variable, runs the PreProcessor and then the configuration
 * verifiers, and on success creates the RteGenContext; any failure adds a message to the context
 * and returns null. The BSWMD generator stores the finished model in the context variables, and
 * the RTE generator reuses a stored model instead of rebuilding it. verifySystemModel follows the
 * same pattern for system-model checks: it stores its outcome as a Boolean, so a later RTE run
 * only reports an earlier failure.
 */
package lorlara.tresos.rte2.generator;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.preprocessor.PreProcessor;
import lorlara.tresos.rte2.verifier.AbstractConfigurationVerifier;
import lorlara.tresos.rte2.verifier.BswConfigurationVerifier;
import lorlara.tresos.rte2.verifier.EcuExtractVerifier;
import lorlara.tresos.rte2.verifier.GeneralConfigurationVerifier;
import lorlara.tresos.rte2.verifier.RteConfigurationVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.verifier.asr40.external.RteBswModuleDescriptionVerifier;
import eb.tresos.swcutils.api.verifier.asr40.external.RteGeneralVerifier;
import eb.tresos.swcutils.api.verifier.asr40.external.RteSystemDescriptionVerifier;
import eb.tresos.swcutils.api.verifier.asr40.generated.operationstatus.RteGeneralVerifierOperationStatus;

import java.util.Map;

/**
 * Base class for Tresos code generators.
 *
 */
@SuppressWarnings("javadoc")
public abstract class AbstractRteGenerator implements ICodeGenerator2 {

    /**
     * Role of the running generator; it decides who writes and who reads the cached model and
     * verification result.
     */
    protected enum GENERATOR {
        BSWMD, RTE
    }
    /** Key under which the BSWMD generator caches the intermediate model for the RTE generator */
    private static final String GENCONTEXT_MODEL_KEY = "rte.model.cache.internal";
/**
 * Used by BSWMD generator and RTE generator to indicate if EcuExtract verification completed with errors or not
 */
    private static final String VERIFY_SYSTEM_MODEL_KEY = "rte.verify.system.model";

    /**
     * Subclasses return their role; prepareModel and verifySystemModel branch on this value.
     */
    abstract protected GENERATOR getCurrent();

    protected IntermediateModel prepareModel(CodeGeneratorContext context) {

		Map<String, Object> contextVars = context.getVariables();

		// Only the RTE generator reads the cache; the BSWMD generator always builds anew. A
		// missing or non-model value falls through to a full build.
		if (getCurrent() == GENERATOR.RTE) {
			Object o = contextVars.get(GENCONTEXT_MODEL_KEY);
			if (o instanceof IntermediateModel)
				return (IntermediateModel) o;
		}
		
        IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class,
                context.getDCtxtVariable());
        IAUTOSAR autosarRoot = (IAUTOSAR) rootEntity;
        DCtxt rteDCtxt = EcuCDataModelAccessor.getModuleConfig("Rte", context);
        DCtxt osDCtxt = EcuCDataModelAccessor.getModuleConfig("Os", context);
        // Only Rte and Os are required; a missing Com configuration is passed to the accessor as
        // null.
        DCtxt comDCtxt = EcuCDataModelAccessor.getModuleConfig("Com", context);
        if (rteDCtxt == null) {
            context.addMessage(RteOperationStatus.ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION("Rte"));
            return null;
        }
        if (osDCtxt == null) {
            context.addMessage(RteOperationStatus.ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION("Os"));
            return null;
        }
		EcuCDataModelAccessor ecucAccessor = new EcuCDataModelAccessor(rteDCtxt, osDCtxt, comDCtxt);
       	IntermediateModel imModel = IntermediateModel.create(ecucAccessor);
        // The target and derivate variables default to null when they are not set.
        AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor = new TargetDepBaseTypePropertiesAccessor(
        						rteDCtxt,
                                (String) context.getVariable("target", String.class, null),
                                (String) context.getVariable("derivate", String.class, null)
                                );
        GenerationPhase genPhase = ecucAccessor.rte.getGenerationPhase();
        String ecuId = context.getStringVariable("ecuid", null);
        // An empty ecuid is treated the same as a missing one.
        if ((ecuId == null) || ("".equals(ecuId))) {
            context.addMessage(RteOperationStatus.FAILED_TO_FIND_ECU_ID());
            return null;
        }
        // Collects preprocessor problems; its messages are added to the context even when it stays
        // OK.
        APIOperationStatus tempStatus = APIOperationStatus.getOkStatus();
        PreProcessor preProcessor = new PreProcessor(autosarRoot, baseTypePropertiesAccessor,
                ecuId, genPhase, tempStatus);
        // The model is built from the AUTOSAR root before any result is checked.
        preProcessor.buildIntermediateModel();

        context.addMessage(tempStatus);
        if (!tempStatus.isOk()) {
            return null;
        }
        // A fresh status keeps verifier results separate from the preprocessing ones already
        // reported.
        tempStatus = APIOperationStatus.getOkStatus();
        // Passes false for isTriggeredBySvcAs, so the RTE checks run in their normal mode.
        verifyConfiguration(ecucAccessor.rte.getGenerationPhase(), false, tempStatus);
        context.addMessage(tempStatus);
        if (!tempStatus.isOk()) {
            return null;
        }
        // Cached only after preprocessing and configuration verification passed, so the RTE
        // generator never reuses a model that failed them.
        if ( getCurrent() == GENERATOR.BSWMD )
        	contextVars.put(GENCONTEXT_MODEL_KEY, imModel);
        // create RTE gen context
        RteGenContext.createRteGenContext(context, autosarRoot, genPhase);
        return imModel;
	}


	public void verifySystemModel(CodeGeneratorContext context, APIOperationStatus status) {
        Map<String, Object> contextVars = context.getVariables();
        
        Object statusIsSuccessful = contextVars.get(VERIFY_SYSTEM_MODEL_KEY);
        // A stored result is honoured only during the RTE run; a BSWMD run always verifies again
        // and overwrites it. Example: BSWMD stored false, so RTE adds
        // RTE_GENERATION_FAILED_DUE_TO_PREVIOUS_ERRORS and verifies nothing; if true was stored,
        // RTE adds nothing.
        if ((statusIsSuccessful instanceof Boolean) && (getCurrent() == GENERATOR.RTE)) {
            // during RTE generation -> do not perform system verification twice
            if (Boolean.FALSE.equals(statusIsSuccessful)) {
                status.addStatus(RteGeneralVerifierOperationStatus
                        .RTE_GENERATION_FAILED_DUE_TO_PREVIOUS_ERRORS());
            }
        } else {
            // no previous verification result available -> verify and store the result
			try {
			IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class,
					context.getDCtxtVariable());
			// The instanceof test also covers a null root.
			if ( !(rootEntity instanceof IAUTOSAR) ) {
				status.addStatus(RteOperationStatus.FAILED_TO_FIND_ROOT_NODE_OF_SYSTEM_MODEL());
				return;
			}
			IAUTOSAR autosarRoot = (IAUTOSAR) rootEntity;
			DCtxt rteDCtxt = EcuCDataModelAccessor.getModuleConfig("Rte", context);
			DCtxt osDCtxt = EcuCDataModelAccessor.getModuleConfig("Os", context);
			DCtxt comDCtxt = EcuCDataModelAccessor.getModuleConfig("Com", context);
			if (rteDCtxt == null) {
				status.addStatus(RteOperationStatus.ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION("Rte"));
				return;
			}
			if (osDCtxt == null) {
				status.addStatus(RteOperationStatus.ECUC_FAILED_TO_FIND_MODULE_CONFIGURATION("Os"));
				return;
			}
            String ecuId = context.getStringVariable("ecuid", null);
            if ((ecuId == null) || ("".equals(ecuId))) {
                status.addStatus(RteOperationStatus.FAILED_TO_FIND_ECU_ID());
                return;
            }
			EcuCDataModelAccessor ecucAccessor = new EcuCDataModelAccessor(rteDCtxt, osDCtxt, comDCtxt);
                
			RteGeneralVerifier.INSTANCE.verify(autosarRoot, status);
            // Checks depend on the phase: RTE_ONLY skips the BSW module description check, and
            // BSW_SCHED_ONLY skips the EcuExtract and system description checks. FULL and the
            // other phases run all four.
            if (!GenerationPhase.RTE_ONLY.equals(ecucAccessor.rte.getGenerationPhase())) {
				RteBswModuleDescriptionVerifier.INSTANCE.verify(autosarRoot, status);
            }
            if (!GenerationPhase.BSW_SCHED_ONLY.equals(ecucAccessor.rte.getGenerationPhase())) {
                EcuExtractVerifier.verify(autosarRoot, ecuId, status);
				RteSystemDescriptionVerifier.INSTANCE.verify(autosarRoot, status);
            }
			} finally {
            // Runs on every exit, including the early returns and a thrown exception, so the next
            // RTE run sees whatever status.isOk() reports at that point.
            contextVars.put(VERIFY_SYSTEM_MODEL_KEY, status.isOk());
        }
        }
    }

    /**
     * All three verifiers write to the same status, so the return value reflects every check that
     * ran. The general check always runs; RTE checks run unless the phase is BSW_SCHED_ONLY, and
     * BSW checks run unless it is RTE_ONLY. Example: FULL runs all three.
     */
    public static boolean verifyConfiguration(GenerationPhase generationPhase, boolean isTriggeredBySvcAs, APIOperationStatus status) {
        // general pre-checks
        AbstractConfigurationVerifier configVerifier = new GeneralConfigurationVerifier(status);
        configVerifier.verify();

        if (!GenerationPhase.BSW_SCHED_ONLY.equals(generationPhase)) {
            // do RTE specific pre-checks (Rte aspect)
            configVerifier = new RteConfigurationVerifier(isTriggeredBySvcAs, status);
            configVerifier.verify();
        }
        if (!GenerationPhase.RTE_ONLY.equals(generationPhase)) {
            // do BSW specific pre-checks (Os, Com aspects)
            configVerifier = new BswConfigurationVerifier(status);
            configVerifier.verify();
        }
        return status.isOk();
    }

    /**
     * Records the exception as a FATAL_ERROR child status carrying its stack trace, and does not
     * rethrow it.
     */
    public static void showFatalErrorMessage(APIOperationStatus status, RuntimeException e) {

        // create error message indicating the fatal error
        OperationStatus childStatus = status.addStatus(RteOperationStatus.FATAL_ERROR());
        childStatus.setStackTrace(e.getStackTrace());
    }
}
