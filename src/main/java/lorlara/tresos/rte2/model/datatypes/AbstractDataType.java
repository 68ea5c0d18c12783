package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstr;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstrRule;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IInternalConstrs;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IPhysConstrs;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Base of the data type model; the name may be null, which toString and subclasses handle
 * explicitly.
 */
public abstract class AbstractDataType extends AbstractUUID
{
	private final String m_name;
	
	public AbstractDataType(String name)
	{
		m_name = name;
	}
	
	@Override
	@XmlElement(name="name")
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * Resolve the limits for the given type.
	 * 
	 * @param dataType an object implementing IAutosarDataType which may be an implementation data type or an 
	 *                 application data type
	 * @param isIntegerType true if the data type is an integer type. If the data type is not an integer type the 
	 *                 operation returns null. 
	 * 
	 * @return the limits, or null if none could be resolved
	 */
	protected Pair<BigInteger, BigInteger> resolveLimits(IAutosarDataType dataType, boolean isIntegerType)
	{
		// Only the first data constraint rule is read; any further rules are ignored.
		if (dataType.getSwDataDefProps() != null)
		{
			IDataConstr dataConstr = dataType.getSwDataDefProps().getDataConstr();				
			
			if (dataConstr != null) 
			{
				if(dataConstr.getDataConstrRules().size() > 0)
				{
					IDataConstrRule rule = dataConstr.getDataConstrRules().iterator().next();
				
					// Non-integer types always yield null here even when constraints exist, so
					// callers must treat null as "no limits" rather than an error.
					if (isIntegerType)
					{
						// Application data types carry physical limits, while implementation data
						// types carry internal limits, so the constraint set chosen depends on the
						// kind of type.
						if (dataType instanceof IApplicationDataType)
						{
							IPhysConstrs physConstr = rule.getPhysConstrs();
							return Range.parseLimits(physConstr);
						}
						else
						{
							IInternalConstrs internalConstrs = rule.getInternalConstrs(); 
							return Range.parseLimits(internalConstrs);
						}
					}
				}
			}
		}
		return null;
	}
	
	
	public abstract CValue getInvalidValue(final AbstractSwcBswInstance context, APIOperationStatus operationStatus);
	protected abstract RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status);
	
	/**
	 * Return the value of the instantiations of composite arguments of a rule based value specification.
	 * 
	 * @param compRBVS
	 *            The value who's arguments are asked for
	 * @param context
	 *            The SWC/BSW instance context
	 * @param imImplDataType
	 *            The implementation data type of the variable where the value will be written to
	 * @param subErrorContext
	 *            The message context with enough information to append enriched information
	 * @param status
	 *            The operation status object for error logging
	 * @return the list with all values of the instantiations of composite arguments of the rule based value specification
	 */
	protected abstract List<CValue> getCompositeRuleArgCValues(ICompositeRuleBasedValueSpecification compRBVS,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext,
			APIOperationStatus status);

	@Override
	public String toString()
	{
		// Falls back to the simple class name so anonymous types still print something readable,
		// e.g. "nameless StructImplementationDataType".
		return m_name != null ? m_name : "nameless " + getClass().getSimpleName();
	}

	/**
	 * Transform an abstract rule based value specification to a list of CValues, filled up to the
	 * remaining array size.
	 * @return the values, or an empty list if the value specification does not match this type
	 */
	public List<CValue> transformRuleBasedValueSpec(IAbstractRuleBasedValueSpecification valueSpec,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType,
			long remainingArraySize, StringBuilder subErrorContext, APIOperationStatus status)
	{
		// A null result means the specification kind did not match this type and the status
		// already holds the error, so only an empty list is returned.
		RuleArgValues ruleArgVals = getRuleArgVals(valueSpec, context, imImplDataType, subErrorContext, status);
		
		if(ruleArgVals != null)
		{
			// The remaining array size bounds how many values are produced when the rule fills up
			// an array.
			return ruleArgVals.fillUpRuleArgVals(remainingArraySize);
		}
		else
		{
			// No match, error was generated
			return Collections.emptyList();
		}
	}

	/**
	 * Final helper for types that accept only composite rule based specifications; any other kind
	 * adds a mismatch status and yields null.
	 */
	protected final RuleArgValues getCompositeRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec,
			AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status)
	{
		RuleArgValues ruleArgVals = null;
		if(ruleBasedValSpec instanceof ICompositeRuleBasedValueSpecification)
		{
			ICompositeRuleBasedValueSpecification compRBVS = (ICompositeRuleBasedValueSpecification)ruleBasedValSpec;
			ruleArgVals = RuleArgValues.newInstance(compRBVS, getCompositeRuleArgCValues(compRBVS, context, imImplDataType,
					subErrorContext, status));
		}
		else
		{
			status.addStatus(
					RteOperationStatus.RULE_BASED_VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getClass().getSimpleName(), this.getName(),
							ruleBasedValSpec.getClass().getSimpleName(), "CompositeRuleBasedValueSpecification", ((IClassEntity) ruleBasedValSpec).getOrigin()));
		}
		return ruleArgVals;
	}
}
