/*
 * Builds the explicit port APIs of an atomic software component instance. It derives the internal
 * function name and the trace hook prefix from the API, component or instance, port and operation
 * names, and decides when the function is elided and how its macro maps. It also generates shared
 * C code for timeout waits and shutdown handling. When the component supports multiple
 * instantiation or the port uses the indirect API, allocateSectionEntry stores a function pointer
 * entry in m_cdsEntry. allocateSectionEntryInit and the multiple-instantiation branch of
 * getMapping both read that entry, so allocateSectionEntry must run first.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractExplicitPortAPIFunction extends AbstractExplicitAPIFunction {

    public AbstractExplicitPortAPIFunction(AtomicSoftwareComponentInstance swci, String name) {
        super(swci, name);
    }
    
    public abstract String getVariableOperationName();
    
    protected abstract AbstractSwcPortInstance getPortInstance();

    /**
     * The function is elided only when the parent allows it and the port neither uses the indirect
     * API nor enables taking its address.
     */
    @Override
    protected boolean isElided() {
        return super.isElided() // parent
            && !getPortInstance().isIndirectAPI()
            && !getPortInstance().isEnableTakeAddress();
    }
    
    /**
     * Example: API "Read", port "p1", operation "v" gives Rte_Read_<instance>_p1_v with multiple
     * instantiation, otherwise Rte_Read_<component type>_p1_v.
     */
    @Override
    protected String getInternalFunctionName() {
        if (isSupportsMultipleInstantiation()) {
            return "Rte_" + getAPIName() + "_" + getSwciName() + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
        } else {
            return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
        }
    }
    
    /**
     * Unlike getInternalFunctionName, the prefix always uses the component type name, even when
     * the component supports multiple instantiation.
     */
    @Override
    protected String getTraceHookPrefix() {
        return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
    }
    
    /**
     * This matches the single-instance branch of getMapping that yields a pointer to the target
     * function rather than a call.
     */
    @Override
    protected boolean directMacroToFunctionMapping() {
        return !isSupportsMultipleInstantiation() && (getPortInstance().isEnableTakeAddress()
            || !isFunctionElisionActive());
    }

    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {        
        // A pointer-to-array mapping exists only for multiply instantiated components whose macro
        // has an array argument; null means no such mapping.
        if (usePtr2ArrayType && (!isSupportsMultipleInstantiation() || !macroArguments.hasArrayArgument())) {
            return null;
        }

        // The call goes through the instance structure passed as "inst": its sub-structure named
        // after the port holds the pointer named by m_cdsEntry, which is called with every
        // argument except "inst".
        if (isSupportsMultipleInstantiation()) {
            // lookup function pointer
            Argument instArgument = macroArguments.get("inst");
            // get sub-structure for the port
            CStructure pds = (CStructure) ((CStructure)instArgument.getCVariable()).getElement(getPortInstance().getName());
            // get added function pointer instance
            return ((CFunctionPointer) pds.getElement(m_cdsEntry.getName()))
               .call(macroArguments.getCVariablesExcept(instArgument));
        } else {     
            // Same condition as directMacroToFunctionMapping; the result is a const local variable
            // of the function's pointer type carrying the target's name, instead of a call.
            if (getPortInstance().isEnableTakeAddress() || !isFunctionElisionActive()) {
               return targetFunction.getPointerDataType().createCVariable(targetFunction.getName(), 
                   EnumSet.of(CVariable.Options.CONST), CScope.LOCAL);
            } else {
               return targetFunction.call(macroArguments.getCVariables());
            }
        }
    } 
    
    @Override
    public void allocateSectionEntry() {
        if (isSupportsMultipleInstantiation()
        || getPortInstance().isIndirectAPI()) {
            // The entry is created only when a call goes through the component data structure, the
            // same condition checked in allocateSectionEntryInit.
            String pdsName = getPdsName();

            ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
            Assert.assertNotNull("cds", cds);
            
            // The name depends only on the interface and the port direction, so ports sharing both
            // ask for the same port data structure name.
            PortDataStructure pds = cds.addOrGetPortDataStructure(pdsName);
            cds.addPortAPISectionEntry(getPortInstance(), pds);
            m_cdsEntry = pds.addFunction(this);
        }    
    }

    /**
     * Example: interface "If1" on an R port gives "If1_R". PR ports are checked first, and any
     * port that is not an SwcRPortInstance gets "_P".
     */
    private String getPdsName() {
        String pdsName = getPortInstance().getPort().getInterface().getShortName();
        if (getPortInstance().isPRPort()) {
           pdsName += "_PR"; 
        } else {
            if (getPortInstance() instanceof SwcRPortInstance) {
                pdsName += "_R";
            } else {
                pdsName += "_P";
            }
        }
        return pdsName;
    }
    
    @Override
    public void allocateSectionEntryInit() {
        if (isSupportsMultipleInstantiation()
        || getPortInstance().isIndirectAPI()) {
            ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
            
            // The instance's port structure is looked up by port name, and the element by the name
            // of the entry set in allocateSectionEntry.
            CVariable cdsInstanceEntry = instance.getPortDataStructure(getPortInstance().getName()).getElement(m_cdsEntry.getName());
            
            // The pointer is initialised with the address of this API's internal function.
            cdsInstanceEntry.setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress(true));
        }       
    }

    
    /**
     * Emits code that clears the timeout event, arms a relative alarm with the given timeout,
     * waits for a shutdown, timeout or wait point event, and then cancels the alarm. The received
     * event is stored in currentEvent. The local variable is added to the inherited function.
     */
    protected void generateTimeoutSetup(CStatements statements, OsEvent waitPointEvent, 
            CVariable currentEvent, CVariable currentTask, ICPrimitive taskArg, long timeout, 
            Set<OsAlarm> timeoutAlarms) {

        statements.appendsn(OsAPI.ClearEvent(IRteEvents.TIMEOUT_EVENT_NAME));
        ICPrimitive timeoutAlarmArg;
        // With several alarms, the alarm is chosen at run time by comparing the current task with
        // each alarm's task, for example: if task==T1 alarm=A1; else if task==T2 alarm=A2; else
        // alarm=0. With one alarm, that alarm is the argument itself. An empty set makes
        // iterator().next() throw NoSuchElementException.
        if (timeoutAlarms.size() > 1) {
            CPrimitiveVariable currentAlarm = (CPrimitiveVariable) function.addLocalVariable(
                ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.AlarmType), 
                    "Rte_CurrentAlarm", null);
            
            timeoutAlarmArg = currentAlarm;
            
            IfBlock ifBlock = null;
            for (OsAlarm timeoutAlarm : timeoutAlarms) {
                if (ifBlock == null) {
                    ifBlock = statements.ifBlock(
                        currentTask.isEqualTo(timeoutAlarm.getOsTask()));                    
                } else {
                    ifBlock = ifBlock.elseIfBlock(
                        currentTask.isEqualTo(timeoutAlarm.getOsTask()));
                }
                ifBlock.appendsn(currentAlarm.assignValue(timeoutAlarm));
            }
            ElseBlock lastElse = ifBlock.elseBlock();
            lastElse.comment("this case should not occur");
            lastElse.appendsn(currentAlarm.assignValue(CPrimitiveValue.unsignedValue(0L)));
        } else {
            // only one timeout alarm            
            timeoutAlarmArg = (ICPrimitive)timeoutAlarms.iterator().next();
        }
        
        statements.comment("setup timeout alarm");
        statements.appendsn(OsAPI.SetRelAlarm(getPartition(), timeoutAlarmArg, timeout));
            
        statements.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(), currentEvent, taskArg, 
                IRteEvents.RTE_SHUTDOWN_EVENT_NAME, IRteEvents.TIMEOUT_EVENT_NAME, waitPointEvent));
                    
        // Cancelling follows the wait, whichever of the three events ended it.
        statements.appendsn(OsAPI.CancelAlarm(timeoutAlarmArg));
    }

    /**
     * Emits a block for the shutdown event that sets the status to RTE_E_SHUTDOWN_NOTIFICATION and
     * sets the shutdown event again, but only for tasks that are not SchM tasks. The block is
     * returned so callers can append to it or chain further branches.
     */
    protected IfBlock generateShutdownHandling(Set<OsTask> tasks, CPrimitiveVariable currentEvent,
            CPrimitiveVariable currentTask, ICPrimitive taskArg, CStatements statements) { 
        IfBlock shutdownBlock = statements.ifBlock(
            RteAPI.checkEvent(currentEvent,
            IRteEvents.RTE_SHUTDOWN_EVENT_NAME));

        shutdownBlock.comment("shutdown notification arrived");
        shutdownBlock.appendsn(getStatusVariable().assignValue(
            IRteErrorCodes.RTE_E_SHUTDOWN_NOTIFICATION));

        List<OsTask> rteTasks = new ArrayList<OsTask>();
        
        for (OsTask task : tasks) {
            if (!task.isSchMTask()) {
                rteTasks.add(task);
            }
        }
        
        // If no task is an SchM task, including an empty set, the event goes to taskArg
        // unconditionally. If there are several tasks and some are not SchM tasks, a runtime guard
        // is built. Example: {T1 SchM, T2, T3} gives task==T2 || task==T3. If every task is an
        // SchM task, nothing is added.
        int numberOfTasks = tasks.size();
        
        if (numberOfTasks == rteTasks.size()) {
            // all tasks are RTE tasks and need a shutdown notification
            shutdownBlock.appendsn(OsAPI.SetEvent(taskArg, 
                IRteEvents.RTE_SHUTDOWN_EVENT_NAME));
            
        } else if ((numberOfTasks > 1) && (rteTasks.size() > 0)) {
            ICBoolean condition = null;
            
            for (OsTask rteTask : rteTasks) {
                if (condition == null) {
                    condition = currentTask.isEqualTo(rteTask);
                } else {
                    condition = condition.logicalOr(
                        currentTask.isEqualTo(rteTask));
                }
            }
            
            IfBlock ifBlock = shutdownBlock.ifBlock(condition);
            // notify only RTE tasks for a shutdown
            ifBlock.appendsn(OsAPI.SetEvent(currentTask, 
                IRteEvents.RTE_SHUTDOWN_EVENT_NAME));
            
            ifBlock.elseBlock();            
        }
        return shutdownBlock;
    }
    
    protected CPrimitiveVariable getCurrentEventVariable() {
        return getCurrentEventVariable(function);        
    }
    
    /**
     * Adds the local Rte_CurrentEvent of the OS EventMaskType to the given function and returns it
     * as a primitive variable.
     */
    public static CPrimitiveVariable getCurrentEventVariable(CFunctionBlock function) {
        return (CPrimitiveVariable) function.addLocalVariable(
            ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType), 
                "Rte_CurrentEvent", null);
    }

    
    @Override
    public boolean isRteTransformerErrorTypeNeeded() {
        // The transformer error type is needed exactly when the port is configured to get
        // transformer errors.
        return getPortInstance().isGetTransformerErrors();
    }
    
}
