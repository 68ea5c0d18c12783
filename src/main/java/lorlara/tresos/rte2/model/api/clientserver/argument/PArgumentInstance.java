/*
 * Provided-side argument of a server operation, which keeps the set of requester-side arguments
 * connected to it. The link runs both ways with RArgumentInstance: this side holds an ordered set,
 * and the requester side holds a single reference. Each side's mutator calls the other's so that
 * both ends stay consistent. Prototype-based instances use the public constructor, and BSW service
 * arguments go through the null-tolerant factory.
 */
package lorlara.tresos.rte2.model.api.clientserver.argument;

import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PArgumentInstance extends AbstractArgumentInstance<AbstractPOperationInstance<?, ?>>
{

	public PArgumentInstance(POperationInstance parent, IArgumentDataPrototype argumentDataPrototype, IDataTypePair dataTypes)
	{
		super(argumentDataPrototype, dataTypes, parent);
	}

	/**
	 * C-interface only
	 *
	 * @param op
	 * @param swServiceArg
	 * @throws OperationStatusException
	 */
	private PArgumentInstance(BswPOperationInstance op, ISwServiceArg swServiceArg) throws OperationStatusException
	{
		// The component or BSW instance that owns the operation's port supplies the context for
		// processing the service argument's data types.
		super(swServiceArg, op.getPortInstance().getParent(), op);
	}

	/**
	 * C-interface only
	 *
	 * @param op
	 * @param swServiceArg
	 * @return the new instance, or null if swServiceArg is null
	 * @throws OperationStatusException
	 */
	public static PArgumentInstance newInstance(BswPOperationInstance op, ISwServiceArg swServiceArg) throws OperationStatusException
	{
		// A null service argument yields null instead of an instance, so callers must check the
		// result.
		return swServiceArg == null ? null : new PArgumentInstance(op, swServiceArg);
	}

	/**
	 * Insertion order is kept, which decides which match
	 * getConnectedRArgumentInstanceOfROperationInstance finds first.
	 */
	private Set<RArgumentInstance> m_connectedRArgumentInstances = new LinkedHashSet<>();

	public Set<RArgumentInstance> getConnectedRArgumentInstances()
	{
		return Collections.unmodifiableSet(m_connectedRArgumentInstances);
	}

	/**
	 * Do not call directly
	 */
	public void addConnectedRArgumentInstance(RArgumentInstance connectedRArgumentInstance)
	{
		// When the add reports success, the requester side is pointed here. Its setter then calls
		// back into this method, and the call chain stops because the requester's reference
		// already equals this.
		if (GeneralHelpers.nullSafeAdd(this.m_connectedRArgumentInstances, connectedRArgumentInstance))
		{
			connectedRArgumentInstance.setConnectedPArgumentInstance(this);
		}
	}

	/**
	 * Do not call directly. <br/>
	 * Called from RArgumentInstance if its connected PArgumentInstance is changed
	 */
	void removeConnectedRArgumentInstance(RArgumentInstance connectedRArgumentInstance)
	{
		// Package-private and one-sided: it changes only this set, because the requester has
		// already replaced its own reference.
		this.m_connectedRArgumentInstances.remove(connectedRArgumentInstance);
	}

	public RArgumentInstance getConnectedRArgumentInstanceOfROperationInstance(AbstractROperationInstance<?, ?, ?> roi)
	{
		// Matches by identity on the parent operation instance and returns the first hit in
		// connection order, or null when no connected argument belongs to roi.
		final RArgumentInstance rArgument = getConnectedRArgumentInstances().stream().filter(candidate -> candidate.getOperationInstance() == roi).findFirst().orElse(null);
		return rArgument;
	}
}
