package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * A wrapper class that is intended to wrap any kind of CExpression used within logical operator expressions
 */
public class CBooleanExpression implements ICBoolean
{
	/**
	 * The wrapped CExpression object
	 */
	protected final ICBoolean internalValue;
	
	/**
	 * A constructor wrapping a CExpression in a CBooleanExpression 
	 */
	public CBooleanExpression(final ICBoolean value)
	{
		this.internalValue = value;
	}

	/**
	 * Fixed associativity and precedence 0, whatever the wrapped value reports.
	 */
	@Override
	public ICValue.Associativity getAssociativity()
	{
		return ICValue.Associativity.LEFT_TO_RIGHT;
	}

	@Override
	public int getPrecedence()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		// Renders exactly as the wrapped value, so a null value makes this throw.
		return this.internalValue.toString();
	}
}
