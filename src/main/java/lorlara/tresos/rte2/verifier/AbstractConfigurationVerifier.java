package lorlara.tresos.rte2.verifier;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;

/**
 * Abstract base class for all verifier classes that verify different types of
 * configuration (general verification, SWC/BSW, TimingEvents...).
 *
 */
public abstract class AbstractConfigurationVerifier {

	protected final EcuCDataModelAccessor m_ecucAccessor;
	protected final APIOperationStatus m_status;

	/**
	 * Standard constructor which init the master accessor and the operation status object.
	 *
	 * @param status operation status object
	 */
	public AbstractConfigurationVerifier(APIOperationStatus status) {
		// The accessor is taken from the model singleton at construction, so the intermediate
		// model must already hold its ECUC accessor when a verifier is created.
		this.m_ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
		// All findings of a verifier are added to this shared status object rather than thrown.
		this.m_status = status;
	}

	/**
	 * abstract method for the verification.
	 */
	public abstract void verify();

}
