/*
 * Requester-side argument of a client operation, linked to at most one provided-side
 * PArgumentInstance. Changing that link detaches this argument from the previous provider's set
 * and registers it with the new one. Prototype-based instances use the public constructor, and BSW
 * service arguments use the factory, which returns null for a null service argument.
 */
package lorlara.tresos.rte2.model.api.clientserver.argument;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;

public class RArgumentInstance extends AbstractArgumentInstance<AbstractROperationInstance<?, ?, ?>>
{

	public RArgumentInstance(ROperationInstance rOperationInstance, IArgumentDataPrototype argumentDataPrototype, IDataTypePair dataTypes)
	{
		super(argumentDataPrototype, dataTypes, rOperationInstance);
	}

	/**
	 * C-interface only
	 *
	 * @param rOperationInstance
	 * @param swServiceArg
	 * @throws OperationStatusException
	 */
	private RArgumentInstance(BswROperationInstance rOperationInstance, ISwServiceArg swServiceArg) throws OperationStatusException
	{
		super(swServiceArg, rOperationInstance.getPortInstance().getParent(), rOperationInstance);
	}

	/**
	 * C-interface only
	 *
	 * @param rOperationInstance
	 * @param swServiceArg
	 * @return the new instance, or null if swServiceArg is null
	 * @throws OperationStatusException
	 */
	public static RArgumentInstance newInstance(BswROperationInstance rOperationInstance, ISwServiceArg swServiceArg) throws OperationStatusException
	{
		return swServiceArg == null ? null : new RArgumentInstance(rOperationInstance, swServiceArg);
	}

	/**
	 * Null until a provider connects, and once set it can only be replaced by another provider,
	 * never cleared.
	 */
	private PArgumentInstance m_connectedPArgumentInstance = null;

	public PArgumentInstance getConnectedPArgumentInstance()
	{
		return m_connectedPArgumentInstance;
	}

	public void setConnectedPArgumentInstance(PArgumentInstance connectedPArgumentInstance)
	{ // NOSONAR (useless...)
		// Null is ignored and re-setting the same provider does nothing. This identity check is
		// also what stops the recursion with PArgumentInstance.addConnectedRArgumentInstance.
		if ((connectedPArgumentInstance != null) && (m_connectedPArgumentInstance != connectedPArgumentInstance)) // NOSONAR
		{
			if (this.m_connectedPArgumentInstance != null)
			{
				// Detaching from the old provider first keeps this argument in exactly one
				// provider's set.
				this.m_connectedPArgumentInstance.removeConnectedRArgumentInstance(this);
			}
			m_connectedPArgumentInstance = connectedPArgumentInstance;
			// The field is assigned before this call, so when the provider calls back into this
			// setter the identity check returns at once.
			connectedPArgumentInstance.addConnectedRArgumentInstance(this);
		}
	}
}
