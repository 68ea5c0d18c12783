/*
 * Models the sending side of one variable data element on a software component port, and tracks
 * every receiver and COM signal it is wired to. The constructor reads the port's sender com specs
 * to set the acknowledgement flag, the timeout, the init value and the data filter. Each
 * connection is stored in one of several ordered sets and mirrored onto the other side: receiving
 * instances through addConnected*, and signals or signal groups through mapSignal and
 * mapSignalGroup. Connecting through a data mapping may also build a serializer or deserializer
 * chain. The code-generation hooks then read these sets to emit C code for acknowledgement
 * feedback, event triggers and external sends, and the XML annotations expose the same state for
 * serialization.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractSendWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackStatusBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.InvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IInvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.com.transformers.TransformerData;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.conversion.DataPrototypeTexttableMapping;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteEventActivator;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedSenderComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ISenderComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ITransmissionAcknowledgementRequest;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IVariableAndParameterInterfaceMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class PVariableDataInstance extends AbstractPVariableDataInstance<SwcPPortInstance>
{
	/**
	 * Runs after the superclass constructor, so getSenderComSpecs can already use the port
	 * instance and data prototype. Every matching sender com spec is visited, and later ones
	 * overwrite values set by earlier ones.
	 */
	public PVariableDataInstance(final SwcPPortInstance port, final IVariableDataPrototype variableDataPrototype) throws OperationStatusException
	{
		super(port, variableDataPrototype);
		final AbstractSoftwareComponentInstance<?> swci = port.getParent();

		for (final ISenderComSpec comSpec : getSenderComSpecs())
		{
			// If several com specs request an acknowledgement, the flag stays true and the timeout
			// comes from the last one visited.
			final ITransmissionAcknowledgementRequest transmissionAcknowledgement = comSpec.getTransmissionAcknowledge();
			if (transmissionAcknowledgement != null)
			{
				m_ackRequest = true;
				m_ackTimeout = transmissionAcknowledgement.getTimeout();
			}
			// An init value is taken only from a non-queued com spec, and only when the element
			// itself is not queued, so a queued element keeps no defined init value from this
			// loop.
			if (comSpec instanceof INonqueuedSenderComSpec && !isQueued())
			{
				final INonqueuedSenderComSpec nonQueuedComSpec = (INonqueuedSenderComSpec) comSpec;
				if (nonQueuedComSpec.getInitValue() != null)
				{
					setDefinedInitValue(swci.getImplInitValueOfDataPrototype(nonQueuedComSpec.getInitValue(), variableDataPrototype,
							getApplicationDataType(), getImplementationDataType()));
				}
			}
		}

		// Only non-queued elements get a data filter; queued elements explicitly get null, so
		// callers of the filter must handle its absence.
		setDataFilter(!isQueued() ? new DataFilter(this) : null);
	}

	/**
	 * The four merged chain lists are public and are never filled in this class. They are written
	 * as ID references, so each referenced serializer must be given an ID where it is serialized;
	 * the getAllMergedTransformers* methods read them in pairs.
	 */
	@XmlElementWrapper(name = "intraPartitionMergedSRChainsOfSignals")
	@XmlElement(name = "srSerializerRef")
	@XmlIDREF
	public List<SRSerializer> mergedSRChainsOfSigs = new LinkedList<>();

	@XmlElementWrapper(name = "interPartitionMergedSRChainsOfSignals")
	@XmlElement(name = "srSerializerRef")
	@XmlIDREF
	public List<SRSerializer> mergedSRChainsOfIPSigs = new LinkedList<>();

	@XmlElementWrapper(name = "intraPartitionMergedSRChainsOfSignalGroups")
	@XmlElement(name = "srSerializerRef")
	@XmlIDREF
	public List<SRSerializer> mergedSRChainsOfSigGroups = new LinkedList<>();

	@XmlElementWrapper(name = "interPartitionMergedSRChainsOfSignalGroups")
	@XmlElement(name = "srSerializerRef")
	@XmlIDREF
	public List<SRSerializer> mergedSRChainsOfIPSigGroups = new LinkedList<>();

	/**
	 * Set only in the constructor and returned by isStatusRequired, which gates the feedback and
	 * acknowledgement code generation below.
	 */
	@XmlElement(name = "ackRequest")
	private boolean m_ackRequest = false;
	/**
	 * Keeps the timeout of the last com spec that requested an acknowledgement, and is written to
	 * XML as ackTimeoutSecs.
	 */
	@XmlElement(name = "ackTimeoutSecs")
	private double m_ackTimeout;

	/**
	 * At most one send-completed event, but any number of write-completed events.
	 * generateSendWriteTransAck triggers all of them in the same output block.
	 */
	private DataSendCompletedEventInstance m_dataSendCompletedEvent = null;
	private Set<DataWriteCompletedEventInstance> m_dataWriteCompletedEvents = new LinkedHashSet<>();
	private InvalidateAPIFunction m_invalidateAPI = null;
	private Set<IInvalidateAPIFunction> m_IInvalidateAPIs = new LinkedHashSet<>();
	/**
	 * generatedFeedback and generateSendWriteTransAck read this buffer's variable;
	 * generatedFeedback dereferences it without a check when status is required and there are no
	 * inter-partition signal connections.
	 */
	private FeedbackStatusBuffer m_feedbackStatusBuffer = null;
	private Set<IWriteRefAPIFunction> m_IWriteRefAPIs = new LinkedHashSet<>();
	private Set<IWriteAPIFunction> m_IWriteAPIs = new LinkedHashSet<>();
	private Set<IFeedbackAPIFunction> m_IFeedbackAPIs = new LinkedHashSet<>();
	private AbstractFeedbackAPIFunction m_feedbackAPI = null;
	private AbstractSendWriteAPIFunction m_sendWriteAPI = null;

	/**
	 * Filled only through addInterPartitionSendSignal, which also registers this instance on the
	 * signal, so both sides stay consistent.
	 */
	@XmlElementWrapper(name = "interPartitionSendSignals")
	@XmlElement(name = "sendSignalRef")
	@XmlIDREF
	private Set<SendSignal> m_interPartitionSendSignals = new LinkedHashSet<>();

	/**
	 * Set once through setMappedFeedbackIPChannel. generatedFeedback dereferences it whenever
	 * status is required and inter-partition signal connections exist.
	 */
	private FeedbackIPChannel m_mappedFeedbackIPChannel = null;

	/**
	 * Receivers in another partition. Each entry is added together with the reverse link on the
	 * receiver.
	 */
	@XmlElementWrapper(name = "interPartition")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private Set<RVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<>();

	/**
	 * Receivers in the same partition, kept in insertion order so that generated code follows the
	 * order of connection.
	 */
	@XmlElementWrapper(name = "intraPartition")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	private Set<RVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<>();

	@XmlElementWrapper(name = "intraPartitionSendSignalGroupMappings")
	@XmlElement(name = "sendSignalGroupMappingRef")
	@XmlIDREF
	private Set<SendSignalGroupMapping> m_intraPartitionSendSignalGroupMappings = new LinkedHashSet<>();

	@XmlElementWrapper(name = "interPartitionSendSignalGroupMappings")
	@XmlElement(name = "sendSignalGroupMappingRef")
	@XmlIDREF
	private Set<SendSignalGroupMapping> m_interPartitionSendSignalGroupMappings = new LinkedHashSet<>();

	@XmlElementWrapper(name = "intraPartitionSendSignals")
	@XmlElement(name = "sendSignalRef")
	@XmlIDREF
	private Set<SendSignal> m_intraPartitionSendSignals = new LinkedHashSet<>();

	/**
	 * Keyed by receiving instance, so a second mapping stored for the same receiver replaces the
	 * first.
	 */
	private Map<RVariableDataInstance, DataPrototypeTexttableMapping> m_DataPrototypeTexttableMapping = new LinkedHashMap<>();
	/**
	 * At most one sender-side transformer chain exists per instance. allocateIntraEcuTransformer
	 * asserts that any replacement has the same transformer module info.
	 */
	private SRSerializer m_intraEcuTransformer = null;

	private CPrimitiveVariable m_previousSignalBuffer;

	@Override
	public boolean isStatusRequired()
	{
		return m_ackRequest;
	}

	public double getAckTimeout()
	{
		return m_ackTimeout;
	}

	public DataSendCompletedEventInstance getDataSendCompletedEvent()
	{
		return m_dataSendCompletedEvent;
	}

	/**
	 * Returns a read-only view of every write-completed event, not a single event.
	 */
	public Set<DataWriteCompletedEventInstance> getDataWriteCompletedEvent()
	{
		return Collections.unmodifiableSet(m_dataWriteCompletedEvents);
	}

	public void setDataSendCompletedEvent(final DataSendCompletedEventInstance dataSendCompletedEvent)
	{
		m_dataSendCompletedEvent = dataSendCompletedEvent;
	}

	public void addDataWriteCompletedEvent(final DataWriteCompletedEventInstance dataWriteCompletedEvent)
	{
		m_dataWriteCompletedEvents.add(dataWriteCompletedEvent);
	}

	public InvalidateAPIFunction getInvalidateAPI()
	{
		return m_invalidateAPI;
	}

	public void setInvalidateAPI(final InvalidateAPIFunction invalidateAPI)
	{
		m_invalidateAPI = invalidateAPI;
	}

	public Set<IInvalidateAPIFunction> getIInvalidateAPIs()
	{
		return Collections.unmodifiableSet(m_IInvalidateAPIs);
	}

	public void addIInvalidateAPI(final IInvalidateAPIFunction iInvalidateAPI)
	{
		m_IInvalidateAPIs.add(iInvalidateAPI);
	}

	public FeedbackStatusBuffer getFeedbackStatusBuffer()
	{
		return m_feedbackStatusBuffer;
	}

	public void setFeedbackStatusBuffer(final FeedbackStatusBuffer feedbackStatusBuffer)
	{
		m_feedbackStatusBuffer = feedbackStatusBuffer;
	}

	public Set<IWriteRefAPIFunction> getIWriteRefAPIs()
	{
		return Collections.unmodifiableSet(m_IWriteRefAPIs);
	}

	public void addIWriteRefAPI(final IWriteRefAPIFunction iWriteRefAPI)
	{
		m_IWriteRefAPIs.add(iWriteRefAPI);
	}

	public Set<IWriteAPIFunction> getIWriteAPIs()
	{
		return Collections.unmodifiableSet(m_IWriteAPIs);
	}

	public void addIWriteAPI(final IWriteAPIFunction iWriteAPI)
	{
		m_IWriteAPIs.add(iWriteAPI);
	}

	public void addIFeedbackAPI(final IFeedbackAPIFunction iFeedBackAPI)
	{
		m_IFeedbackAPIs.add(iFeedBackAPI);
	}

	public Set<IFeedbackAPIFunction> getIFeedbackAPIs()
	{
		return Collections.unmodifiableSet(m_IFeedbackAPIs);
	}

	public AbstractFeedbackAPIFunction getFeedbackAPI()
	{
		return m_feedbackAPI;
	}

	public void setFeedbackAPI(final AbstractFeedbackAPIFunction feedbackAPI)
	{
		m_feedbackAPI = feedbackAPI;
	}

	@Override
	public AbstractSendWriteAPIFunction getSendWriteAPI()
	{
		return m_sendWriteAPI;
	}

	public void setSendWriteAPI(final AbstractSendWriteAPIFunction sendWriteAPI)
	{
		m_sendWriteAPI = sendWriteAPI;
	}

	// helper methods for inter-ECU (including inter-partition) sending of VDIs.
	public Set<SendSignal> getInterPartitionSendSignals()
	{
		return Collections.unmodifiableSet(m_interPartitionSendSignals);
	}

	public Set<Transformable> getInterPartitionSendTransformables()
	{
		// Builds a new set on each call: inter-partition signals first, then the signal group of
		// each inter-partition group mapping. A group reached by two mappings appears only once.
		return Stream.concat(m_interPartitionSendSignals.stream(), m_interPartitionSendSignalGroupMappings.stream().map(ssgm -> ssgm.getSignalGroup()))
				.collect(Collectors.toCollection(LinkedHashSet<Transformable>::new));
	}

	/**
	 * Records the link in both directions; mapSignal is its only caller.
	 */
	private void addInterPartitionSendSignal(final SendSignal interPartitionSendSignal)
	{
		m_interPartitionSendSignals.add(interPartitionSendSignal);
		interPartitionSendSignal.addInterPartitionVariableDataInstance(this);
	}

	private void addInterPartitionSendSignalGroupMapping(final SendSignalGroupMapping interPartitionSendSignalGroupMapping)
	{
		m_interPartitionSendSignalGroupMappings.add(interPartitionSendSignalGroupMapping);
		interPartitionSendSignalGroupMapping.getSignalGroup().addInterPartitionVariableDataInstance(this);
	}

	public FeedbackIPChannel getMappedFeedbackIPChannel()
	{
		return m_mappedFeedbackIPChannel;
	}

	public void setMappedFeedbackIPChannel(final FeedbackIPChannel mappedFeedbackIPChannel)
	{
		// Both assertions make this a single assignment of a non-null channel; a second call fails
		// because the field is no longer null.
		Assert.assertNotNull("mappedFeedbackIPChannel", mappedFeedbackIPChannel);
		Assert.assertEquals("mappedFeedbackIPChannel already set", m_mappedFeedbackIPChannel, null);
		m_mappedFeedbackIPChannel = mappedFeedbackIPChannel;
	}
	// end helper methods for inter-ECU sending of VDIs.

	// helper methods for inter-partition receiving of VDIs:
	@Override
	public Set<RVariableDataInstance> getConnectedInterPartitionVariableDataInstances()
	{
		return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
	}

	/**
	 * Stores the link on both sides before building any transformer. A non-variable interface
	 * mapping, including null, only links the two instances.
	 */
	public void addConnectedInterPartitionVariableDataInstance(final RVariableDataInstance connectedInterPartitionVariableDataInstance,
			final IPortInterfaceMapping portInterfaceMapping)
	{
		m_connectedInterPartitionVariableDataInstances.add(connectedInterPartitionVariableDataInstance);
		connectedInterPartitionVariableDataInstance.addConnectedInterPartitionVariableDataInstance(this);
		allocateIntraEcuTransformer(connectedInterPartitionVariableDataInstance, portInterfaceMapping);
	}
	// end helper methods for inter-partition receiving of VDIs

	// helper methods for intra-partition and inter-partition receiving of VDIs:
	private void allocateIntraEcuTransformer(final RVariableDataInstance connectedVariableDataInstance, final IPortInterfaceMapping portInterfaceMapping)
	{
		if (portInterfaceMapping instanceof IVariableAndParameterInterfaceMapping)
		{
			/* determine the actual data.mapping entry that belongs to the current VDI mapping */
			final IVariableDataPrototype pVariableDataPrototype = getVariableDataPrototype();
			final IVariableDataPrototype rVariableDataPrototype = connectedVariableDataInstance.getVariableDataPrototype();
			for (final IDataPrototypeMapping dataMapping : ((IVariableAndParameterInterfaceMapping) portInterfaceMapping).getDataMappings())
			{
				// only data.mapping entries having a ARE transformerID can be found and used
				if (dataMapping.getFirstToSecondDataTransformation() != null)
				{
					final IAutosarDataPrototype firstADP = dataMapping.getFirstDataPrototype();
					final IAutosarDataPrototype secondADP = dataMapping.getSecondDataPrototype();

					// Example: mapping (P, R) with P as this prototype builds a serializer here; a
					// mapping listed as (R, P) falls to the else branch and builds a deserializer
					// on the receiver instead.
					if (pVariableDataPrototype == firstADP && rVariableDataPrototype == secondADP)
					{
						// create the chained transformer
						final TransformerChain chain = new TransformerChain(dataMapping.getFirstToSecondDataTransformation());
						final SRSerializer serializer = chain.createChainedTransformers(this, getPortInstance());
						serializer.allocateBufferVariablesOfChain(null);
						// only one set of LocalTransformerVars is allowed for any (sw instance) VDI (because of instance data)
						Assert.assertTrue("multiple intra-ECU transformers defined for same mapping",
								m_intraEcuTransformer == null || GeneralHelpers.nullSafeEquals(m_intraEcuTransformer.getTransformerModuleInfo(),
										serializer.getTransformerModuleInfo()));
						m_intraEcuTransformer = serializer;
					} else if (pVariableDataPrototype == secondADP && rVariableDataPrototype == firstADP)
					{
						// create the inverse chained transformer
						final TransformerChain chain = new TransformerChain(dataMapping.getFirstToSecondDataTransformation());
						final SRDeserializer deserializer = chain.createChainedInvTransformers(connectedVariableDataInstance,
								connectedVariableDataInstance.getPortInstance());
						deserializer.allocateBufferVariablesOfChain();
						connectedVariableDataInstance.setIntraEcuRetransformer(deserializer);
					}
				}
			}
		}
	}

	@XmlElement(name = "intraECUTransformer")
	public TransformerData getIntraEcuTransformerData()
	{
		// Null when no intra-ECU transformer was allocated, so the XML element is left out.
		return m_intraEcuTransformer != null ? m_intraEcuTransformer.getTransformerData() : null;
	}

	@Override
	public Set<RVariableDataInstance> getConnectedIntraPartitionVariableDataInstances()
	{
		return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
	}

	public SRSerializer getIntraEcuTransformer()
	{
		return m_intraEcuTransformer;
	}

	@Override
	public boolean hasIntraEcuTransformer()
	{
		return m_intraEcuTransformer != null;
	}

	public void addConnectedIntraPartitionVariableDataInstance(final RVariableDataInstance connectedIntraPartitionVariableDataInstance,
			final IPortInterfaceMapping portInterfaceMapping)
	{
		m_connectedIntraPartitionVariableDataInstances.add(connectedIntraPartitionVariableDataInstance);
		connectedIntraPartitionVariableDataInstance.addConnectedIntraPartitionVariableDataInstance(this);
		allocateIntraEcuTransformer(connectedIntraPartitionVariableDataInstance, portInterfaceMapping);
	}
	// end helper methods for intra-partition and inter-partition receiving of VDIs

	// helper methods for intra-partition sending of VDIs
	public Set<SendSignalGroupMapping> getIntraPartitionSendSignalGroupMappings()
	{
		return Collections.unmodifiableSet(m_intraPartitionSendSignalGroupMappings);
	}

	public Set<SendSignalGroupMapping> getInterPartitionSendSignalGroupMappings()
	{
		return Collections.unmodifiableSet(m_interPartitionSendSignalGroupMappings);
	}

	public Set<SendSignal> getIntraPartitionSendSignals()
	{
		return Collections.unmodifiableSet(m_intraPartitionSendSignals);
	}

	private void addIntraPartitionSendSignal(final SendSignal intraPartitionSendSignal)
	{
		m_intraPartitionSendSignals.add(intraPartitionSendSignal);
		intraPartitionSendSignal.addIntraPartitionVariableDataInstance(this);
	}

	private void addIntraPartitionSendSignalGroup(final SendSignalGroupMapping intraPartitionSendSignalGroupMapping)
	{
		m_intraPartitionSendSignalGroupMappings.add(intraPartitionSendSignalGroupMapping);
		intraPartitionSendSignalGroupMapping.getSignalGroup().addIntraPartitionVariableDataInstance(this);
	}
	// end helper methods for intra-partition sending of VDIs.

	@Override
	@XmlElement
	public boolean isConnected()
	{
		// Adds the sizes of all six connection sets: receivers in both partition kinds, signals
		// and group mappings in the same partition, and signals and group mappings across
		// partitions or ECUs. The instance counts as connected if any one set is non-empty.
		return getConnectedIntraPartitionVariableDataInstances().size() + getConnectedInterPartitionVariableDataInstances().size() /* intra- and inter-partition
																														 * VDI/VDI */
				+ getIntraPartitionSendSignals().size() + getIntraPartitionSendSignalGroupMappings().size() /* intra-partition PVDI/SIGNAL OR
																											 * PVDI/SIGNAL-GROUP */
				+ getInterPartitionSendSignals().size() + getInterPartitionSendSignalGroupMappings().size() /* inter-partition (or inter-ECU) PVDI/SIGNAL OR
																											 * PVDI/SIGNAL-GROUP */ > 0;
	}

	@Override
	public ICValue getActualInitValue(final boolean withDefault)
	{
		// Lookup order is this instance's own defined value, then the first connected receiver in
		// set order that defines one, then the type's zero initializer if withDefault is true,
		// otherwise null. Example: with no own value and receivers A (none) and B (5), the result
		// is B's 5.
		CValue initValue = getDefinedInitValue();

		if (initValue != null)
			return initValue;

		for (final RVariableDataInstance rdi : getConnectedVariableDataInstances())
		{
			initValue = rdi.getDefinedInitValue();
			if (initValue != null)
				return initValue;
		}

		return withDefault ? getImplementationDataType().getZeroInitializationValue() : null;
	}

	/**
	 * Does this VDI have any inter-partition (or inter-ECU) mapping to signals or signal groups?
	 */
	public boolean hasInterECUInterPartitionConnections()
	{
		// Counts only signal and group mappings in other partitions; intra-partition signals do
		// not make this true.
		return getInterPartitionSendSignals().size() + getInterPartitionSendSignalGroupMappings().size() > 0;
	}

	@Override
	public boolean hasInterECUConnections()
	{
		// True for any signal or signal-group mapping, whether or not it crosses a partition, even
		// though it covers the intra-partition sets too.
		return getIntraPartitionSendSignals().size() > 0 || getIntraPartitionSendSignalGroupMappings().size() > 0
				|| getInterPartitionSendSignals().size() > 0 || getInterPartitionSendSignalGroupMappings().size() > 0;
	}

	@Override
	public void mapSignal(final SignalContainer container)
	{
		// The signal's partition is compared with the partition of the owning component. Equal
		// means an intra-partition mapping; anything else counts as inter-partition or inter-ECU.
		final Partition partition = getPortInstance().getParent().getPartition();
		final Partition sigPartition = container.getPartition();
		// addOrGetSendSignal lets repeated mappings of the same container share one SendSignal,
		// and the set then keeps it only once.
		final SendSignal sendSignal = sigPartition.addOrGetSendSignal(container);
		final TransformerChain chain = container.getTransformerChain();
		// With a transformer chain, a new serializer is built for this instance on every call and
		// is registered with the signal and its COM interfacing transformer.
		if (chain != null)
		{
			sendSignal.setTransformerChain(chain);
			final SRSerializer serializer = chain.createChainedTransformers(this, getPortInstance());
			sendSignal.setSRSerializer(serializer);
			serializer.getComInterfacingTransformer().addSendSignal(sendSignal);
		}
		if (sigPartition.equals(partition))
		{
			/* intra-partition mapping */
			addIntraPartitionSendSignal(sendSignal);
		} else
		{
			/* inter-partition (or inter-ECU) mapping */
			addInterPartitionSendSignal(sendSignal);
		}
	}

	@Override
	public void mapSignalGroup(final SignalGroupContainer signalGroupContainer, final List<String> groupSignalNames)
	{
		// Unlike mapSignal, a new group mapping object is created on every call, and the mapping
		// itself decides whether it is intra-partition.
		final SendSignalGroup sendSignalGroup = signalGroupContainer.getPartition().addOrGetSendSignalGroup(signalGroupContainer);
		final TransformerChain chain = signalGroupContainer.getTransformerChain();
		if (chain != null)
		{
			sendSignalGroup.setTransformerChain(chain);
			final SRSerializer serializer = chain.createChainedTransformers(this, getPortInstance());
			sendSignalGroup.setSRSerializer(serializer);
			serializer.getComInterfacingTransformer().addSendSignalGroup(sendSignalGroup);
		}
		final SendSignalGroupMapping sendSignalGroupMapping = new SendSignalGroupMapping(this, sendSignalGroup, groupSignalNames);
		if (sendSignalGroupMapping.isIntraPartition())
		{
			addIntraPartitionSendSignalGroup(sendSignalGroupMapping);
		} else
		{
			addInterPartitionSendSignalGroupMapping(sendSignalGroupMapping);
		}
	}

	/**
	 * <p>
	 * Get all {@link RVariableDataInstance}s mapped to this {@link PVariableDataInstance}.
	 * </p>
	 *
	 * <ul>
	 * <li>If there is a {@link IVariableAndParameterInterfaceMapping} the method returns all mapped {@link RVariableDataInstance}s</li>
	 * <li>else the method returns directly the mapped {@link RVariableDataInstance}</li>
	 * </ul>
	 *
	 * @param portInterfaceMapping
	 * @param requirePortInstance
	 *            the requiring {@link SwcRPortInstance}
	 * @return set of {@link RVariableDataInstance}s that the PVariableDataInstance is mapped to
	 */
	public Set<RVariableDataInstance> getMappedRVariableDataInstances(final IPortInterfaceMapping portInterfaceMapping,
			final SwcRPortInstance requirePortInstance)
	{
		// Identifies the prototype on this side; it is compared by identity against the data
		// mapping keys below.
		final IVariableDataPrototype pVariableDataPrototype = getVariableDataPrototype();
		if (portInterfaceMapping instanceof IVariableAndParameterInterfaceMapping)
		{
			// Each receiving instance on the R port is looked up first as the pair (this,
			// receiver). If that fails, the reversed pair is tried. A forward hit also registers
			// the sub-element mappings on the receiver; a reverse hit does not.
			final Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> portIfDataMappings = createDataMapping(
					(IVariableAndParameterInterfaceMapping) portInterfaceMapping);

			Set<RVariableDataInstance> mappedRvdis = new LinkedHashSet<>();
			for (final RVariableDataInstance rvdi : requirePortInstance.getVariableDataInstances())
			{
				final IVariableDataPrototype rVariableDataPrototype = rvdi.getVariableDataPrototype();
				IDataPrototypeMapping mapping = portIfDataMappings.get(new Pair<>(pVariableDataPrototype, rVariableDataPrototype));
				if (mapping != null)
				{
					// The created mapping object is not kept here; the sender is passed first
					// because the mapping lists it first.
					new DataPrototypeTexttableMapping(mapping.getTextTableMappings(), this, rvdi);

					// only if the mapping references the same PVDI, we can add the rvdi as a valid connection
					mappedRvdis.add(rvdi);

					// if there are subelements in the same mapping with same parentage, add them as separate mappings
					mapping.getSubElementMappings().forEach(subElemMapping -> rvdi.addIntraEcuMappedPrimitive(this, subElemMapping));
				} else
				{
					/* try other direction */
					mapping = portIfDataMappings.get(new Pair<>(rVariableDataPrototype, pVariableDataPrototype));
					if (mapping != null)
					{
						// The argument order is swapped compared with the forward case, matching
						// the direction in which the mapping was declared.
						new DataPrototypeTexttableMapping(mapping.getTextTableMappings(), rvdi, this);

						// similar to above, only add as a valid connection, if the mapping references the same PVDI
						mappedRvdis.add(rvdi);
					}
				}
			}
			return Collections.unmodifiableSet(mappedRvdis);
		} else
		{	// we are in whole data prototype mapping mode
			// Whole-prototype mode: the R port's instance for the same prototype is wrapped
			// through nullSafeSingleton.
			return GeneralHelpers
					.nullSafeSingleton(requirePortInstance.getVariableDataInstance(pVariableDataPrototype));
		}
	}

	/**
	 * Keys are directional (first, second) pairs. If two data mappings share the same pair, the
	 * later one overwrites the earlier. Callers try both orders themselves.
	 */
	public static Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> createDataMapping(
			final IVariableAndParameterInterfaceMapping portInterfaceMapping)
	{
		/* Create maps from data prototypes to their corresponding mappings */
		final Map<Pair<IAutosarDataPrototype, IAutosarDataPrototype>, IDataPrototypeMapping> portInterfaceMap = new LinkedHashMap<>();
		final Set<? extends IDataPrototypeMapping> dataMappings = portInterfaceMapping.getDataMappings();
		for (final IDataPrototypeMapping dataMapping : dataMappings)
		{
			final IAutosarDataPrototype firstDataPrototype = dataMapping.getFirstDataPrototype();
			final IAutosarDataPrototype secondDataPrototype = dataMapping.getSecondDataPrototype();
			portInterfaceMap.put(new Pair<>(firstDataPrototype, secondDataPrototype), dataMapping);
		}
		return portInterfaceMap;
	}

	public void addDataPrototypeTexttableMapping(final RVariableDataInstance rvdi, final DataPrototypeTexttableMapping mapping)
	{
		m_DataPrototypeTexttableMapping.put(rvdi, mapping);
	}

	public DataPrototypeTexttableMapping getDataPrototypeTexttableMapping(final RVariableDataInstance rvdi)
	{
		return m_DataPrototypeTexttableMapping.get(rvdi);
	}

	/**
	 * Turns the intra-partition group mappings into their signal groups, in order, before
	 * filtering them through getTransformedTransformables.
	 */
	public LinkedHashSet<SendSignalGroup> getTransformedSendSignalGroups()
	{
		return getTransformedTransformables(getIntraPartitionSendSignalGroupMappings().stream().map(ssgm -> ssgm.getSignalGroup())
				.collect(Collectors.toCollection(LinkedHashSet::new)));
	}

	public LinkedHashSet<SendSignalGroup> getTransformedIPSendSignalGroups()
	{
		return getTransformedTransformables(getInterPartitionSendSignalGroupMappings().stream().map(ssgm -> ssgm.getSignalGroup())
				.collect(Collectors.toCollection(LinkedHashSet::new)));
	}

	public LinkedHashSet<SendSignal> getTransformedSendSignals()
	{
		return getTransformedTransformables(getIntraPartitionSendSignals());
	}

	public LinkedHashSet<SendSignal> getTransformedIPSendSignals()
	{
		return getTransformedTransformables(getInterPartitionSendSignals());
	}

	/**
	 * Rebuilt on every call: only sender com specs of the provided port whose data element is this
	 * prototype, compared by identity. The initial capacity of one fits the usual single match.
	 */
	private List<ISenderComSpec> getSenderComSpecs()
	{
		List<ISenderComSpec> result = new ArrayList<>(1);
		final IAbstractProvidedPortPrototype pport = getPortInstance().getPort();
		for (final IPPortComSpec comSpec : pport.getProvidedComSpecs())
		{
			if (comSpec instanceof ISenderComSpec)
			{
				ISenderComSpec senderComSpec = (ISenderComSpec) comSpec;
				if (senderComSpec.getDataElement() == getVariableDataPrototype())
				{
					result.add(senderComSpec);
				}
			}
		}
		return result;
	}

	@Override
	public ISwDataDefProps getNetworkRepresentationPropsFromComSpec(VariableDescriptor element)
	{
		// Only the first matching com spec is consulted, because both branches return; with no
		// sender com spec the result is null.
		for (ISenderComSpec comSpec : getSenderComSpecs())
		{
			// For a complex type, the composite representations are searched for the given
			// element; a simple type uses the com spec's single network representation.
			if (getImplementationDataType().isComplexType())
			{ // composite DE
				return findCompositeElementNetworkRepresentationProps(comSpec.getCompositeNetworkRepresentations(), element);
			} else
			{ // simple DE
				return comSpec.getNetworkRepresentation();
			}
		}
		return null;
	}

	@Override
	public SignalContainer getSignalContainer(DCtxt signal, APIOperationStatus status)
	{
		final EcuCDataModelAccessor ecuCEaccessor = IntermediateModel.getInstance().getEcucAccessor();
		// Looks up the transmit signal by name. If none exists but a receive signal has that name,
		// a status is reported unless the port is a PR port. The null result is returned either
		// way.
		SignalContainer result = ecuCEaccessor.com.getComTxSignalInfos().get(signal.getName());
		if (result == null && ecuCEaccessor.com.getComRxSignalInfos().containsKey(signal.getName()) && !getPortInstance().isPRPort())
		{
			status.addStatus(RteOperationStatus.DATA_MAPPING_COM_REC_SIGNAL_MAPPED_ON_PROVIDE_DATAELEMENT(signal.getName(), getName(),
					getPortInstance().getName(), getPortInstance().getParent().toString()));
		}
		return result;
	}

	@Override
	public SignalGroupContainer getSignalGroupContainer(DCtxt signalGroup, APIOperationStatus status)
	{
		final EcuCDataModelAccessor ecuCEaccessor = IntermediateModel.getInstance().getEcucAccessor();
		// Same rule as getSignalContainer, applied to signal groups with transmit and receive
		// group tables.
		SignalGroupContainer result = ecuCEaccessor.com.getComTxSignalGroupInfos().get(signalGroup.getName());
		if (result == null && ecuCEaccessor.com.getComRxSignalGroupInfos().containsKey(signalGroup.getName()) && !getPortInstance().isPRPort())
		{
			status.addStatus(RteOperationStatus.DATA_MAPPING_COM_REC_SIGNALGROUP_MAPPED_ON_PROVIDE_DATAELEMENT(signalGroup.getName(), getName(),
					getPortInstance().getName(), getPortInstance().getParent().toString()));
		}
		return result;
	}

	@Override
	public Collection<RunnableInstance> getSendWriteExecutables()
	{
		// Narrows the superclass collection with an unchecked cast.
		return (Collection<RunnableInstance>) super.getSendWriteExecutables();
	}

	@XmlElement
	public TaskPreemptionInfo getProducerInfo()
	{
		// Collects into a set the tasks that run the executables of every implicit write API, then
		// combines them with the explicit send and write executables.
		final Collection<OsTask> producerTasks = new LinkedHashSet<>();
		for (IWriteAPIFunction iWrite : getIWriteAPIs())
		{
			producerTasks.addAll(TaskPreemptionInfo.collectMappedTasks(iWrite.getExecutables(), true));
		}
		return TaskPreemptionInfo.ofExecutablesAndAccessingTasks(getSendWriteExecutables(), producerTasks);
	}

	/**
	 * Emits acknowledgement and completion code only when there is no signal or signal-group
	 * mapping at all. Events go to the plain output unless an inter-partition receiver has
	 * redirected them into the status check.
	 */
	private void generateSendWriteTransAck(final CBlock output, CPrimitiveVariable statusVariable)
	{
		/* this handling is only for intra-ECU communication and not inter-ECU sends */
		if (!hasInterECUConnections())
		{
			CBlock dsceOutput = output;
			if (isStatusRequired() && getFeedbackStatusBuffer() != null)
			{
				// Receivers in the same partition get the acknowledgement status assigned without
				// any condition.
				if (getConnectedIntraPartitionVariableDataInstances().size() > 0)
				{
					output.appendsn(getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK));
				}
				// For inter-partition receivers the assignment is guarded by status == E_OK, and
				// the completion events are placed in the same guarded block. If both receiver
				// kinds exist, the status is assigned twice, once without a condition and once
				// inside the if.
				if (getConnectedInterPartitionVariableDataInstances().size() > 0)
				{
					final IfBlock ifBlock = output.ifBlock(statusVariable.isEqualTo(IStdErrorCodes.E_OK));
					dsceOutput = ifBlock;
					ifBlock.appendsn(getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_TRANSMIT_ACK));
				}
			}
			if (getDataSendCompletedEvent() != null)
			{
				// The send-completed event is triggered before the write-completed events, and all
				// of them are triggered in the owning component's partition.
				dsceOutput.appendsn(getDataSendCompletedEvent().triggerEvent(getPortInstance().getParent().getPartition()));
			}
			for (DataWriteCompletedEventInstance dwci : getDataWriteCompletedEvent())
			{
				dsceOutput.appendsn(dwci.triggerEvent(getPortInstance().getParent().getPartition()));
			}
		}
	}

	@Override
	protected void generatedFeedback(ICallingContext context, final CBlock block)
	{
		// When status is required, the no-data code goes through the feedback channel if
		// inter-partition signal connections exist; otherwise it is stored straight into the
		// feedback buffer.
		if (isStatusRequired())
		{
			if (hasInterECUInterPartitionConnections())
			{
				/* we want to send an IC notification (first argument = unused) */
				getMappedFeedbackIPChannel().generateIPSendWrite(context, block, null, new ICValue[]
					{ IRteErrorCodes.RTE_E_NO_DATA });
			} else
			{
				block.appendsn(getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_NO_DATA));
			}
		}
	}

	@Override
	protected boolean generateExternalSend(ICallingContext context, final CFunctionBlock function, final XfrmErrorVariable transformerError,
			final CPrimitiveVariable statusVariable, final CVariable dataVariable, final CBlock block, boolean noInterruptLockingRequired)
	{
		// The acknowledgement and event code is emitted into the block before the external send
		// code, and one request is built for this instance alone.
		generateSendWriteTransAck(block, statusVariable);
		Set<RteSendWriteRequest> requests = Collections.singleton(new RteSendWriteRequest(this, dataVariable, null, noInterruptLockingRequired, null,
				Collections.emptySet()));
		return SenderReceiverHelpers.generateExternalSend(context, block, requests, statusVariable, transformerError, function);
	}

	@Override
	public Set<RVariableDataInstance> getConnectedVariableDataInstances()
	{
		// The detour through Set<?> is needed because Java generics do not let one parameterized
		// set type be cast directly to another.
		return (Set<RVariableDataInstance>) (Set<?>) super.getConnectedVariableDataInstances();
	}

	@Override
	protected IConstantProvider getConstantProvider()
	{
		return RteConstantProvider.getInstance();
	}

	@Override
	protected IfBlock getPartitionActiveBlock(CBlock block)
	{
		return new RtePartitionIfActiveBlock(block, getPortInstance().getParent().getPartition());
	}

	@Override
	protected AbstractEventActivator createEventActivator()
	{
		return new RteEventActivator(getPortInstance().getParent().getPartition());
	}

	public void generateDataReceivedEvents(final CStatements output)
	{
		// Collects events from all receivers, grouped by their filter flag. A null key means
		// unfiltered events, which are triggered without a condition. Any other key guards its
		// events with flag == FALSE, so a filtered-out value triggers nothing.
		LinkedHashMap<CPrimitiveVariable, LinkedHashSet<DataReceivedEventInstance>> filterToEventMap = new LinkedHashMap<CPrimitiveVariable, LinkedHashSet<DataReceivedEventInstance>>();
		for (RVariableDataInstance rvdi : getConnectedVariableDataInstances())
		{
			rvdi.collectEventsOfRVariableDataInstance(filterToEventMap);
		}

		// Keys are visited in first-insertion order, and each key's events come from a set, so an
		// event collected twice is triggered once.
		for (CPrimitiveVariable filteredFlag : filterToEventMap.keySet())
		{
			CStatements dreOutput = output;
			if (filteredFlag != null)
			{
				dreOutput = output.ifBlock(filteredFlag.isEqualTo(CDefine.FALSE));
			}
			for (final DataReceivedEventInstance dre : filterToEventMap.get(filteredFlag))
			{
				dreOutput.appendsn(dre.triggerEvent(getPortInstance().getParent().getPartition()));
			}
		}
	}

	public CPrimitiveVariable getPreviousSignalBuffer()
	{
		return m_previousSignalBuffer;
	}

	public void setPreviousSignalBuffer(CPrimitiveVariable signalBuffer)
	{
		m_previousSignalBuffer = signalBuffer;
	}

	public Set<DataReceivedEventInstance> getDREsOfConnectedRVDIs()
	{
		// Flattens the data-received events of all receivers into one ordered set, dropping
		// repeats.
		return getConnectedVariableDataInstances().stream().flatMap(vdi -> vdi.getDataReceivedEvents().stream())
				.collect(Collectors.toCollection(LinkedHashSet<DataReceivedEventInstance>::new));
	}

	@Override
	public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()
	{
		// With receivers, the result is true if any receiver reports its buffer handling as
		// managed by the plugin. Without receivers, it is true only if implicit write APIs exist
		// and a rips container is present.
		return getConnectedVariableDataInstances().size() > 0
				? getConnectedVariableDataInstances().stream().anyMatch(rvdi -> rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin())
				: getIWriteAPIs().size() > 0 && getRipsContainer() != null;
	}

	@XmlElementWrapper(name = "allMergedTransformersOfAllSigs")
	@XmlElement(name = "transformerRef")
	@XmlIDREF
	public List<AbstractStdTransformer> getAllMergedTransformersOfAllSigs()
	{
		// Passes the intra-partition signal chains followed by the inter-partition ones as a
		// single list.
		LinkedList<AbstractStdTransformer> allMergedTransformersOfAllSigs = SRSerializer
				.getAllNextTransformersAndGiven(Stream.concat(mergedSRChainsOfSigs.stream(), mergedSRChainsOfIPSigs.stream()).collect(Collectors.toList()));
		return allMergedTransformersOfAllSigs;
	}

	@XmlElementWrapper(name = "allMergedTransformersOfAllSigGrp")
	@XmlElement(name = "transformerRef")
	@XmlIDREF
	public List<AbstractStdTransformer> getAllMergedTransformersOfAllSigGroups()
	{
		// Same as getAllMergedTransformersOfAllSigs, but for the two signal-group chain lists.
		LinkedList<AbstractStdTransformer> allMergedTransformersOfAllSigGroupss = SRSerializer
				.getAllNextTransformersAndGiven(Stream.concat(mergedSRChainsOfSigGroups.stream(), mergedSRChainsOfIPSigGroups.stream()).collect(Collectors.toList()));
		return allMergedTransformersOfAllSigGroupss;
	}

	@XmlElement
	public boolean isTransmissionAcknowledgements()
	{
		// Computed again from the com specs on each call; it is true if any matching sender com
		// spec requests an acknowledgement, the same condition that sets the ack flag in the
		// constructor.
		List<ITransmissionAcknowledgementRequest> transmissionAcknowledgementList = new ArrayList<>();
		for (final ISenderComSpec comSpec : getSenderComSpecs())
		{
			if (comSpec.getTransmissionAcknowledge() != null)
			{
				transmissionAcknowledgementList.add(comSpec.getTransmissionAcknowledge());
			}
		}
		return transmissionAcknowledgementList.size() > 0;
	}

	@XmlElement
	public boolean isHandleOutOfRange()
	{
		// Returns true at the first matching com spec whose out-of-range handling is set and is
		// not NONE; a missing setting counts as NONE.
		for (final ISenderComSpec comSpec : getSenderComSpecs())
		{
			if (comSpec.getHandleOutOfRange() != null && !HandleOutOfRangeEnum.NONE.equals(comSpec.getHandleOutOfRange()))
			{
				return true;
			}
		}
		return false;
	}
}
