/*
 * Represents a client's request buffer structure and gives typed access to its state, sequence
 * number, client id, status, arguments, return value and optional elements by fixed element names.
 * Argument element names come from ClientRequestDataType, so lookups here match how the type named
 * them. generateEmpty emits the C statements that reset the buffer to its ready state.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

/**
 * Instance of a client request data structure.
 */

public class ClientRequestDataInstance extends CStructure
{

	private AbstractClient m_client;

	public ClientRequestDataInstance(ClientRequestDataType dataType, ShortenedName instanceName, AbstractClient client)
	{
		// The shortened name becomes the C identifier, while the full original name is kept as the
		// variable's comment. The buffer is static with global scope and is registered with its
		// client, which therefore must not be null.
		super(dataType, instanceName.getShortenedName(), null,
				EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
		
		setComment(instanceName.getOriginalName());
		
		m_client = client;
		m_client.setClientRequestBuffer(this);
	}

	/**
	 * Constructor for ClientRequestDataInstance without a bound client.
	 * 
	 * @param dataType	type of the client request data
	 */
	public ClientRequestDataInstance(
			ClientRequestDataType dataType,
			CharSequence name, CScope scope)
	{
		// Here no options are set and no client is bound, so getClient returns null until
		// setClient is called.
		super(dataType, name, null, null, scope);
	}

	/**
	 * bind a client to ClientRequestData
	 */
	public void setClient(AbstractClient client) {
		// Unlike the binding constructor, this only stores the client and does not register the
		// buffer with it.
		this.m_client = client;
	}

	public AbstractClient getClient()
	{
		return m_client;
	}

	public CPrimitiveVariable getState()
	{
		return (CPrimitiveVariable) getElement("rteState");
	}

	public CPrimitiveVariable getSequenceNumber()
	{
		return (CPrimitiveVariable) getElement("rteSequenceNumber");
	}

	public CPrimitiveVariable getMetaData()
	{
		return (CPrimitiveVariable) getElement("rteMetaData");
	}

	public CPrimitiveVariable getActivationReason()
	{
		return (CPrimitiveVariable) getElement("rteActivationReason");
	}

	public CVariable getArgument(RArgumentInstance rArg)
	{
		// The element name comes from the data type, so it is the one the type created for this
		// argument.
		return getElement(getDataType().getElementName(rArg));
	}

	public CVariable getArgument(PArgumentInstance pArg)
	{
		return getElement(getDataType().getElementName(pArg));
	}

	public CVariable getArgument(AbstractPOperationInstance<?, ?> poi, PortArgumentValue pdav)
	{
		return getElement(getDataType().getElementName(poi, pdav));
	}

	public CPrimitiveVariable getClientId()
	{
		return (CPrimitiveVariable) getElement("rteClientId");
	}

	public CPrimitiveVariable getStatus()
	{
		return (CPrimitiveVariable) getElement("rteStatus");
	}

	public CVariable getReturnValue()
	{
		return getElement("returnValue");
	}

	@Override
	public ClientRequestDataType getDataType()
	{
		return (ClientRequestDataType) super.getDataType();
	}

	public CVariable getResultSignalId()
	{
		return getElement("rteSendSignalId");
	}

	/**
	 * Optional element telling whether this client communicates with a software-component outside this ECU.
	 */
	public CPrimitiveVariable getIsExternalClient() {
		return (CPrimitiveVariable) getElement("rteIsExternalClient");
	}

	/**
	 * Returns the element that stores the transformer error.
	 */
	public XfrmErrorVariable getTransformerError() {
		return (XfrmErrorVariable) getElement("rteTransformerError");
	}

	/**
	 * Generates code that initializes the request buffer to empty state.
	 */
	public void generateEmpty(CStatements targetStmts) { 
		// The sequence number is optional: it is reset to 0 only when present, and it is written
		// before the state is set to RTE_CLIENT_REQUEST_READY. The state element is always
		// dereferenced, so it must exist.
		CPrimitiveVariable seqNumber = getSequenceNumber();
		if(seqNumber != null) {
			targetStmts.appendsn(seqNumber.assignValue(CPrimitiveValue.unsignedValue(0L)));
		}
		targetStmts.appendsn(getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_READY));
	}
        
}
