package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Represents the non-blocking Rte_SwitchAck API function.
 */
public class RteSwitchAckNonBlockingAPIFunction extends AbstractRteSwitchAckAPIFunction {

  
  /**
   * Standard constructor.
   * @param swci
   *          the SWC which contains this API function
   * @param name
   *          the name of the function
   * @param rteModeInstance
   *          the mode instance this belongs to
   */
  public RteSwitchAckNonBlockingAPIFunction(AtomicSoftwareComponentInstance swci, String name,
      RtePModeDeclarationGroupInstance rteModeInstance) {
    
    super(swci, name, rteModeInstance);
  }

  /** {@inheritDoc} */
  @Override
  protected void generateCFunctionImplementation() {
    //get mode instance
    RtePModeDeclarationGroupInstance pmdgi = getModeDeclarationGroupInstance();
    
    if (pmdgi.isConnected()) {
      
      CPrimitiveVariable status = getStatusVariable();
      
      // The status is filled in by the group's generated non-blocking acknowledgement check.
      pmdgi.generateNonBlockingSwitchAck(this, function, status);
      
      function.setReturn(status);
    } else {
      // An unconnected group has no acknowledgement to check, so the call returns
      // RTE_E_UNCONNECTED.
      function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
    }
  }
}
