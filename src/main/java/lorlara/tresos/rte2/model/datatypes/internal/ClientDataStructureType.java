/*
 * Builds the structure type for a client's data structure, named Rte_ClientDS_<id>_Type, registers
 * it with the given operation instance and declares its single clientId element.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

public class ClientDataStructureType extends StructureImplementationDataType {

	public ClientDataStructureType(AbstractROperationInstance<?, ?, ?> roi,
			String clientInstanceInfoId)
	{
		super("Rte_ClientDS_" + clientInstanceInfoId + "_Type");
		Assert.assertNotNull("roi", roi);
		// register this type at the operation instance
		roi.setClientDataStructureType(this);

		// For inter-ECU calls the clientId type is taken from the transaction handle's clientId
		// element. If that yields null, or the call is local, an unsigned integer type suited to
		// numberOfClients is chosen instead.
		PrimitiveImplementationDataType clientIdType = null;
		int numberOfClients = roi.getNumberOfClients();
		if (roi.isInterEcuCall())
		{
			// reuse the ClientId format from the TransactionHandle if possible
			clientIdType = (PrimitiveImplementationDataType) ImplementationDataTypes.getInstance().
					getTransactionHandleType().getElementType("clientId");
		}
		if (clientIdType == null)
		{
			clientIdType = ModelHelpers.getSuitableUnsignedIntegerType(numberOfClients, false);
		}
		addElement("clientId", clientIdType);
	}

	@Override
	public ClientDataStructureInstance createCVariable(
			CharSequence name,
			EnumSet<CVariable.Options> options,
			CScope scope)
	{
		// Creates the instance without an initial value and without a bound client.
		return new ClientDataStructureInstance(this, name, null, options, scope);
	}

}
