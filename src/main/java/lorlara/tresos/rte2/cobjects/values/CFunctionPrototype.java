/*
 * Describes a C function declaration that is assembled through the nested Builder and cannot be
 * changed afterwards. call turns argument values into one of four call-expression classes, chosen
 * by the return type. The Builder's create overloads bind the generic parameter T to the matching
 * value interface, so the result needs no cast. toString renders the declaration through
 * FunctionType, while the memory-section, prefix and include-prefix getters report where the
 * function is placed and which prefixes it uses.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.compilerabstraction.FuncDefinitionMacro;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.files.IMemSection;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

/**
 * T names the value interface that a call yields, such as ICVoid for a void return; it affects
 * only the unchecked cast in call.
 */
public class CFunctionPrototype<T extends ICValue> extends CStatement implements IMemSection {
	private final String name;
	private final Arguments arguments;

	/**
	 * Decides which call class call creates, and is emitted as the type in the declaration.
	 */
	private final AbstractImplementationDataType returnType;
	/**
	 * Never null after construction, because a missing section falls back to MemoryClass.RTE_CODE.
	 */
	private final String codeSection;
	private final boolean m_isStatic;
	/**
	 * May be null; getMemorySection then reports "CODE".
	 */
	private final String m_memorySection;
	private final String m_prefix;
	private final String m_includePrefix;
	private final FunctionType funcType;

	@Override
	public String getName() {
		return name;
	}

	public Arguments getArguments() {
		return arguments;
	}

	public AbstractImplementationDataType getReturnType() {
		return returnType;
	}

	/**
	 * Each call creates a new function data type from the name, return type and arguments.
	 */
	public FunctionImplementationDataType getPointerDataType() {
		return new FunctionImplementationDataType(this.name, returnType, arguments);
	}

	public boolean isStatic() {
		return m_isStatic;
	}

	/**
	 * Invokes this function with the given list of argument values.
	 * 
	 * @param args
	 *            The values to be passed as arguments to this function.
	 * @return A {@link CExternalVoidFunctionCall} statement if this has a
	 *         return value of type void, a
	 *         {@link CExternalPrimitiveFunctionCall} value if this has a return
	 *         value of type primitive, a
	 *         {@link CExternalStructureFunctionCall} value if this has a return
	 *         value of type structure, or a
	 *         {@link CExternalAddressFunctionCall} value if this has a return
	 *         value of type pointer.
	 */
	@SuppressWarnings("unchecked")
	public T call(List<? extends ICValue> args) {
		// Converts the list into an array and delegates to the varargs overload, so the same
		// return-type dispatch applies.
		return call(args.toArray(new ICValue[args.size()]));
	}

	/**
	 * Invokes this function with the given argument values.
	 * 
	 * @param values
	 *            The argument values
	 * 
	 * @return A {@link CExternalVoidFunctionCall} statement if this has a
	 *         return value of type void, a
	 *         {@link CExternalPrimitiveFunctionCall} value if this has a return
	 *         value of type primitive, a
	 *         {@link CExternalStructureFunctionCall} value if this has a return
	 *         value of type structure, or a
	 *         {@link CExternalAddressFunctionCall} value if this has a return
	 *         value of type pointer.
	 * @throws UnsupportedOperationException
	 *             for any other return type
	 */
	@SuppressWarnings("unchecked")
	public T call(ICValue... values) {
		// Void is matched by identity with the VOID singleton and tested first. The other branches
		// use instanceof, so a subclass of a handled type takes that branch. A return type of any
		// other kind throws.
		if (returnType == VoidImplementationDataType.VOID) {
			return (T) new CExternalVoidFunctionCall(this, values);
		} else if (returnType instanceof PrimitiveImplementationDataType) {
			return (T) new CExternalPrimitiveFunctionCall(this, values);
		} else if (returnType instanceof StructureImplementationDataType) {
			return (T) new CExternalStructureFunctionCall(this, values);
		} else if (returnType instanceof PointerImplementationDataType) {
			return (T) new CExternalAddressFunctionCall(this, values);
		} else {
			throw new UnsupportedOperationException("unsupported function return type");
		}
	}

	@Override
	public String getMemorySection() {
		if (m_memorySection == null) {
			return "CODE";
		}
		return m_memorySection;
	}

	@Override
	public String getPrefix() {
		return m_prefix;
	}

	@Override
	public String getIncludePrefix() {
		return m_includePrefix;
	}

	@Override
	public String getInterCorePrefix() {
		return "";
	}

	public enum FunctionType {
		DEFAULT,
		HOOK,
		TASK {
			@Override
			public String toString(CFunctionPrototype<?> func) {
				// TASK and ISR print only the constant's name and the function name, with no
				// return type, static marker or arguments. For example, a function named "MyTask"
				// gives "TASK(MyTask)".
				return new StringBuilder(TASK.toString()).append("(").append(func.getName()).append(")").toString();
			}
		},
		ISR {
			@Override
			public String toString(CFunctionPrototype<?> func) {
				return new StringBuilder(ISR.toString()).append("(").append(func.getName()).append(")").toString();
			};
		};

		/**
		 * Used by DEFAULT and HOOK. For example, a static function "f" gives "STATIC ", then the
		 * FuncDefinitionMacro text for the return type and code section, then " f (", the argument
		 * list and ")".
		 */
		public String toString(CFunctionPrototype<?> func) {
			StringBuilder builder = new StringBuilder();

			if (func.isStatic()) {
				builder.append("STATIC ");
			}

			builder.append(new FuncDefinitionMacro(func.returnType.generateVariableDeclarationType(), func.codeSection));
			builder.append(" ");
			builder.append(func.name);
			builder.append(" (");
			builder.append(func.arguments.generateArgumentList());
			builder.append(")");

			return builder.toString();
		}
	}

	public FunctionType getType() {
		return funcType;
	}

	// Implementation of abstract methods

	@Override
	public String toString() {
		// Delegates to the function type, so TASK and ISR get their own declaration form.
		return funcType.toString(this);
	}

	private CFunctionPrototype(String name, AbstractImplementationDataType returnType, Arguments args, String codeSection, boolean isStatic,
			String prefix, String includePrefix, String memorySection, FunctionType functionType) {
		this.name = name;
		this.arguments = args;
		this.returnType = returnType;
		// Null code section and prefix arguments are replaced by defaults here. A null memory
		// section is kept and resolved in getMemorySection.
		this.codeSection = (codeSection != null) ? codeSection : MemoryClass.RTE_CODE.toString();
		this.m_isStatic = isStatic;
		this.m_prefix = (prefix != null) ? prefix : "RTE";
		this.m_memorySection = memorySection;
		this.m_includePrefix = includePrefix;
		this.funcType = functionType;
	}

	/**
	 * Collects settings with these defaults: no arguments, non-static, DEFAULT type and include
	 * prefix "Rte_". build then creates the prototype from them.
	 */
	public static class Builder<T extends ICValue> {
		private final String name;
		private Arguments arguments = new Arguments();
		private final AbstractImplementationDataType returnType;
		private String codeSection;
		private boolean isStatic = false;
		private String memorySection = null;
		private String prefix;
		private String includePrefix = "Rte_";
		private FunctionType funcType = FunctionType.DEFAULT;

		private Builder(String name, AbstractImplementationDataType returnType) {
			this.name = name;
			this.returnType = returnType;
		}

		/**
		 * Unlike the typed create overloads, this accepts any return type, so the caller gets
		 * ICValue results and call may throw for unsupported kinds.
		 */
		public static Builder<ICValue> createGeneric(String name, AbstractImplementationDataType returnType) {
			return new Builder<>(name, returnType);
		}

		public static Builder<ICPrimitive> create(String name, PrimitiveImplementationDataType returnType) {
			return new Builder<>(name, returnType);
		}

		public static Builder<ICVoid> create(String name) {
			return new Builder<>(name, VoidImplementationDataType.VOID);
		}

		public static Builder<ICComplex> create(String name, StructureImplementationDataType returnType) {
			return new Builder<>(name, returnType);
		}

		public static Builder<ICAddress> create(String name, PointerImplementationDataType returnType) {
			return new Builder<>(name, returnType);
		}

		public Builder<T> addArgument(Argument argument) {
			arguments.add(argument);
			return this;
		}

		/**
		 * Replaces the whole argument list, so arguments added earlier through addArgument are
		 * dropped. Call it before addArgument and setSizeIndicator.
		 */
		public Builder<T> setArguments(Arguments arguments) {
			this.arguments = arguments;
			return this;
		}

		public Builder<T> setCodeSection(String codeSection) {
			this.codeSection = codeSection;
			return this;
		}

		public Builder<T> setStatic(boolean isStatic) {
			this.isStatic = isStatic;
			return this;
		}

		public Builder<T> setMemorySection(String memorySection) {
			this.memorySection = memorySection;
			return this;
		}

		public Builder<T> setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public Builder<T> setIncludePrefix(String includePrefix) {
			// An underscore is appended: setIncludePrefix("Com") stores "Com_", in the same form
			// as the default "Rte_".
			this.includePrefix = includePrefix + '_';
			return this;
		}

		public Builder<T> setType(FunctionType functType) {
			this.funcType = functType;
			return this;
		}

		/**
		 * Both named arguments must already be in the list, or the assertions fail. The payload
		 * argument is then given its size argument and the review flag.
		 */
		public Builder<T> setSizeIndicator(String sizeArgumentName, String payloadArgumentName, boolean reviewedForCopyWithSize) {
			Argument sizeArgument = arguments.get(sizeArgumentName);
			Assert.assertNotNull("size argument " + sizeArgumentName + " does not exist", sizeArgument);
			Argument argument = arguments.get(payloadArgumentName);
			Assert.assertNotNull("argument " + payloadArgumentName + " does not exist", argument);
			argument.setSizeIndicator(sizeArgument);
			argument.setReviewedForCopyWithSize(reviewedForCopyWithSize);
			return this;
		}

		public CFunctionPrototype<T> build() {
			// The builder's Arguments object is passed on without copying, so later addArgument
			// calls on this builder also change the built prototype.
			return new CFunctionPrototype<>(name, returnType, arguments, codeSection, isStatic, prefix, includePrefix, memorySection, funcType);
		}
	}
}
