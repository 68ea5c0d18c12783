package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Server side implementation of a BSW internal operation.<br>
 * This class combines a operation instance from a BSW component 
 * template and all operations connected to it.
 */
public class BswPOperationInstance extends 
    AbstractPOperationInstance<BswPPortInstance, BswROperationInstance> {

  /**
   * Creates the BSW provider operation
   * @param portInstance parent port
   * @param csEntry internal bsw client server interface
   * @throws OperationStatusException
   */
  public BswPOperationInstance(BswPPortInstance portInstance, 
      IBswModuleClientServerEntry csEntry)
      throws OperationStatusException {
    // The arguments come from the provider's own entry, so the return value argument exists before
    // any client is connected against it.
    super(portInstance, csEntry);

    // arguments
    m_bswRetValArg = PArgumentInstance.newInstance(this, 
                      csEntry.getEncapsulatedEntry().getReturnType());
    for (ISwServiceArg swServiceArg : csEntry.getEncapsulatedEntry().getArguments().values()) {
      m_arguments.add(PArgumentInstance.newInstance(this, swServiceArg));
    }           
  }

  /**
   * BSW operations are never carried over COM signals, so no transformer calls, signals or signal
   * mapping are produced for them.
   */
  @Override
  public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
    return false;
  }

  @Override
  public boolean isReturnValueArgForInvXfrmCallRequired() {
    return false;
  }

  @Override
  public void mapSignals(SignalContainer callSignal,
      SignalContainer resultSignal) {
    // nothing to do here
  }

  @Override
  public boolean hasInterEcuClients() {
    return false;
  }

  @Override
  public Collection<SendSignal> getResultSignals() {
    return Collections.emptyList();
  }

  @Override
  public Arguments getXfrmFunctionArguments() {
    return new Arguments();
  }

  @Override
  public Arguments getXfrmInvFunctionArguments() {
    return new Arguments();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @XmlElement(name = "executableRef")
  @XmlIDREF
  public BswCalledInstance getDirectCallExecutableInstance() {
    // The cast relies on a BSW provider only ever having a BswCalledInstance as its direct call
    // executable.
    return (BswCalledInstance) super.getDirectCallExecutableInstance();
  }
  
  /**
   * Adds a client operation instance to this provider
   * @param roi client operation instance
   */
  public void addConnectedOperationInstance(BswROperationInstance roi) {
    // Client and server are compared by the partition of the component that owns each port, which
    // decides the intra- or inter-partition list.
    Partition pPartition = getPortInstance().getParent().getPartition();
    Partition rPartition = roi.getPortInstance().getParent().getPartition();
    
    // tell server which client he connects to
    if (pPartition.equals(rPartition)) {
      addConnectedIntraPartitionOperationInstance(roi);
    } else {
      addConnectedInterPartitionOperationInstance(roi);
    }
    // Arguments are linked after the client is recorded in its list, whichever partition case
    // applied.
    connectArguments(roi);
    
    // return value mapping
    if (getBswRetValArg() != null) {
      // The client's return value argument comes from the server entry it resolves to, so both
      // sides should describe the same return type.
      getBswRetValArg().addConnectedRArgumentInstance(roi.getBswRetValArg());
    }
  }

  @Override
  public Collection<ReceiveSignal> getCallSignals() {
    return Collections.emptyList();
  }
}
