/*
 * Holds the RTE-owned, partition-located variable that stores the feedback status of one provided
 * data element. The variable has the standard return type and starts as RTE_E_TRANSMIT_ACK, which
 * the feedback APIs return when no other status is stored.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

public class FeedbackStatusBuffer extends AbstractBuffer {
	/**
	 * Constructor
	 */
	public FeedbackStatusBuffer(final Partition partition, final ShortenedName name, final PVariableDataInstance pVariableDataInstance) {
		super(name.getShortenedName(), ImplementationDataTypes.getInstance().getStdReturnType(), null, partition);
		// The C variable uses the shortened name, and its comment keeps the original name.
		getVariable().setComment(name.getOriginalName());
		Assert.assertNotNull("pVariableDataInstance", pVariableDataInstance);
		// Back link through which both feedback APIs reach this buffer via
		// getFeedbackStatusBuffer.
		pVariableDataInstance.setFeedbackStatusBuffer(this);
		setInitValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK);
	}

	@Override
	public CPrimitiveVariable getVariable() {
		// The cast relies on the base class having created a primitive variable for the standard
		// return type.
		return (CPrimitiveVariable) super.getVariable();
	}

	@Override
	protected boolean isVariableDataPrototype() {
		return false;
	}

	@Override
	public BufferType getBufferType() {
		return BufferType.RTE;
	}
}
