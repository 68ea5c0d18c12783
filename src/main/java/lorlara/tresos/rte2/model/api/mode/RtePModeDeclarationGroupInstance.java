package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IModeSwitchSenderComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IModeInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

/**
 * Class representing a provide mode declaration group instance at runtime.
 */
public class RtePModeDeclarationGroupInstance 
                      extends AbstractPModeDeclarationGroupInstance {

  /**
   * Constructs a new instance.
   * 
   * @param port The port which was instantiated.
   * @param mdgp The mode declaration group prototype which was instantiated.
   * @throws OperationStatusException Thrown by the super constructor.
   */
  public RtePModeDeclarationGroupInstance(SwcPPortInstance port, 
      IModeDeclarationGroupPrototype mdgp) throws OperationStatusException{
    super(port, mdgp);
    
    // Defaults used when the port has no mode switch sender com spec: a queue of one entry and no
    // acknowledgement.
    setQueueLength(1L);
    setModeSwitchedAck(false);
    
    //search for a mode switch sender com spec to configure
    for(IPPortComSpec comSpec : port.getPort().getProvidedComSpecs()) {
      // Only the first mode switch sender com spec is applied; the break below ignores any later
      // ones.
      if(!(comSpec instanceof IModeSwitchSenderComSpec)) continue;
      IModeSwitchSenderComSpec mssComSpec = (IModeSwitchSenderComSpec)comSpec;

      // Overrides the default queue length of one with the configured value.
      setQueueLength(mssComSpec.getQueueLength());
      setEnhancedModeApi(mssComSpec.getEnhancedModeApi());
      // Acknowledgement is enabled by the mere presence of a mode switched ack setting, whatever
      // its content.
      if(mssComSpec.getModeSwitchedAck() != null) setModeSwitchedAck(true);
      break;
    }  
  }
  
  /** The one and only switch API function */
  private RteSwitchAPIFunction m_switchAPIFunction = null;
  
  /** {@inheritDoc} */
  @Override
  public RteSwitchAPIFunction getSwitchAPIFunction() {
    return m_switchAPIFunction;
  }
  
  /**
   * Method callable from {@link RteSwitchAPIFunction}. Sets the switch
   * API function in this instance while constructing the API function.
   * 
   * @param switchAPIFunction The api function to be set.
   */
  void setSwitchAPIFunction(RteSwitchAPIFunction switchAPIFunction) {
    // Called from the RteSwitchAPIFunction constructor, so this stays null until that function has
    // been built for this group.
    m_switchAPIFunction = switchAPIFunction;
  }
  
  /**
   * Sets the switch ack API function in this instance.
   * 
   * @param switchAckAPIFunction The api function to be set.
   */
  void setSwitchAckAPIFunction(AbstractRteSwitchAckAPIFunction switchAckAPIFunction) {
    this.m_switchAckAPIFunction = switchAckAPIFunction;
  }

  /** {@inheritDoc} */
  @Override
  public SwcPPortInstance getProvidePortInstance() {
    return (SwcPPortInstance)super.getProvidePortInstance();
  }

  /**
   * Get if signal inter partition enhanced mode api is requested.
   * 
   * @return true if signal inter partition enhanced mode api is requested,
   *         false otherwise.
   */
  public boolean isInterPartitionEnhancedModeAPIRequested() {
    // Returns true as soon as any connected inter-partition receiver asks for the enhanced API;
    // with no such receivers the result is false.
    for(AbstractRModeDeclarationGroupInstance mdgi : getConnectedInterPartitionModeDeclarationGroupInstances()) {
      if(mdgi.isEnhancedModeApi()) return true;
    }
    return false;
  }
  
  /**
   * Get if signal intra partition enhanced mode api is requested.
   * 
   * @return true if signal intra partition enhanced mode api is requested,
   *         false otherwise.
   */
  @Override
  public boolean isIntraPartitionEnhancedModeAPIRequested() {
    for(AbstractRModeDeclarationGroupInstance mdgi : getConnectedIntraPartitionModeDeclarationGroupInstances()) {
      if(mdgi.isEnhancedModeApi()) return true;
    }
    return false;    
  }
  
  /**
   * Get if the enhanced mode api should be used.
   * 
   * @return true if the inter or intra partition enhanced mode api is requested,
   *         false otherwise.
   */
  @Override
  public boolean isEnhancedModeAPIRequested() {
    // One receiver requesting the enhanced API on either side is enough to switch the provider to
    // it.
    return isInterPartitionEnhancedModeAPIRequested()
        || isIntraPartitionEnhancedModeAPIRequested();
  }
    
  /**
   * Find the mapped R mode declaration group instance
   * @param portInterfaceMapping
   *          The port interface mapping a mode group may be owned by
   * 
   * @param requirePortInstance
   *          The required port instance to find mapped mode declaration group instance in
   * @return The mapped R mode declaration group instance
   */
  public AbstractRModeDeclarationGroupInstance getMappedRModeDeclarationGroupInstance(
      IPortInterfaceMapping portInterfaceMapping, SwcRPortInstance requirePortInstance) {

    // Starts from this provider's own group; without an interface mapping, the receiver's group is
    // looked up by the same prototype.
    IModeDeclarationGroupPrototype rModeGroup = getModeDeclarationGroupPrototype();
    
    if(portInterfaceMapping instanceof IModeInterfaceMapping) {
      IModeDeclarationGroupPrototypeMapping modeMapping =
                  ((IModeInterfaceMapping) portInterfaceMapping).getModeMapping();

      IModeDeclarationGroupPrototype firstMode = modeMapping.getFirstModeGroup();
      IModeDeclarationGroupPrototype secondMode = modeMapping.getSecondModeGroup();
      // A mode mapping pairs two groups; whichever side matches this provider's group, the other
      // side is the one used on the receiver port.
      if(rModeGroup == firstMode) {
        rModeGroup = secondMode;
      } else if(rModeGroup == secondMode) {
        rModeGroup = firstMode;
      } else {
        // The group is not part of the mapping, so the lookup is made with null.
        rModeGroup = null;
      }
    }
    
    return requirePortInstance.getModeDeclarationGroupInstance(rModeGroup);
  }
  
  /** {@inheritDoc} */
  @Override
  public String getUniqueIdentifier(Partition modeUserPartition) {
    // The mode user partition is part of the identifier so that one provider yields a distinct
    // identifier per receiving partition.
    return getProvidePortInstance().getUniqueIdentifier() + modeUserPartition + "_" + getName();
  }
  
  /** {@inheritDoc} */
  @Override
  protected IfBlock getPartitionActiveCheck(CBlock function) {
    return new RtePartitionIfActiveBlock(function, getPartition());
  }

  /** {@inheritDoc} */
  @Override
  protected StateIPChannel getStateIPChannel(Partition modeUserPartition) {
    // Partition state is read through the RTE partition channel of the mode user's partition.
    return modeUserPartition.getRtePartitionStateIPChannel();
  }

  /** {@inheritDoc} */
  @Override
  protected ICBoolean checkPartitionActive(CPrimitiveVariable partitionStateVariable) {
    return RteAPI.checkRtePartitionActive(partitionStateVariable);
  }

  /** {@inheritDoc} */
  @Override
  protected IConstantProvider getConstantProvider() {
    return RteConstantProvider.getInstance();
  }

  /** {@inheritDoc} */
  @Override
  protected CPrimitiveVariable getStateVariable(Partition modeUserPartition) {
    return modeUserPartition.getRteStateVariable();
  }

  /** {@inheritDoc} */
  @Override
  protected ICValue checkPartitionActive(Partition partition) {
    return RteAPI.checkRtePartitionActive(partition);
  }
}
