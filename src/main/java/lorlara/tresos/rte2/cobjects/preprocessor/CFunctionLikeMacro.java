package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ICCallable;
import lorlara.tresos.rte2.cobjects.MacroArgument;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

/**
 * Simplistic model for a function like C-Preprocessor #define macro instruction.
 * 
 * This macro is also {@link ICCallable} by generating an {@link CFunctionPrototype} for the macro.
 * 
 */
public class CFunctionLikeMacro extends CDefineMacro implements ICCallable
{
	/**
	 * The bare macro name, kept without the argument list so call() can name the prototype.
	 */
	private final String name;
	private final Arguments macroArguments = new Arguments();
	/**
	 * Used as the return type of the prototype that call() builds.
	 */
	private AbstractImplementationDataType returnType;

	/**
	 * Creates a #define macro with the given expression and variables.
	 * 
	 * @param name
	 *            Name of the macro
	 * @param expression
	 *            Expression of the macro.
	 * @param returnType
	 *            The return type of the macro
	 * @param noArgsInDefinition
	 *            If "true" no arguments will be added to the definition part, only for callers.
	 * @param variables
	 *            Variable arguments for the expression.
	 */
	public CFunctionLikeMacro(final String name, final ICValue expression, final AbstractImplementationDataType returnType, final boolean noArgsInDefinition,
			final CVariable...variables)
	{
		// With noArgsInDefinition the definition has no parameter list, yet the arguments are
		// still recorded for callers. A void return casts a primitive expression to void.
		super(name + (noArgsInDefinition ? "" : createArgumentList(variables)), prepareExpression(expression, returnType == VoidImplementationDataType.VOID));

		this.name = name;
		this.returnType = returnType;

		// Each variable becomes an IN argument of the generated prototype, in the given order.
		for (final CVariable variable : variables)
		{
			this.macroArguments.add(new MacroArgument(variable.getDataType(), variable.getName(), ArgumentDirectionType.IN));
		}
	}

	/**
	 * Creates a #define macro with the given expression and variables.
	 * 
	 * @param name
	 *            Name of the macro
	 * @param expression
	 *            Expression of the macro.
	 * @param returnType
	 *            The return type of the macro
	 * @param variables
	 *            Variable arguments for the expression.
	 */
	public CFunctionLikeMacro(final String name, final ICValue expression, final AbstractImplementationDataType returnType, final CVariable...variables)
	{
		this(name, expression, returnType, false, variables);
	}

	private static ICValue prepareExpression(ICValue expression, boolean returnsVoid)
	{
		// Non-primitive expressions pass through unchanged even for a void return.
		if (returnsVoid && expression instanceof ICPrimitive)
		{
			// We need to cast the given expression to void
			expression = ((ICPrimitive) expression).castTo(VoidImplementationDataType.VOID);
		}

		return expression;
	}

	/**
	 * Creates a #define macro with the given list of statements and embeds them into a do-while block statement.
	 * 
	 * @param name
	 *            Name of the macro.
	 * @param statements
	 *            List of statements that should go into the macro.
	 * @param variables
	 *            Variable arguments for the expression.
	 */
	public CFunctionLikeMacro(final String name, final CStatements statements, final CVariable...variables)
	{
		// The trailing backslash and newline put the do-while body on following lines of the same
		// directive.
		super(name + createArgumentList(variables) + " \\" + "\n", new DoWhileZero(statements));

		this.name = name;
		/*
		 * as we have a statement, not an expression the return type has to be void
		 */
		this.returnType = VoidImplementationDataType.VOID;

		for (final CVariable variable : variables)
		{
			this.macroArguments.add(new MacroArgument(variable.getDataType(), variable.getName(), ArgumentDirectionType.IN));
		}
	}

	private static String createArgumentList(final CVariable[] variables)
	{
		StringBuilder output = new StringBuilder("(");

		boolean first = true;
		for (final CVariable variable : variables)
		{
			if (first)
			{
				first = false;
			}
			else
			{
				output.append(", ");
			}

			// A referenced variable contributes its referencing variable's name; e.g. variables a
			// and b give "(a, b)". No variables gives "()".
			output.append(variable.getReferencedBy() != null ? variable.getReferencedBy().getName() : variable.getName());
		}

		output.append(")");

		return output.toString();
	}

	@Override
	public ICValue call(final ICValue...args)
	{
		// Builds a fresh prototype on every call and delegates argument handling to it.
		return CFunctionPrototype.Builder.createGeneric(this.name, this.returnType).setArguments(this.macroArguments).build().call(args);
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	/**
	 * A statement value implementation for embedding statements into a do-while loop, only for use with this class
	 */
	private static class DoWhileZero extends CValue
	{
		private CStatements statements;

		protected DoWhileZero(CStatements statements)
		{
			this.statements = statements;
		}

		@Override
		public String toString()
		{
			StringBuilder output = new StringBuilder();

			output.append("do {");
			output.append("\n");
			output.append(this.statements.toStringBuilder());
			output.append("\n");
			output.append("} while (0)");

			// Every newline becomes " \\\n" so the multi-line body stays a single macro
			// definition.
			return output.toString().replace("\n", " \\\n");
		}

		@Override
		public boolean isReadOnly()
		{
			// Read-only, so CDefineMacro adds the read-only review markup rather than write
			// instructions.
			return true;
		}
	}
}
