package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import javax.xml.bind.annotation.XmlElement;

/**
 * The {@link AbstractSendWriteAPIFunction} is the base class of all explicit write and send APIs.
 */
public abstract class AbstractSendWriteAPIFunction extends AbstractExplicitSRAPIFunction {
  @XmlElement(name = "transformerError")
  protected XfrmErrorVariable m_transformerError = null;
  
  /**
   * Constructs the {@link AbstractSendWriteAPIFunction}.
   * 
   * @param swci The {@link AtomicSoftwareComponentInstance} for which the send or write API shall be generated.
   * @param name The name of the explicit send or write API.
   * @param pvdi The PVariableDataInstance.
   */
  public AbstractSendWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
    super(swci, name, pvdi);
    pvdi.setSendWriteAPI(this);
  }
  
  /**
   * @see lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractExplicitSRAPIFunction#getVariableDataInstance()
   */
  @Override
  public PVariableDataInstance getVariableDataInstance() {
    return (PVariableDataInstance)super.getVariableDataInstance();
  }
  
  @Override
  public Arguments getInternalArguments() {
    Arguments args = new Arguments();
    args.add(new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.IN));
    // This call has a side effect: it stores the transformer error variable that generated reads
    // or writes use later, so call this method before code generation.
    m_transformerError = XfrmUtils.addTransformerErrorArgument(args, getPortInstance());
    return args;
  }
  
  protected void generateSendWriteTransAck(CBlock output, PVariableDataInstance pvdi, CPrimitiveVariable statusVariable) {
    /* Transmission acknowledgement is only generated if there are no inter-ECU connections. */
    if (!pvdi.hasInterECUConnections()) {
      // Holds the block that later receives the data-send-completed trigger. It is narrowed to the
      // E_OK branch when there are inter-partition receivers.
      CBlock dsceOutput = output;

      if (pvdi.isStatusRequired() && pvdi.getFeedbackStatusBuffer() != null) {
        if (pvdi.getConnectedIntraPartitionVariableDataInstances().size() > 0) {
          // Intra-partition delivery is acknowledged unconditionally.
          output.appendsn(pvdi.getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK));
        }

        if (pvdi.getConnectedInterPartitionVariableDataInstances().size() > 0) {
          // For inter-partition receivers, the acknowledgement is set only when the status
          // variable reports E_OK.
          IfBlock ifBlock = output.ifBlock(statusVariable.isEqualTo(IStdErrorCodes.E_OK));
          dsceOutput = ifBlock;
          ifBlock.appendsn(pvdi.getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK));
        }
      }

      if (pvdi.getDataSendCompletedEvent() != null) {
        // When no inter-partition receivers exist, the event is triggered unconditionally.
        // Otherwise it is triggered only on success.
        dsceOutput.appendsn(pvdi.getDataSendCompletedEvent().triggerEvent(getPartition()));
      }
    }
  }

}
