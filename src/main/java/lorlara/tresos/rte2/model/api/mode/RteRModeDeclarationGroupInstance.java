package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IModeSwitchReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;

import java.util.Set;

/**
 * Class representing a required mode declaration group instance at runtime.
 */
public class RteRModeDeclarationGroupInstance 
                      extends AbstractRModeDeclarationGroupInstance {
  
  /**
   * Constructs a new instance.
   * 
   * @param port The port which was instantiated.
   * @param mdgp The mode declaration group prototype which was instantiated.
   * @throws OperationStatusException Thrown by the super constructor.
   */
  public RteRModeDeclarationGroupInstance(SwcRPortInstance port,
      IModeDeclarationGroupPrototype mdgp)
      throws OperationStatusException {
    super(port, mdgp);
    
    // The super constructor has already received the port, so this check only runs after it.
    Assert.assertNotNull("port", port);
    
    Set<? extends IRPortComSpec> requiredComSpecs = port.getPort().getRequiredComSpecs();
    
    // With no required com specs the enhanced API and asynchronous switch settings keep the values
    // left by the super constructor.
    if(!requiredComSpecs.isEmpty()) {
      // only the first com spec is considered
      IRPortComSpec rPortComSpec = requiredComSpecs.iterator().next();
      
      // A first com spec of any other kind leaves both settings untouched, even if a later one is
      // a mode switch receiver com spec.
      if(rPortComSpec instanceof IModeSwitchReceiverComSpec) {
        setEnhancedModeApi(
            ((IModeSwitchReceiverComSpec)rPortComSpec).getEnhancedModeApi() );
        setSupportsAsyncModeSwitch(
            ((IModeSwitchReceiverComSpec)rPortComSpec).getSupportsAsynchronousModeSwitch() );
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public String getUniqueIdentifier(Partition modeUserPartition) {
    // The partition argument is ignored, so a receiver has a single identifier for all partitions.
    return getPortInstance().getUniqueIdentifier() + "_" + getName();
  }
}
