/*
 * Models one argument of a client-server operation instance and keeps a link to that parent
 * operation instance. It is built either from an argument data prototype or, for BSW services,
 * from a service argument. Each constructor converts the database direction and server-argument
 * policy enums into model enums once and stores them in final fields. Data types are held as a
 * pair. An optional outer-port pair overrides what getDataTypesOfOuterPort returns. For JAXB only
 * the annotated members are written: name, direction, policy and a reference to the implementation
 * data type.
 */
package lorlara.tresos.rte2.model.api.clientserver.argument;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ArgumentDirectionEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ServerArgumentImplPolicyEnum;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * With access type NONE, JAXB binds only the annotated members, so the parent operation instance,
 * the prototype and the data type pairs are not serialized.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractArgumentInstance<TOperationInstance extends AbstractOperationInstance<?, ?>>
{
	private final TOperationInstance m_operationInstance;

	@XmlElement(name = "name")
	private final String m_name;
	
	/**
	 * Null when the instance was built by the BSW service constructor, so callers of
	 * getArgumentDataPrototype must allow for null.
	 */
	private final IArgumentDataPrototype m_argumentDataPrototype; // NOSONAR ExcessiveLineLength
	@XmlElement(name = "direction")
	private final ArgumentDirectionType m_direction;
	@XmlElement(name = "serverArgImplPolicy")
	private final ServerArgumentImplPolicyType m_serverArgImplPolicy;
	private final IDataTypePair m_dataTypes;

	/**
	 * Null means no override, and getDataTypesOfOuterPort then falls back to the pair given to the
	 * constructor.
	 */
	private IDataTypePair m_dataTypesOfOuterPort=null;

	/**
	 *
	 * @param dataTypes from callee
	 * @param oi        parent
	 */
	public AbstractArgumentInstance(IArgumentDataPrototype argumentDataPrototype, IDataTypePair dataTypes, TOperationInstance oi)
	{
		Assert.assertNotNull("operationInstance of AbstractArgumentInstance", oi);
		Assert.assertNotNull("argumentDataPrototype", argumentDataPrototype);
		Assert.assertNotNull("implementationDataType", dataTypes);
		
		m_argumentDataPrototype = argumentDataPrototype;
		m_dataTypes = dataTypes;
		// A prototype direction other than IN or OUT becomes INOUT, as getDirection shows.
		m_direction = getDirection(argumentDataPrototype.getDirection());
		m_serverArgImplPolicy = getServerArgImplPolicy(argumentDataPrototype.getServerArgumentImplPolicy());
		m_name = m_argumentDataPrototype.getShortName();
		m_operationInstance = oi;
	}

	/**
	 * C-interface only
	 *
	 * @param swServiceArg
	 * @param inst
	 * @param oi
	 * @throws OperationStatusException
	 */
	public AbstractArgumentInstance(ISwServiceArg swServiceArg, AbstractSwcBswInstance inst, TOperationInstance oi) throws OperationStatusException
	{
		// The data types are processed before the operation instance is checked, so an
		// OperationStatusException from this call can be thrown even when oi is null.
		final IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(swServiceArg, inst);

		Assert.assertNotNull("operationInstance of AbstractArgumentInstance", oi);
		m_argumentDataPrototype = null; // not allowed for bsw services
		m_dataTypes = dataTypes;
		// Passing null matches no policy constant, so BSW service arguments always get
		// ARGUMENT_TYPE.
		m_serverArgImplPolicy = getServerArgImplPolicy(null);

		// - swServiceArg.getBswModuleEntryOfReturnType()==null: no return value

		if (swServiceArg.getBswModuleEntryOfReturnType() == null) // NOSONAR FindBugs
		{
			// Without a return type the argument keeps its own short name and its converted
			// direction.
			m_name = swServiceArg.getShortName();
			m_direction = getDirection(swServiceArg.getDirection());
		} else
		{
			m_name = "returnValue"; // fixed name also for java

			// the return value always has direction out
			m_direction = ArgumentDirectionType.OUT;
		}

		m_operationInstance = oi;
	}

	/**
	 *
	 * @param direction UDM direction
	 * @return java direction
	 */
	public static ArgumentDirectionType getDirection(ArgumentDirectionEnum direction)
	{
		// Anything that is neither IN nor OUT maps to INOUT, and that includes null: for example
		// getDirection(null) skips both checks and returns INOUT.
		if (ArgumentDirectionEnum.IN.equals(direction))
		{
			return ArgumentDirectionType.IN;
		} else if (ArgumentDirectionEnum.OUT.equals(direction))
		{
			return ArgumentDirectionType.OUT;
		}
		return ArgumentDirectionType.INOUT;
	}

	/**
	 *
	 * @param serverArgumentImplPolicy UDM
	 * @return java
	 */
	private static ServerArgumentImplPolicyType getServerArgImplPolicy(ServerArgumentImplPolicyEnum serverArgumentImplPolicy)
	{
		// Null or an unmatched value falls through to ARGUMENT_TYPE, the same as USEARGUMENTTYPE.
		if (ServerArgumentImplPolicyEnum.USEARGUMENTTYPE.equals(serverArgumentImplPolicy))
		{
			return ServerArgumentImplPolicyType.ARGUMENT_TYPE;
		} else if (ServerArgumentImplPolicyEnum.USEARRAYBASETYPE.equals(serverArgumentImplPolicy))
		{
			return ServerArgumentImplPolicyType.POINTER_TO_BASETYPE;
		} else if (ServerArgumentImplPolicyEnum.USEVOID.equals(serverArgumentImplPolicy))
		{
			return ServerArgumentImplPolicyType.POINTER_TO_VOID;
		}
		return ServerArgumentImplPolicyType.ARGUMENT_TYPE; // undefined state
	}

	public IArgumentDataPrototype getArgumentDataPrototype()
	{
		return m_argumentDataPrototype;
	}

	public ArgumentDirectionType getDirection()
	{
		return m_direction;
	}

	public String getName()
	{
		return m_name;
	}

	public ServerArgumentImplPolicyType getServerArgImplPolicy()
	{
		return m_serverArgImplPolicy;
	}

	/**
	 * Serialized as an ID reference to the data type rather than as a nested copy. It always reads
	 * the constructor's pair and ignores any outer-port override.
	 */
	@XmlElement(name = "argumentTypeRef")
	@XmlIDREF
	public AbstractImplementationDataType getImplementationDataType()
	{
		return m_dataTypes.getDataType();
	}

	public IDataTypePair getDataTypes()
	{
		return m_dataTypes;
	}

	@Override
	public String toString()
	{
		return this.getName();
	}

	public TOperationInstance getOperationInstance()
	{
		return m_operationInstance;
	}

	public IDataTypePair getDataTypesOfOuterPort()
	{
		// For example, after setDataTypesOfOuterPort(null) this returns getDataTypes() again, so
		// the override can be cleared.
		return m_dataTypesOfOuterPort == null ? getDataTypes() : m_dataTypesOfOuterPort;
	}

	public void setDataTypesOfOuterPort(IDataTypePair dataTypesOfOuterPort)
	{
		m_dataTypesOfOuterPort = dataTypesOfOuterPort;
	}
}
