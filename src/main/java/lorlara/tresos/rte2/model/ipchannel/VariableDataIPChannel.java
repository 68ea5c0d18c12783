/*
 * Models one channel that carries a data element's value, or a transformer's byte buffer, from
 * producers to consumers across partitions. Producers are P data instances, client and server
 * operation instances and transformables; consumers are R data instances and COM send signals or
 * signal groups. Static factories derive the channel's name, implementation type, init value,
 * queueing, data filter and intra-ECU transformers from a data or operation instance. The add
 * methods link both sides by calling back into the added object. The generate methods emit the C
 * code for a write: sender id first, then an optional transformation, the write itself, status
 * post-processing, meta data and COM task notification.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilterAlgorithm;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRDeserializer;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * IP channel for data element variables.
 */
public class VariableDataIPChannel extends AbstractSingleIpChannel {

	/**
	 * Only the implementation type is fixed here; name, init value, queueing and links are set
	 * afterwards by the factories or the add methods.
	 */
	public VariableDataIPChannel(AbstractImplementationDataType implDataType) {
		Assert.assertNotNull("implDataType", implDataType);
		this.m_implementationDataType = implDataType;
	}

	/**
	 * Insertion-ordered COM send signals fed by this channel; when non-empty, a write also posts a
	 * signal identifier to every COM IP channel and may set the COM task event.
	 */
	private Set<SendSignal> m_destSendSignals = new LinkedHashSet<SendSignal>();

	/**
	 * Producer data instances; they yield producer executables and tasks per core and take part in
	 * the coherency-group check in isAtomicAccessAssured.
	 */
	protected Set<AbstractPVariableDataInstance<?>> m_srcPVariableDataInstances = new LinkedHashSet<AbstractPVariableDataInstance<?>>();
	/**
	 * Operation instances whose producer executables count as producers of this channel.
	 */
	private Set<ROperationInstance> m_srcROIs = new LinkedHashSet<ROperationInstance>();
	/**
	 * Operation instances whose OperationInvokedEvent tasks count as producer direct tasks.
	 */
	private Set<POperationInstance> m_srcPOIs = new LinkedHashSet<POperationInstance>();

	/**
	 * When set, the meta data value is written after the main value, inside the same success
	 * branch if there is one.
	 */
	private MetaDataIPChannel m_metaDataIPChannel = null;
	/**
	 * Signal group mappings are only used for COM notification when the channel has no send
	 * signals at all (else-if in generateIPSendWriteAndSendSigs).
	 */
	private Set<SendSignalGroupMapping> m_destSendSignalGroupMappings = new LinkedHashSet<SendSignalGroupMapping>();
	/**
	 * Only the partitions of these transformables are used, as producer external partitions per
	 * core.
	 */
	private Set<Transformable> m_srcTransformables = new LinkedHashSet<Transformable>();

	/**
	 * Either the data instance's own type or a generated array type wrapping the transformer
	 * buffer's element type.
	 */
	private final AbstractImplementationDataType m_implementationDataType;

	/**
	 * Copied from an RVariableDataInstance; when non-null, generateSRIPSendWrite serializes the
	 * data and writes the serialized buffer instead of the raw value.
	 */
	private SRSerializer m_intraEcuTransformer;
	/**
	 * Only consulted when no intra-ECU transformer is set; it turns incoming array data back into
	 * the implementation type before the write.
	 */
	private SRDeserializer m_intraEcuReTransformer;

	/**
	 * Consumer data instances; removing the last one via removeVariableDataInstance removes the
	 * whole channel from the model.
	 */
	private Set<AbstractRVariableDataInstance<?>> m_destRVariableDataInstances = new LinkedHashSet<AbstractRVariableDataInstance<?>>();

	// lazily defaults to "always" when not taken over from the data instance
	private DataFilter m_dataFilter = null;

	// must not be set, set by createVariableDataIPChannel()
	// used for "RteInitialization" via SwAddrMethod.sectionInitializationPolicy
	private AbstractVariableDataInstance<?> m_dataInstance = null;
	/**
	 * COM IP channels that receive the signal or signal group identifier on each write; each is
	 * expected to have at least one destination partition, since only the first one is read.
	 */
	private Set<ComIPChannel> m_comIPChannels = new LinkedHashSet<ComIPChannel>();

	public Set<ComIPChannel> getComIPChannels() {
		return Collections.unmodifiableSet(m_comIPChannels);
	}

	/**
	 * Unlike the other add methods this one sets no back-link on the added channel.
	 */
	public void addComIPChannel(ComIPChannel comIPChannel) {
		this.m_comIPChannels.add(comIPChannel);
	}

	/**
	 * A null data instance keeps the default initialization strategy, leaves SMC init values
	 * untouched and disables overflow handling.
	 */
	private void setDataInstance(AbstractVariableDataInstance<?> dataInstance) {
		this.m_dataInstance = dataInstance;
	}

	/**
	 * Only collected here and handed out read-only.
	 */
	private Set<IsUpdatedIPChannel> m_isUpdatedIPChannels = new LinkedHashSet<IsUpdatedIPChannel>();

	/**
	 * Stored for other generators; nothing here reads it.
	 */
	private CPrimitiveVariable m_dataFilterCounter;

	public CPrimitiveVariable getDataFilterCounter() {
		return m_dataFilterCounter;
	}

	public void setDataFilterCounter(CPrimitiveVariable dataFilterCounter) {
		this.m_dataFilterCounter = dataFilterCounter;
	}

	/**
	 * Stored for other generators; nothing here reads the client id channel.
	 */
	private VariableDataIPChannel m_clientIdChannel = null;

	public VariableDataIPChannel getClientIdChannel() {
		return m_clientIdChannel;
	}

	public void setClientIdChannel(VariableDataIPChannel clientIdChannel) {
		this.m_clientIdChannel = clientIdChannel;
	}

	/**
	 * Stored for other generators; nothing here reads the status channel.
	 */
	private VariableDataIPChannel m_statusChannel = null;

	public VariableDataIPChannel getStatusChannel() {
		return m_statusChannel;
	}

	public void setStatusChannel(VariableDataIPChannel statusChannel) {
		this.m_statusChannel = statusChannel;
	}

	/**
	 * When set, every write first sends this channel's IP sender id through it, and
	 * hasOverflowHandling returns false.
	 */
	private SenderIdIPChannel m_senderIdChannel = null;

	public SenderIdIPChannel getSenderIdChannel() {
		return m_senderIdChannel;
	}

	/**
	 * Also registers this channel with the sender id channel, so passing null throws a
	 * NullPointerException at the second statement.
	 */
	public void setSenderIdChannel(SenderIdIPChannel senderIdChannel) {
		this.m_senderIdChannel = senderIdChannel;
		senderIdChannel.addChannelHandledByIPSenderId(this);
	}

	/**
	 * Filled when another channel names this one as its sender id channel.
	 */
	private Set<VariableDataIPChannel> m_channelsHandledByIPSenderId = new LinkedHashSet<VariableDataIPChannel>();
	/**
	 * Value written to the sender id channel before the actual data.
	 */
	private CDefine m_ipSenderId;
	/**
	 * A non-null buffer marks the channel as variable length, so isVariableLength returns true.
	 */
	private CArray m_bufferVarOfTransformer;
	/**
	 * Set only through the factory overload that takes an InvSRXfrmChainFunc.
	 */
	private InvSRXfrmChainFunc m_invSRXfrmChainFunc;

	protected void addChannelHandledByIPSenderId(VariableDataIPChannel chn) {
		m_channelsHandledByIPSenderId.add(chn);
	}

	public Set<VariableDataIPChannel> getChannelsHandledByIPSenderId() {
		return Collections.unmodifiableSet(m_channelsHandledByIPSenderId);
	}

	public CDefine getIPSenderId() {
		return m_ipSenderId;
	}

	public void setIPSenderId(CDefine ipSenderId) {
		this.m_ipSenderId = ipSenderId;
	}

	public void setBufferVarOfTransformer(CArray bufferVarOfTransformer) {
		this.m_bufferVarOfTransformer = bufferVarOfTransformer;
	}

	public Set<SendSignal> getDestSendSignals() {
		return Collections.unmodifiableSet(m_destSendSignals);
	}

	/**
	 * Partitions are compared by identity, not by equals.
	 */
	public Set<SendSignal> getDestSendSignals(Partition destPartition) {
		return this.getDestSendSignals().stream()
				.filter(s -> s.getPartition() == destPartition)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Matches on the partition of the mapped signal group, not of the mapping itself.
	 */
	public Set<SendSignalGroupMapping> getDestSendSignalGroupMappings(Partition destPartition) {
		return this.getDestSendSignalGroupMappings().stream()
				.filter(s -> s.getSignalGroup().getPartition() == destPartition)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Signals come first, then the signal groups behind the mappings; a non-empty result makes a
	 * queued channel count as "queued with signals" and switches on COM-style status
	 * post-processing.
	 */
	public Set<Transformable> getDestSendTransformables() {
		return Stream.concat(
				getDestSendSignals().stream(),
				getDestSendSignalGroupMappings().stream()
						.map(SendSignalGroupMapping::getSignalGroup))
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Registers the link on both sides; the other add methods for sources and send signal group
	 * mappings follow the same pattern.
	 */
	public void addDestSendSignal(SendSignal destSendSignal) {
		this.m_destSendSignals.add(destSendSignal);
		destSendSignal.addMappedIPChannel(this);
	}

	public Set<AbstractPVariableDataInstance<?>> getSrcPVariableDataInstances() {
		return Collections.unmodifiableSet(m_srcPVariableDataInstances);
	}

	public void addSrcPVariableDataInstance(AbstractPVariableDataInstance<?> srcPVariableDataInstance) {
		this.m_srcPVariableDataInstances.add(srcPVariableDataInstance);
		srcPVariableDataInstance.addMappedIPChannel(this);
	}

	public Set<ROperationInstance> getSrcROIs() {
		return Collections.unmodifiableSet(m_srcROIs);
	}

	public void addSrcROI(ROperationInstance srcROI) {
		this.m_srcROIs.add(srcROI);
		srcROI.addMappedIPChannel(this);
	}

	public Set<POperationInstance> getSrcPOIs() {
		return Collections.unmodifiableSet(m_srcPOIs);
	}

	public void addSrcPOI(POperationInstance srcPOI) {
		this.m_srcPOIs.add(srcPOI);
		srcPOI.addMappedIPChannel(this);
	}

	public MetaDataIPChannel getMetaDataIPChannel() {
		return m_metaDataIPChannel;
	}

	void setMetaDataIPChannel(MetaDataIPChannel metaDataIPChannel) {
		this.m_metaDataIPChannel = metaDataIPChannel;
	}

	public Set<SendSignalGroupMapping> getDestSendSignalGroupMappings() {
		return Collections.unmodifiableSet(m_destSendSignalGroupMappings);
	}

	public void addDestSendSignalGroupMapping(SendSignalGroupMapping destSendSignalGroupMapping) {
		this.m_destSendSignalGroupMappings.add(destSendSignalGroupMapping);
		destSendSignalGroupMapping.addMappedIPChannel(this);
	}

	public Set<Transformable> getSrcTransformables() {
		return Collections.unmodifiableSet(m_srcTransformables);
	}

	public void addSrcTransformable(Transformable srcTransformable) {
		this.m_srcTransformables.add(srcTransformable);
		srcTransformable.addMappedIPChannel(this);
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_implementationDataType;
	}

	/**
	 * For a variable-length channel generateSRIPSendWrite writes only the sender id and returns
	 * E_OK without writing any data.
	 */
	@Override
	public boolean isVariableLength() {
		return this.m_bufferVarOfTransformer != null;
	}

	public Set<AbstractRVariableDataInstance<?>> getDestRVariableDataInstances() {
		return Collections.unmodifiableSet(m_destRVariableDataInstances);
	}

	/**
	 * setMappedIPChannel replaces any earlier channel on the consumer, so each R data instance
	 * points to one channel.
	 */
	public void addDestRVariableDataInstance(AbstractRVariableDataInstance<?> vdi) {
		m_destRVariableDataInstances.add(vdi);
		vdi.setMappedIPChannel(this);
	}

	/**
	 * Queued channels keep this ALWAYS default, because the factory copies the data instance's
	 * filter only for unqueued data.
	 */
	public DataFilter getDataFilter() {
		if (m_dataFilter == null) {
			m_dataFilter = new DataFilter(DataFilterAlgorithm.ALWAYS);
		}
		return m_dataFilter;
	}

	public Set<IsUpdatedIPChannel> getIsUpdatedIPChannels() {
		return Collections.unmodifiableSet(this.m_isUpdatedIPChannels);
	}

	public void addIsUpdatedIPChannel(IsUpdatedIPChannel isUpdatedIPChannel) {
		this.m_isUpdatedIPChannels.add(isUpdatedIPChannel);
	}

	/**
	 * With no transformer buffer and an empty suffix, the channel uses the data instance's own
	 * type and init value.
	 */
	public static VariableDataIPChannel createVariableDataIPChannel(AbstractVariableDataInstance<?> dataInstance) {
		return createVariableDataIPChannel(dataInstance, (CArray) null, "");
	}
	/**
	 * A null deserializer yields a null buffer, i.e. a plain fixed-length channel, and a null
	 * stored chain function.
	 */
	public static VariableDataIPChannel createVariableDataIPChannel(AbstractVariableDataInstance<?> dataInstance, InvSRXfrmChainFunc deserializer, String nameSuffix) {
		CArray bufferVarOfTransformer = (deserializer == null ? null : deserializer.getRawValue());
		VariableDataIPChannel ipChn = createVariableDataIPChannel(dataInstance, bufferVarOfTransformer, nameSuffix);
		ipChn.setInvSRXfrmChainFunc(deserializer);

		return ipChn;
	}

	private void setInvSRXfrmChainFunc(InvSRXfrmChainFunc deserializer) {
		this.m_invSRXfrmChainFunc = deserializer;
	}

	public InvSRXfrmChainFunc getInvSRXfrmChainFunc() {
		return m_invSRXfrmChainFunc;
	}

	/**
	 * Example: component "Swc", port "P", element "D", suffix "_x" gives "Rte_Swc_P_D_x".
	 */
	public static String createName(AbstractVariableDataInstance<?> dataInstance, String nameSuffix) {
		// Rte_<ComponentName>_<PortPrototypeName>_<DataElementName><nameSuffix>
		return createName(dataInstance.getPortInstance(), dataInstance.getName() + nameSuffix);
	}

	public static String createName(AbstractOperationInstance<?, ?> roi, String nameSuffix) {
		// Rte_<ComponentName>_<PortPrototypeName>_<OperationName><nameSuffix>
		return createName(roi.getPortInstance(), roi.getName() + nameSuffix);
	}

	/**
	 * The port's parent supplies the component part of the name.
	 */
	private static String createName(AbstractPortInstance pi, String suffix) {
		return "Rte_" + pi.getParent().getName() + "_" + pi.getName() + "_" + suffix;
	}

	/**
	 * The buffer must be non-null because its data type and init value are read directly; the
	 * channel is always unqueued and keeps no data instance, so it has default initialization and
	 * no overflow handling.
	 */
	public static VariableDataIPChannel createVariableDataIPChannel(AbstractOperationInstance<?, ?> oi, CArray bufferVarOfTransformer, String nameSuffix) {
		String channelName = createName(oi, nameSuffix);

		// Create new implementation data type for data
		AbstractImplementationDataType implDataType = IntermediateModel.getInstance().addOrGetImplementationDataType(new ArrayImplementationDataType(channelName + "_type", bufferVarOfTransformer.getDataType(), true));

		// Data is array
		CValue initValue = bufferVarOfTransformer.getInitValue();

		// create Channel
		VariableDataIPChannel variableDataIpChannel = new VariableDataIPChannel(implDataType);
		variableDataIpChannel.setName(channelName);
		variableDataIpChannel.setInitValue(initValue);
		variableDataIpChannel.setBufferVarOfTransformer(bufferVarOfTransformer);
		variableDataIpChannel.setQueued(false);

		return variableDataIpChannel;
	}

	/**
	 * Chooses between a transformer buffer channel and a plain data channel, then copies queueing,
	 * filter and transformer settings from the data instance.
	 */
	public static VariableDataIPChannel createVariableDataIPChannel(AbstractVariableDataInstance<?> dataInstance, CArray bufferVarOfTransformer, String nameSuffix) {
		String channelName = createName(dataInstance, nameSuffix);

		AbstractImplementationDataType implDataType;
		ICValue initValue;
		if (bufferVarOfTransformer != null) {
			// Create new implementation data type for data
			implDataType = IntermediateModel.getInstance().addOrGetImplementationDataType(new ArrayImplementationDataType(channelName + "_type", bufferVarOfTransformer.getDataType(), true));
			// Data is array
			initValue = bufferVarOfTransformer.getInitValue();
		} else {
			// create channel with swcDataElement (no transformer)
			implDataType = dataInstance.getImplementationDataType();
			// The init value comes from getActualInitValue(true) rather than a raw declared value.
			initValue = dataInstance.getActualInitValue(true);
		}

		VariableDataIPChannel variableDataIpChannel = new VariableDataIPChannel(implDataType);
		variableDataIpChannel.setName(channelName);
		variableDataIpChannel.setInitValue(initValue);
		variableDataIpChannel.setBufferVarOfTransformer(bufferVarOfTransformer);
		// Set in both branches, so even transformer channels carry the data instance's resolved
		// SwAddrMethod.
		variableDataIpChannel.setEffectiveSwDataDefProps(dataInstance.getSwDataDefPropsWithResolvedSwAddrMethod());
		
		boolean isQueued = dataInstance.isQueued();
		variableDataIpChannel.setQueued(isQueued);

		// Only R-side instances provide a queue length; a queued P-side instance leaves the base
		// class's queue length as it is.
		if (isQueued) {
			if (dataInstance instanceof AbstractRVariableDataInstance<?>) {
				AbstractRVariableDataInstance<?> rvdi = (AbstractRVariableDataInstance<?>) dataInstance;
				variableDataIpChannel.setQueueLength(rvdi.getQueueLength());
			}
		} else {
			// dataFilter is taken over from the data instance
			variableDataIpChannel.m_dataFilter = dataInstance.getDataFilter();
		}

		// Only the concrete RVariableDataInstance supplies intra-ECU transformers; other R
		// instance types leave both fields null.
		if (dataInstance instanceof RVariableDataInstance) {
			RVariableDataInstance rvdi = (RVariableDataInstance) dataInstance;
			variableDataIpChannel.m_intraEcuTransformer = rvdi.getConnectedIntraEcuTransformer();
			variableDataIpChannel.m_intraEcuReTransformer = rvdi.getIntraEcuReTransformer();
		}
		
		// Kept for getRteInitializationStrategy, getSrcSmcVariables and hasOverflowHandling.
		variableDataIpChannel.setDataInstance(dataInstance);

		return variableDataIpChannel;
	}

	@Override
	public Collection<AbstractExecutableInstance> getConsumerExecutables(long coreId) {
		Set<AbstractExecutableInstance> consumerRunnables = new LinkedHashSet<AbstractExecutableInstance>();
		for (AbstractRVariableDataInstance<?> dataElement : getDestRVariableDataInstances()) {
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId()) {
				consumerRunnables.addAll(dataElement.getReadReceiveExecutables());
			}
		}
		return consumerRunnables;
	}

	@Override
	protected Set<OsTask> getConsumerDirectTasks(long coreId) {
		Set<OsTask> tasks = new LinkedHashSet<OsTask>();
		for (AbstractRVariableDataInstance<?> dataElement : getDestRVariableDataInstances()) {
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId() && dataElement instanceof RVariableDataInstance) {
				for (IReadAPIFunction iRead : ((RVariableDataInstance) dataElement).getIReadAPIs()) {
					if (iRead.isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired()) {
						tasks.addAll(TaskPreemptionInfo.collectMappedTasks(iRead.getExecutables(), true));
					}
				}
			}
		}
		// A partition without a COM task, or without signals mapped to it, adds nothing.
		getDestPartitions().stream()
			.filter(p -> (p.getCoreId() == coreId) && (p.getComTask() != null))
			.filter(p -> ((this.getDestSendSignals(p).size() + this.getDestSendSignalGroupMappings(p).size()) > 0))
			.forEach(p -> tasks.add(p.getComTask()));
		return tasks;
	}

	@Override
	public Collection<AbstractExecutableInstance> getProducerExecutables(long coreId) {
		// Collect Producer Runnables
		Set<AbstractExecutableInstance> producerRunnables = new LinkedHashSet<AbstractExecutableInstance>();
		for (AbstractPVariableDataInstance<?> dataElement : getSrcPVariableDataInstances()) {
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId()) {
				// add all runnables which call the sender API for the data element
				producerRunnables.addAll(dataElement.getSendWriteExecutables());
			}
		}

		for (ROperationInstance roi : getSrcROIs()) {
			if (coreId == roi.getPortInstance().getParent().getPartition().getCoreId()) {
				// add all producer runnables of the roi
				producerRunnables.addAll(roi.getProducerExecutables());
			}
		}
		return producerRunnables;
	}

	@Override
	protected Set<OsTask> getProducerDirectTasks(long coreId) {
		Set<OsTask> result = new LinkedHashSet<OsTask>();
		for (AbstractPVariableDataInstance<?> dataElement : getSrcPVariableDataInstances()) {
			if (coreId == dataElement.getPortInstance().getParent().getPartition().getCoreId() && dataElement instanceof PVariableDataInstance) {
				for (IWriteAPIFunction iWrite : ((PVariableDataInstance) dataElement).getIWriteAPIs()) {
					result.addAll(TaskPreemptionInfo.collectMappedTasks(iWrite.getExecutables(), true));
				}
			}
		}
		for (POperationInstance poi : getSrcPOIs()) {
			if (coreId == poi.getPortInstance().getParent().getPartition().getCoreId()) {
				// add all tasks of the OperationInvokedEvent of the poi
				result.addAll(poi.getOperationInvokedEventInstance().getOsTasks());
			}
		}
		return result;
	}

	@Override
	public LinkedHashSet<Partition> getProducerExternalPartitions(long coreId) {
		return getSrcTransformables().stream()
				.map(t -> t.getPartition())
				.filter(p -> p.getCoreId() == coreId)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Same as the full overload, with lock generation switched on.
	 */
	public ICValue generateSRIPSendWrite(ICallingContext context, CStatements output, ICValue data, CPrimitiveVariable statusVariable) {
		return generateSRIPSendWrite(context, output, data, statusVariable, true);
	}

	/**
	 * Returns the status value the generated code should report: the internal transformer status
	 * on the transformer path, otherwise the constant E_OK.
	 */
	public ICValue generateSRIPSendWrite(ICallingContext context, CStatements output, ICValue data, CPrimitiveVariable statusVariable, boolean generateLocks) {
		// write Sender Id
		if (getSenderIdChannel() != null) {
			// The sender id is written with the caller's status variable and without meta data.
			getSenderIdChannel().generateIPSendWriteAndSendSigs(context, output, statusVariable, null, generateLocks, getIPSenderId());
		}
		if (!isVariableLength()) {
			// When a sender id was written and a status variable exists, the rest is nested under
			// "status == RTE_E_OK", so the data is skipped if the sender id write failed.
			output = statusVariable != null && getSenderIdChannel() != null ? output.ifBlock(statusVariable.isEqualTo(IRteErrorCodes.RTE_E_OK)) : output;

			// On the transformer path the caller's status variable is replaced by an internal one,
			// which is also what this method returns.
			if ((m_intraEcuTransformer != null) || (m_intraEcuReTransformer != null)) {
				// internally used status variable
				statusVariable = ExternalSendGenerator.getStatusVariable(output.blockify());
				
				//  XFRM Serialization Variables
				XfrmErrorVariable errorVariable = XfrmUtils.getErrorVariable(output.getFunctionBlock());
				
				if (m_intraEcuTransformer != null) {
					// serialize data
					
					output.appendsn(m_intraEcuTransformer.generateXfrmChainExecution(output.getFunctionBlock(), data, null, null, context, errorVariable, output));
					
					
					// write buffer
					generateIPSendWriteAndSendSigs(context, XfrmUtils.generateNotHardErrorBlock(output, statusVariable), statusVariable, null, generateLocks, m_intraEcuTransformer.getBufferVar(output.getFunctionBlock()));
				} else {
					// The data must be a CArray here, since the re-transformer takes serialized
					// array input.
					CVariable deserializedData = m_intraEcuReTransformer.generateIntraEcuCall(m_implementationDataType, (CArray) data, statusVariable, output, null);

					// write buffer
					generateIPSendWriteAndSendSigs(context,XfrmUtils.generateNotHardErrorBlock(output, statusVariable),  statusVariable, null, generateLocks, deserializedData);
				}	
						
				// Merges the transformer error variable into the returned status so serializer
				// errors are reported by priority.
				XfrmUtils.generateSerializerErrorPrioritization(context, output, errorVariable, statusVariable, null, null, null, null);
				
				return statusVariable;
			} else {
				// write data
				generateIPSendWriteAndSendSigs(context, output, statusVariable, null, generateLocks, data);
			}
		}
		// Reached for plain writes and for variable-length channels, where only the sender id was
		// written.
		return context.getConstantProvider().getEOk();
	}

	public CStatements generateIPSendWriteAndSendSigs(ICallingContext context, CStatements output, CPrimitiveVariable statusVariable, CPrimitiveVariable metaData, ICValue... values) {
		return generateIPSendWriteAndSendSigs(context, output, statusVariable, metaData, true, values);
	}

	/**
	 * Returns the statement block that later code should append to, which may be a nested block or
	 * if branch created here.
	 */
	public CStatements generateIPSendWriteAndSendSigs(ICallingContext context, CStatements output, CPrimitiveVariable statusVariable, CPrimitiveVariable metaData, boolean generateLocks, ICValue... values) {
		// Initialization
		if (isSmcChannel() && !isQueued()) {
			// Unqueued SMC writes always succeed, so the status is preset to E_OK; the null-safe
			// call does nothing without a status variable.
			CVariable.generateAssignValueNullSafe(output, statusVariable, context.getConstantProvider().getEOk());
		}

		// write data
		CPrimitiveVariable innerStatusVar = statusVariable;
		// Two cases:
		// 1. QUEUED send operation: send and possibly overwrite previous element
		// 2. QUEUED IOC operation: send or do nothing
		// In case both cases we must set a proper status as return value

		boolean isQueuedChannelWithSignals = this.isQueued() && (this.getDestSendTransformables().size() > 0);
		boolean isQueuedIOCChannel = this.isQueued() && !this.isSmcChannel();
		// The local status only exists when the caller passed a status variable; otherwise the
		// write runs without status and post-processing is skipped.
		if (((isQueuedChannelWithSignals) || (isQueuedIOCChannel)) && (statusVariable != null)) {
			CBlock block = output.block();
			innerStatusVar = (CPrimitiveVariable) block.addLocalVariable(//
					ImplementationDataTypes.getInstance().getStdReturnType(), //
					"Rte_LocalQueueStatus", //
					context.getConstantProvider().getEOk());

			output = block;
		}

		// Implementation
		generateIPSendWrite(context, output, innerStatusVar, generateLocks, values);

		if (innerStatusVar != null) {
			// Post-processing
			if (getDestSendTransformables().size() > 0) {
				// Post-process internal status (in case of an com channel)
				IfBlock ifBlock = output.ifBlock(innerStatusVar.isEqualTo(isSmcChannel() ? context.getConstantProvider().getEOk() : IStdErrorCodes.E_OK));
				// status of writeOut are fine
				output = ifBlock;
				if ((isQueuedChannelWithSignals) || (isQueuedIOCChannel)) {
					// out of sync with preconditions, info only
					ifBlock.elseBlock().appendsn(statusVariable.assignValue((context.getConstantProvider().getELimit())));
				}
			} else {
				// Post-process internal status (in case of IOC com channel)
				if (isQueuedIOCChannel) {
					// error items
					IfBlock ifBlock = output.ifBlock(innerStatusVar.isNotEqualTo(IStdErrorCodes.E_OK));
					// out of sync with preconditions, info only
					ifBlock.appendsn(statusVariable.assignValue(context.getConstantProvider().getELimit()));
				}
			}
		}

		// write meta data
		if (getMetaDataIPChannel() != null) {
			getMetaDataIPChannel().generateIPSendWrite(context, output, null, generateLocks, metaData);
		}

		// send signals or signal groups (in case of a communication signals are mapped)
		boolean isBswTaskTriggeredPeriodically = getIntermediateModel().getEcucAccessor().rte.getBswOsTaskPeriod() > 0;
		if (getDestSendSignals().size() > 0) {
			for (ComIPChannel sendSignalIdChannel : getComIPChannels()) {
				sendSignalIdChannel.generateIPSendWrite(context, output, null, generateLocks, new CPrimitiveValue(getComSendSignalIdentifier(sendSignalIdChannel)));
				// Only the first destination partition's COM task is notified; an empty set would
				// make next() throw NoSuchElementException.
				OsTask comTask = sendSignalIdChannel.getDestPartitions().iterator().next().getComTask();
				if (!isBswTaskTriggeredPeriodically) {
					output.appendsn(OsAPI.SetEvent(comTask, comTask.getUsedOsEvent("Rte_OSSendComSignalEvent")));
				}
			}
		} else if (getDestSendSignalGroupMappings().size() > 0) {
			for (ComIPChannel sendSignalGroupIdChannel : getComIPChannels()) {
				sendSignalGroupIdChannel.generateIPSendWrite(context, output, null, generateLocks, new CPrimitiveValue(getComSendSignalGroupIdentifier(sendSignalGroupIdChannel)));
				OsTask comTask = sendSignalGroupIdChannel.getDestPartitions().iterator().next().getComTask();
				if (!isBswTaskTriggeredPeriodically) {
					output.appendsn(OsAPI.SetEvent(comTask, comTask.getUsedOsEvent("Rte_OSSendComSignalGroupEvent")));
				}
			}
		}
		return output;
	}

	/**
	 * Returns null when the channel has no send signals.
	 */
	public CExternalDefine getComSendSignalIdentifier(ComIPChannel comIpChannel) {
		if (this.getDestSendSignals().size() > 0) {
			return getComSendIdentifier("ComSignal_", comIpChannel);
		}
		return null;
	}

	/**
	 * Returns null when the channel has no send signal group mappings.
	 */
	public CExternalDefine getComSendSignalGroupIdentifier(ComIPChannel comIpChannel) {
		if (this.getDestSendSignalGroupMappings().size() > 0) {
			return getComSendIdentifier("ComSignalGroup_", comIpChannel);
		}
		return null;
	}

	/**
	 * Name and partition are joined without a separator: channel "Rte_Swc_P_D" and partition
	 * "PartA" give "Rte_ComSignal_Rte_Swc_P_DPartA".
	 */
	private CExternalDefine getComSendIdentifier(String sigOrSigGrpInfix, ComIPChannel comIpChannel) {
		return new CExternalDefine("Rte_" + sigOrSigGrpInfix + this.getName() + comIpChannel.getDestPartitions().iterator().next().getName());
	}

	/**
	 * The consumer always loses its channel link; the channel is only removed from the model when
	 * this instance was in the set and was the last consumer, and then also from the P instances
	 * connected to it.
	 */
	public void removeVariableDataInstance(RVariableDataInstance rvdi) {
		rvdi.setMappedIPChannel(null);
		if (m_destRVariableDataInstances.remove(rvdi) //
				&& m_destRVariableDataInstances.isEmpty()) {
			// remove ip channel from model and from connected variable data instances
			getIntermediateModel().removeIPChannel(this);

			for (PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances()) {
				pvdi.removeIpChannel(this);
			}
		}
	}

	/**
	 * Maps the SwAddrMethod's section initialization policy to a strategy through the ECUC
	 * mapping; a missing method, a null or empty policy, or an unmapped policy keeps the default.
	 */
	public RteInitializationStrategy getRteInitializationStrategy() {
		// default value, kept if no policy exists
		RteInitializationStrategy rteInitializationStrategy = RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART;

		if (m_dataInstance != null) {

			ISwAddrMethod swAddrMethod = this.m_dataInstance.getSwDataDefPropsWithResolvedSwAddrMethod().getSwAddrMethod();
			String policy = swAddrMethod != null ? swAddrMethod.getSectionInitializationPolicy() : null;

			if ((policy != null) && !policy.isEmpty()) {
				Map<String, RteInitializationStrategy> mappingOfInitializationPolicyToStrategy = getIntermediateModel().getEcucAccessor().rte.getMappingOfInitializationPolicyToStrategy();

				if (mappingOfInitializationPolicyToStrategy.containsKey(policy)) {
					rteInitializationStrategy = mappingOfInitializationPolicyToStrategy.get(policy);
				}
			}
		}
		return rteInitializationStrategy;
	}

	@Override
	public List<CVariable> getSrcSmcVariables() {
		// Mutates the list returned by the base class in place; for strategies NONE and
		// AT_RTE_START_AND_PARTITION_RESTART every source SMC variable loses its init value.
		List<CVariable> srcSmcVariables = super.getSrcSmcVariables();
		srcSmcVariables.forEach(var -> {
			if (m_dataInstance != null) {
				RteInitializationStrategy rteInitializationStrategy = this.getRteInitializationStrategy();
				if (RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE.equals(rteInitializationStrategy) //
						|| RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART.equals(rteInitializationStrategy) //
				) {
					// remove smc init value for strategy "NONE" or RTE_START ...
					var.setInitValue(null);
				}
			}
		});
		return srcSmcVariables;
	}

	@Override
	public boolean isReadWrittenDuringStart() {
		// Always false for this channel type, whatever the base class returns.
		return false;
	}

	@Override
	public boolean hasOverflowHandling() {
		// Overflow handling needs a queued channel built from a data instance and without a sender
		// id channel.
		return isQueued() && m_dataInstance != null && getSenderIdChannel() == null;
	}

	@Override
	public boolean isAtomicAccessAssured() {
		// Because && binds tighter than ||, access counts as non-atomic if any implicit read API
		// is in a coherency group, or if there are no COM IP channels and any implicit write API
		// is in one.
		if (super.isAtomicAccessAssured()) {
			boolean isAccessedInCoherencyGroup = this.getDestRVariableDataInstances().stream()
					.filter(r -> (r instanceof RVariableDataInstance))
					.flatMap(rvdi -> ((RVariableDataInstance) rvdi).getIReadAPIs().stream())
					.anyMatch(api -> api.getCoherencyGroups().size() > 0)
					|| this.getComIPChannels().isEmpty()	// ensure no access by COM < - > RTE is reported as coherencyGroup member
							&& this.getSrcPVariableDataInstances().stream()
									.filter(p -> (p instanceof PVariableDataInstance))
									.flatMap(pvdi -> ((PVariableDataInstance) pvdi).getIWriteAPIs().stream())
									.anyMatch(api -> api.getCoherencyGroups().size() > 0);

			return !isAccessedInCoherencyGroup;
		} else {
			return false;
		}
	}
}
