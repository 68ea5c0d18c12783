/*
 * Builds the generated C code for events that are not timing events: how runnables are activated,
 * how the activation is recorded and how the task later decides to run them. Each event has a
 * fixed action (trigger or wait) and an optional bit position in a per-task event buffer, where
 * position 0 means no buffer is used. The helpers create C macros, store them in a partition by
 * name and reuse them, so each macro is built once per partition. triggerEvent is the producer
 * side. getExecutionCondition is the consumer side, and it reads the same bit through
 * Rte_EventIsSet_ macros.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CArrayMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractNonTimingEventInstance extends AbstractEventInstance {

	/**
	 * indicates if this event triggers <b>Runnables</b> or if <b>Runnables</b>
	 * just wait for this event
	 */
	@XmlElement(name = "action")
	private final EventActionType m_action;

	@XmlElement(name = "eventBitPosition")
	private long m_eventBitPosition;

	/**
	 * no arg constructor only for JAXB
	 */
	@SuppressWarnings("unused")
	public AbstractNonTimingEventInstance() {
		super();
		// Always throws, so instances can only come from the full constructor and m_action stays
		// non-null.
		throw new JAXBNoArgConstructorException();
	}

	public AbstractNonTimingEventInstance(Partition destPartition, EventType eventType, String namePrefix, String key, EventActionType action) {
		super(destPartition, eventType, namePrefix, key);
		// Fails fast because isTriggeringRunnable and the subclasses depend on a non-null action.
		Assert.assertNotNull("action", action);
		this.m_action = action;
	}

	/**
	 * indicates if this event triggers <b>Runnables</b> or if <b>Runnables</b>
	 * just wait for this event
	 * 
	 * @return value of m_action
	 */
	public EventActionType getAction() {
		return this.m_action;
	}

	public boolean isNeedsOsEvent() {
		return true;
	}

	/**
	 * updates the bit-position.
	 */
	public void setEventBitPosition(long eventBitPosition) {
		this.m_eventBitPosition = eventBitPosition;
	}

	/**
	 * @return value of m_eventBitPosition
	 */
	public long getEventBitPosition() {
		return this.m_eventBitPosition;
	}

	public boolean isEventBufferUsage() {
		// Positions start at 1, so the default 0 means the event is signalled only through its OS
		// event, with no buffer bit.
		return this.m_eventBitPosition > 0;
	}

	@Override
	public boolean isTriggeringRunnable() {
		return getAction() == EventActionType.TRIGGER_EXECUTABLE;
	}

	@Override
	public ICBoolean getExecutionCondition() {
		// Returns the C condition under which the task body runs this event's runnables, or null
		// when none applies.
		OsTask task = this.getOneOsTask();
		ICBoolean executionCondition;
		if (this.getMappedTiming() != null) {
			executionCondition = this.getMappedTiming().getExecutionCondition();
			// With a period mapping the OS event is not set, so a buffered event's bit is the only
			// way to tell whether it actually fired, and it is ANDed onto the timing condition (or
			// used alone if that is null).
			if (this.isEventBufferUsage()) {
				executionCondition = executionCondition != null ? executionCondition.logicalAnd(((ICPrimitive) this.getEventIsSetMacro(task).call(task.getCurrentRteEventsVariable()))) : (ICPrimitive) this.getEventIsSetMacro(task)
						.call(task.getCurrentRteEventsVariable());
			}
		} else if (task.getMappingScenario() == TaskMappingScenarioType.B2) {
			if (this.isEventBufferUsage()) {
				executionCondition = (ICPrimitive) this.getEventIsSetMacro(task).call(task.getCurrentRteEventsVariable());
			} else {
				executionCondition = task.getCurrentEventVariable().bitAnd(this.getOsEvent()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
			}
		} else {
			executionCondition = null;
		}
		return executionCondition;
	}

	/**
	 * @return index of the event buffer element that holds this event's bit
	 */
	private CPrimitiveValue getSegment() {
		// Index of the buffer element that holds this event's bit, derived from the element count
		// that getRequiredIntegers reports for the bit position.
		return CPrimitiveValue.signedValue(ModelHelpers.getRequiredIntegers(getEventBitPosition()) - 1);
	}

	/**
	 * @return mask of this event's bit within its event buffer element
	 */
	public CPrimitiveValue getIdMask() {
		// Positions are 1-based inside each element. If getMaxBitsInteger() returns 8, position 10
		// gives 1 << (9 % 8) = 0x2.
		return CPrimitiveValue.unsignedHexValue(1L << ((getEventBitPosition() - 1) % ModelHelpers.getMaxBitsInteger()));
	}

	protected CFunctionLikeMacro getEventIsSetMacro(OsTask task) {
		String macroName = "Rte_EventIsSet_" + getName(task); //$NON-NLS-1$
		// Reuses the partition's macro of the same name, so repeated calls return one shared
		// definition.
		CFunctionLikeMacro macro = task.getPartition().getEventMacro(macroName);
		if (macro == null) {
			ArrayImplementationDataType eventArrayType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance().getUint8(), 1);
			CArrayMacroVariable eventCopy = new CArrayMacroVariable(eventArrayType, "eventCopy"); //$NON-NLS-1$
			// The macro takes the byte array copy as a parameter and expands to
			// (eventCopy[segment] & mask) != 0, typed boolean.
			macro = new CFunctionLikeMacro(macroName, ((ICPrimitive) eventCopy.getElement(getSegment())).bitAnd(getIdMask()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L)), ImplementationDataTypes.getInstance().getBoolean(), new CVariable[] { eventCopy });
			task.getPartition().addEventMacro(macro);
		}
		return macro;
	}

	protected CFunctionLikeMacro getInternalSetEventMacro(Partition srcPartition, OsTask task) {
		String macroName = "Rte_InternalSetEvent_" + getName(task); //$NON-NLS-1$
		// Cached in the source partition, since the macro writes that partition's copy of the
		// buffer.
		CFunctionLikeMacro macro = srcPartition.getEventMacro(macroName);
		if (macro == null) {
			CStatements statements = new CStatements();

			CPrimitiveVariable srcEventBuffer = (CPrimitiveVariable) task.getEventBuffer(srcPartition).getElement(getSegment());

			if (isIntraPartitionEvent()) {
				// Within one partition, setting the bit with OR is enough.
				statements.appendsn(srcEventBuffer.assignByBitOr(getIdMask()));
			} else {
				CPrimitiveVariable destEventBuffer = (CPrimitiveVariable) task.getEventBuffer(task.getPartition()).getElement(getSegment());
				// Across partitions the bit works as a toggle. The source flips its bit only when
				// it equals the destination's bit, meaning the last activation has been consumed,
				// so an unconsumed activation is not flipped twice.
				IfBlock eventActivationConsumed = statements.ifBlock(srcEventBuffer.bitAnd(getIdMask()).isEqualTo(destEventBuffer.bitAnd(getIdMask())));
				eventActivationConsumed.appendsn(srcEventBuffer.assignByBitXor(getIdMask()));
				// With several producer partitions, an equal bit may also come from another
				// source. In the else branch the source flips its bit when it differs from the OR
				// of the other sources' bits.
				if (getSrcPartitions().size() > 1) {
					Set<ICPrimitive> srcConditions = new LinkedHashSet<ICPrimitive>();
					for (Partition allSrcPartition : getSrcPartitions().stream().filter(part -> part != srcPartition).collect(Collectors.toCollection(LinkedHashSet::new))) {
						srcConditions.add(((CPrimitiveVariable) task.getEventBuffer(allSrcPartition).getElement(getSegment())).bitAnd(getIdMask()));
					}
					if (srcConditions.size() > 0) {
						eventActivationConsumed.elseBlock().ifBlock(srcEventBuffer.bitAnd(getIdMask()).isNotEqualTo(ICPrimitive.getBitORedConditions(srcConditions))).appendsn(srcEventBuffer.assignByBitXor(getIdMask()));
					}
				}
			}
			macro = new CFunctionLikeMacro(macroName, statements, new CPrimitiveMacroVariable[0]);
			srcPartition.addEventMacro(macro);
		}
		return macro;
	}

	/**
	 * creates the statements that trigger this event from the given source partition
	 *
	 * @param srcPartition
	 * @return
	 */
	public CStatements triggerEvent(Partition srcPartition) {
		CStatements eventCalls = new CStatements();
		// Without a period mapping, one Rte_SetEvent_ macro is built per task, and a call to it is
		// emitted.
		if (getMappedTiming() == null) {
			for (OsTask task : getOsTasks()) {
				String macroName = "Rte_SetEvent_" + getName(task); //$NON-NLS-1$
				CFunctionLikeMacro macro = srcPartition.getEventMacro(macroName);
				if (macro == null) {
					CStatements statements = new CStatements();
					if (hasModeDisablingDependencys()) {
						// From here on, statements are appended inside the mode-disabling
						// condition block.
						statements = statements.ifBlock(generateModeDisablingDependCondition(task));
					}
					if (task.getMappingScenario() == TaskMappingScenarioType.B1) {
						// the executable is the task
						statements.appendsn(OsAPI.RteTaskActivate(task));
						statements.appendsn(OsAPI.ActivateTask(task));
					} else {
						if (isTriggeringRunnable()) {
							if (!isEventBufferUsage()) {
								statements.appendsn(RteAPI.RteTaskSetEvent(task, this.getOsEvent()));
								statements.appendsn(OsAPI.SetEvent(task, this.getOsEvent()));
							} else {
								// The buffer bit is set inside a critical section before the OS
								// event, so the task sees the bit when it wakes.
								CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(statements);
								criticalSection.appendsn(getInternalSetEventMacro(srcPartition, task).call());
								statements.appendsn(RteAPI.RteTaskSetEvent(task, this.getOsEvent()));
								statements.appendsn(OsAPI.SetEvent(task, this.getOsEvent()));
							}
						} else {
							statements.appendsn(RteAPI.RteTaskSetEvent(task, this.getOsEvent()));
							statements.appendsn(OsAPI.SetEvent(task, this.getOsEvent()));
						}
					}

					macro = new CFunctionLikeMacro(macroName, statements, new CPrimitiveMacroVariable[0]);
					srcPartition.addEventMacro(macro);
				}

				eventCalls.appendsn(macro.call());

			}
		} else {
			// With a period mapping only the buffer bit is set, because the periodic activation
			// drives the task.
			if (getMappedTiming() != null && isEventBufferUsage() && isTriggeringRunnable()) {
				getOsTasks().forEach(task -> {
					eventCalls.appendsn(getInternalSetEventMacro(srcPartition, task).call());
				});
			} else {
				eventCalls.comment("No events triggered because the EventToTaskMapping defines a period");
			}
		}

		return eventCalls;

	}

	@Override
	public ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context) {
		// Non-timing events add no mode-disabling condition inside the task body.
		return null;
	}

	public boolean isRealOsEventAlwaysRequired() {
		return false;
	}
}
