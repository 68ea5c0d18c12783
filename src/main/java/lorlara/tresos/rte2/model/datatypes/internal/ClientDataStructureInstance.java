/*
 * Holds the per-client data structure for a client-server client and gives typed access to its
 * clientId, timeout alarm, timestamp and request-buffer pointer. ClientDataStructureType declares
 * only clientId. The timeout alarm, the timestamp and the pointer to the client's request buffer
 * are added afterwards by addTimeoutAlarm, allocateTimestamp and addClientRequestBuffer, so their
 * getters depend on those calls having been made.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.os.OsAlarm;

import java.util.EnumSet;

public class ClientDataStructureInstance extends CStructure {

	private static final String TIMESTAMP_VAR_NAME = "timestamp";

	private AbstractClient m_client;

	/**
	 * ClientDataStructureType.createCVariable uses this constructor, which leaves the client
	 * unset, so getClient returns null for such instances.
	 */
	ClientDataStructureInstance(ClientDataStructureType dataType,
			CharSequence name, CComplexValue initialValue,
			EnumSet<CVariable.Options> options, CScope scope) {
		super(dataType, name, initialValue, options, scope);
	}

	public ClientDataStructureInstance(ClientDataStructureType dataType,
			CharSequence name, CComplexValue initialValue,
			EnumSet<CVariable.Options> options, CScope scope, AbstractClient client) {
		// Links both ways: the client is stored here and this instance is registered with it, so
		// client must not be null.
		this(dataType, name, initialValue, options, scope);

		m_client = client;
		m_client.setClientDataStructure(this);
	}

	public AbstractClient getClient() {
		return m_client;
	}

	public ClientRequestDataInstance getRequestBuffer() {
		// Resolves the requestBuffer pointer element, added by addClientRequestBuffer, to the
		// structure it refers to.
		return (ClientRequestDataInstance)
				((CPointer)getElement("requestBuffer")).followRef();
	}

	public CPrimitiveVariable getClientId() {
		return (CPrimitiveVariable)
				getElement("clientId");
	}

	public CPrimitiveVariable getTimeoutAlarm() {
		return (CPrimitiveVariable)
				getElement("timeoutAlarm");
	}

	/**
	 * Add the timeoutAlarm element to this instance.
	 */
	public void addTimeoutAlarm(OsAlarm timeoutAlarm) {
		addElement(new CPrimitiveVariable(
				ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.AlarmType),
				"timeoutAlarm",
				timeoutAlarm,
				null,
				CScope.GLOBAL));
	}

	public void allocateTimestamp() {
		PrimitiveImplementationDataType tickType =
			ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType);

		// Zero-initialized, so the timestamp starts at 0 ticks.
		addElement(new CPrimitiveVariable(
				tickType,
				TIMESTAMP_VAR_NAME,
				tickType.getZeroInitializationValue(),
				null,
				CScope.GLOBAL));
	}

	public CPrimitiveVariable getTimestamp() {
		return (CPrimitiveVariable)getElement(TIMESTAMP_VAR_NAME);
	}

	/**
	 * add a clientRequest to the clientInstance as pointer
	 */
	public void addClientRequestBuffer(ClientRequestDataInstance clientRequestBuffer) {
		// The clone, not the passed buffer, is marked as referenced by the new pointer, while the
		// pointer's initial value is the original buffer's address.
		CStructure clientRequestBufferElement = (CStructure) clientRequestBuffer.clone();

		CPointer pointerToClientRequestBuffer = new CPointer(
				new PointerImplementationDataType(clientRequestBuffer.getDataType(), false),
				"requestBuffer",
				clientRequestBuffer.getAddress(),
				null, CScope.GLOBAL);

		clientRequestBufferElement.setReferencedBy(pointerToClientRequestBuffer);
		this.addElement(pointerToClientRequestBuffer);
	}

	@Override
	public ClientDataStructureType getDataType() {
		return (ClientDataStructureType) super.getDataType();
	}

}
