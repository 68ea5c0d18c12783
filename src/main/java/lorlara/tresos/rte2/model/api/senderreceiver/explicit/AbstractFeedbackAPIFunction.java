package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * The {@link AbstractFeedbackAPIFunction} is the base class of the explicit feedback APIs.
 */
public abstract class AbstractFeedbackAPIFunction extends AbstractExplicitSRAPIFunction {

  /**
   * Constructs the {@link AbstractFeedbackAPIFunction}.
   * 
   * @param swci The {@link AtomicSoftwareComponentInstance} for which the feedback API shall be generated.
   * @param name The name of the explicit feedback API.
   * @param pvdi The provided variable data instance.
   */
  public AbstractFeedbackAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
    super(swci, name, pvdi);
    // Registers itself as the feedback API of the provided instance, after super has already
    // rejected a null instance.
    pvdi.setFeedbackAPI(this);
  }
  
  /**
   * @see lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractExplicitSRAPIFunction#getVariableDataInstance()
   */
  @Override
  public PVariableDataInstance getVariableDataInstance() {
    // The cast holds because the constructor only accepts a PVariableDataInstance.
    return (PVariableDataInstance)super.getVariableDataInstance();
  }
  
  @Override
  public String getAPIName() {
    return "Feedback";
  }
  
  @Override
  public Arguments getInternalArguments() {
    // Feedback takes no data argument, so the list is empty.
    return new Arguments();
  }
  
  @Override
  public int getDetServiceId() {
    return 0x17;
  }
}
