/*
 * Generates the body of an initialization runnable batch as C code. The whole body sits inside an
 * if block that checks the partition's RTE state variable against RTE_PARTITION_ACTIVE, and
 * callExecutables receives both the function and that block. When runnable calls are appended, the
 * work runs in a fixed order. First, each mode switch group gets its mode-dependent
 * initialization. Then each mode variable is set to the transition define, the mapped event
 * actions are emitted in sorted order, and finally each mode variable is set to the init mode
 * define. A mode value is either sent over an inter-partition channel or assigned directly to the
 * partition's mode variables.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.RteInitRunnableBatchEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InitFunctionBody extends AbstractExecutableCallsBody {
    
    public InitFunctionBody(IExecutableContainer task) {
        super(task);
    }

    @Override
    public void generate(CFunctionBlock function) {
        
        IfBlock ifActiveBlock = function.ifBlock(getExecutableContainer().getPartition().getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));
            
        callExecutables(function, ifActiveBlock);
    }

    @Override
    protected void appendOrderedRunnableEntityCalls(CBlock contextBlock) {
        // The cast requires the container given to the constructor to be an
        // RteInitializationRunnableBatch; any other container throws ClassCastException here.
        RteInitializationRunnableBatch initRunnableBatch = (RteInitializationRunnableBatch)getExecutableContainer();
        
        // Several event instances can share one group instance, and the set collapses them so that
        // each group is initialized and assigned only once; the set gives no defined order across
        // groups.
        Set<ModeSwitchEventGroupInstance> msegis = initRunnableBatch.getModeSwitchEventInstances().stream().map(aei -> aei.getModeSwitchEventGroupInstance()).collect(Collectors.toSet());
        
        msegis.forEach(msegi -> initRunnableBatch.generateMDDInit(contextBlock, msegi.getModeDeclarationGroupInstance()));

        // The first pass sets the transition define with beforeDefinition true, so in the
        // intra-partition enhanced case the previous mode is written as well.
        msegis.forEach(msegi -> {
            RtePModeDeclarationGroupInstance pmdgi = (RtePModeDeclarationGroupInstance) msegi.getModeDeclarationGroupInstance();
            generateModeVariableAssignment(contextBlock, initRunnableBatch, pmdgi, pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine(), true);
        });
        
        contextBlock.appendln();

        List<TaskEventMapping> eventMappings = new ArrayList<>();
        // Mappings from every event instance go into one list and are sorted by
        // TaskEventMappingComparator(false), so the generated action order follows the comparator
        // and not the event order.
        initRunnableBatch.getEventInstances().forEach(aei -> eventMappings.addAll(aei.getMappings()));
        Collections.sort(eventMappings, new TaskEventMappingComparator(false));
        eventMappings.forEach(mapping -> ((RteInitRunnableBatchEventInstance)mapping.getEventInstance()).generateEventInstanceAction(mapping, contextBlock, initRunnableBatch));

        // This runs after the runnable actions and writes the init mode define with
        // beforeDefinition false, which leaves the previous mode from the first pass untouched.
        msegis.forEach(msegi -> generateModeVariableAssignmentInitial(contextBlock, initRunnableBatch, msegi));
        
    }

    private void generateModeVariableAssignmentInitial(CBlock block, RteInitializationRunnableBatch callingContext,
            ModeSwitchEventGroupInstance modeSwitchEventGroupInstance) {
        RtePModeDeclarationGroupInstance pmdgi = (RtePModeDeclarationGroupInstance) modeSwitchEventGroupInstance.getModeDeclarationGroupInstance();
        generateModeVariableAssignment(block, callingContext, pmdgi, 
                pmdgi.getInternalModeDeclarationDefineSet().getInitModeDefine(),
                false);
    }
    
    private void generateModeVariableAssignment(CBlock block, RteInitializationRunnableBatch callingContext,
            RtePModeDeclarationGroupInstance pmdgi, CDefine modeDefine, boolean beforeDefinition) {

            // The partition check uses reference identity; if any connected inter-partition group
            // lives in the calling batch's partition, the channel path is taken and
            // beforeDefinition is not used.
            if (pmdgi.getConnectedInterPartitionModeDeclarationGroupInstances().stream().anyMatch(arg -> arg.getPartition() == callingContext.getPartition())) {
                generateInterPartitionsDefinitions(block, callingContext, pmdgi, modeDefine, pmdgi.getInternalModeDeclarationDefineSet().getInitModeDefine());
            } else {
                generateIntraPartitionDefinitions(block, callingContext, pmdgi, modeDefine, beforeDefinition);
            }
    }

    private void generateInterPartitionsDefinitions(CBlock block, RteInitializationRunnableBatch callingContext,
            RtePModeDeclarationGroupInstance pmdgi, CDefine modeDefine, CDefine previousModeDefine) {
        CBlock inner = block;
        ICValue initModeDefine = modeDefine;

        // With an enhanced API, the sent value is a local buffer in a nested block rather than the
        // bare define. The first pass builds it as (transition, init, transition) and the second
        // as (init, init, init).
        if (pmdgi.isInterPartitionEnhancedModeAPIRequested() || pmdgi.isEnhancedModeApi()) {
            inner = block.block();
            initModeDefine = inner.addLocalVariable(pmdgi.getEnhancedModeVariableType(), "ipModeBuffer", new CComplexValue(modeDefine, previousModeDefine, modeDefine));
        }
        // The channel is looked up for the calling partition, and the value sent is either the
        // define or the buffer.
        pmdgi.getModeVariableIPChannel(callingContext.getPartition()).generateIPSendWrite(callingContext, inner, null, initModeDefine);
    }

    private void generateIntraPartitionDefinitions(CBlock block, RteInitializationRunnableBatch callingContext,
            RtePModeDeclarationGroupInstance pmdgi, CDefine modeDefine,
            boolean beforeDefinition) {
        if (!pmdgi.isIntraPartitionEnhancedModeAPIRequested() && !pmdgi.isEnhancedModeApi()) {
            block.appendsn(pmdgi.getModeVariable(callingContext.getPartition()).assignValue(modeDefine));
        } else {
            EnhancedModeVariable enhancedModeVariable = pmdgi.getEnhancedModeVariable(callingContext.getPartition());
            // For example, the first pass writes previous = transition, next = init and current =
            // transition; the second pass writes next = init and current = init.
            if (beforeDefinition) {
                block.appendsn(enhancedModeVariable.getPreviousMode().assignValue(modeDefine));
            }
            block.appendsn(enhancedModeVariable.getNextMode().assignValue(pmdgi.getInternalModeDeclarationDefineSet().getInitModeDefine()));
            block.appendsn(enhancedModeVariable.getCurrentMode().assignValue(modeDefine));
        }
    }
    
}
