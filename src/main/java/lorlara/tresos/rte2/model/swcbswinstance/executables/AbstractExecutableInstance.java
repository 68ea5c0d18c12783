/*
 * Models one executable entity placed in a software-component or basic-software instance, and
 * generates the C code that invokes it. Task mappings are gathered from the instance itself, from
 * the callers that reach it through direct-call chains, and from a partner instance linked in both
 * directions by setMappedExecutableInstance. A standard call is built in this order: implicit
 * inter-runnable variable reads into local buffers, then exclusive-area lock blocks, then trace
 * hooks around the function call, and finally the buffered writes back to the shared variables.
 * Several values are computed on first use and cached, namely the debounce variables, the
 * activation-reason variable and the direct-caller set.
 */
package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.DetAPI;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntityActivationReason;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With access type NONE, JAXB writes only the members that carry an annotation, so the task
 * mappings, parent, debounce variables and activation-reason data are never serialized.
 */
@XmlAccessorType(value = XmlAccessType.NONE)
public abstract class AbstractExecutableInstance extends AbstractUUID
{
	/**
	 * Exclusive means only the mappings of this instance and its mapped partner; All also adds the
	 * mappings inherited from the task-mapped ends of direct calling chains.
	 */
	public enum EventMappingFilter
	{
		All, Exclusive
	}

	/**
	 * The insertion-ordered set keeps generated code stable between runs, and is serialized as ID
	 * references to the API objects.
	 */
	@XmlElementWrapper(name = "apis")
	@XmlElement(name = "apiRef")
	@XmlIDREF
	private Set<AbstractAPIFunction> m_APIFunctions = new LinkedHashSet<>();

	@XmlJavaTypeAdapter(value = IdentifiableAdapter.class)
	@XmlElement(name = "executable")
	private final IExecutableEntity m_executable;

	@XmlElementWrapper(name = "runsInsideExclusiveAreas")
	@XmlElement(name = "exclusiveArea")
	@XmlIDREF
	private final Set<ExclusiveArea> m_runsInExclusiveAreas = new LinkedHashSet<>();

	/**
	 * Holds only the mappings added directly through addTaskMapping; inherited mappings are
	 * computed on each request and never stored here.
	 */
	private final Set<TaskEventMapping> m_mappings = new LinkedHashSet<>();
	private final AbstractSwcBswInstance m_parent;
	/**
	 * Null means not yet computed; after the first call of getDebouncedActVariables it holds
	 * either two variables or an empty list.
	 */
	private List<CPrimitiveVariable> m_debouncedVariables = null;	

	/**
	 * Filled by other instances when they run notifyDirectCallees, and stays null until the first
	 * caller registers.
	 */
	@XmlElementWrapper(name = "directCallers")
	@XmlElement(name = "directCaller")
	@XmlIDREF
	private Set<AbstractExecutableInstance> m_directCallers = null;

	/**
	 * Kept symmetric by setMappedExecutableInstance, so the partner always points back to this
	 * instance.
	 */
	private AbstractExecutableInstance m_mappedExecutableInstance = null;

	/**
	 * Null until initializeActivationReasons runs; the getters treat null as having no reasons.
	 */
	private Map<IExecutableEntityActivationReason, ExecutableEntityActivationReason> m_activationReasons = null;
	private CPrimitiveVariable m_activationReasonVariable = null;

	public AbstractExecutableInstance(IExecutableEntity executable, AbstractSwcBswInstance parent)
	{
		// The executable is required because most getters delegate to it; the parent is not
		// checked here.
		Assert.assertNotNull("executable", executable);
		m_executable = executable;
		m_parent = parent;
	}

	public abstract void generateServerExecutableCall(CStatements statements, AbstractEventMapping mapping, CVariable returnValue, List<ICValue> arguments, ICPrimitive activation);

	public List<CPrimitiveVariable> getDebouncedActVariables()
	{
		// The result is cached after the first call, so task mappings added later do not change
		// whether the debounce variables exist.
		if (m_debouncedVariables == null)
		{
			if (isDebouncedActivation())
			{			
				m_debouncedVariables = new ArrayList<>(2);
							
				PrimitiveImplementationDataType tickType = ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType);
				// For example, parent "SwcA" and runnable "Run" give the prefix "Rte_SwcA_Run",
				// and the first variable becomes "Rte_SwcA_Run_lastStartTicks".
				String varPrefix = "Rte_"+m_parent.getName() + "_"+getName();
				
				// Callers get the tick variable at index 0 and the alarm state at index 1; both
				// are static globals with fixed initial values.
				CPrimitiveVariable lastStartTicks = tickType.createCVariable(varPrefix+"_lastStartTicks", EnumSet.of(CVariable.Options.STATIC),CScope.GLOBAL);				
				lastStartTicks.setInitValue(tickType.getZeroInitializationValue());
				m_debouncedVariables.add(lastStartTicks);
				
				CPrimitiveVariable alarmState = ImplementationDataTypes.getInstance().getUint8().createCVariable(varPrefix+"_debounceAlarmState", EnumSet.of(CVariable.Options.STATIC),CScope.GLOBAL);
				alarmState.setInitValue(IRteDefines.RTE_DEBOUNCE_ALARM_INIT);
				m_debouncedVariables.add(alarmState);
			}
			else
			{
				m_debouncedVariables = Collections.emptyList();
			}
		}		
		return m_debouncedVariables;
	}

	public boolean isDebouncedActivation()
	{
		// Debouncing applies only when the interval is non-zero, every exclusively mapped event
		// supports it, and at least one of those events is not a timing event. A runnable
		// triggered only by timing events, or by no event at all, returns false.
		boolean isTriggeredByNonTE = false;
		if (getMinimumStartInterval() == 0.0)
			return false;
		
		for (AbstractEventInstance event : this.getTriggeredByEvents(EventMappingFilter.Exclusive))
		{
			// A single unsupported event disables debouncing for the whole runnable, even when
			// other events support it.
			if (!event.isDebouncedActivationSupported())
				return false;
			
			if (!(event instanceof TimingEventInstance))
				isTriggeredByNonTE = true;
		}
		return isTriggeredByNonTE;
	}
	
	public Set<? extends AbstractAPIFunction> getAPIFunctions()
	{
		return Collections.unmodifiableSet(m_APIFunctions);
	}

	/**
	 * Matches subclasses as well, through isAssignableFrom, whereas collectAPIsForCallingContext
	 * matches the exact class only.
	 */
	public <T extends AbstractAPIFunction> Set<T> getAPIFunctions(Class<T> apiClass)
	{
		Set<T> result = new LinkedHashSet<>();
		for (AbstractAPIFunction apiFunc : getAPIFunctions())
		{
			if (apiClass.isAssignableFrom(apiFunc.getClass()))
			{
				@SuppressWarnings("unchecked")
				T funcT = (T) apiFunc;
				result.add(funcT);
			}
		}
		return result;
	}

	public void addAPIFunction(AbstractAPIFunction apiFunction)
	{
		GeneralHelpers.nullSafeAdd(m_APIFunctions, apiFunction);
	}

	public AbstractSwcBswInstance getParent()
	{
		return m_parent;
	}

	public boolean isCanEnterExclusiveArea()
	{
		// Reads the declared list of the entity, not any model set kept by this instance.
		return m_executable.getCanEnterExclusiveAreas().size() > 0;
	}

	@XmlElement
	public abstract String getEntryPoint();

	public abstract CFunctionPrototype<ICValue> getFunctionPrototype();

	public Arguments getArguments()
	{
		return new Arguments();
	}

	public AbstractImplementationDataType getReturnType()
	{
		return VoidImplementationDataType.VOID;
	}

	public IExecutableEntity getExecutableEntity()
	{
		return m_executable;
	}

	public String getExecutableEntityRef()
	{
		return DataModelAccess.getASPath(m_executable);
	}

	@Override
	@XmlElement
	public String getName()
	{
		return m_executable.getShortName();
	}

	public boolean isRunInsideExclusiveArea()
	{
		// Checks the entity's declared list rather than m_runsInExclusiveAreas, so the two can
		// disagree until addRunsInExclusiveArea has been called.
		return m_executable.getRunsInsideExclusiveAreas().size() > 0;
	}

	public ISwAddrMethod getSwAddrMethod()
	{
		return m_executable.getSwAddrMethod();
	}

	public double getMinimumStartInterval()
	{
		return m_executable.getMinimumStartInterval();
	}

	public String getMinStartIntervalMacroName()
	{
		// For example, parent "SwcA" and runnable "Run" give "MIN_START_INV_TICKS_SWCA_RUN".
		return "MIN_START_INV_TICKS_" + m_parent.getName().toUpperCase() + "_" + getName().toUpperCase();
	}

	public Set<ExclusiveArea> getRunsInExclusiveAreas()
	{
		return Collections.unmodifiableSet(m_runsInExclusiveAreas);
	}

	public void addRunsInExclusiveArea(ExclusiveArea runsInExclusiveArea)
	{
		// The back-link on the exclusive area is registered only when the element was newly added,
		// so repeated calls do not register this instance twice.
		if (GeneralHelpers.nullSafeAdd(m_runsInExclusiveAreas, runsInExclusiveArea))
		{
			runsInExclusiveArea.addRunInsideExecutableInstance(this);
		}
	}

	public Set<TaskEventMapping> getTaskMappings(EventMappingFilter filter)
	{
		// Public callers always include the mapped partner's mappings; the private overload uses
		// the flag to stop that inclusion from recursing back.
		return getTaskMappings(filter, true);
	}

	private Set<TaskEventMapping> getTaskMappings(EventMappingFilter filter, boolean considerSwcBswMapping)
	{
		Set<TaskEventMapping> allEvents = new LinkedHashSet<>();

		// The result starts from this instance's own mappings in insertion order.
		allEvents.addAll(m_mappings);

		if (filter != EventMappingFilter.Exclusive)
		{
			// Each chain ends at a caller, and only that last caller's exclusive mappings count,
			// which keeps the lookup from recursing through the chain with All.
			List<CallingChain> directCallingChains = CallingChain.calculateCallingChains(this);
			if (directCallingChains.size() > 0)
			{
				for (CallingChain chain : directCallingChains)
				{
					Set<TaskEventMapping> mappingsOfCaller = chain.getLast().getTaskMappings(EventMappingFilter.Exclusive);
					// If any chain ends at a caller with no task mapping, the collected result,
					// including this instance's own mappings, is emptied and the remaining chains
					// are skipped.
					if (mappingsOfCaller.isEmpty())
					{
						allEvents.clear();
						break;
					}
					else
						allEvents.addAll(mappingsOfCaller);
				}
			}
		}

		// This runs even after the clear above, so the partner's mappings can still appear.
		// Passing false stops the partner from reading this instance's mappings again, which would
		// otherwise recurse without end because the link runs both ways.
		if (considerSwcBswMapping && getMappedExecutableInstance() != null)
		{
			allEvents.addAll(getMappedExecutableInstance().getTaskMappings(filter, false));
		}

		return allEvents;
	}

	public void addTaskMapping(TaskEventMapping mapping)
	{
		Assert.assertNotNull("mapping", mapping);
		// Only mappings whose event triggers a runnable are accepted, which means
		// getTriggeredByEvents returns only triggering events.
		Assert.assertTrue("mapping not triggering runnable", mapping.getEventInstance().isTriggeringRunnable());
		// Duplicate mappings are dropped by the set.
		m_mappings.add(mapping);
	}

	public boolean isMappedToTask(EventMappingFilter filter)
	{
		return getMappedTasks(filter).size() > 0;
	}

	public Set<AbstractEventInstance> getTriggeredByEvents(EventMappingFilter filter)
	{
		Set<AbstractEventInstance> result = new LinkedHashSet<>();
		for (TaskEventMapping mapping : getTaskMappings(filter))
		{
			result.add(mapping.getEventInstance());
		}
		return result;
	}

	public Set<OsTask> getMappedTasks(EventMappingFilter filter)
	{
		Set<OsTask> osTasks = new LinkedHashSet<>();
		for (TaskEventMapping mapping : getTaskMappings(filter))
		{
			// A mapping can contribute several OS tasks; the set merges tasks shared by different
			// events.
			osTasks.addAll(mapping.getEventInstance().getOsTasks());
		}
		return osTasks;
	}

	public abstract boolean isCooperative();

	/**
	 * Despite the parameter name, each helper below takes the current block and returns a new
	 * block nested inside it, as the IRV code further down also relies on. Protections applied
	 * earlier therefore end up outermost, and the block returned last is where the call goes.
	 */
	protected CStatements generateImplicitEABlock(AbstractEventMapping eventMapping, CStatements innerBlock)
	{
		EnumSet<EADataConsistencyMechanismType> lockingTypes = EnumSet.noneOf(EADataConsistencyMechanismType.class);
		Map<String, OsResource> osResources = new LinkedHashMap<>();
		Map<String, OsSpinlock> osSpinlocks = new LinkedHashMap<>();
		Map<Pair<String, String>, ExclusiveArea> eaMap = new LinkedHashMap<>();
		Map<ExclusiveArea, RipsContainer> eaRipsMap = new LinkedHashMap<>();

		// The mapped partner's exclusive areas are protected together with this instance's own,
		// because both are invoked through the same call.
		Set<ExclusiveArea> runsInExclusiveAreas = getMappedExecutableInstance() != null ? GeneralHelpers.unionSet(getRunsInExclusiveAreas(), getMappedExecutableInstance().getRunsInExclusiveAreas()) : getRunsInExclusiveAreas();
		for (ExclusiveArea ea : runsInExclusiveAreas)
		{
			EADataConsistencyMechanismType dc = ea.getDataConsistencyMechanism();

			// Areas with no mechanism, or with NODATACONSISTENCY, add no lock.
			if (dc == null || dc == EADataConsistencyMechanismType.NODATACONSISTENCY)
				continue;

			lockingTypes.add(dc);

			switch (dc)
			{
				case OS_SPINLOCK:
					// Keyed by name, so several areas that share one spinlock or resource produce
					// a single lock block.
					osSpinlocks.put(ea.getOsSpinlock().getName(), ea.getOsSpinlock());
					break;
				case OSRESOURCEDATACONSISTENCY:
					osResources.put(ea.getOsResource().getName(), ea.getOsResource());
					break;
				case USERCALLOUTCONSISTENCY:
					// Keyed by the enter/exit callout pair, so areas with identical callouts are
					// wrapped only once.
					eaMap.put(ea.getUserCalloutEnterAndExitPair(), ea);
					break;
				case RTE_PLUGIN:
					eaRipsMap.put(ea, ea.getRipsContainer());
					break;
				default:
					break;
			}
		}

		if (isCooperative())
		{
			// A cooperative runnable gets the cooperative block even when none of its exclusive
			// areas asks for one.
			lockingTypes.add(EADataConsistencyMechanismType.COOPERATIVERUNNABLEPLACEMENT);
		}

		if (lockingTypes.contains(EADataConsistencyMechanismType.COOPERATIVERUNNABLEPLACEMENT))
		{
			// Checked after the loop, so an exclusive area whose mechanism is cooperative
			// placement also triggers this block; it falls to the default case of the switch
			// above.
			innerBlock = OsAPI.cooperativeBlock(innerBlock);
		}

		for (ExclusiveArea ea : eaMap.values())
		{
			innerBlock = ea.criticalUserCalloutBlock(innerBlock);
		}

		for (ExclusiveArea ea : eaRipsMap.keySet())
		{
			innerBlock = ea.rteRipsEnterExitBlock(innerBlock, eventMapping);
		}

		for (OsResource res : osResources.values())
		{
			innerBlock = OsAPI.criticalResourceBlock(innerBlock, res);
		}

		for (OsSpinlock spinlock : osSpinlocks.values())
		{
			innerBlock = OsAPI.spinlockBlock(innerBlock, spinlock);
		}

		// The interrupt-based and fast-lock mechanisms share one DetAPI block, placed outside the
		// interrupt and fast-lock blocks that are nested within it.
		if (lockingTypes.contains(EADataConsistencyMechanismType.OSINTDATACONSISTENCY) ||
		lockingTypes.contains(EADataConsistencyMechanismType.ALLINTDATACONSISTENCY) ||
		lockingTypes.contains(EADataConsistencyMechanismType.EBFASTLOCK))
		{
			// Only task mappings provide a task name; any other mapping kind passes null.
			String taskName = eventMapping instanceof TaskEventMapping ? ((TaskEventMapping) eventMapping).getTaskName() : null;
			innerBlock = DetAPI.implicitExclusiveArea(innerBlock, this, taskName);

			if (lockingTypes.contains(EADataConsistencyMechanismType.OSINTDATACONSISTENCY))
			{
				innerBlock = OsAPI.suspendResumeOsInterruptsBlock(innerBlock);
			}

			if (lockingTypes.contains(EADataConsistencyMechanismType.ALLINTDATACONSISTENCY))
			{
				innerBlock = OsAPI.suspendResumeAllInterruptsBlock(innerBlock);
			}

			if (lockingTypes.contains(EADataConsistencyMechanismType.EBFASTLOCK))
			{
				// The fast lock is selected by the name of the parent's partition.
				innerBlock = OsAPI.ebFastLockBlock(innerBlock, this.getParent().getPartition().getName());
			}
		}

		return innerBlock;
	}

	/**
	 * @param pre
	 *            Whether to generate the pre or post hook
	 */
	protected abstract ICVoid getTraceHook(boolean pre);

	/**
	 * The hook block is appended to the given statements and returned, so the caller's statements
	 * land between the pre and post hooks.
	 */
	public CStatements traceHookBlock(CStatements statements)
	{
		TraceHookBlock traceHookBlock = new TraceHookBlock(statements);
		statements.append(traceHookBlock);
		return traceHookBlock;
	}

	/**
	 * Inner class, so it calls the getTraceHook of the enclosing instance when the code text is
	 * produced, not when the block is built.
	 */
	private class TraceHookBlock extends CStatements
	{

		public TraceHookBlock(CStatements parent)
		{
			super(parent);
		}

		@Override
		protected void preStatementGeneration(StringBuilder out)
		{
			ICVoid traceHook = getTraceHook(true);
			// A null hook writes nothing, so subclasses without tracing produce a plain block.
			if (traceHook != null)
			{
				out.append(traceHook);
				out.append(";");
				out.append("\n");
			}
		}

		@Override
		protected void postStatementGeneration(StringBuilder out)
		{
			ICVoid traceHook = getTraceHook(false);
			if (traceHook != null)
			{
				out.append(traceHook);
				out.append(";");
				out.append("\n");
			}
		}

	}

	@XmlElement(name = "mappedExecutableInstanceRef")
	@XmlIDREF
	public AbstractExecutableInstance getMappedExecutableInstance()
	{
		return m_mappedExecutableInstance;
	}

	protected void setMappedExecutableInstance(AbstractExecutableInstance mappedExecutableInstance)
	{
		Assert.assertNotNull("mappedExecutable", mappedExecutableInstance);
		// The inequality check ends the mutual recursion. A.set(B) stores B and calls B.set(A),
		// which stores A and calls A.set(B); that last call finds B already stored and returns.
		if (m_mappedExecutableInstance != mappedExecutableInstance)
		{
			m_mappedExecutableInstance = mappedExecutableInstance;
			mappedExecutableInstance.setMappedExecutableInstance(this);
		}
	}

	public Set<AbstractExecutableInstance> getDirectCallers()
	{
		return m_directCallers != null ? Collections.unmodifiableSet(m_directCallers) : Collections.emptySet();
	}

	/**
	 * Adds this instance to the caller set of every executable it calls directly. Returns null
	 * when no API is directly callable, true when at least one caller entry was new, and false
	 * when all were already present.
	 */
	public Boolean notifyDirectCallees()
	{
		Boolean result = null;
		for (AbstractAPIFunction apifunc : getAPIFunctions())
		{
			if (apifunc instanceof IDirectCallable)
			{
				// Seeding from the previous result keeps an earlier true from being lost. For
				// example, if the first callable API adds an entry and the second adds none, the
				// result stays true.
				boolean added = Boolean.TRUE.equals(result);
				for (AbstractExecutableInstance callee : ((IDirectCallable) apifunc).getDirectCalledExecutables())
				{
					if (callee.m_directCallers == null)
					{
						// Callee sets are created lazily with a small initial capacity, since many
						// runnables are never called directly.
						callee.m_directCallers = new LinkedHashSet<>(8);
					}
					added |= callee.m_directCallers.add(this);
				}
				result = added;
			}
		}
		return result;
	}
	

	public <T extends AbstractAPIFunction> Map<T, AbstractExecutableInstance> collectAPIsForCallingContext(Class<T> apiClass)
	{
		Map<T, AbstractExecutableInstance> result = new LinkedHashMap<>();
		collectAPIsForCallingContext(apiClass, result, new LinkedHashSet<AbstractExecutableInstance>());
		return result;
	}

	/**
	 * Depth-first walk over this instance, its direct callees and its mapped partner; each key
	 * maps to the executable where the API was found.
	 */
	private <T extends AbstractAPIFunction> void collectAPIsForCallingContext(Class<T> apiClass, Map<T, AbstractExecutableInstance> result, Set<AbstractExecutableInstance> visitedExecutables)
	{
		// The visited set stops cycles in direct calls and the ping-pong between mapped partners.
		if (!visitedExecutables.add(this))
			return;

		for (AbstractAPIFunction api : getAPIFunctions())
		{
	                if (apiClass.equals(api.getClass()))
	                {
	                    @SuppressWarnings("unchecked")
	                    T found = (T) api;
	                    // If the same API object is reached from two executables, the later visit
	                    // overwrites the value.
	                    result.put(found, this);
	                }
	                
	                if (api instanceof IDirectCallable)
	                {
	                    IDirectCallable directCallable = (IDirectCallable) api;
	                    for (AbstractExecutableInstance executable : directCallable.getDirectCalledExecutables())
	                    {
	                        executable.collectAPIsForCallingContext(apiClass, result, visitedExecutables);
	                    }
	                }
            
		}

		if (getMappedExecutableInstance() != null)
		{
			getMappedExecutableInstance().collectAPIsForCallingContext(apiClass, result, visitedExecutables);
		}
	}

	protected void generateIrvIWrites(CStatements output)
	{
		// NoLocking Buffer Writes
		Set<IrvIWriteAPIFunction> irvIWriteNone = new LinkedHashSet<>();
		// Interrupt Buffer Writes
		Set<IrvIWriteAPIFunction> irvIWriteInt = new LinkedHashSet<>();
		// OS resource Buffer Writes
		Map<OsResource, List<IrvIWriteAPIFunction>> irvIWriteRes = new LinkedHashMap<>();

		// Includes writes made by directly called executables and by the mapped partner, because
		// their implicit buffers are committed after this call.
		for (IrvIWriteAPIFunction irvIWriteAPI : collectAPIsForCallingContext(IrvIWriteAPIFunction.class).keySet())
		{
			InterRunnableVariableBuffer irvBuf = irvIWriteAPI.getInterRunnableVariable().getInterRunnableVariableBuffer();
			DataConsistencyMechanismType dcm = irvBuf.getDataConsistencyMechanism();

			// by type queue
			if (DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(dcm) && !irvIWriteAPI.isNoInterruptLockingRequired())
			{
				irvIWriteInt.add(irvIWriteAPI);
			}
			else if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(dcm) && !irvIWriteAPI.isNoInterruptLockingRequired())
			{
				OsResource osResource = irvBuf.getOsResource();
				List<IrvIWriteAPIFunction> apiList = irvIWriteRes.get(osResource);
				if (apiList == null)
				{
					apiList = new ArrayList<>();
					irvIWriteRes.put(osResource, apiList);
				}
				apiList.add(irvIWriteAPI);
			}
			else
			{
				irvIWriteNone.add(irvIWriteAPI);
			}
		}

		// None
		generateCopyFromBuffer(output, irvIWriteNone, null);

		// Int
		if (irvIWriteInt.size() > 0)
		{
			CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(output);
			generateCopyFromBuffer(criticalSectionBlock, irvIWriteInt, null);
		}

		// OSRes
		for (OsResource curOsRes : irvIWriteRes.keySet())
		{
			CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(output, curOsRes);
			generateCopyFromBuffer(criticalSectionBlock, irvIWriteRes.get(curOsRes), curOsRes);
		}
		
	}

	/**
	 * Emits one assignment from the API's handle buffer into the shared buffer variable. When
	 * several APIs share a buffer, only the first one writes.
	 */
	private void generateCopyFromBuffer(CStatements output, Collection<IrvIWriteAPIFunction> irvIWrites, OsResource osResource)
	{
		// Write set for this runnable
		Set<InterRunnableVariableBuffer> sirvb = new LinkedHashSet<>();

		for (IrvIWriteAPIFunction irvIWriteAPI : irvIWrites)
		{
			ImplicitInterRunnableVariable irv = irvIWriteAPI.getInterRunnableVariable();
			InterRunnableVariableBuffer irvBuffer = irv.getInterRunnableVariableBuffer();

			// When a resource is given, buffers guarded by another resource name are skipped.
			// sirvb is the deduplication that stops a shared buffer from being copied twice.
			if ((osResource == null || osResource.getName().equals(irvBuffer.getOsResource().getName())) && sirvb.add(irvBuffer))
			{
				output.appendsn(irvBuffer.getVariable().assignValue(irvIWriteAPI.getIrvHandleBuffer()));
			}
		}
	}

	/**
	 * Mirror of generateIrvIWrites with the copy direction reversed: shared buffer variables are
	 * copied into the handle buffers before the call.
	 */
	protected void generateIrvIReads(CStatements output)
	{
		// NoLocking Buffer Reads
		Set<IrvIReadAPIFunction> irvIReadNone = new LinkedHashSet<>();
		// Interrupt-protected reads, all of which are later emitted inside a single critical
		// section.
		Set<IrvIReadAPIFunction> irvIReadInt = new LinkedHashSet<>();
		// Reads that need an OS resource, grouped by resource in the order first seen, so that
		// each resource gets one lock block.
		Map<OsResource, List<IrvIReadAPIFunction>> irvIReadRes = new LinkedHashMap<>();

		for (IrvIReadAPIFunction irvIReadAPI : collectAPIsForCallingContext(IrvIReadAPIFunction.class).keySet())
		{
			InterRunnableVariableBuffer irvBuf = irvIReadAPI.getInterRunnableVariable().getInterRunnableVariableBuffer();
			DataConsistencyMechanismType dcm = irvBuf.getDataConsistencyMechanism();

			// by type queue
			if (DataConsistencyMechanismType.ISRDATACONSISTENCY.equals(dcm) && !irvIReadAPI.isNoInterruptLockingRequired())
			{
				irvIReadInt.add(irvIReadAPI);
			}
			else if (DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY.equals(dcm) && !irvIReadAPI.isNoInterruptLockingRequired())
			{
				OsResource osResource = irvBuf.getOsResource();
				List<IrvIReadAPIFunction> apiList = irvIReadRes.get(osResource);
				if (apiList == null)
				{
					apiList = new ArrayList<>();
					irvIReadRes.put(osResource, apiList);
				}
				apiList.add(irvIReadAPI);
			}
			else
			{
				irvIReadNone.add(irvIReadAPI);
			}
		}

		// None
		generateCopyToBuffer(output, irvIReadNone, null);

		// Int
		if (irvIReadInt.size() > 0)
		{
			CriticalSectionBlock criticalSectionBlock = RteAPI.criticalSectionBlock(output);
			generateCopyToBuffer(criticalSectionBlock, irvIReadInt, null);
		}

		// OSRes
		for (OsResource curOsRes : irvIReadRes.keySet())
		{
			CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(output, curOsRes);
			generateCopyToBuffer(criticalSectionBlock, irvIReadRes.get(curOsRes), curOsRes);
		}
	}

	private void generateCopyToBuffer(CStatements output, Collection<IrvIReadAPIFunction> irvIReads, OsResource osResource)
	{
		// Read set for this runnable
		Set<InterRunnableVariableBuffer> sirvb = new LinkedHashSet<>();

		for (IrvIReadAPIFunction irvIReadAPI : irvIReads)
		{
			ImplicitInterRunnableVariable irv = irvIReadAPI.getInterRunnableVariable();
			InterRunnableVariableBuffer irvBuffer = irv.getInterRunnableVariableBuffer();

			// Same filtering and deduplication as for writes; the first read API per buffer
			// decides which handle buffer receives the copy.
			if ((osResource == null || osResource.getName().equals(irvBuffer.getOsResource().getName())) && sirvb.add(irvBuffer))
			{
				output.appendsn(irvIReadAPI.getIrvHandleBuffer().assignValue(irvBuffer.getVariable()));
			}
		}
	}

	@XmlElementWrapper(name = "activationReasons")
	@XmlElement(name = "activationReason")
	public Collection<ExecutableEntityActivationReason> getActivationReasons()
	{
		// Returns a live view of the map values once initialized, and an empty set before that.
		return (m_activationReasons != null) ? m_activationReasons.values() : Collections.<ExecutableEntityActivationReason> emptySet();
	}

	public ExecutableEntityActivationReason getActivationReason(IExecutableEntityActivationReason activationReason)
	{
		return (m_activationReasons != null) ? m_activationReasons.get(activationReason) : null;
	}
	
	public List<CDefineMacro> getActivationReasonMacros()
	{
		// Produces one macro per activation reason, in the order the reasons were initialized.
		return getActivationReasons().stream().map(reason -> reason.newMacro()).collect(Collectors.toList());
	}

	protected void initializeActivationReasons(String prefix)
	{
		// A fresh map replaces any earlier one, so calling this again rebuilds every reason
		// wrapper with the new prefix.
		Map<IExecutableEntityActivationReason, ExecutableEntityActivationReason> activationReasons = new LinkedHashMap<>(4);

		for (IExecutableEntityActivationReason eear : m_executable.getActivationReasonMap().values())
		{
			ExecutableEntityActivationReason activationReason = new ExecutableEntityActivationReason(this, eear, prefix);
			activationReasons.put(eear, activationReason);
		}

		m_activationReasons = activationReasons;
	}

	protected abstract String getActivationReasonTypeName();

	/**
	 * Must run after initializeActivationReasons on this instance and on its partner, because it
	 * sizes the type from their numerical values. The partner's values count too, since both share
	 * one activation type name scheme.
	 */
	public void initializeActivationReasonType()
	{
		long highestEventActivationValue = 0L;

		for (ExecutableEntityActivationReason activationReason : getActivationReasons())
		{
			// For example, reasons with values 1, 2 and 4 give a highest value of 4, which is
			// passed to the unsigned-type helper below.
			highestEventActivationValue = Math.max(activationReason.getNumericalValue().longValue(), highestEventActivationValue);
		}

		if (getMappedExecutableInstance() != null)
		{
			for (ExecutableEntityActivationReason activationReason : getMappedExecutableInstance().getActivationReasons())
			{
				highestEventActivationValue = Math.max(activationReason.getNumericalValue().longValue(), highestEventActivationValue);
			}
		}

		// only add an activation reason type if some activation reason has a non-zero value
		if (highestEventActivationValue > 0L)
		{
			// A highest value of zero, or no reasons at all, skips registration, so
			// getActivationReasonDataType will not find this type name.
			PrimitiveImplementationDataType uint = ModelHelpers.getSuitableUnsignedIntegerType(highestEventActivationValue, true);

			IntermediateModel.getInstance().addOrGetImplementationDataType(new PrimitiveImplementationDataType(getActivationReasonTypeName(), uint, true));
		}
	}

	public PrimitiveImplementationDataType getActivationReasonDataType()
	{
		return (PrimitiveImplementationDataType) ImplementationDataTypes.getInstance().get(getActivationReasonTypeName());
	}

	public CPrimitiveVariable getActivationReasonVariable()
	{
		// Created only for debounced runnables that have reasons. This call needs
		// initializeActivationReasons to have run, because size() is called on the map, and the
		// activation type must already be registered.
		if (m_activationReasonVariable == null && isDebouncedActivation() && m_activationReasons.size() > 0)
		{
			// For example, parent "SwcA" and runnable "Run" give "Rte_SwcA_Run_ActivationVector",
			// a static global that starts at zero.
			String varName = new StringBuilder().append("Rte_").append(m_parent.getName()).append("_").append(getName()).append("_ActivationVector").toString();
			PrimitiveImplementationDataType activationReasonType = getActivationReasonDataType();
			m_activationReasonVariable = activationReasonType.createCVariable(varName, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
			m_activationReasonVariable.setInitValue(activationReasonType.getZeroInitializationValue());
		}
		return m_activationReasonVariable;
	}

	public abstract EventRunnableTaskUtils.ExecutableCategoryType getCategory();

	public abstract void generateDirectCall(ICallingContext callingContext, CStatements statements, DirectCallEventMapping mapping);

	public abstract boolean isCanBeInvokedConcurrently();

	@Override
	public String toString()
	{
		return getName();
	}

	public abstract void generateStandardCall(ICallingContext callingContext, CStatements statements, TaskEventMapping mapping, boolean generateImplicitIrvUpdate);

	protected void generateStandardCall(CStatements statements, AbstractEventMapping mapping, boolean generateImplicitIrvUpdate,
	        CVariable returnValue, List<? extends ICValue> arguments)
	{
		if (generateImplicitIrvUpdate)
		{
			// The reads are appended to the outer statements before the exclusive-area blocks, so
			// the copies are not inside those locks.
			this.generateIrvIReads(statements);
		}

		CStatements eaProtectedBlock = this.generateImplicitEABlock(mapping, statements);
		CStatements traceHookBlock = traceHookBlock(eaProtectedBlock);
		ICValue funcCall = getFunctionPrototype().call(arguments);
		// With a return variable the call result is assigned to it; otherwise the bare call is
		// emitted as a statement.
		traceHookBlock.appendsn(returnValue != null ? returnValue.assignValue(funcCall) : funcCall);

		if (generateImplicitIrvUpdate)
		{
			// The writes are appended after the lock blocks, so the buffered values are committed
			// once the call has returned.
			this.generateIrvIWrites(statements);
		}
	}

	public String getUniqueIdentifier()
    {
		// Adds the parent's identifier only for multiply instantiated parents. For example, a
		// runnable "Run" becomes "<parentId>_Run"; otherwise it stays "Run".
		return (this.getParent().isSupportsMultipleInstantiation() ? this.getParent().getUniqueIdentifier() + '_' : "") + this.getName();
    }	
}
