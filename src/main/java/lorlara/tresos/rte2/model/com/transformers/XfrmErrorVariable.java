/*
 * Represents a C structure variable for transformer error information with two named members,
 * transformerClass and errorCode. It can emit statements that set both members to the defaults
 * defined on RteTransformerErrorType.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;

import java.util.EnumSet;

public class XfrmErrorVariable extends CStructure {

	/**
	 * Constructor
	 *
	 * @param type
	 *            Type
	 * @param name
	 *            Name
	 * @param initialValue
	 *            Initial value
	 * @param options
	 *            Options
	 * @param scope
	 *            Scope into which this object is added
	 */
	public XfrmErrorVariable(RteTransformerErrorType type, CharSequence name,
			CComplexValue initialValue, EnumSet<CVariable.Options> options, CScope scope) {
		super(type, name, initialValue, options, scope);
	}

	/**
	 * Looks the member up by its element name, so the structure type must define a member called
	 * "transformerClass".
	 */
	public CVariable getTransformerClass() {
		return getElement("transformerClass");
	}

	public CPrimitiveVariable getErrorCode() {
		// The cast fails with ClassCastException if the "errorCode" member is not a primitive
		// variable.
		return (CPrimitiveVariable)getElement("errorCode");
	}

	public void generateDefaultValueAssignment(CStatements statements) {
		// Appends the errorCode assignment first and the transformerClass assignment second.
		statements.appendsn(getErrorCode().assignValue(RteTransformerErrorType.DEFAULT_VALUE_ERROR_CODE));
		statements.appendsn(getTransformerClass().assignValue(RteTransformerErrorType.DEFAULT_VALUE_TRANSFORMER_CLASS));
	}

}
