package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsEvent;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

/**
 * Represents the blocking Rte_SwitchAck API function.
 */
public class RteSwitchAckBlockingAPIFunction extends AbstractRteSwitchAckAPIFunction {

  /** The timeout value, used for creating the system model element. */
  @XmlElement(name="timeoutNanos")
  private long m_timeout;

  /**
   * Constructor for this model element class.
   * 
   * @param swci
   *          the software component instance of this API function
   * @param name
   *          name of the API function
   * @param rteModeInstance
   *          the mode instance this function belongs to
   */
  public RteSwitchAckBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name,
      RtePModeDeclarationGroupInstance rteModeInstance) {
    
    super(swci, name, rteModeInstance);
  }
  
  /** The timeout alarms */
  private Set<OsAlarm> m_timeoutAlarms = new LinkedHashSet<>();
  
  /**
   * 
   * @param timeout The timeout value.
   */
  public void setTimeout(long timeout) {
    m_timeout = timeout;
  }
  
  /**
   * Return the timeout of this API.
   * 
   * @return The timeout of this API.
   */
  public long getTimeout() {
    return m_timeout;
  }
  
  /**
   * Returns the OsAlarms used for the timeout. They are allocated in
   * {@link #allocateOsObjects()} if a timeout is configured ( see {@link #getTimeout()} ).
   * @return The alarms used for the timeout.
   */
  public Set<OsAlarm> getTimeoutAlarms() {
    return Collections.unmodifiableSet(m_timeoutAlarms);
  }
  
  /**
   * Adds the specified {@link OsAlarm} to be used for the timeout.
   * 
   * @param timeoutAlarm
   *        The OsAlarm that can be used to generate the timeout.
   */
  public void addTimeoutAlarm(OsAlarm timeoutAlarm) {
    
    // --- precondition checks --- //
    if (timeoutAlarm == null) {
      return;
    }
    
    // Duplicates are skipped; the set would ignore them anyway.
    if (m_timeoutAlarms.contains(timeoutAlarm)) {
      return;
    }
    
    // --- implementation --- //
    m_timeoutAlarms.add(timeoutAlarm);
  }

  /** {@inheritDoc} */
  @Override
  public void allocateOsObjects() {
    // Alarms are only allocated for a positive timeout; zero or a negative value means waiting
    // without a timeout.
    if (getTimeout() > 0) {
    
      // Only the first mode switched ack event is used; an empty event collection makes next()
      // throw.
      ModeSwitchedAckEventInstance msae 
          = getModeDeclarationGroupInstance().getModeSwitchedAckEvents().iterator().next();
      
      if (msae != null) {
        for (OsTask osTask : msae.getOsTasks()) {
          // One blocking timeout alarm per task that can run the event, since the waiting task is
          // only known at runtime.
          OsAlarm alarm = osTask.allocateBlockingTimeoutAlarm();
          
          addTimeoutAlarm(alarm);
        }
      }
    }
  }
  
  /** {@inheritDoc} */
  @Override
  protected void generateCFunctionImplementation() {
    //get mode instance
    RtePModeDeclarationGroupInstance mdgi = getModeDeclarationGroupInstance();
    
    if(mdgi.isConnected()) {
      
      //get the event waited upon
      ModeSwitchedAckEventInstance msae 
          = mdgi.getModeSwitchedAckEvents().iterator().next();
      OsEvent waitPointEvent = msae.getOsEvent();
     
      //get the current task, generate the GetTaskId if necessary
      int numberOfTasks = msae.getOsTasks().size();
      
      CPrimitiveVariable currentTask = null;
      ICPrimitive taskArg;
      // With several possible tasks the current one is read at runtime with GetTaskID; with one
      // task it is fixed when generating.
      if(numberOfTasks > 1) {
        currentTask = (CPrimitiveVariable) function.addLocalVariable(
            ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType),
            "Rte_CurrentTask", null);
        taskArg = currentTask;
        
        function.appendsn(OsAPI.GetTaskID(currentTask));
      } else {
        taskArg = msae.getOneOsTask();
      }
      
      //check mode user partition active
      // prepare partition active check.
      final Map<CPrimitiveVariable, StateIPChannel> modeUserPartitionStateIpChannel = new LinkedHashMap<>();
      // Statements go straight into the function unless an inter-partition check below wraps them
      // in an if block.
      CStatements partitionActiveStatements = function;
      List<CPrimitiveVariable> modeUserPartitionStateVariables = new ArrayList<>();
      
      if (mdgi.isConnectedInterPartition()) {
        
        // inter-partition: one connected group per partition
        Collection<? extends AbstractRModeDeclarationGroupInstance> connectedGroups = mdgi.getConnectedModeDeclarationGroupInstances()
            .stream().collect(Collectors.toMap(i -> i.getPartition(),
                Function.identity(), (r1, r2) -> r1, LinkedHashMap::new)).values();
        
        // get the partition states for activity checks
        for (AbstractRModeDeclarationGroupInstance rmdgi : connectedGroups) {
          
          // declare Rte_ModeUserPartitionState<#>i
          final CPrimitiveVariable modeUserPartitionStateVar;
          
          // Receivers in another partition read their state through that partition's channel; the
          // channel is kept so the state can be read again after the wait.
          if (rmdgi.isConnectedInterPartition()) {
            // inter-partition --> read from channel
            modeUserPartitionStateVar 
              = (CPrimitiveVariable) function.addLocalVariable(
                  rmdgi.getPartition().getRtePartitionStateIPChannel().getImplementationDataType(), 
                  "Rte_ModeUserPartitionState" + rmdgi.getPartition().getName(), null);
              rmdgi.getPartition().getRtePartitionStateIPChannel().generateIPReceiveRead(
                  this, partitionActiveStatements, null, new CVariable[]{modeUserPartitionStateVar});
            
            modeUserPartitionStateIpChannel.put(
                modeUserPartitionStateVar, rmdgi.getPartition().getRtePartitionStateIPChannel());
          } else {
            // intra-partition --> copy the state variable of the own partition
            modeUserPartitionStateVar 
              = (CPrimitiveVariable) function.addLocalVariable(
                  mdgi.getPartition().getRteStateVariable().getDataType(), 
                  "Rte_ModeUserPartitionState" + mdgi.getPartition().getName(), null);
            
            // Receivers in the provider's own partition copy its state variable; no channel is
            // recorded, so that value is not read again after the wait.
            partitionActiveStatements.appendsn(
              modeUserPartitionStateVar.assignValue(mdgi.getPartition().getRteStateVariable()));
          }
          
          modeUserPartitionStateVariables.add(modeUserPartitionStateVar);
        }
        
        // generate the and chained if check
        ICBoolean condition = null;
        for (int i = 0; i < modeUserPartitionStateVariables.size(); ++i) {
          ICBoolean subCond = RteAPI.checkRtePartitionActive(modeUserPartitionStateVariables.get(i));
          // Joins all partition checks with AND; for three partitions the result is c1 && c2 &&
          // c3, so any inactive one skips the wait.
          condition = condition != null ? condition.logicalAnd(subCond) : subCond;
        }
        IfBlock partitionActiveBlock = function.ifBlock(condition);
        partitionActiveStatements = partitionActiveBlock;
        
        // else part for setting status
        ElseBlock partitionInactiveBlock = partitionActiveBlock.elseBlock();
        // When any mode user partition is inactive the wait is skipped and the call returns
        // RTE_E_TIMEOUT.
        partitionInactiveBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
      }
      
      DetHelpers.addWaitInExclusiveAreaCheck(this, function, currentTask, msae.getOsTasks());
      
      //set up the waitpoint
      if(getTimeout() > 0) { // set up timeout
        // With a timeout the wait also ends on the timeout event, using the alarms allocated in
        // allocateOsObjects.
        generateTimeoutSetup(partitionActiveStatements, waitPointEvent, getCurrentEventVariable(), currentTask, taskArg,
            getTimeout(), getTimeoutAlarms());
      } else {
        partitionActiveStatements.comment("setup waitpoint");
        // Without a timeout the wait ends only on the ack event or the shutdown event.
        partitionActiveStatements.appendsn(RteAPI.RteWaitGetClearEvent(getPartition(),
            getCurrentEventVariable(), taskArg,
            IRteEvents.RTE_SHUTDOWN_EVENT_NAME, waitPointEvent)
            );
      }
      
      // shutdown check
      IfBlock shutdownHandlingEndBlock = generateShutdownHandling(
        msae.getOsTasks(), getCurrentEventVariable(), currentTask,
        taskArg, partitionActiveStatements);
      
      // we will fill this block with the rest of the function
      IfBlock waitpointResolvedBlock = shutdownHandlingEndBlock.elseIfBlock(
          RteAPI.checkEvent(getCurrentEventVariable(), waitPointEvent));
      
      // Without inter-partition receivers the success status is set directly in the block for the
      // resolved wait point.
      IfBlock partitionActiveBlock = waitpointResolvedBlock;
      
      // Partition states are read again after the wait because a partition may have stopped while
      // the task was blocked; a stopped partition gives RTE_E_TIMEOUT rather than an
      // acknowledgement.
      if (mdgi.isConnectedInterPartition()) {
        
        // re-read the mode user partition states after the wait
          modeUserPartitionStateIpChannel.entrySet().forEach(
            entry -> entry.getValue().generateIPReceiveRead(this, waitpointResolvedBlock, null,
                new CVariable[]{entry.getKey()}));
        
          // generate the and chained if check
          ICBoolean condition = null;
          for (int i = 0; i < modeUserPartitionStateVariables.size(); ++i) {
            ICBoolean subCond = RteAPI.checkRtePartitionActive(modeUserPartitionStateVariables.get(i));
            condition = condition != null ? condition.logicalAnd(subCond) : subCond;
          }
          partitionActiveBlock = waitpointResolvedBlock.ifBlock(condition);
          CBlock partitionInactiveBlock = partitionActiveBlock.elseBlock();
          partitionInactiveBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
      }
      
      //check the received event
      partitionActiveBlock.comment("positive event received");
      partitionActiveBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK));
      
      IfBlock timeoutBlock = null;
      if(getTimeout() > 0) {
        // Only a configured timeout can end the wait with the timeout event, so this branch exists
        // only then.
        timeoutBlock = waitpointResolvedBlock.elseIfBlock(
              RteAPI.checkEvent(getCurrentEventVariable(), IRteEvents.TIMEOUT_EVENT_NAME));
        
        timeoutBlock.comment("timeout occured");
        timeoutBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_TIMEOUT));
      } //else timeoutBlock remains null for else statement below.
      
      // The final else follows the timeout branch if there is one, otherwise the wait point
      // branch.
      CBlock shouldntOccurBlock = (timeoutBlock != null ? timeoutBlock 
                                                   : waitpointResolvedBlock)
                                                   .elseBlock();
      shouldntOccurBlock.comment("should not occur");
      shouldntOccurBlock.appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_OK));
      
      //set return
      function.setReturn(getStatusVariable());
    } else {
      // An unconnected group returns RTE_E_UNCONNECTED at once and never waits.
      function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
    }
  }
}
