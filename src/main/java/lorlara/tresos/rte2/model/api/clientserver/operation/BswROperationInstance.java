/*
 * Client side of a BSW-internal client-server operation, whose argument instances are built from
 * the provided entry that the SchM ECUC accessor reports as connected to this client's entry. The
 * transformer and signal hooks return false, do nothing or return empty Arguments, and
 * isInterEcuCall is always false. Partition handling is wired to SchM: the SchM constant provider,
 * the server partition's SchM state channel and a BSW partition-active block. The direct call type
 * and the return value copy both depend on the connected server operation instance.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractSchMCallAPIFunction;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

/**
 * Client side implementation of a BSW internal operation.<br>
 * This class combines a operation instance from a BSW component 
 * template and it's connected operation.
 */
public class BswROperationInstance extends AbstractROperationInstance<
    BswRPortInstance, BswPOperationInstance, AbstractSchMCallAPIFunction> {

  /**
   * Creates the client operation
   * @param rPortInstance parent port
   * @param csEntry internal client server interface
   * @throws OperationStatusException
   */
  public BswROperationInstance(BswRPortInstance rPortInstance,
      IBswModuleClientServerEntry csEntry)
      throws OperationStatusException {
    super(rPortInstance, csEntry);

    // arguments are taken from the connected server entry
    IBswModuleClientServerEntry cEntry = IntermediateModel.getInstance().getEcucAccessor().schM
        .getConnectedProvidedClientServerEntry(csEntry);
    
    // Without a connected provided entry, m_bswRetValArg is not set and no arguments are added
    // here.
    if (cEntry != null) {      
      // Return type and arguments come from the provider's entry rather than csEntry, the same
      // source BswPOperationInstance uses for its own arguments, so client and server argument
      // instances describe one signature.
      m_bswRetValArg = RArgumentInstance.newInstance(this, 
          cEntry.getEncapsulatedEntry().getReturnType());

      for (ISwServiceArg swServiceArg : cEntry.getEncapsulatedEntry().getArguments().values()) {
        m_arguments.add(RArgumentInstance.newInstance(this, swServiceArg));
      }      
    }
  }

  /**
   * BSW-internal calls pass through no data transformer, so the transformer hooks report that no
   * return value argument is needed.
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

  /**
   * A new empty Arguments is returned on each call, so transformer calls for this operation get no
   * arguments.
   */
  @Override
  public Arguments getXfrmFunctionArguments() {
    return new Arguments();
  }

  @Override
  public Arguments getXfrmInvFunctionArguments() {
    return new Arguments();
  }

  @Override
  protected IConstantProvider getConstantProvider() {
    return SchMConstantProvider.getInstance();
  }

  @Override
  protected StateIPChannel getPartitionStateIPChannel() {
    // The state channel belongs to the server's partition, not the client's, since the server
    // partition's state is what is checked.
    return getServerPartition().getSchMStateIPChannel();
  }

  @Override
  protected IfBlock getNewPartitionActiveBlock(final CFunctionBlock function) {
    // The generated block is keyed to this client's own partition, unlike the state channel above.
    return new BswPartitionIfActiveBlock(function, getPartition());
  }

  /**
   * The BSW connected operation (SchM) will be called via wrapper
   *  when the connected server has a direct call executable
   */
  @Override
  protected DirectCallType getDirectCallType() {
    // Cases: no connected server gives NONE; a server with a direct call executable gives WRAPPER;
    // any other server gives NONE.
    BswPOperationInstance poi = getConnectedOperationInstance();
    
    if (poi == null) {
      return DirectCallType.NONE;   // no connection for this client
    }
    
    if (poi.getDirectCallExecutableInstance() != null) {
      return DirectCallType.WRAPPER;
    }
    return DirectCallType.NONE;    
  }

  @Override
  protected void generateServerReturnValueAssignment(CStatements statements,
      ClientRequestDataInstance requestBuffer) {    
    // Reduces the request buffer case to the variable overload by passing the buffer's return
    // value.
    generateServerReturnValueAssignment(statements, requestBuffer.getReturnValue());
  }

  @Override
  protected void generateServerReturnValueAssignment(CStatements statements,
      CVariable serverExeRetVal) {
    // Assigns the server executable's return value to the connected server operation's return
    // argument, so a connected operation instance must exist here.
    generateServerArgToFunctionArgAssignment(statements, 
        getConnectedOperationInstance().getBswRetValArg(), serverExeRetVal);
  }

  @Override
  protected EventType getRequiredEventType() {
    return EventType.BSW;
  }

  @Override
  public boolean isInterEcuCall() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Partition getComPartition() {
    return null;  // not supported for BSW usage
  }
}
