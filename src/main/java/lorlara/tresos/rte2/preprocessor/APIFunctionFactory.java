/*
 * Builds or looks up the model objects for generated Rte_ and SchM_ API functions, with a method
 * for each API kind, and derives each function's name from a fixed prefix, a kind word and the
 * names of the model elements involved. Rte_ functions belong to a software component instance and
 * are looked up by name in that component's RTE API function map. SchM_ functions are looked up in
 * the map of a scheduler name prefix, except in the non-Autosar31 exclusive-area creator, which
 * scans the intermediate model's shared list. On a name hit the getOrCreate methods return the
 * stored object, and the create methods attach the calling entity to it; on a miss a new object is
 * constructed. The single factory is reached through getInstance.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.SchMResultAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMEnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMExitAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvWriteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.EnhancedModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAckAPIFunction;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.PimAPIFunction;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMSendAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.DReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.InvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.SendAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IInvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadRefAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IStatusAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SchMActMainFunctionAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SchMTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.LocalParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Optional;

/**
 * Holds no per-call state; each method works only on the model objects passed in and on the name
 * it builds, plus the intermediate model singleton in the exclusive-area creator.
 */
public class APIFunctionFactory
{
    /**
     * Stays null until the first getInstance call and then holds the one factory for the rest of
     * the run.
     */
    private static APIFunctionFactory instance = null;

    /**
     * Start of every name built for component-side functions; the SchM-side names write their own
     * "SchM_" literal instead.
     */
    private static final String RTE_PREFIX = "Rte_";
    /**
     * Placed between the kind word and each name part; SchM names join the scheduler name prefix
     * and the module postfix directly, without this separator.
     */
    private static final String API_SEPARATOR = "_";
    
    /**
     * Returns the factory held in the static field, constructing it on the first call only; later
     * calls skip construction because the field is no longer null.
     */
    public static APIFunctionFactory getInstance() {
        if (instance != null)
            return instance;
        
        instance = new APIFunctionFactory();
        return instance;
    }

    /**
     * Protected and deprecated, so code outside this package that is not a subclass cannot
     * construct a factory and goes through getInstance.
     */
    @Deprecated
    protected APIFunctionFactory() {
    };
    
    /**
     * Looks up or builds the CData function for one local parameter; the name has no port part,
     * e.g. parameter "Gain" gives "Rte_CData_Gain".
     */
    public CDataAPIFunction getOrCreateCDataAPIFunction(AtomicSoftwareComponentInstance swcInstance, LocalParameterDataInstance localParameterDataInstance) {
        String name = RTE_PREFIX + "CData" + API_SEPARATOR + localParameterDataInstance.getName();
        // The cast assumes any entry stored under this name is of the requested class; an entry of
        // another class under the same name makes it throw ClassCastException, which matters
        // wherever two kinds below build the same name.
        CDataAPIFunction apiFunction = (CDataAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        // This method never writes to the map; on a miss the new object is returned directly, and
        // a later call finds it only if it was registered in the map elsewhere.
        if (apiFunction == null)
            apiFunction = new CDataAPIFunction(swcInstance, name, localParameterDataInstance);
        return apiFunction;
    }
    
    /**
     * Component-side enter function; the name depends only on the area, so every call with the
     * same component and area resolves to one name, e.g. area "EA_Buf" gives "Rte_Enter_EA_Buf".
     */
    public EnterAPIFunction getOrCreateEnterAPIFunction(AtomicSoftwareComponentInstance swcInstance, ExclusiveArea exclusiveArea) {
        String name = RTE_PREFIX + "Enter" + API_SEPARATOR + exclusiveArea.getName();
        EnterAPIFunction apiFunction = (EnterAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new EnterAPIFunction(swcInstance, name, exclusiveArea);
        return apiFunction;
    }

    /**
     * Names the function after the module instance rather than after a scheduler name prefix plus
     * postfix, e.g. module "Com" and area "EA0" give "SchM_Enter_Com_EA0".
     */
    public SchMEnterAPIFunction getOrCreateEnterAPIFunctionForAutosar31(BswModuleInstance bswModuleInstance, ExclusiveArea exclusiveArea) {
        SchMEnterAPIFunction apiFunction = null;
        String name = "SchM_" + "Enter" + API_SEPARATOR + bswModuleInstance.getName() + API_SEPARATOR + exclusiveArea.getName();
        
        // Searches every scheduler name prefix of the module, because the function may be stored
        // under any of them; the first prefix whose map holds the name wins, and with no prefixes
        // the loop does nothing and a new object is built.
        for (BswSchedulerNamePrefix bsnp : bswModuleInstance.getBsnps()) {
            apiFunction = (SchMEnterAPIFunction) bsnp.getSchMAPIFunctions().get(name);
            if (apiFunction != null)
                break;
        }
        
        // Not found under any prefix: the new function is tied to the prefix looked up by the
        // module description name, and its executable argument is null because this method
        // receives no entity.
        if (apiFunction == null) {
            BswSchedulerNamePrefix bsnp = bswModuleInstance.getBsnp(bswModuleInstance.getModuleDescriptionName());
            apiFunction = new SchMEnterAPIFunction(bsnp, name, exclusiveArea, null);
        }
        return apiFunction;
    }

    /**
     * Exit counterpart of the component-side enter function, e.g. area "EA_Buf" gives
     * "Rte_Exit_EA_Buf"; the same area gives different names for enter and exit.
     */
    public ExitAPIFunction getOrCreateExitAPIFunction(AtomicSoftwareComponentInstance swcInstance, ExclusiveArea exclusiveArea) {
        String name = RTE_PREFIX + "Exit" + API_SEPARATOR + exclusiveArea.getName();
        ExitAPIFunction apiFunction = (ExitAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new ExitAPIFunction(swcInstance, name, exclusiveArea);
        return apiFunction;
    }
    
    /**
     * Records that an entity uses an exclusive area, through an enter or exit SchM function chosen
     * by the infix argument; nothing is returned, so callers read the result from the model
     * afterwards.
     */
    public void createSchMExclusiveAreaAPIFunction(BswModuleInstance bswModuleInstance, ExclusiveArea exclusiveArea, AbstractBswModuleEntity entity, String enterExitInfix) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        // The entity's prefix name is followed directly by the module postfix, e.g. infix "Enter",
        // prefix "CanIf", postfix "X" and area "EA0" give "SchM_Enter_CanIfX_EA0".
        String name = "SchM_" + enterExitInfix + API_SEPARATOR + bsnp.getName() + bswModuleInstance.getPostfix() + API_SEPARATOR + exclusiveArea.getName();
        
        // Unlike the other SchM methods, this scans the intermediate model's shared list by equal
        // name instead of the prefix map; the scan is linear and the first match wins.
        Optional<AbstractSchMExclusiveAreaAPIFunction> existingApiFunc = IntermediateModel.getInstance().getSchMEaApiFunctions()
                .stream()
                .filter(s -> s.getName().equals(name))
                .findFirst();

        // A hit gains this entity and this area, so several executables, and several area objects,
        // can end up on one enter or exit function.
        if (existingApiFunc.isPresent()) {
            existingApiFunc.get().addExecutable(entity);
            existingApiFunc.get().addExclusiveArea(exclusiveArea);
        } else {
            // Only the exact, case-sensitive string "Enter" selects the enter class; any other
            // infix, including "Exit" or "enter", builds an exit function, while the infix still
            // appears verbatim in the name.
            if (enterExitInfix.equals("Enter")) {
                // The new object is not kept here, so the next call's scan finds it only if
                // construction placed it in the shared list.
                new SchMEnterAPIFunction(bsnp, name, exclusiveArea, entity);
            } else {
                new SchMExitAPIFunction(bsnp, name, exclusiveArea, entity);
            }
        }
    }
    /**
     * Exit counterpart of the per-module enter lookup above, e.g. module "Com" and area "EA0" give
     * "SchM_Exit_Com_EA0".
     */
    public SchMExitAPIFunction getOrCreateExitAPIFunctionForAutosar31(BswModuleInstance bswModuleInstance, ExclusiveArea exclusiveArea) {
        SchMExitAPIFunction apiFunction = null;
        String name = "SchM_" + "Exit" + API_SEPARATOR + bswModuleInstance.getName() + API_SEPARATOR + exclusiveArea.getName();
        
        // Same search over every prefix as for enter, first hit wins; an empty prefix list falls
        // through to creation.
        for (BswSchedulerNamePrefix bsnp : bswModuleInstance.getBsnps()) {
            apiFunction = (SchMExitAPIFunction) bsnp.getSchMAPIFunctions().get(name);
            if (apiFunction != null)
                break;
        }
        
        // Same fallback as for enter: the prefix looked up by module description name, with a null
        // executable.
        if (apiFunction == null) {
            BswSchedulerNamePrefix bsnp = bswModuleInstance.getBsnp(bswModuleInstance.getModuleDescriptionName());
            apiFunction = new SchMExitAPIFunction(bsnp, name, exclusiveArea, null);
        }
        return apiFunction;
    }
    
    /**
     * Explicit inter-runnable read, named per runnable and variable, e.g. runnable "R10ms" and
     * variable "Cnt" give "Rte_IrvRead_R10ms_Cnt"; the runnable only shapes the name and is not
     * passed to the constructor.
     */
    public IrvReadAPIFunction getOrCreateIrvReadAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, ExplicitInterRunnableVariable irv) {
        String name = RTE_PREFIX + "IrvRead" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + irv.getName();
        IrvReadAPIFunction apiFunction = (IrvReadAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new IrvReadAPIFunction(swcInstance, name, irv);
        return apiFunction;
    }
    
    /**
     * Write counterpart of the explicit inter-runnable read; the different kind word keeps read
     * and write for the same runnable and variable under separate names.
     */
    public IrvWriteAPIFunction getOrCreateIrvWriteAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, ExplicitInterRunnableVariable irv) {
        String name = RTE_PREFIX + "IrvWrite" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + irv.getName();
        IrvWriteAPIFunction apiFunction = (IrvWriteAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new IrvWriteAPIFunction(swcInstance, name, irv);
        return apiFunction;
    }
    
    /**
     * Port-based parameter function named from the parameter's port and the parameter, e.g. port
     * "PpCal" and parameter "Limit" give "Rte_Prm_PpCal_Limit".
     */
    public PrmAPIFunction getOrCreatePrmAPIFunction(AtomicSoftwareComponentInstance swcInstance, RParameterDataInstance parameterDataInstance) {
        String name = RTE_PREFIX + "Prm" + API_SEPARATOR + parameterDataInstance.getPortInstance().getName() + API_SEPARATOR + parameterDataInstance.getName();
        PrmAPIFunction apiFunction = (PrmAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new PrmAPIFunction(swcInstance, name, parameterDataInstance);
        return apiFunction;
    }
    
    /**
     * Asynchronous and synchronous calls build the identical name "Rte_Call_<port>_<operation>",
     * so if one kind is already stored under it, asking for the other kind makes the cast throw
     * ClassCastException.
     */
    public CallAsynchronousAPIFunction getOrCreateCallAsynchronousAPIFunction(AtomicSoftwareComponentInstance swcInstance, ROperationInstance operationInstance) {
        String name = RTE_PREFIX + "Call" + API_SEPARATOR + operationInstance.getPortInstance().getName() + API_SEPARATOR + operationInstance.getName();
        CallAsynchronousAPIFunction apiFunction = (CallAsynchronousAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new CallAsynchronousAPIFunction(swcInstance, name, operationInstance);
        return apiFunction;
    }
    
    /**
     * Same name layout as the asynchronous variant, so the same cast rule applies between the two.
     */
    public CallSynchronousAPIFunction getOrCreateCallSynchronousAPIFunction(AtomicSoftwareComponentInstance swcInstance, ROperationInstance operationInstance) {
        String name = RTE_PREFIX + "Call" + API_SEPARATOR + operationInstance.getPortInstance().getName() + API_SEPARATOR + operationInstance.getName();
        CallSynchronousAPIFunction apiFunction = (CallSynchronousAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new CallSynchronousAPIFunction(swcInstance, name, operationInstance);
        return apiFunction;
    }
    
    /**
     * Blocking and non-blocking results share "Rte_Result_<port>_<operation>", e.g. port "RpSrv"
     * and operation "Get" give "Rte_Result_RpSrv_Get", so a stored entry of the other kind makes
     * the cast fail.
     */
    public ResultBlockingAPIFunction getOrCreateResultBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, ROperationInstance operationInstance) {
        String name = RTE_PREFIX + "Result" + API_SEPARATOR + operationInstance.getPortInstance().getName() + API_SEPARATOR + operationInstance.getName();
        ResultBlockingAPIFunction apiFunction = (ResultBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new ResultBlockingAPIFunction(swcInstance, name, operationInstance);
        return apiFunction;
    }
    
    /**
     * Non-blocking counterpart; which of the two result classes is returned depends on what is
     * already stored under the shared name.
     */
    public ResultNonBlockingAPIFunction getOrCreateResultNonBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, ROperationInstance operationInstance) {
        String name = RTE_PREFIX + "Result" + API_SEPARATOR + operationInstance.getPortInstance().getName() + API_SEPARATOR + operationInstance.getName();
        ResultNonBlockingAPIFunction apiFunction = (ResultNonBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new ResultNonBlockingAPIFunction(swcInstance, name, operationInstance);
        return apiFunction;
    }
    
    /**
     * Mode read function; the port name is taken from the group instance itself, e.g. port
     * "RpMode" and group "EcuMode" give "Rte_Mode_RpMode_EcuMode".
     */
    public RteModeAPIFunction getOrCreateRteModeAPIFunction(AtomicSoftwareComponentInstance swcInstance, AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance) {
        String portName = modeDeclarationGroupInstance.getPortInstance().getName();
        String name = RTE_PREFIX + "Mode" + API_SEPARATOR + portName + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        RteModeAPIFunction apiFunction = (RteModeAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new RteModeAPIFunction(swcInstance, name, modeDeclarationGroupInstance);
        return apiFunction;
    }
    
    /**
     * BSW-side mode function looked up and stored per scheduler name prefix of the entity, so
     * entities under different prefixes get separate functions for the same group; the entity only
     * selects the prefix and is not attached, and the module contributes only its postfix.
     */
    public SchMModeAPIFunction getOrCreateSchMModeAPIFunction(BswModuleInstance bswmi, AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "Mode" + API_SEPARATOR + bsnp.getName() + bswmi.getPostfix() + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        SchMModeAPIFunction apiFunction = (SchMModeAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new SchMModeAPIFunction(bsnp, name, modeDeclarationGroupInstance);
        return apiFunction;
    }
    
    /**
     * Builds the same name as the plain mode function, so a plain mode function already stored
     * under it makes this cast throw ClassCastException, and the reverse holds too.
     */
    public EnhancedModeAPIFunction getOrCreateEnhancedModeAPIFunction(AtomicSoftwareComponentInstance swcInstance, AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance) {
        String portName = modeDeclarationGroupInstance.getPortInstance().getName();
        String name = RTE_PREFIX + "Mode" + API_SEPARATOR + portName + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        EnhancedModeAPIFunction apiFunction = (EnhancedModeAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new EnhancedModeAPIFunction(swcInstance, name, modeDeclarationGroupInstance);
        return apiFunction;
    }
    
    /**
     * Uses the provide-port getter rather than getPortInstance; blocking and non-blocking
     * acknowledgement functions share "Rte_SwitchAck_<port>_<group>".
     */
    public RteSwitchAckNonBlockingAPIFunction getOrCreateRteSwitchAckNonBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, RtePModeDeclarationGroupInstance modeDeclarationGroupInstance) {
        String name = RTE_PREFIX + "SwitchAck" + API_SEPARATOR + modeDeclarationGroupInstance.getProvidePortInstance().getName() + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        RteSwitchAckNonBlockingAPIFunction apiFunction = (RteSwitchAckNonBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new RteSwitchAckNonBlockingAPIFunction(swcInstance, name, modeDeclarationGroupInstance);
        return apiFunction;
    }
    
    /**
     * Blocking acknowledgement; the timeout in nanoseconds is carried into the new object.
     */
    public RteSwitchAckBlockingAPIFunction getOrCreateRteSwitchAckBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, RtePModeDeclarationGroupInstance modeDeclarationGroupInstance, long timeoutNs) {
        String name = RTE_PREFIX + "SwitchAck" + API_SEPARATOR + modeDeclarationGroupInstance.getProvidePortInstance().getName() + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        RteSwitchAckBlockingAPIFunction apiFunction = (RteSwitchAckBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new RteSwitchAckBlockingAPIFunction(swcInstance, name, modeDeclarationGroupInstance);
            // The timeout is applied only on creation; when the function already exists it keeps
            // its earlier timeout and timeoutNs from this call is ignored.
            apiFunction.setTimeout(timeoutNs);
        }
        return apiFunction;
    }
    
    /**
     * Mode switch on a provided group, e.g. port "PpMode" and group "EcuMode" give
     * "Rte_Switch_PpMode_EcuMode"; the distinct kind word keeps it apart from the acknowledgement
     * function.
     */
    public RteSwitchAPIFunction getOrCreateRteSwitchAPIFunction(AtomicSoftwareComponentInstance swcInstance, RtePModeDeclarationGroupInstance modeDeclarationGroupInstance) {
        String name = RTE_PREFIX + "Switch" + API_SEPARATOR + modeDeclarationGroupInstance.getProvidePortInstance().getName() + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        RteSwitchAPIFunction apiFunction = (RteSwitchAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new RteSwitchAPIFunction(swcInstance, name, modeDeclarationGroupInstance);
        return apiFunction;
    }

    /**
     * Named from the entity's prefix plus the module postfix and the group, e.g. prefix "BswM",
     * postfix "X" and group "Mg" give "SchM_Switch_BswMX_Mg"; the entity only selects the prefix
     * map.
     */
    public SchMSwitchAPIFunction getOrCreateSchMSwitchAPIFunction(BswModuleInstance bswModuleInstance, BswPModeDeclarationGroupInstance modeDeclarationGroupInstance, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "Switch" + API_SEPARATOR + bsnp.getName() + bswModuleInstance.getPostfix() + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        SchMSwitchAPIFunction apiFunction = (SchMSwitchAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new SchMSwitchAPIFunction(bsnp, name, modeDeclarationGroupInstance);
        return apiFunction;
    }

    /**
     * Acknowledgement counterpart of the SchM switch; same prefix and postfix layout with kind
     * word "SwitchAck", and the entity is again not attached.
     */
    public SchMSwitchAckAPIFunction getOrCreateSchMSwitchAckAPIFunction(BswModuleInstance bswModuleInstance, BswPModeDeclarationGroupInstance modeDeclarationGroupInstance, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "SwitchAck" + API_SEPARATOR + bsnp.getName() + bswModuleInstance.getPostfix() + API_SEPARATOR + modeDeclarationGroupInstance.getName();
        SchMSwitchAckAPIFunction apiFunction = (SchMSwitchAckAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new SchMSwitchAckAPIFunction(bsnp, name, modeDeclarationGroupInstance);
        return apiFunction;
    }

    /**
     * Blocking and non-blocking feedback on a provided data element share
     * "Rte_Feedback_<port>_<element>", so a stored entry of the other kind makes the cast fail.
     */
    public FeedbackBlockingAPIFunction getOrCreateFeedbackBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Feedback" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        FeedbackBlockingAPIFunction apiFunction = (FeedbackBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new FeedbackBlockingAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }
    
    /**
     * Non-blocking counterpart sharing the blocking variant's name.
     */
    public FeedbackNonBlockingAPIFunction getOrCreateFeedbackNonBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Feedback" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        FeedbackNonBlockingAPIFunction apiFunction = (FeedbackNonBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new FeedbackNonBlockingAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }
    
    /**
     * Explicit read, e.g. port "RpSpeed" and element "Value" give "Rte_Read_RpSpeed_Value"; the
     * explicit names carry no runnable part, so there is one object per component and element.
     */
    public ReadAPIFunction getOrCreateReadAPIFunction(AtomicSoftwareComponentInstance swcInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Read" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        ReadAPIFunction apiFunction = (ReadAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new ReadAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }
    
    /**
     * Blocking and non-blocking receive share "Rte_Receive_<port>_<element>", so the cast rule
     * between them applies as for calls and results.
     */
    public ReceiveBlockingAPIFunction getOrCreateReceiveBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Receive" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        ReceiveBlockingAPIFunction apiFunction = (ReceiveBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new ReceiveBlockingAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }
    
    /**
     * Non-blocking counterpart sharing the blocking variant's name.
     */
    public ReceiveNonBlockingAPIFunction getOrCreateReceiveNonBlockingAPIFunction(AtomicSoftwareComponentInstance swcInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Receive" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        ReceiveNonBlockingAPIFunction apiFunction = (ReceiveNonBlockingAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new ReceiveNonBlockingAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }

    /**
     * Explicit send on a provided element; its kind word differs from write, so send and write for
     * the same element never share a name.
     */
    public SendAPIFunction getOrCreateSendAPIFunction(AtomicSoftwareComponentInstance swcInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Send" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        SendAPIFunction apiFunction = (SendAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new SendAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }
    
    /**
     * Explicit write, e.g. port "PpOut" and element "Val" give "Rte_Write_PpOut_Val".
     */
    public WriteAPIFunction getOrCreateWriteAPIFunction(AtomicSoftwareComponentInstance swcInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Write" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        WriteAPIFunction apiFunction = (WriteAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new WriteAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }
    
    /**
     * Explicit invalidate, named like the other explicit provided-element functions with no
     * runnable part.
     */
    public InvalidateAPIFunction getOrCreateInvalidateAPIFunction(AtomicSoftwareComponentInstance swcInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "Invalidate" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        InvalidateAPIFunction apiFunction = (InvalidateAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new InvalidateAPIFunction(swcInstance, name, variableDataInstance);
        return apiFunction;
    }

    /**
     * Implicit inter-runnable read, named per runnable and variable; like the explicit form, the
     * runnable is not attached to the object.
     */
    public IrvIReadAPIFunction getOrCreateIrvIReadAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, ImplicitInterRunnableVariable irv) {
        String name = RTE_PREFIX + "IrvIRead" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + irv.getName();
        IrvIReadAPIFunction apiFunction = (IrvIReadAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new IrvIReadAPIFunction(swcInstance, name, irv);
        return apiFunction;
    }
    
    /**
     * Implicit inter-runnable write; its kind word keeps it apart from the implicit read of the
     * same runnable and variable.
     */
    public IrvIWriteAPIFunction getOrCreateIrvIWriteAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, ImplicitInterRunnableVariable irv) {
        String name = RTE_PREFIX + "IrvIWrite" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + irv.getName();
        IrvIWriteAPIFunction apiFunction = (IrvIWriteAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new IrvIWriteAPIFunction(swcInstance, name, irv);
        return apiFunction;
    }

    /**
     * Implicit functions put the runnable name before the port, e.g. runnable "R10ms", port
     * "PpOut" and element "Val" give "Rte_IInvalidate_R10ms_PpOut_Val", so each runnable gets its
     * own object.
     */
    public IInvalidateAPIFunction getOrCreateIInvalidateAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IInvalidate" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IInvalidateAPIFunction apiFunction = (IInvalidateAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IInvalidateAPIFunction(swcInstance, name, variableDataInstance);
            // The runnable is attached only on creation; a hit under this name already has the
            // same runnable name in it, so this method does not attach again.
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }
    
    /**
     * Implicit write per runnable and element, with the runnable attached when the object is
     * created.
     */
    public IWriteAPIFunction getOrCreateIWriteAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IWrite" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IWriteAPIFunction apiFunction = (IWriteAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IWriteAPIFunction(swcInstance, name, variableDataInstance);
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }
    
    /**
     * Implicit feedback per runnable and element, attaching the runnable on creation only.
     */
    public IFeedbackAPIFunction getOrCreateIFeedbackAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IFeedback" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IFeedbackAPIFunction apiFunction = (IFeedbackAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IFeedbackAPIFunction(swcInstance, name, variableDataInstance);
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }
    
    /**
     * Reference-returning implicit write; its kind word "IWriteRef" keeps it apart from the plain
     * implicit write of the same runnable and element.
     */
    public IWriteRefAPIFunction getOrCreateIWriteRefAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, PVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IWriteRef" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IWriteRefAPIFunction apiFunction = (IWriteRefAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IWriteRefAPIFunction(swcInstance, name, variableDataInstance);
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }

    /**
     * Implicit read per runnable and element, e.g. runnable "R10ms", port "RpIn" and element "Val"
     * give "Rte_IRead_R10ms_RpIn_Val".
     */
    public IReadAPIFunction getOrCreateIReadAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IRead" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IReadAPIFunction apiFunction = (IReadAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IReadAPIFunction(swcInstance, name, variableDataInstance);
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }
    
    /**
     * Reference-returning implicit read, named and attached like the plain implicit read but with
     * kind word "IReadRef".
     */
    public IReadRefAPIFunction getOrCreateIReadRefAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IReadRef" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IReadRefAPIFunction apiFunction = (IReadRefAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IReadRefAPIFunction(swcInstance, name, variableDataInstance);
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }

    /**
     * Unlike the implicit reads, no runnable goes into the name and none is attached, so one
     * object serves the component per element.
     */
    public DReadAPIFunction getOrCreateDReadAPIFunction(AtomicSoftwareComponentInstance swcInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "DRead" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        DReadAPIFunction apiFunction = (DReadAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new DReadAPIFunction(swcInstance, name, variableDataInstance);
        }
        return apiFunction;
    }
    
    /**
     * Update check per component and element, built without any runnable, like DRead.
     */
    public IsUpdatedAPIFunction getOrCreateIsUpdatedAPIFunction(AtomicSoftwareComponentInstance swcInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IsUpdated" + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IsUpdatedAPIFunction apiFunction = (IsUpdatedAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IsUpdatedAPIFunction(swcInstance, name, variableDataInstance);
        }
        return apiFunction;
    }
    
    /**
     * Implicit status per runnable and element; the runnable is attached only on creation.
     */
    public IStatusAPIFunction getOrCreateIStatusAPIFunction(AtomicSoftwareComponentInstance swcInstance, RunnableInstance runnableInstance, RVariableDataInstance variableDataInstance) {
        String name = RTE_PREFIX + "IStatus" + API_SEPARATOR + runnableInstance.getName() + API_SEPARATOR + variableDataInstance.getPortInstance().getName() + API_SEPARATOR + variableDataInstance.getName();
        IStatusAPIFunction apiFunction = (IStatusAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null) {
            apiFunction = new IStatusAPIFunction(swcInstance, name, variableDataInstance);
            apiFunction.addExecutable(runnableInstance);
        }
        return apiFunction;
    }
    
    /**
     * Per-instance memory function named only from the memory's name, e.g. "Buf" gives
     * "Rte_Pim_Buf".
     */
    public PimAPIFunction getOrCreatePimAPIFunction(AtomicSoftwareComponentInstance swcInstance, AbstractPerInstanceMemory pim) {
        String name = RTE_PREFIX + "Pim" + API_SEPARATOR + pim.getName();
        PimAPIFunction apiFunction = (PimAPIFunction) swcInstance.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new PimAPIFunction(swcInstance, name, pim);
        return apiFunction;
    }
    
    /**
     * Records that an entity releases an external trigger: a new SchM trigger function starts with
     * this entity, an existing one gets it added, so one function can collect several entities
     * under the same prefix.
     */
    public void createTriggerAPIFunction(BswModuleInstance bswModuleInstance, BswExternalPTrigger releasedTrigger, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "Trigger" + API_SEPARATOR + bsnp.getName() + bswModuleInstance.getPostfix() + API_SEPARATOR + releasedTrigger.getName();
        SchMTriggerAPIFunction apiFunction = (SchMTriggerAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        // The new object is not kept here; a later call finds it in the prefix map only if
        // construction registered it there.
        if (apiFunction == null)
            new SchMTriggerAPIFunction(bsnp, name, releasedTrigger, entity);
        else
            apiFunction.addExecutable(entity);

    }
    
    /**
     * Same pattern for activating an internal trigger, e.g. prefix "Os", postfix "X" and
     * activation point "Ap" give "SchM_ActMainFunction_OsX_Ap".
     */
    public void createActMainFunctionAPIFunction(BswModuleInstance bswModuleInstance, BswInternalPTrigger activationPoint, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "ActMainFunction" + API_SEPARATOR + bsnp.getName() + bswModuleInstance.getPostfix() + API_SEPARATOR + activationPoint.getName();
        SchMActMainFunctionAPIFunction apiFunction = (SchMActMainFunctionAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new SchMActMainFunctionAPIFunction(bsnp, name, activationPoint, entity);
        else
            apiFunction.addExecutable(entity);
    }

    /**
     * Component-side trigger named from the trigger's port and the trigger, e.g. port "PpTrg" and
     * trigger "T1" give "Rte_Trigger_PpTrg_T1".
     */
    public RteTriggerAPIFunction getOrCreateRteTriggerApiFunction(AtomicSoftwareComponentInstance swci, SwcExternalPTrigger providedTrigger) {
        String name = RTE_PREFIX + "Trigger" + API_SEPARATOR + providedTrigger.getPortInstance().getName() + API_SEPARATOR + providedTrigger.getName();
        RteTriggerAPIFunction apiFunction = (RteTriggerAPIFunction) swci.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new RteTriggerAPIFunction(swci, name, providedTrigger);
        return apiFunction;
    }

    /**
     * Named from the owning runnable entity's short name instead of a port, e.g. runnable "Run1"
     * and trigger "T1" give "Rte_IrTrigger_Run1_T1".
     */
    public RteIrTriggerAPIFunction getOrCreateRteIrTriggerApiFunction(AtomicSoftwareComponentInstance swci, SwcInternalPTrigger irTrigger) {
        String name = RTE_PREFIX + "IrTrigger" + API_SEPARATOR + irTrigger.getRunnableEntity().getShortName() + API_SEPARATOR + irTrigger.getName();
        RteIrTriggerAPIFunction apiFunction = (RteIrTriggerAPIFunction) swci.getRteAPIFunctions().get(name);
        if (apiFunction == null)
            apiFunction = new RteIrTriggerAPIFunction(swci, name, irTrigger);
        return apiFunction;
    }

    /**
     * Synchronous and asynchronous SchM calls both use infix "Call" and so build the same name; a
     * stored function of the other kind makes the cast throw ClassCastException.
     */
    public void createSchMCallSynchronousAPIFunction(BswModuleInstance bswmi, AbstractBswModuleEntity entity, BswROperationInstance oi) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        // Built by the shared helper so call and result names keep one layout.
        String name = getSchMCSAPIFunctionName(bswmi, oi, bsnp, "Call");
        SchMCallSynchronousAPIFunction apiFunction = (SchMCallSynchronousAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null) {
            new SchMCallSynchronousAPIFunction(bsnp, name, oi, entity);
        } else {
            apiFunction.addExecutable(entity);
        }
    }

    /**
     * Asynchronous SchM call, attaching the entity to an existing function or creating one that
     * starts with it.
     */
    public void createSchMCallAsynchronousAPIFunction(BswModuleInstance bswmi, AbstractBswModuleEntity entity, BswROperationInstance oi) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        String name = getSchMCSAPIFunctionName(bswmi, oi, bsnp, "Call");
        SchMCallAsynchronousAPIFunction apiFunction = (SchMCallAsynchronousAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null) {
            new SchMCallAsynchronousAPIFunction(bsnp, name, oi, entity);
        } else {
            apiFunction.addExecutable(entity);
        }
    }

    /**
     * Uses infix "Result", so its name never matches the call functions of the same operation.
     */
    public void createSchMResultAPIFunction(BswModuleInstance bswmi, AbstractBswModuleEntity entity, BswROperationInstance oi) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        String name = getSchMCSAPIFunctionName(bswmi, oi, bsnp, "Result");
        SchMResultAPIFunction apiFunction = (SchMResultAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null) {
            new SchMResultAPIFunction(bsnp, name, oi, entity);
        } else {
            apiFunction.addExecutable(entity);
        }
    }

    /**
     * Joins "SchM_", the infix, the prefix name directly followed by the module postfix, and the
     * operation name, e.g. infix "Call", prefix "NvM", postfix "X" and operation "Read" give
     * "SchM_Call_NvMX_Read".
     */
    private String getSchMCSAPIFunctionName(BswModuleInstance bswmi, BswROperationInstance oi, BswSchedulerNamePrefix bsnp,
                                            String apiTypeInfix) {
        String name = "SchM_" + apiTypeInfix + API_SEPARATOR + bsnp.getName() + bswmi.getPostfix() + API_SEPARATOR + oi.getName();
        return name;
    }

    /**
     * BSW send named from prefix, postfix and data element with no port part; an existing function
     * gets this entity added.
     */
    public void createSchMSendAPIFunction(BswModuleInstance bswmi, BswPVariableDataInstance pvdi, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "Send" + API_SEPARATOR + bsnp.getName() + bswmi.getPostfix() + API_SEPARATOR + pvdi.getName();
        SchMSendAPIFunction apiFunction = (SchMSendAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null)
            new SchMSendAPIFunction(bsnp, name, pvdi, entity);
        else
            apiFunction.addExecutable(entity);
    }
    
    /**
     * BSW receive with the same layout and attach-or-create pattern as send; the kind word keeps
     * send and receive apart for equal element names.
     */
    public void createSchMReceiveAPIFunction(BswModuleInstance bswmi, BswRVariableDataInstance rvdi, AbstractBswModuleEntity entity) {
        BswSchedulerNamePrefix bsnp = entity.getBsnp();
        
        String name = "SchM_" + "Receive" + API_SEPARATOR + bsnp.getName() + bswmi.getPostfix() + API_SEPARATOR + rvdi.getName();
        SchMReceiveAPIFunction apiFunction = (SchMReceiveAPIFunction) bsnp.getSchMAPIFunctions().get(name);
        if (apiFunction == null)
            new SchMReceiveAPIFunction(bsnp, name, rvdi, entity);
        else
            apiFunction.addExecutable(entity);
    }

}
