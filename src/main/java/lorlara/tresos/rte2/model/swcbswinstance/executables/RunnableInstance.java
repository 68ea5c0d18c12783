/*
 * Models one software component runnable entity for RTE code generation and derives its C
 * signature, call sites and generated helper code. The constructor walks the events that trigger
 * the entity. From them it collects provided operation instances, picks a void or standard return
 * type, and creates a transformer error variable for external triggers on ports that report
 * transformer errors. For NV components it also links the cyclic or immediate NvRAM blocks whose
 * dirty flags the runnable handles. getArguments lazily builds and caches the C argument list that
 * the prototypes and template code reuse, and getOptionalArguments builds call-site values for the
 * instance, activation reason and transformer error in that leading order.
 */
package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.ArgumentRteExecutableActivationReason;
import lorlara.tresos.rte2.cobjects.ArgumentRteInstance;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractExplicitExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.preprocessor.APIAndRunnableAllocator;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IExternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.runnableentity.IRunnableEntityArgument;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * This class represents a software component runnable entity in the RTE
 * generator model.
 */
public class RunnableInstance extends AbstractExecutableInstance {

    /**
     * @param parent the atomic software component instance the runnable entity belongs to
     * @param runnableEntity the ARXML model runnable entity object to create a new runnable instance for
     */
    public RunnableInstance(AtomicSoftwareComponentInstance parent, IRunnableEntity runnableEntity) {
        super(runnableEntity, parent);
        // The check runs only after the superclass constructor has received parent, but before the
        // event loop dereferences it.
        Assert.assertNotNull("parent", parent);

        // Void is the default. One operation invoked event whose operation instance requires a
        // status is enough to switch it to the standard return type for the whole runnable.
        AbstractImplementationDataType returnType = VoidImplementationDataType.VOID;

        
        // The insertion-ordered set keeps each matched block once, even when several events match
        // it. Each block therefore gets at most one if-block in the dirty-flag function, in the
        // order the blocks were first matched.
        Set<NvRamBlock> nvRamBlocks = new LinkedHashSet<NvRamBlock>();
        for (IRTEEvent event : runnableEntity.getTriggeredByEvents()) {
            if (event instanceof IOperationInvokedEvent) {
                final IOperationInvokedEvent oie = (IOperationInvokedEvent) event;
                final SwcPPortInstance ppi = parent.getProvidePortInstance(oie.getOperation().getContextPPort());
                // The set keeps each operation instance once, in event order. The first one added
                // later supplies the port argument values in getArguments.
                GeneralHelpers.nullSafeAdd(m_pOperationInstances,
                        ppi.getOperationInstance(oie.getOperation().getTargetProvidedOperation()));
                
                if (ppi.isGetTransformerErrors()) {
                    RteTransformerErrorType.getInstance();
                }
                
                // The operation instance is looked up again here and not taken from the set, so
                // the check applies to the operation of this particular event.
                if (ppi.getOperationInstance(oie.getOperation().getTargetProvidedOperation()).isStatusRequired()) {
                    returnType = ImplementationDataTypes.getInstance().getStdReturnType();
                }
            } else if (event instanceof IExternalTriggerOccurredEvent) {
                final IExternalTriggerOccurredEvent etoe = (IExternalTriggerOccurredEvent) event;
                final IAbstractRequiredPortPrototype portPrototype = etoe.getTrigger().getContextRPort();
                SwcRPortInstance rpi = parent.getRequirePortInstance(portPrototype);
                if (rpi != null && rpi.isGetTransformerErrors()) {
                    // One error variable per runnable: later external trigger events on other
                    // error-reporting ports reuse the first variable instead of creating another.
                    if (m_globalErrorArg == null) {
                        RteTransformerErrorType errorType = RteTransformerErrorType.getInstance();
                        // The variable is static and global, named "Rte_XfrmError_" plus the
                        // runnable name, and starts at the transformer error type's default value.
                        // It is registered with the partition so it gets emitted there.
                        m_globalErrorArg = new XfrmErrorVariable(errorType, "Rte_XfrmError_" + getName(), 
                                RteTransformerErrorType.getDefaultValue(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
                        parent.getPartition().addTransformerVariable(m_globalErrorArg);
                    }
                }
                continue;
            } else if (parent instanceof NvSoftwareComponentInstance && event instanceof ITimingEvent) {
                // A block is linked only if it stores cyclically and its descriptor's timing event
                // is this very event object; the comparison is by reference.
                for (NvRamBlock nvRamBlock : ((NvSoftwareComponentInstance) parent).getNvRamBlocks().values()) {
                    if (nvRamBlock.isStoreCyclic() && event == nvRamBlock.getBlockDescriptor().getTimingEvent()) {
                        nvRamBlock.setDirtyFlagRunnableInstance(this);
                        nvRamBlocks.add(nvRamBlock);
                    }
                }
            } else if (parent instanceof NvSoftwareComponentInstance && event instanceof IDataReceivedEvent) {
                IDataReceivedEvent dataReceivedEvent = (IDataReceivedEvent) event;
                IAbstractRequiredPortPrototype contextRPort = dataReceivedEvent.getData().getContextRPort();
                IVariableDataPrototype vdp = dataReceivedEvent.getData().getTargetDataElement();
                // The label lets a block that matched be left at once, so its remaining mappings
                // and references are not checked again.
                nextRamBlock: for (NvRamBlock nvRamBlock : ((NvSoftwareComponentInstance) parent).getNvRamBlocks().values()) {
                    // Only blocks that store immediately are checked against data received events,
                    // and blocks without a descriptor are skipped.
                    if (nvRamBlock.isStoreImmediate()) {
                        INvBlockDescriptor nvBlockDescriptor = nvRamBlock.getBlockDescriptor();
                        if (nvBlockDescriptor != null) {
                            for (INvBlockDataMapping nvBlockMapping : nvBlockDescriptor.getNvBlockDataMappings()) {
                                // Both the written-read and the written reference of each mapping
                                // are tried, so a match on either one links the block.
                                for (IAutosarVariableRef writtenNvData 
                                        : new IAutosarVariableRef[]{nvBlockMapping.getWrittenReadNvData(), nvBlockMapping.getWrittenNvData()}) {
                                    IVariableInAtomicSWCTypeInstanceRef autosarVariableRef = APIAndRunnableAllocator.checkVariableInstanceRef(writtenNvData);
                                    // A reference that checkVariableInstanceRef turns into null is
                                    // skipped. A match needs both the received data element and
                                    // its require port to equal those of the reference.
                                    if (autosarVariableRef != null && 
                                            GeneralHelpers.nullSafeEquals(vdp, autosarVariableRef.getAutosarDataPrototype()) &&
                                            GeneralHelpers.nullSafeEquals(contextRPort, autosarVariableRef.getPortPrototype())) {
                                        nvRamBlock.setDirtyFlagRunnableInstance(this);
                                        nvRamBlocks.add(nvRamBlock);
                                        continue nextRamBlock;
                                    }                                    
                                }
                            }
                        }
                    }
                }
            }
        }
        // The final field is assigned only after the event loop has chosen the return type,
        // because the dirty-flag prototype below reads it through getReturnType.
        m_returnType = returnType;
        
        if (!nvRamBlocks.isEmpty()) {
            // getArguments caches its result, so this call relies on the loop above having already
            // filled m_pOperationInstances and m_globalErrorArg. The function is static and has
            // the runnable's entry point name, return type and arguments.
            m_reDirtyFlagFunction = new CFunctionBlock(CFunctionPrototype.Builder.createGeneric(getEntryPoint(), getReturnType())
                    .setArguments(getArguments()).setStatic(true).build());
            for (NvRamBlock nvRamBlock : nvRamBlocks) {
                // Blocks without a dirty flag get no code. Each other block gets "if (flag) { NvM
                // write block call with the block id and a null pointer; flag = FALSE; }".
                if (nvRamBlock.getDirtyFlag() != null) {
                    CStatements statements = m_reDirtyFlagFunction.ifBlock(nvRamBlock.getDirtyFlag());
                    statements.appendsn(nvRamBlock.getNvmWriteBlock().call(nvRamBlock.getNvmNvramBlockIdentifier(), CNullPtrDefine.INSTANCE));
                    nvRamBlock.generateDirtyFlagAssignment(statements, CDefine.FALSE);
                }
            }
        } else {
            // Null means no NvRAM block is tied to this runnable, which
            // getDirtyFlagRunnableFunction passes on to callers.
            m_reDirtyFlagFunction = null;
        }
        initializeActivationReasons("Rte_");
    }

   


    /**
     * {@inheritDoc}
     */
    @Override
    public IRunnableEntity getExecutableEntity() {
        // Narrows the superclass result to the runnable entity type that the constructor passed
        // in.
        return (IRunnableEntity) super.getExecutableEntity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCanBeInvokedConcurrently() {
        // Reads the flag straight from the model's runnable entity.
        return getExecutableEntity().getCanBeInvokedConcurrently();
    }

    @Override
    public final String getEntryPoint() {
        // The model symbol is the C function name. It is also used in the activation reason type
        // name, the function prototype and the dirty-flag function.
        return getExecutableEntity().getSymbol();
    }

    public AbstractBswModuleEntity getMappedModuleEntityInstance() {
        // The cast throws ClassCastException if the mapped executable is not an
        // AbstractBswModuleEntity.
        return (AbstractBswModuleEntity) getMappedExecutableInstance();
    }

    public void setMappedModuleEntityInstance(AbstractBswModuleEntity mappedModuleEntityInstance) {
        this.setMappedExecutableInstance(mappedModuleEntityInstance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set<AbstractRteAPIFunction> getAPIFunctions() {
        // Unchecked cast that narrows the superclass set to the RTE API function type.
        return (Set<AbstractRteAPIFunction>) super.getAPIFunctions();
    }
    
    /**
     * Filled only by the constructor from operation invoked events. It decides
     * hasOperationInvokedEvent and the operation arguments in getArguments.
     */
    private Set<POperationInstance> m_pOperationInstances = new LinkedHashSet<POperationInstance>();

    /**
     * Lazy cache for getArguments; null until the first call.
     */
    private Arguments m_arguments = null;

    /**
     * Stays null unless an external trigger event's require port reports transformer errors.
     */
    private XfrmErrorVariable m_globalErrorArg = null;

    public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
        return (AtomicSoftwareComponentInstance) super.getParent();
    }




    public boolean hasOperationInvokedEvent() {
        // True when the constructor collected at least one provided operation instance.
        return !m_pOperationInstances.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generateServerExecutableCall(CStatements statements, AbstractEventMapping mapping, CVariable returnValue, List<ICValue> arguments, ICPrimitive activationReason) {
        statements.appendln();
        statements.comment("RunnableEntity " + getName());

        // Both inserts go to index 0, so the final order is instance, activation reason, then the
        // caller's values. With caller values [a, b], reason r and multiple instantiation, the
        // list becomes [instance, r, a, b]. The caller's list is modified in place.
        if (activationReason != null) {
            arguments.add(0, activationReason);
        }
        
        if (getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation()) {
            arguments.add(0, getAtomicSoftwareComponentInstance().getComponentDataStructureInstance());
        }
          
        // Passes true for the flag that the task path forwards as generateImplicitIrvUpdate.
        generateStandardCall(statements, mapping, true, returnValue, arguments);
    }

    public boolean areImplicitAPIsForCallingContextEmpty() {
        // True only when none of the four implicit kinds (sender-receiver read and write,
        // inter-runnable variable read and write) is found for the calling context.
        return collectAPIsForCallingContext(IReadAPIFunction.class).isEmpty()
            && collectAPIsForCallingContext(IWriteAPIFunction.class).isEmpty()
            && collectAPIsForCallingContext(IrvIReadAPIFunction.class).isEmpty()
            && collectAPIsForCallingContext(IrvIWriteAPIFunction.class).isEmpty();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void generateDirectCall(ICallingContext context, CStatements output, DirectCallEventMapping mapping) {
        output.comment("RunnableEntity " + getName());
        Set<AbstractModeDisablingDependency> mdds = mapping.getModeDisablingDependencies();
        // With mode disabling dependencies, the call is placed inside an if-block guarded by the
        // condition generated from them; otherwise it goes into a plain block.
        CBlock body = mdds.isEmpty() ? output.block() : output.ifBlock(AbstractModeDisablingDependency.generateModeDisablingDependCondition(context, mdds));
        // No return value variable is passed, so any result of the call is not stored.
        generateStandardCall(body, mapping, false, null, getOptionalArguments(mapping.getActivationReason()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void generateStandardCall(ICallingContext context, CStatements statements, TaskEventMapping mapping, boolean generateImplicitIrvUpdate) {
        statements.comment("RunnableEntity " + getName());
        
        // The helper writes its push code into statements and returns a separate list. That list
        // is appended after the call, so the call sits between the two.
        final CStatements illegalInvocationResetRunnable 
            = DetHelpers.generateIllegalInvocationPushRunnable(statements, mapping);
        generateStandardCall(statements, mapping, generateImplicitIrvUpdate, null, getOptionalArguments(mapping.getActivationReason()));
        statements.appendsn(illegalInvocationResetRunnable);
    }

    private List<? extends ICValue> getOptionalArguments(ExecutableEntityActivationReason activationReason) {
        // The capacity of three matches the most values added: instance, activation reason and
        // transformer error address.
        List<ICValue> arguments = new ArrayList<ICValue>(3);
        GeneralHelpers.nullSafeAdd(arguments, getInstanceArgument());
        if (activationReason != null) {
            CPrimitiveVariable activationReasonVariable = getActivationReasonVariable();
            // An activation reason variable, when one exists, is passed instead of the reason
            // value handed in.
            arguments.add(activationReasonVariable != null ? activationReasonVariable : activationReason);
        }
        if (m_globalErrorArg != null) {
            // The address is passed so the runnable can write the transformer error. This matches
            // the OUT transformerError argument in getArguments.
            arguments.add(m_globalErrorArg.getAddress());
        }
        return arguments;
    }

    /** 
     * @return the instance parameter for this runnable
     */
    @Deprecated
    public String getInstanceParam() {
        ICAddress instanceArgument = getInstanceArgument();
        // Falls back to an empty string when the component is single-instance and there is no
        // instance argument.
        return (instanceArgument != null) ? instanceArgument.toString() : "";
    }
    
    private ICAddress getInstanceArgument() {
        final AtomicSoftwareComponentInstance asci = getAtomicSoftwareComponentInstance();
        if (asci.isSupportsMultipleInstantiation()) {
            // A new variable object is created on each call, named "Rte_Instance_" plus the
            // component instance name; for a component named Foo that is Rte_Instance_Foo. Only
            // its address is returned.
            CVariable arg = asci.getComponentDataStructure().createCVariable("Rte_Instance_" + asci.getName(), null, CScope.GLOBAL);
            return arg.getAddress();
        }        

        // Single-instance components pass no instance argument.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCooperative() {
        // Returns true at the first explicit exclusive area API whose area uses cooperative
        // runnable placement. With no such APIs the result is false.
        for (AbstractExplicitExclusiveAreaAPIFunction eaApi : getAPIFunctions(AbstractExplicitExclusiveAreaAPIFunction.class)) {
            ExclusiveArea ea = eaApi.getExclusiveArea();
            if (EADataConsistencyMechanismType.COOPERATIVERUNNABLEPLACEMENT.equals(ea.getDataConsistencyMechanism())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected ICVoid getTraceHook(boolean start) {
        ICValue instanceArgument = getInstanceArgument();
        // The hook prototype declares the instance argument only for multi-instance components,
        // and the call passes the instance address in exactly that case, so arguments and
        // parameters line up.
        return CFunctionPrototype.Builder.create(getHookFunctionName(start)) 
                            .setType(CFunctionPrototype.FunctionType.HOOK)
                            .setArguments(getHookArguments())
                            .build()
                        .call(instanceArgument != null ? new ICValue[]{instanceArgument} : new ICValue[]{});
    }
    
    @XmlElementWrapper(name = "runnableArguments")
    @XmlElement(name = "runnableArgument")
    public List<String> getArgumentNames() {
        List<String> argumentNames;

        // When mapped to a BSW called entity, its argument names are used. Otherwise the model's
        // runnable argument symbols are used, in model order.
        if (getMappedModuleEntityInstance() instanceof BswCalledInstance) {
            BswCalledInstance calledEntity = (BswCalledInstance) getMappedModuleEntityInstance();
            argumentNames = calledEntity.getArgumentNames();
        }
        else {
            argumentNames = new ArrayList<String>();
            for (IRunnableEntityArgument argument : getExecutableEntity().getArguments()) {
                argumentNames.add(argument.getSymbol());
            }
        }
        return argumentNames;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final Arguments getArguments() {
        // The list is built once and then returned unchanged. Anything it reads must be settled
        // before the first call.
        if (m_arguments == null) {
            m_arguments = new Arguments();
            if (getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation()) {
                // The instance argument always comes first when present. getTemplateCode later
                // looks it up by the ARGUMENT_INSTANCE name.
                m_arguments.add(new ArgumentRteInstance(getAtomicSoftwareComponentInstance().getComponentDataStructure(), ARGUMENT_INSTANCE, ArgumentDirectionType.IN));
            }
            if (getActivationReasonDataType() != null) {
                m_arguments.add(new ArgumentRteExecutableActivationReason(getActivationReasonDataType()));
            }
            
            if (m_globalErrorArg != null) {
                // An OUT argument that lets the runnable report a transformer error through the
                // global error variable passed by address in getOptionalArguments.
                Argument transformerErrorArgument = new Argument(m_globalErrorArg.getDataType(), "transformerError", ArgumentDirectionType.OUT);
                m_arguments.add(transformerErrorArgument);
            }
            
            Set<AbstractEventInstance> triggeredByEvents = getTriggeredByEvents(EventMappingFilter.Exclusive);
            // If any exclusively mapped trigger event is a transformer hard error event, an IN
            // transformerError argument is added.
            if (triggeredByEvents.stream().filter(e -> e instanceof TransformerHardErrorEventInstance).count() > 0) {
                m_arguments.add(new Argument(RteTransformerErrorType.getInstance(), "transformerError", ArgumentDirectionType.IN));
            }
            
            if (m_pOperationInstances.size() > 0) {
                // Names are taken in order across the port argument values and then the operation
                // arguments. When the names run out, the model names are used. For example, names
                // [x] with port value p1 and operation argument a give p1 the name x and a its own
                // name.
                Iterator<String> argumentNameIterator = getArgumentNames().iterator();
                // Only the first operation instance's port supplies the port argument values. The
                // operation arguments are selected from all collected operation instances.
                POperationInstance firstPoi = m_pOperationInstances.iterator().next();
                for (PortArgumentValue pav : firstPoi.getPortInstance().getPortArgumentValues()) {
                    String argumentName = argumentNameIterator.hasNext() ? argumentNameIterator.next() : pav.getName();
                    m_arguments.add(new Argument(pav.getDatatype(), argumentName, ArgumentDirectionType.IN));
                }
                for (PArgumentInstance argument : ClientRequestDataType.selectArgumentsFromPOperations(m_pOperationInstances)) {
                    String argumentName = argumentNameIterator.hasNext() ? argumentNameIterator.next() : argument.getName();
                    // The POINTER_TO_VOID policy replaces the argument's data type with void but
                    // keeps its direction.
                    if (ServerArgumentImplPolicyType.POINTER_TO_VOID.equals(argument.getServerArgImplPolicy())) {
                        m_arguments.add(new Argument(VoidImplementationDataType.VOID, argumentName, argument.getDirection()));
                    } else {
                        m_arguments.add(new Argument(argument.getImplementationDataType(), argumentName, argument.getDirection()));
                    }
                }
                // The error input is decided by the first operation instance's port alone.
                if (firstPoi.getPortInstance().isGetTransformerErrors()) {
                    m_arguments.add(new Argument(RteTransformerErrorType.getInstance(), "transformerError", ArgumentDirectionType.IN));
                }

                
            }
        }
         
         return m_arguments;
     }
    
    @Override
    protected String getActivationReasonTypeName() {
        // For an entry point named RE_Main, the type name is Rte_ActivatingEvent_RE_Main.
        return "Rte_ActivatingEvent_" + getEntryPoint();
    }

    /**{@inheritDoc}*/
    @Override
    public final AbstractImplementationDataType getReturnType() {
        return m_returnType;
    }

    /**
     * Assigned once in the constructor after the event scan: void or the standard return type.
     */
    private final AbstractImplementationDataType m_returnType;

    /**
     * Built by the constructor when NvRAM blocks were linked; null otherwise.
     */
    private final CFunctionBlock m_reDirtyFlagFunction;

    public XfrmErrorVariable getGlobalErrorArg() {
        // Null unless the constructor created the transformer error variable.
        return m_globalErrorArg;
    }


    /**{@inheritDoc}*/
    @Override
    public CFunctionPrototype<ICValue> getFunctionPrototype() {
        // Built fresh on each call. Unlike the dirty-flag function it is not marked static, but it
        // shares the same name, return type and cached arguments.
        return CFunctionPrototype.Builder.createGeneric(getEntryPoint(), getReturnType())
                .setArguments(getArguments())
                .build();
    }    
    
    public String getHookFunctionName(boolean start) {
        StringBuilder builder = new StringBuilder();
        builder.append("Rte_Runnable_");
        builder.append(getAtomicSoftwareComponentInstance().getComponentTypeName());
        builder.append("_");
        builder.append(getName());
        // For component type SwcA, runnable Run1 and start true, the name is
        // Rte_Runnable_SwcA_Run1_Start; with false it ends in _Return.
        builder.append(start ? "_Start" : "_Return");
        
        return builder.toString();
    }
    
    public Arguments getHookArguments() {
        Arguments arguments = new Arguments();
        // Only multi-instance components get the instance argument, which getTraceHook relies on
        // when it passes the instance address.
        if (getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation()) {
            arguments.add(new ArgumentRteInstance(getAtomicSoftwareComponentInstance().getComponentDataStructure(), ARGUMENT_INSTANCE, ArgumentDirectionType.IN));
        }
        return arguments;
    }
    
    /**
     * getArguments and getHookArguments use this name, and getTemplateCode looks the instance
     * argument up by it.
     */
    private final String ARGUMENT_INSTANCE = "instance";
    
    private String getNextVariableName(Set<String> varDefs, String proposal) {
        // Returns the proposal if unused, else appends _0, _1 and so on until it is free. With
        // "arg_X_a" already taken, the result is "arg_X_a_0". The chosen name is recorded in
        // varDefs so later calls avoid it.
        String varName = proposal;
        int i = 0;
        while (varDefs.contains(varName)) {
            varName = proposal + "_" + Integer.toString(i++);
        }
        varDefs.add(varName);
        return varName;
    }
    
    public CFunctionBlock getTemplateCode() {
        // The name set is shared by all APIs of this runnable, so local variable names stay unique
        // across the whole function.
        Set<String> varDefs = new LinkedHashSet<String>();
        boolean multipleInstantiation = getAtomicSoftwareComponentInstance().isSupportsMultipleInstantiation();
        // The body is a skeleton with the runnable's own prototype: each API is called once with
        // local variables, and every argument is referenced.
        final CFunctionBlock function = new CFunctionBlock(getFunctionPrototype());
        for (AbstractRteAPIFunction api : getAPIFunctions()) {
            boolean addInstanceArg = multipleInstantiation;

            List<CVariable> argumentsToPass = new ArrayList<CVariable>();
            CFunctionPrototype<ICValue> externalFunction = api.getExternalFunctionPrototype();
            for (Argument argument : externalFunction.getArguments().values()) {
                // For multi-instance components, the first argument slot of every API prototype
                // receives the runnable's instance argument; every later slot gets a fresh local
                // variable.
                if (addInstanceArg) {
                    addInstanceArg = false;
                    argumentsToPass.add(getArguments().get(ARGUMENT_INSTANCE).getCVariable());
                } else {
                    final String argumentName = argument.getName();
                    final String varName = getNextVariableName(varDefs, "arg_" + api.getAPIName() + "_" + argumentName);
                    // IN and INOUT locals get their type's zero initialization value; OUT locals
                    // are declared without an initializer.
                    final boolean initialize = ArgumentDirectionType.IN.equals(argument.getDirection()) 
                            || ArgumentDirectionType.INOUT.equals(argument.getDirection());
                    AbstractImplementationDataType dataType = argument.getCVariable().getDataType();

                    argumentsToPass.add(function.addLocalVariable(dataType, varName, 
                            initialize ? dataType.getZeroInitializationValue() : null));
                }
            }
            
            ICValue functionCallExpression = externalFunction.call(argumentsToPass);
            CVariable retVariable = null;
            // The comparison is by reference with the VOID type. Non-void results are assigned to
            // a "ret_" local that is then cast to void.
            if (externalFunction.getReturnType() != VoidImplementationDataType.VOID) {
                final String varName = getNextVariableName(varDefs, "ret_" + api.getAPIName());
                retVariable = function.addLocalVariable(externalFunction.getReturnType(), varName, null);
                functionCallExpression = retVariable.assignValue(functionCallExpression);
            }
            function.appendsn(functionCallExpression);
            if (retVariable != null) {
                function.appendsn(retVariable.castToVoid());
            }
        }

        boolean commentGenerated = false;
        // Every runnable argument except the instance one is cast to void, and the explanatory
        // comment is written once before the first such cast.
        for (Argument runnableArgument : getArguments().values()) {
            if (!ARGUMENT_INSTANCE.equals(runnableArgument.getName())) {
                if (!commentGenerated) {
                    function.comment("suppress compiler warnings about unused arguments");
                    commentGenerated = true;
                }
                function.appendsn(runnableArgument.getCVariable().castToVoid());
            }
        }
        if (getFunctionPrototype().getReturnType() != VoidImplementationDataType.VOID) {
            // A non-void prototype here means the standard return type chosen for a
            // status-requiring operation, so the skeleton returns RTE_E_OK.
            function.setReturn(IRteErrorCodes.RTE_E_OK);
        }
        return function;  
    }
    
    @XmlElement(name = "category")
    private EventRunnableTaskUtils.ExecutableCategoryType m_category = null;
    
    @Override
    public EventRunnableTaskUtils.ExecutableCategoryType getCategory() {
        if (m_category == null) {
            // The proposal from the model is used directly unless it is CAT2_PROPOSED. That case
            // is narrowed to CAT2 or CAT1B by the checks below.
            final EventRunnableTaskUtils.ExecutableCategoryTypeExt proposed = EventRunnableTaskUtils.getProposedRunnableCategory(getExecutableEntity());
            m_category = proposed.toExecutableCategory();
            // check for CAT2 in called runnables and/or blocking operation calls (CAT2)
            if (proposed == EventRunnableTaskUtils.ExecutableCategoryTypeExt.CAT2_PROPOSED) {
                EventRunnableTaskUtils.ExecutableCategoryType resolved = EventRunnableTaskUtils.ExecutableCategoryType.CAT1B;
                nextApi: for (AbstractAPIFunction api : getAPIFunctions()) {
                    // Only directly callable APIs can pull in the category of executables they
                    // call directly. If any of those is CAT2, the runnable becomes CAT2.
                    if (!(api instanceof IDirectCallable)) { continue nextApi; }
                    IDirectCallable directCallableApi = (IDirectCallable) api;
                    for (AbstractExecutableInstance executable : directCallableApi.getDirectCalledExecutables()) {
                        // This asks each called executable for its category, which resolves and
                        // caches that executable's own category first.
                        if (executable.getCategory() == EventRunnableTaskUtils.ExecutableCategoryType.CAT2) {
                            resolved = EventRunnableTaskUtils.ExecutableCategoryType.CAT2;
                            break nextApi;
                        }
                    }
                }
            
                resolveOperations: {
                    // The synchronous call check runs only if the direct-call scan left the result
                    // at CAT1B. A call whose operation needs a synchronous wait point makes it
                    // CAT2.
                    if (resolved != EventRunnableTaskUtils.ExecutableCategoryType.CAT2) {
                       for (CallSynchronousAPIFunction callAPI : getAPIFunctions(CallSynchronousAPIFunction.class)) {
                            ROperationInstance roi = callAPI.getOperationInstance();
                            if (roi.isSynchronousWaitPointRequired()) {
                                resolved = EventRunnableTaskUtils.ExecutableCategoryType.CAT2;
                                break resolveOperations;
                            }
                        }
                    }
                }
                // The final category is cached here, so later calls return it without scanning
                // again.
                m_category = resolved;
            }
        }
        return m_category;
    }

    public CFunctionBlock getDirtyFlagRunnableFunction() {
        // Null when no NvRAM block was linked to this runnable in the constructor.
        return m_reDirtyFlagFunction;
    }
    
    @XmlElement
    public boolean isWaitPoints() {
        // True when the model runnable entity declares at least one wait point; exported as an XML
        // element.
        return !getExecutableEntity().getWaitPoints().isEmpty();
    }

}
