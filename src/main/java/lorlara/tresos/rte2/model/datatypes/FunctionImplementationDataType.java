/*
 * Models a C function pointer type built from a return type and an argument list, and emits it as
 * a typedef through the function pointer definition macro. It zero-initializes to the null pointer
 * define and creates CFunctionPointer variables. Type references, value specifications and
 * rule-based values are not supported and yield null.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.FuncPointerDefinitionMacro;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.util.EnumSet;

/**
 * Implementation data type of a function pointer with a return type and arguments.
 */
public class FunctionImplementationDataType extends AbstractImplementationDataType
{
	private final AbstractImplementationDataType m_returnType;
	private final Arguments m_arguments;

	public FunctionImplementationDataType(String functionName, Arguments arguments)
	{
		// Without a return type the function returns void.
		this(functionName, VoidImplementationDataType.VOID, arguments);
	}
	
	public FunctionImplementationDataType(String functionName, AbstractImplementationDataType returnType, Arguments arguments)
	{
		super(functionName, false, false, TYPE.POINTER);
		m_returnType = returnType;
		
		// Arguments must be non-null; generateTypeDefinition also needs a non-null return type.
		Assert.assertNotNull("arguments", arguments);
		m_arguments = arguments;
	}

	@Override
	public String generateTypeDefinition()
	{
		// The typedef combines the return type's variable declaration type, the argument types
		// from Arguments.generateArgumentTypes and this type's name.
		return new FuncPointerDefinitionMacro(false, m_returnType.generateVariableDeclarationType(), getArgumentTypeList(), getName()).toString();
	}

	public AbstractImplementationDataType getReturnType()
	{
		return m_returnType;
	}
	
	public Arguments getArguments() 
	{
		return m_arguments;
	}
	
	public String getArgumentTypeList() 
	{
		return m_arguments.generateArgumentTypes();
	}
	
	@Override
	public CValue getZeroInitializationValue()
	{
		return CNullPtrDefine.INSTANCE;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(
			IImplementationDataType typeRef)
	{
		// Function types cannot be referenced under another type name, so both overloads return
		// null.
		return null;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String name)
	{
		return null;
	}

	@Override
	public CFunctionPointer createCVariable(CharSequence name, EnumSet<CVariable.Options> options,
			CScope scope)
	{
		// Variables of this type are function pointers bound to this type, the given name, options
		// and scope.
		return new CFunctionPointer(this, name, null, options, scope);
	}

	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec,
			APIOperationStatus status, StringBuilder errorContext)
	{
		return null; //We don't support value specs for function implementation datatypes
	}

	@Override
	public String getAlignmentPostfix()
	{
		// No alignment postfix is emitted for function pointer types.
		return "";
	}

	@Override
	protected RuleArgValues getRuleArgVals(
			IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType,
			StringBuilder subErrorContext, APIOperationStatus status)
	{
		// We do not support rule based value specifications of a function datatype
		return null;
	}

}
