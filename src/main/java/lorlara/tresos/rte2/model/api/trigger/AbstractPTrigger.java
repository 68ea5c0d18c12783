/*
 * Models the providing side of a trigger and emits the C body of its trigger API function.
 * generateTrigger fills the block of the API given by setTriggerAPI. Depending on whether require
 * triggers are connected and a queue length is set, it emits a return-only stub, a counter-guarded
 * queued path in a critical section, or an unqueued path that activates events, sends externally
 * and makes direct runnable calls. Connected require triggers are linked back to this object, and
 * their events are merged and sorted for generation, elision and queued chains. Subclasses supply
 * the activator, partition-active block and constant provider.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractPTrigger extends AbstractTriggerInstance
{

    /**
     * Configured queue length; any value above zero makes isQueued true, and it is the upper bound
     * for the activation counter in the queued path.
     */
    @XmlElement(name = "queueLength")
    private final long m_queueLength;

    /**
     * Activation counter, set from outside through setActivationCounter; it must be set before a
     * queued trigger with connected events is generated, since the queued code compares and
     * increments it.
     */
    private CPrimitiveVariable m_counter;

    /**
     * Implementation policy; only QUEUED makes the API return a status value, whatever the queue
     * length is.
     */
    @XmlElement(name = "swImplPolicy")
    private final SwImplPolicyEnum m_swImplPolicy;

    /**
     * API function whose C block generateTrigger fills; set only through the package-private
     * setTriggerAPI.
     */
    private AbstractAPIFunction m_triggerAPI;
    
    protected AbstractPTrigger(final String name, final AbstractSwcBswInstance swcBswInstance,
            final SwImplPolicyEnum swImplPolicy, final long queueLength)
    {
        super(name, swcBswInstance);

        m_queueLength = queueLength;

        m_swImplPolicy = swImplPolicy;

    }

    public CPrimitiveVariable getActivationCounter()
    {
        return m_counter;
    }

    public void setActivationCounter(final CPrimitiveVariable counter)
    {
        m_counter = counter;
    }

    /**
     * The standard return type when the policy is QUEUED, so the generated API can return E_OK or
     * E_LIMIT; void for any other policy.
     */
    public PrimitiveImplementationDataType getReturnType()
    {
        return isQueuedSwImplPolicy() ? ImplementationDataTypes.getInstance()
                .getStdReturnType() : VoidImplementationDataType.VOID;
    }

    protected boolean isQueuedSwImplPolicy()
    {
        return SwImplPolicyEnum.QUEUED.equals(m_swImplPolicy);
    }

    public boolean isQueued()
    {
        return m_queueLength > 0;
    }

    /**
     * transformerError reaches only the unqueued path, where generateExternalSend receives it; the
     * overload without arguments passes null. An unconnected trigger gets only a comment and, for
     * the QUEUED policy, an E_OK return.
     */
    public void generateTrigger(XfrmErrorVariable transformerError)
    {
        final CFunctionBlock function = m_triggerAPI.getCFunctionBlock();

        if (isConnected())
        {
            if (isQueued())
            {
                generateQueuedTrigger(function);
            }
            else
            {
                generateUnqueuedTrigger(function, transformerError);
            }

        }
        else
        {
            function.comment("Unconnected");

            if (isQueuedSwImplPolicy())
            {
                function.setReturn(getConstantProvider().getEOk());
            }
        }
    }

    public void generateTrigger()
    {
        generateTrigger(null);
    }

    /**
     * For the QUEUED policy the function returns the API's status variable, which the queued
     * implementation assigns; for any other policy statusVar stays null and no status is written.
     */
    private void generateQueuedTrigger(final CFunctionBlock function)
    {
        CPrimitiveVariable statusVar = null;

        if (isQueuedSwImplPolicy())
        {
            statusVar = m_triggerAPI.getStatusVariable();
            function.setReturn(statusVar);
        }

        final IfBlock partitionActive = getPartitionActiveBlock(function);

        generateQueuedImplementation(partitionActive, statusVar);
    }

    /**
     * Example with queue length 3: counter 0 passes both checks, so Rte_DoTrigger becomes TRUE,
     * the counter becomes 1 and the status is E_OK. Counter 1 only increments and reports E_OK,
     * without starting events. Counter 3 fails the first check, leaving the counter unchanged and
     * the status E_LIMIT. Nothing is emitted when there are no intra-partition events.
     */
    protected void generateQueuedImplementation(final IfBlock partitionActive,
            final CPrimitiveVariable statusVar)
    {
        if (!(getOrderedIntraPartitionTriggerOccurredEventInstances().isEmpty()))
        {

            /*
             * add a local variable context variable to set in executing
             * exclusive area, to control calling the events after the exclusive
             * area has been left
             */
            final CPrimitiveVariable doImmediateTrigger = partitionActive
                    .addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(),
                            "Rte_DoTrigger", CDefine.FALSE);

            // The counter check, the increment and the status assignment all go inside this
            // critical section, nested under the partition-active check.
            final CriticalSectionBlock body = RteAPI.criticalSectionBlock(partitionActive);

            final IfBlock condQueueNotFull = body
                    .ifBlock(m_counter.isLessThan(CPrimitiveValue.unsignedValue(getQueueLength())));

            // Only the step from an empty queue starts the events; later calls while the counter
            // is above zero just add to the count.
            final IfBlock condQueueEmpty = condQueueNotFull
                    .ifBlock(m_counter.isEqualTo(CPrimitiveValue.unsignedValue(0)));

            condQueueEmpty.appendsn(doImmediateTrigger.assignValue(CDefine.TRUE));

            condQueueNotFull.appendsn(m_counter.increment());

            if (statusVar != null)
            {
                condQueueNotFull.appendsn(statusVar.assignValue(getConstantProvider().getEOk()));

                // The else branch reporting E_LIMIT is created only when a status variable exists.
                condQueueNotFull.elseBlock().appendsn(
                        statusVar.assignValue(getConstantProvider().getELimit()));
            }

            final CBlock doTriggerBlock = partitionActive
                    .ifBlock(doImmediateTrigger.isEqualTo(CDefine.TRUE));

            // Events are triggered in comparator order, each for the partition of the owning
            // instance.
            for (final AbstractTriggerOccurredEventInstance triggerEvent : getOrderedIntraPartitionTriggerOccurredEventInstances())
            {
                doTriggerBlock.appendsn(triggerEvent.triggerEvent(getSwcBswInstance()
                        .getPartition()));
            }
        }
    }

    /**
     * Emits nothing in this class; an override can add sending statements into the
     * partition-active block.
     */
    protected void generateExternalSend(final CStatements statements,
            final XfrmErrorVariable transformerError)
    {

    }

    protected abstract AbstractEventActivator createEventActivator();

    protected abstract IfBlock getPartitionActiveBlock(CBlock block);

    /**
     * Inside the partition-active block, in this order: activation of all ordered events through
     * the subclass's activator, the external send, then a direct call for every mapping of every
     * connected require trigger.
     */
    private void generateUnqueuedTrigger(final CFunctionBlock function,
            final XfrmErrorVariable transformerError)
    {
        final IfBlock partitionActive = getPartitionActiveBlock(function);

        final AbstractEventActivator triggerEventsActivator = createEventActivator();

        triggerEventsActivator.addEvents(getAllOrderedTriggerOccurredEventInstances());

        triggerEventsActivator.triggerEvents(m_triggerAPI, partitionActive);

        generateExternalSend(partitionActive, transformerError);

        for (final AbstractRTrigger requiredTrigger : getConnectedIntraPartitionRequireTriggers())
        {
            for (final DirectCallEventMapping mapping : requiredTrigger
                    .getDirectCalledEventMappings())
            {
                mapping.getExecutableInstance().generateDirectCall(m_triggerAPI, partitionActive,
                        mapping);
            }
        }

        // The unqueued path has no failure case, so for the QUEUED policy it returns E_OK.
        if (isQueuedSwImplPolicy())
        {
            function.setReturn(getConstantProvider().getEOk());
        }
    }

    public long getQueueLength()
    {
        return m_queueLength;
    }

    /**
     * Must be called before generateTrigger, which uses the API without a null check.
     */
    void setTriggerAPI(final AbstractAPIFunction api)
    {
        this.m_triggerAPI = api;
    }

    public AbstractAPIFunction getTriggerAPI()
    {
        return m_triggerAPI;
    }

    /**
     * Connected means at least one intra-partition require trigger has been registered.
     */
    @Override
    public boolean isConnected()
    {
        return !(getConnectedIntraPartitionRequireTriggers().isEmpty());
    }


    @XmlElementWrapper(name = "intraPartition")
    @XmlElement(name = "rTriggerRef")
    @XmlIDREF
    private Set<AbstractRTrigger> m_connectedIntraPartitionRequireTriggers = new LinkedHashSet<AbstractRTrigger>();

    protected Set<? extends AbstractRTrigger> getConnectedIntraPartitionRequireTriggers()
    {
        return Collections.unmodifiableSet(m_connectedIntraPartitionRequireTriggers);
    }

    /**
     * Links both ways by setting the require trigger's released trigger to this one. Adding the
     * same require trigger again leaves the set unchanged but still sets its back reference.
     */
    protected void addConnectedIntraPartitionRequireTrigger(final AbstractRTrigger connectedRequireTrigger)
    {
        m_connectedIntraPartitionRequireTriggers.add(connectedRequireTrigger);

        connectedRequireTrigger.setConnectedReleasedTrigger(this);
    }

    /**
     * Merges the events of all connected require triggers into an insertion-ordered set, so an
     * event shared by two require triggers appears once. It then returns a new list sorted by
     * TriggerOccuredEventInstanceComparator; with nothing connected the list is empty.
     */
    public List<AbstractTriggerOccurredEventInstance> getOrderedIntraPartitionTriggerOccurredEventInstances()
    {
        final Set<AbstractTriggerOccurredEventInstance> uniqueEvents = new LinkedHashSet<AbstractTriggerOccurredEventInstance>();

        for (final AbstractRTrigger requiredTrigger : getConnectedIntraPartitionRequireTriggers())
        {
            uniqueEvents.addAll(requiredTrigger.getTriggerOccurredEventInstances());
        }

        final List<AbstractTriggerOccurredEventInstance> sortedEvents = new ArrayList<AbstractTriggerOccurredEventInstance>(
                uniqueEvents);

        Collections.sort(sortedEvents, new TriggerOccuredEventInstanceComparator());

        return sortedEvents;
    }

    /**
     * Returns the intra-partition list here; an override changes the events used by the unqueued
     * path, canBeElided and createTriggeredQueuedEventChainList.
     */
    public List<AbstractTriggerOccurredEventInstance> getAllOrderedTriggerOccurredEventInstances()
    {
        return getOrderedIntraPartitionTriggerOccurredEventInstances();
    }


    protected abstract IConstantProvider getConstantProvider();

    /**
     * True when nothing is connected. Otherwise it is true only for an unqueued trigger with no
     * events and at least one direct-call mapping, where every mapping has no mode-disabling
     * dependencies and calls a runnable with no exclusive areas and no implicit APIs for its
     * calling context. Any failing mapping returns false at once; with no mappings the result
     * stays false.
     */
    protected boolean canBeElided()
    {
        if (!isConnected())
        {
            return true;
        }

        boolean elided = false;

        if (!isQueued() && (getAllOrderedTriggerOccurredEventInstances().size() == 0))
        {
            for (final AbstractRTrigger requiredTrigger : getConnectedIntraPartitionRequireTriggers())
            {
                for (final DirectCallEventMapping mapping : requiredTrigger
                        .getDirectCalledEventMappings())
                {
                    if (mapping.getModeDisablingDependencies().isEmpty())
                    {

                        // The cast assumes every direct-call mapping that reaches this check
                        // points at a RunnableInstance.
                        final RunnableInstance calledRunnable = (RunnableInstance) mapping
                                .getExecutableInstance();

                        if (calledRunnable.getRunsInExclusiveAreas().isEmpty()
                                && calledRunnable.areImplicitAPIsForCallingContextEmpty())
                        {
                            elided = true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
            }
        }

        return elided;
    }

    /**
     * Gathers the executables of all direct-call mappings of all connected require triggers; an
     * executable reached through several mappings appears once, in first-seen order.
     */
    public static Set<? extends AbstractExecutableInstance> getDirectCalledExecutables(
            final AbstractPTrigger pTrigger)
    {
        return pTrigger.getConnectedIntraPartitionRequireTriggers()
                .stream()
                .flatMap(
                        rTrigger -> rTrigger.getDirectCalledEventMappings()
                                .stream()
                .map(mapping -> mapping.getExecutableInstance()))
                .collect(
                        Collectors.<AbstractExecutableInstance, LinkedHashSet<AbstractExecutableInstance>> toCollection(LinkedHashSet::new));
    }

    /**
     * Acts only for a queued trigger. Each event that is not intra-partition is chained with
     * itself. The intra-partition events, in sorted order, are handed as one list to the last of
     * them: with intra events A, B, C, only C receives [A, B, C].
     */
    public void createTriggeredQueuedEventChainList()
    {
        if (isQueued())
        {
            final List<AbstractTriggerOccurredEventInstance> intraEventList = new ArrayList<>();
        
            for (final AbstractTriggerOccurredEventInstance aei : getAllOrderedTriggerOccurredEventInstances())
            {
                if (aei.isIntraPartitionEvent())
                {
                    intraEventList.add(aei);
                }
                else
                {
                    aei.addTriggeredQueuedEventToChainList(aei);
                }
            }
            
            if (intraEventList.size() > 0)
            {
                intraEventList.get(intraEventList.size() - 1).addTriggeredQueuedEventToChainList(intraEventList);
            }
        }
    }
}
