/*
 * Models a provided trigger on an SWC port that can also be sent outside the ECU through Com and
 * LdCom signals. The constructor takes the name and implementation policy from the trigger
 * declaration and the source queue length from the RTE configuration. mapSignal reuses or creates
 * a send signal in the owning partition, attaches any transformer chain and serializer, and links
 * signal and trigger both ways. Serialized send signals count as connections in isConnected. The
 * event activator, partition guard block and constant provider are the RTE variants bound to the
 * owning instance's partition.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITriggerMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Provided trigger of an SWC port instance that may also be sent externally
 * via Com and LdCom signals.
 *
 */
public class SwcExternalPTrigger extends AbstractExternalPTrigger {

  /**
   * Send signals in insertion order without duplicates; filled only through addSendSignal.
   */
  private Set<SendSignal> m_sendSignals = new LinkedHashSet<>();

  /**
   * Read by generateExternalSend as the serializer chains to emit; nothing in this class adds to
   * it.
   */
  public List<SRSerializer> mergedSRChainsOfSigs = new LinkedList<>();

  /**
   * Serialised to XML as element "trigger" through IdentifiableAdapter rather than as a nested
   * object.
   */
  @XmlJavaTypeAdapter(IdentifiableAdapter.class)
  @XmlElement(name = "trigger")
  private final ITrigger m_trigger;
  
  public SwcExternalPTrigger(ITrigger providedTrigger, SwcPPortInstance portInstance) {
    // The queue length is looked up per port instance and trigger in the RTE configuration.
    super(providedTrigger.getShortName(), portInstance, providedTrigger.getSwImplPolicy(),
        IntermediateModel.getInstance().getEcucAccessor().rte.getRteTriggerSourceQueueLength(portInstance, providedTrigger));
    m_trigger = providedTrigger;
  }

  public SwcExternalRTrigger getMappedSwcRequiredTrigger(final IPortInterfaceMapping portInterfaceMapping, 
      final SwcRPortInstance requirePortInstance) {
    // find the corresponding ExternalRTrigger by looking up the ITrigger
    ITrigger trigger = null;
    // Without an interface mapping both sides use the same trigger declaration.
    if (portInterfaceMapping == null) {
      trigger = m_trigger;
    } else if (portInterfaceMapping instanceof ITriggerInterfaceMapping) {
      final ITriggerInterfaceMapping triggerInterfaceMapping = (ITriggerInterfaceMapping)portInterfaceMapping;
      for (final ITriggerMapping triggerMapping : triggerInterfaceMapping.getTriggerMappings()) {
        final ITrigger firstTrigger = triggerMapping.getFirstTrigger();
        final ITrigger secondTrigger = triggerMapping.getSecondTrigger();
        // Incomplete trigger mappings are skipped.
        if (firstTrigger == null || secondTrigger == null) {
          continue;
        }
        // Mappings work in either direction: for mapping (A, B) with m_trigger B, A is picked. If
        // several mappings match, the last one wins.
        if (firstTrigger.equals(m_trigger)) {
          trigger = secondTrigger;
        } else if (secondTrigger.equals(m_trigger)) {
          trigger = firstTrigger;
        }
      }
    }
    return requirePortInstance.getTriggerInstance(trigger);
  }

  /**
   * @see lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortTriggerInstance#getPortInstance()
   */
  @Override
  public SwcPPortInstance getPortInstance() {
    // The constructor gives the super class an SwcPPortInstance, and this narrowing cast relies on
    // that.
    return (SwcPPortInstance) super.getPortInstance();
  }

  /**
   * True if the super class reports the trigger as connected or if there are
   * transformed send signals.
   * @see lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger#isConnected()
   */
  @Override
  public boolean isConnected() {
    // A trigger with no ordinary connection still counts as connected when at least one send
    // signal is serialized.
    return super.isConnected() || !getTransformedSendSignals().isEmpty();
  }

  /**
   * Maps the signal from this trigger and adds the sendSignal belonging to this container
   * to the trigger.
   * @see lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger
   *  #mapSignal(lorlara.tresos.rte2.ecuc.SignalContainer)
   */
  @Override
  public void mapSignal(final SignalContainer container) {
    final Partition partition = getPortInstance().getParent().getPartition();
    // The partition hands back an existing send signal for the same container, so several triggers
    // can share one signal.
    final SendSignal sendSignal = partition.addOrGetSendSignal(container);
    final TransformerChain chain = container.getTransformerChain();
    // Only with a transformer chain: a serializer is built for this port and the signal is
    // registered with the chain's Com interfacing transformer.
    if (chain != null) {
      sendSignal.setTransformerChain(chain);
      final SRSerializer serializer = chain.createChainedTransformers(null, getPortInstance());
      sendSignal.setSRSerializer(serializer);
      serializer.getComInterfacingTransformer().addSendSignal(sendSignal);
    }
    // Signals without a chain are recorded too, but they do not count in isConnected.
    addSendSignal(sendSignal);
  }

  private void addSendSignal(final SendSignal sendSignal) {
    m_sendSignals.add(sendSignal);
    // Back link so the signal knows which external trigger points feed it.
    sendSignal.addExternalTriggerPoint(this);
  }
  
  public Set<SendSignal> getTransformedSendSignals() {
    // Builds a new filtered set on each call, keeping only serialized signals in their original
    // order.
    return m_sendSignals.stream()
      .filter(sendSig -> sendSig.isSerialized())
      .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Generate external send for this trigger point.
   * @param statements {@link CStatements} operation body to put the external_send 
   * statements into
   */
  @Override
  public void generateExternalSend(CStatements statements, XfrmErrorVariable transformerError) {
    ExternalSendGenerator.generateTransformedSignals(getTriggerAPI(), mergedSRChainsOfSigs,
        statements, null, null, null, null);
    // The transformer error output is assigned after the send statements.
    XfrmUtils.generateTransformerErrorArgAssignment(transformerError, statements);
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * @see lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger
   * #getComAndLdComSignals(lorlara.tresos.rte2.preprocessor.DataMappingsAllocator
   * , lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal)
   */
  @Override
  public List<SignalContainer> getComAndLdComSignals(final DataMappingsAllocator dma, 
      final ISystemSignal signal) {
    final List<SignalContainer> comAndLdComSignals = new LinkedList<>();
    // Com transmit signals come first, then LdCom ones; duplicates are not removed.
    comAndLdComSignals.addAll(dma.getComTxSignalsBySystemSignal(signal));
    comAndLdComSignals.addAll(dma.getLdComTxSignalsBySystemSignal(signal));
    return comAndLdComSignals;
  }

  /**
   * @see lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger#createEventActivator()
   */
  @Override
  public AbstractEventActivator createEventActivator() {
    return new RteEventActivator(getSwcBswInstance().getPartition());
  }

  /**
   * @see lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger#getPartitionActiveBlock
   * (lorlara.tresos.rte2.cobjects.CBlock)
   */
  @Override
  protected IfBlock getPartitionActiveBlock(CBlock block) {
    return new RtePartitionIfActiveBlock(block, getSwcBswInstance().getPartition());
  }

  /**
   * @see lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger#getConstantProvider()
   */
  @Override
  protected IConstantProvider getConstantProvider() {
    return RteConstantProvider.getInstance();
  }

  public ITrigger getTrigger() {
    return m_trigger;
  }
}
