package lorlara.tresos.rte2.verifier;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.tresosdb.api.model.util.v2.ecuextract.EcuExtract;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

/**
 * Verification methods which check the structure, references and restrictions of an ECU Extract.
 */
public class EcuExtractVerifier {
	/**
	 * Perform verification of ECU extract
	 * @param autosarRoot AUTOSAR root to use
	 * @param ecuId ECU extract id
	 * @param status operational status
	 */
	public static void verify(IAUTOSAR autosarRoot, String ecuId, APIOperationStatus status) {
		EcuExtract ecuExtract = new EcuExtract(autosarRoot, ecuId);
		// The extract is built from the given root and id; a missing system means the id matched
		// nothing.
		ISystem extractSystem = ecuExtract.getSystem();
		if (extractSystem == null) {
			status.addStatus(RteOperationStatus.ECU_EXTRACT_NOT_FOUND());
		} else if (extractSystem.getRootSoftwareComposition() == null ||
				extractSystem.getRootSoftwareComposition().getSoftwareComposition() == null) {
			status.addStatus(RteOperationStatus.ROOT_SOFTWARE_COMPOSITION_NOT_FOUND());
		}
	}
}
