/*
 * Base for RTE API functions that belong to one atomic software component instance: it registers
 * itself with that instance and derives partition, naming and multiple-instantiation behaviour
 * from it. getAPIMapping asks subclasses for a plain or elided mapping in two array-passing
 * flavours and wraps them into function-like macros, switched by an #ifdef on
 * RTE_PTR2ARRAYTYPE_PASSING when a second flavour exists. allocateTraceHooks fills the hook fields
 * that getFunctionHookStart and getFunctionHookEnd read, so hook calls appear only after it has
 * run. Argument lists for external prototypes, macros and hooks all start from
 * getInternalArguments, with an instance argument prepended for multiply instantiated components.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.ArgumentRteInstance;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfElseEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfdefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class AbstractRteAPIFunction extends AbstractAPIFunction {

	protected CVariable m_cdsEntry;

	// region Constructor

	public AbstractRteAPIFunction( AtomicSoftwareComponentInstance swci, String name )
	{
		super( name );
		// The null check runs before the registration below, which dereferences swci;
		// addOrGetRteAPIFunction records this function on its component instance under the given
		// name.
		Assert.assertNotNull( "AtomicSoftwareComponentInstance", swci );
		m_atomicSoftwareComponentInstance = swci;
		m_atomicSoftwareComponentInstance.addOrGetRteAPIFunction( this, name );
	}

	// endregion


	// region Data for function hooks

	private TraceHookFunction m_traceHookStart = null;

	public TraceHookFunction getTraceHookStart()
	{
		return m_traceHookStart;
	}

	private TraceHookFunction m_traceHookReturn = null;

	public TraceHookFunction getTraceHookReturn()
	{
		return m_traceHookReturn;
	}

	/**
	 * True only after allocateTraceHooks found a non-null trace hook prefix, because that method
	 * sets both fields together or neither.
	 */
	public boolean hasTraceHooks()
	{
		return ( m_traceHookStart != null )
				&& ( m_traceHookReturn != null );
	}

	// endregion


	// region Executables calling this API function

	@Override
	public Set<RunnableInstance> getExecutables()
	{
		// Unchecked narrowing cast; it relies on every executable added to this function being a
		// RunnableInstance.
		return (Set<RunnableInstance>) super.getExecutables();
	}

	public void addExecutable( RunnableInstance exe )
	{
		super.addExecutable( exe );
	}

	// endregion


	// region SoftwareComponentInstance

	private final AtomicSoftwareComponentInstance m_atomicSoftwareComponentInstance;

	public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance()
	{
		return m_atomicSoftwareComponentInstance;
	}

	@Override
	public Partition getPartition()
	{
		return getAtomicSoftwareComponentInstance().getPartition();
	}

	// endregion


	// region Section entry allocation

	/**
	 * allocates a section entry (i.e., in case of AUTOSAR <= 3, RA or client memory mapping), e.g., if the API function works with OS objects.
	 * Otherwise does nothing.
	 */
	public abstract void allocateSectionEntry();

	/**
	 * allocates a init section entry (i.e., in case of AUTOSAR <= 3, RA or client memory mapping), e.g., if the API function works with OS objects.
	 * Otherwise does nothing.
	 */
	public abstract void allocateSectionEntryInit();

	/**
	 * some API functions are not implemented in the application code, but do something with OS objects (i.e., Activate ISRs, GetResources, etc.)
	 * This method generates the needed OS objects and adds them to the Tasks or to the RI_After_STARTUP ISR
	 */
	public abstract void allocateOsObjects();

	// endregion


	// region Trace hooks

	protected abstract String getTraceHookPrefix();

	/**
	 * Appends "_Start" to the subclass prefix, e.g. prefix P gives P_Start; a null prefix means
	 * the function has no trace hooks and yields null.
	 */
	public String getTraceHookStartName()
	{
		String traceHookPrefix = getTraceHookPrefix();
		if ( traceHookPrefix != null )
		{
			return traceHookPrefix + "_Start";
		}
		return null;
	}

	public String getTraceHookReturnName()
	{
		String traceHookPrefix = getTraceHookPrefix();
		if ( traceHookPrefix != null )
		{
			return traceHookPrefix + "_Return";
		}
		return null;
	}

	public boolean isSupportsMultipleInstantiation()
	{
		return getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation();
	}

	protected boolean isObjectCode()
	{
		return getAtomicSoftwareComponentInstance().isObjectCode();
	}

	public String getSwciName()
	{
		return getAtomicSoftwareComponentInstance().getName();
	}

	public String getComponentTypeName()
	{
		return getAtomicSoftwareComponentInstance().getComponentTypeName();
	}

	protected boolean isFunctionElisionActive()
	{
		// Reads the RTE function-elision switch from the ECUC configuration of the model
		// singleton.
		return IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision();
	}

	/**
	 * Creates or reuses the model-wide start and return hook functions named from the prefix and
	 * tags both with the component type. Both receive the same argument list: an IN argument named
	 * instance of the component data structure type for multiply instantiated components, followed
	 * by the hook arguments. Nothing happens when the prefix is null, which leaves hasTraceHooks
	 * false.
	 */
	public void allocateTraceHooks()
	{
		String traceHookStartName = getTraceHookStartName();
		String traceHookReturnName = getTraceHookReturnName();
		if ( traceHookStartName != null && traceHookReturnName != null )
		{
			AtomicSoftwareComponentInstance swci = getAtomicSoftwareComponentInstance();

			m_traceHookStart = IntermediateModel.getInstance().addOrGetTraceHookFunction( traceHookStartName );
			m_traceHookStart.setComponentType( swci.getComponentType() );

			m_traceHookReturn = IntermediateModel.getInstance().addOrGetTraceHookFunction( traceHookReturnName );
			m_traceHookReturn.setComponentType( swci.getComponentType() );

			Arguments hookArguments = new Arguments();
			if ( swci.isSupportsMultipleInstantiation() )
			{
				ArgumentRteInstance instanceArg = new ArgumentRteInstance(
						swci.getComponentDataStructure(),
						"instance",
						ArgumentDirectionType.IN );
				hookArguments.add( instanceArg );
			}
			hookArguments.putAll( getHookArguments() );
			m_traceHookStart.setArguments( hookArguments );
			m_traceHookReturn.setArguments( hookArguments );
		}
	}

	// endregion


	// region Mapping and Appilcation Prototypes

	protected abstract ICValue getMapping( boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> internalFunctionPrototype );

	/**
	 * Wraps a mapping expression into a function-like macro named after the external API with the
	 * standard return type. The parameter list always comes from the base-type (false) argument
	 * variant, also for the pointer-to-array macro. A null second definition returns only the
	 * common macro; otherwise the result selects the pointer-to-array macro when
	 * RTE_PTR2ARRAYTYPE_PASSING is defined and the common one otherwise.
	 */
	protected final AbstractCMacro createDefineMacroForMappingOrDeclaration( ICValue commonDefinition, ICValue definitionForPtr2ArrayType )
	{
		CFunctionLikeMacro commonFunctionLikeMacro = new CFunctionLikeMacro(
				m_externalName,
				commonDefinition,
				ImplementationDataTypes.getInstance().getStdReturnType(),
				directMacroToFunctionMapping(),
				getExternalArguments( false ).getRawCVariables().toArray( new CVariable[0] ) );

		if ( definitionForPtr2ArrayType == null )
		{
			return commonFunctionLikeMacro;
		}
		else
		{
			CFunctionLikeMacro ptr2ArrayTypeFunctionLikeMacro = new CFunctionLikeMacro(
					m_externalName,
					definitionForPtr2ArrayType,
					ImplementationDataTypes.getInstance().getStdReturnType(),
					directMacroToFunctionMapping(),
					getExternalArguments( false ).getRawCVariables().toArray( new CVariable[0] ) );

			return new CIfElseEndifMacro(
					new CIfdefMacro( "RTE_PTR2ARRAYTYPE_PASSING" ),
					ptr2ArrayTypeFunctionLikeMacro,
					commonFunctionLikeMacro );
		}
	}

	/**
	 * Same #ifdef switch as above, applied to extern declarations of two prototypes; a null second
	 * prototype yields a single extern statement.
	 */
	protected final CStatement createDefineMacroForDeclaration( CFunctionPrototype<ICValue> commonDefinition, CFunctionPrototype<ICValue> definitionForPtr2ArrayType )
	{
		return definitionForPtr2ArrayType == null
		       ?
		       new ExternStatement( commonDefinition )
		       :
		       new CIfElseEndifMacro(
				       new CIfdefMacro( "RTE_PTR2ARRAYTYPE_PASSING" ),
				       new ExternStatement( definitionForPtr2ArrayType ),
				       new ExternStatement( commonDefinition ) );
	}

	/**
	 * Decides on elision by asking for the common elided mapping first: null means no elision, and
	 * both flavours then come from getMapping with the internal prototype. Otherwise each elided
	 * flavour is prefixed with the DET checks; a null pointer-to-array elided mapping stays null,
	 * so only the common macro is emitted.
	 */
	public AbstractCMacro getAPIMapping()
	{
		Arguments commonMacroArguments = getExternalArguments( false ).createMacroArguments();
		Arguments ptr2ArrayTypeMacroArguments = getExternalArguments( true ).createMacroArguments();

		ICValue commonElidedMapping = getElidedMapping( false, commonMacroArguments );

		if ( commonElidedMapping == null )
		{
			ICValue commonMapping = getMapping( false, commonMacroArguments, getInternalFunctionPrototype() );
			ICValue ptr2ArrayTypeMapping = getMapping( true, ptr2ArrayTypeMacroArguments, getInternalFunctionPrototype() );
			// no elision, just switch between commonMapping and ptr2ArrayTypeMapping
			return createDefineMacroForMappingOrDeclaration( commonMapping, ptr2ArrayTypeMapping );
		}
		else
		{
			ICValue ptr2ArrayTypeElidedMapping = getElidedMapping( true, ptr2ArrayTypeMacroArguments );
			
			ICValue commonElidedMappingMacro = getMappingMacro( commonElidedMapping );
			ICValue ptr2ArrayTypeElidedMappingMacro = getMappingMacro( ptr2ArrayTypeElidedMapping );

			return createDefineMacroForMappingOrDeclaration( commonElidedMappingMacro, ptr2ArrayTypeElidedMappingMacro );

		}
	}

	protected abstract ICValue getElidedMapping( boolean usePtr2ArrayType, Arguments macroArguments );

	/**
	 * Prefixes the elided expression with the DET checks through the C comma operator, so the
	 * checks are evaluated first and the macro still yields the elided value; with no checks, or a
	 * null mapping, the input is returned unchanged.
	 */
	private ICValue getMappingMacro( ICValue elidedMapping )
	{
		if ( elidedMapping != null )
		{
			ICValue detChecks = addApiDetChecksMacro();
			if ( detChecks != null )
			{
				return detChecks.comma( elidedMapping );
			}
		}
		return elidedMapping;
	}

	public abstract CStatement getAPIDeclaration();

	// endregion


	// region Arguments

	protected final String ARGUMENT_INST = "inst";
	protected final String ARGUMENT_DATA = "data";

	protected Arguments getHookArguments()
	{
		return getInternalArguments();
	}

	/**
	 * The instance argument inst of the component data structure type is added before the internal
	 * arguments only for multiply instantiated components, e.g. internal {data} becomes {inst,
	 * data}, or stays {data} for a single instance.
	 */
	protected Arguments getExternalArguments()
	{
		Arguments externalArguments = new Arguments();
		if ( isSupportsMultipleInstantiation() )
		{
			externalArguments.add( new Argument( getInstanceHandleType(), ARGUMENT_INST, ArgumentDirectionType.IN ) );
		}
		externalArguments.putAll( getInternalArguments() );
		return externalArguments;
	}

	/**
	 * Clones the external arguments with the array passing mode set: true selects pointer to the
	 * array type, false pointer to the array base type.
	 */
	protected Arguments getExternalArguments( boolean usePtr2ArrayType )
	{
		return getExternalArguments().clone(
				usePtr2ArrayType
				?
				Argument.ArrayTypePassing.PTR2ARRAYTYPE
				:
				Argument.ArrayTypePassing.PTR2ARRAYBASETYPE );
	}

	// endregion


	// region Function Prototypes

	public CFunctionPrototype<ICValue> getExternalFunctionPrototype()
	{
		// Uses the external arguments without an array-passing clone, under the external name and
		// the subclass return type.
		return CFunctionPrototype.Builder.createGeneric( m_externalName, getReturnType() ).setArguments( getExternalArguments() ).build();
	}

	/**
	 * Default false; the value is passed into each function-like macro built in
	 * createDefineMacroForMappingOrDeclaration.
	 */
	protected boolean directMacroToFunctionMapping()
	{
		return false;
	}

	// endregion


	// region Function Hooks

	@Override
	protected ICVoid getFunctionHookStart()
	{
		return getFunctionHook( getTraceHookStart() );
	}

	@Override
	protected ICVoid getFunctionHookEnd()
	{
		return getFunctionHook( getTraceHookReturn() );
	}

	/**
	 * Returns null when the hook was never allocated. For multiply instantiated components the
	 * first value is a local variable named Rte_Instance_ plus the component instance name, e.g.
	 * Rte_Instance_X for instance X; each hook argument is then passed as its own C variable,
	 * keeping the argument and value lists aligned for the HOOK prototype call.
	 */
	private ICVoid getFunctionHook( TraceHookFunction func )
	{
		if ( func != null )
		{
			Arguments arguments = new Arguments();
			List<ICValue> values = new ArrayList<ICValue>();

			if ( getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation() )
			{
				arguments.add( new Argument( getInstanceHandleType(), "instance", ArgumentDirectionType.IN ) );
				values.add( getInstanceHandleType().createCVariable( "Rte_Instance_" + getAtomicSoftwareComponentInstance().getName(), null, CScope.LOCAL ) );
			}

			for ( Argument arg : getHookArguments().values() )
			{
				arguments.add( arg );
				values.add( arg.getCVariable() );
			}

			return CFunctionPrototype.Builder.create( func.getName() ).setArguments( arguments ).setType( CFunctionPrototype.FunctionType.HOOK ).build().call( values );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Passes at most one value besides the instance: a non-null variable is bound to the first
	 * hook argument, so getHookArguments must not be empty or iterator().next() throws
	 * NoSuchElementException. The instance argument is named inst here, not instance.
	 */
	protected ICVoid generateTraceHookCall( TraceHookFunction thf, ICValue variable )
	{

		List<ICValue> values = new ArrayList<ICValue>();
		Arguments arguments = new Arguments();

		if ( m_atomicSoftwareComponentInstance.isSupportsMultipleInstantiation() )
		{
			ArgumentRteInstance instanceArg = new ArgumentRteInstance(
					m_atomicSoftwareComponentInstance.getComponentDataStructure(),
					"inst",
					ArgumentDirectionType.IN );
			arguments.add( instanceArg );
			values.add( instanceArg.getCVariable() );
		}

		if ( variable != null )
		{
			values.add( variable );
			arguments.add( getHookArguments().values().iterator().next() );
		}

		return
				CFunctionPrototype.Builder.create( thf.getName() ).setArguments( arguments ).build().call( values );
	}

	@Override
	protected ICBoolean getPartitionStateInactiveCondition()
	{
		return RteAPI.checkPartitionInactive( getPartition() );
	}

	@Override
	protected void addDetIllegalInvocationCheck( CStatements parent )
	{
		// The check is identified by this function's API id from DetHelpers.
		parent.appendsn( RteAPI.RteDetCheckIllegalInvocation( getPartition() ).call( DetHelpers.getApiFunctionIdentifier( this ) ) );
	}

	// endregion


	// region Helpers

	@Override
	public String toString()
	{
		return m_externalName;
	}

	// endregion


	// region Types and Variables

	protected ComponentDataStructure getInstanceHandleType()
	{
		return getAtomicSoftwareComponentInstance().getComponentDataStructure();
	}

	/**
	 * Resolves the handle in priority order: the inst entry of the given arguments, then the
	 * component's instance handle reference followed to its target, and finally the component data
	 * structure instance; the casts assume each source holds a CStructure.
	 */
	protected CStructure getInstanceHandle( Arguments arguments )
	{
		Argument instArgument = arguments.get( ARGUMENT_INST );
		if ( instArgument != null )
		{
			return (CStructure) instArgument.getCVariable();
		}
		else if ( getAtomicSoftwareComponentInstance().getInstHandle() != null )
		{
			return (CStructure) getAtomicSoftwareComponentInstance().getInstHandle().followRef();
		}
		else
		{
			return getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
		}
	}

	@Override
	public CPrimitiveVariable getStatusVariable()
	{
		// Passes the inherited function and the RTE E_OK constant from getConstantProvider.
		return getStatusVariable( function, getConstantProvider().getEOk() );
	}

	@Override
	public IConstantProvider getConstantProvider()
	{
		return RteConstantProvider.getInstance();
	}

	public boolean isRteTransformerErrorTypeNeeded()
	{
		return false;
	}

	// endregion

}
