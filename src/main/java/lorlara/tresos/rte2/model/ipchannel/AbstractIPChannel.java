/*
 * Models one inter-partition data channel and generates the C code that writes, reads,
 * re-initialises and empties it. Depending on the configured inter-partition communication, an
 * access becomes either a call to an Rte_IP_ function or direct code on shared-memory (SMC)
 * variables wrapped in the locks chosen by LockInfo. The data consistency mechanism is stored per
 * core and per role (producer or consumer) by calculateDataConsistency or
 * setDataConsistencyMechanism. That step and the OS resource and spinlock allocation must run
 * before lock decisions are made. Each generated access is logged per core in a
 * RuntimeExecutionHistory, which checkRuntimeExecutionHistory later compares with the producers,
 * consumers and partitions the subclass declares.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.comparators.PartitionComparator;
import lorlara.tresos.rte2.helpers.generators.QueueAccessGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueType;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.DataConsistencyAllocator;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public abstract class AbstractIPChannel {

    private static final String INTER_CORE_MEMSEC_PREFIX = "_SHARED";

    /** class to store all informations for generation of an IP access as a lock cobject
     *
     */
    public class LockInfo {
        /**
         * Lock choice for one access: resource and intLock are never both set, because the
         * constructor uses else-if, while spinLock is decided on its own; a null field means that
         * kind of lock is not used.
         */
        private OsResource resource;
        private Boolean intLock;
        private OsSpinlock spinLock;

        /**
         * Reads the mechanism stored for the caller's core and role, so data consistency must
         * already be set for that core; if it is not, the mechanism is null and only a spinlock
         * can be chosen. An OS resource is preferred over an interrupt lock when both would apply.
         */
        private LockInfo(ICallingContext callingContext, boolean isProducer) {
            long coreId = callingContext.getPartition().getCoreId();
            DataConsistencyMechanismType dc = getDataConsistencyMechanism(coreId, isProducer);
            if (isResourceLockRequired(dc)) {
                resource = getOsResource();
            }
            else if (isIntLockRequired(dc, coreId, isProducer)) {
                intLock = Boolean.TRUE;
            }
            if (isSpinlockRequired(isProducer, coreId)) {
                spinLock = getOsSpinlock();
            }
        }

        /**
         * Applies the blocks in the order resource, interrupt lock, spinlock, each step taking the
         * statements returned by the previous one; with no field set, the input statements are
         * returned unchanged.
         */
        public CStatements generate(CStatements statements) {
            if (resource != null) {
                statements = OsAPI.criticalResourceBlock(statements, resource);
            }
            if (intLock == Boolean.TRUE) {
                statements = RteAPI.criticalSectionBlock(statements);
            }
            if (spinLock != null) {
                statements = OsAPI.spinlockBlock(statements, spinLock);
            }
            return statements;
        }

        /**
         * Combines the same three fields that equals compares, so two LockInfo objects describing
         * the same locks hash alike and can be used as set or map keys.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (intLock == null ? 0 : intLock.hashCode());
            result = prime * result + (resource == null ? 0 : resource.hashCode());
            result = prime * result + (spinLock == null ? 0 : spinLock.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal when all three lock fields match, with two nulls counting as equal.
            LockInfo other = (LockInfo) obj;
            return GeneralHelpers.nullSafeEquals(intLock, other.intLock)
                && GeneralHelpers.nullSafeEquals(resource, other.resource)
                && GeneralHelpers.nullSafeEquals(spinLock, other.spinLock);
        }
    }


    protected List<CVariable> m_cVariables = null;
    /**
     * Prefix of the generated shared-memory variable names; for a channel named X, the queue head
     * becomes "Rte_Smc_X_head" and the tail "Rte_Smc_X_tail".
     */
    protected static final String NAME_PREFIX = "Rte_Smc_";

    private static final String TAIL = "_tail";
    private static final String HEAD = "_head";

    /**
     * When set, generateIPReInit copies this variable into the first SMC data variable instead of
     * using memset or the init value.
     */
    private CVariable m_smcInitVar;

    /**
     * Head and tail are created lazily by getSmcQueueHead and getSmcQueueTail and stay null unless
     * the channel is both SMC and queued.
     */
    private CPrimitiveVariable m_smcQueueHead;

    private CPrimitiveVariable m_smcQueueTail;
    protected List<CVariable> m_smcDatas = null;
    /**
     * Only ever switched to true, by setSpinlockAllocationRequired; while true,
     * calculateDataConsistency replaces the requested mechanism with ISR data consistency.
     */
    private boolean m_spinlockAllocationRequired = false;
    /**
     * Key is (coreId, isProducer), with Boolean.TRUE for the producer side and FALSE for the
     * consumer side; a missing key makes getDataConsistencyMechanism return null.
     */
    private Map<Pair<Long, Boolean>, DataConsistencyMechanismType> m_coreDataConsistencyMechanism = new LinkedHashMap<Pair<Long, Boolean>, DataConsistencyMechanismType>();
    private ICValue m_initValue;
    protected String m_name;
    protected boolean m_queued;
    /**
     * Effective queue length used for the head and tail type; setQueueLength keeps it at least 1,
     * while m_configuredQueueLength keeps the raw value.
     */
    private long m_queueLength;
    protected long m_configuredQueueLength;
    private ISwDataDefProps m_swDataDefProps;
    /**
     * Insertion-ordered sets; several name helpers only add a partition suffix or ID when one of
     * these sets holds more than one partition.
     */
    protected Set<Partition> m_srcPartitions = new LinkedHashSet<Partition>();
    private Set<Partition> m_destPartitions = new LinkedHashSet<Partition>();
    private OsResource m_osResource = null;
    private OsSpinlock m_osSpinlock = null;

    /**
     * Records per core which executables, tasks and start-up partitions actually accessed the
     * channel during generation, and whether sanityCheck ran for reads and writes;
     * checkRuntimeExecutionHistory compares this record against what the subclass declares.
     */
    public class RuntimeExecutionHistory{
        private Collection<AbstractExecutableInstance> m_visitiedConsumerExecutables = new LinkedHashSet<AbstractExecutableInstance>();
        private Collection<AbstractExecutableInstance> m_visitiedProducerExecutables = new LinkedHashSet<AbstractExecutableInstance>();
        private Collection<Partition> m_initializedInPartition = new LinkedHashSet<Partition>();
        private Collection<OsTask> m_visitiedProducerTasks = new LinkedHashSet<OsTask>();
        private Collection<OsTask> m_visitiedConsumerTasks = new LinkedHashSet<OsTask>();

        /**
         * Set by sanityCheck; checkRuntimeExecutionHistory ORs these flags over all cores when the
         * force flags are on.
         */
        private boolean sanityReadCalled = false;
        private boolean sanityWriteCalled = false;

        public void addConsumerExecutables(Collection<? extends AbstractExecutableInstance> exectuables)
        {
            m_visitiedConsumerExecutables.addAll(exectuables);
        }

        public void addProducerExecutables(Collection<? extends AbstractExecutableInstance> exectuables)
        {
            m_visitiedProducerExecutables.addAll(exectuables);
        }

        public void addConsumerTasks(Collection<OsTask> tasks)
        {
            m_visitiedConsumerTasks.addAll(tasks);
        }

        public void addProducerTasks(Collection<OsTask> tasks)
        {
            m_visitiedProducerTasks.addAll(tasks);
        }

        public void sanityReadCalled()
        {
            sanityReadCalled = true;
        }

        public void sanityWriteCalled()
        {
            sanityWriteCalled = true;
        }

        public void initialized(Partition p)
        {
            m_initializedInPartition.add(p);
        }
    }
    /**
     * One history per core ID, created on demand through computeIfAbsent by sanityCheck,
     * sanityCheckInternal and checkRuntimeExecutionHistory.
     */
    private Map<Long, RuntimeExecutionHistory> m_runtimeExecutionHistory = new LinkedHashMap<Long, RuntimeExecutionHistory>();

    /**
     * When set, checkRuntimeExecutionHistory throws unless sanityCheck was called at least once
     * for the matching direction on some core.
     */
    private boolean forceExplicitSanityCheckRead = false;
    private boolean forceExplicitSanityCheckWrite = false;

    /** calculates data consistency using the given data consistency mechanism and the information
     * about queued access and the task preemption information
     * @param coreId
     * @param dataConsistencyMechanism
     */
    public void calculateDataConsistency(long coreId, DataConsistencyMechanismType dataConsistencyMechanism){


        // A pending spinlock allocation overrides whatever mechanism the caller passed, before the
        // start-up rule below is applied.
        if (isSpinlockAllocationRequired()){
            dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
        }
        // data elements read or written during start use ISR data consistency instead of OS resources
        if( DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY == dataConsistencyMechanism
                && isReadWrittenDuringStart() ){
            dataConsistencyMechanism = DataConsistencyMechanismType.ISRDATACONSISTENCY;
        }

        // Both roles start with the same mechanism; only queued channels may relax one role
        // independently.
        DataConsistencyMechanismType producerDc = dataConsistencyMechanism;
        DataConsistencyMechanismType consumerDc = dataConsistencyMechanism;

        // The queued case uses preemption info over all accessed cores, not just coreId. Example:
        // with OS resource consistency requested and every producer not interruptible, the
        // producer gets NODATACONSISTENCY and the consumer keeps OS resource consistency.
        if (isQueued()) {
            if (getProducerInfo().areAllNotInterruptible()){
                producerDc = DataConsistencyMechanismType.NODATACONSISTENCY;
            }
            if (getConsumerInfo().areAllNotInterruptible()){
                consumerDc = DataConsistencyMechanismType.NODATACONSISTENCY;
            }
        }

        // Overwrites any mechanism stored earlier for this core.
        setDataConsistencyMechanism(coreId, producerDc, consumerDc);
    }

    public void setDataConsistencyMechanism(long coreId, DataConsistencyMechanismType producerDc, DataConsistencyMechanismType consumerDc){
        // TRUE marks the producer entry and FALSE the consumer entry, matching the isProducer
        // lookup in getDataConsistencyMechanism.
        m_coreDataConsistencyMechanism.put(new Pair<>(coreId, Boolean.TRUE), producerDc);
        m_coreDataConsistencyMechanism.put(new Pair<>(coreId, Boolean.FALSE), consumerDc);
    }

    /** allocates an os resource if required and adds it to the producing and consuming tasks
     */
    public void allocateOsResourceAndAddToTasks(){

        // Only the core of the first source partition is considered, and the resource is allocated
        // for that partition; with no source partition, iterator().next() throws
        // NoSuchElementException.
        final Partition oneSrcPartition = m_srcPartitions.iterator().next();

        long coreId = oneSrcPartition.getCoreId();

        DataConsistencyMechanismType producerDC = this.getDataConsistencyMechanism(coreId, true);
        DataConsistencyMechanismType consumerDC = this.getDataConsistencyMechanism(coreId, false);
        Set<OsTask> producerTasks = this.getProducerInfo(coreId).getTasks();
        Set<OsTask> consumerTasks = this.getConsumerInfo(coreId).getTasks();

        // A resource is allocated only if some role using OS resource consistency has at least one
        // task. Example: producer with OS resource consistency and two tasks, consumer without
        // consistency: the resource is allocated and added to the two producer tasks only.
        if( ( producerDC == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY && producerTasks.size() > 0 )
                || ( consumerDC == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY &&  consumerTasks.size() > 0 ) ) {
            final OsResource res = DataConsistencyAllocator.allocateOsResource(oneSrcPartition);
            this.setOsResource(res);

            addOsResourceToTasks(res, producerTasks, producerDC);
            addOsResourceToTasks(res, consumerTasks, consumerDC);

        }

    }

    /**
     * Skips the role's tasks unless that role itself uses OS resource consistency, so one shared
     * resource may be attached to only one side.
     */
    private void addOsResourceToTasks(OsResource res, Set<OsTask> osTasks, DataConsistencyMechanismType roleDc){
        if (roleDc == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY) {
            DataConsistencyAllocator.addOsResourceToTasks(res, osTasks);
        }
    }

    /**
     * True when the subclass reports at least one partition producing the data on this core
     * outside of known tasks.
     */
    public boolean hasExternalProducers(long coreId){
        return getProducerExternalPartitions(coreId).size() > 0;
    }


    /**
     * @return returns all C variables which should Access the Shared Memory
     */
    public abstract List<CVariable> getSrcSmcVariables();

    /**
     * @return returns all C variables which should Access the Shared Memory
     */
    public List<CVariable> getDestSmcVariables() {
        // The only candidate is the queue head, which getSmcQueueHead leaves null for channels
        // that are not queued SMC channels.
        List<CVariable>ret = new LinkedList<CVariable>();
        GeneralHelpers.nullSafeAdd(ret,getSmcQueueHead());
        return ret;
    }


    /**
     * gets the {@link AbstractExecutableInstance}s who consume the data element
     */
    public abstract Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId);
    protected abstract Set<OsTask> getConsumerDirectTasks(long coreId);

    /**
     * gets the {@link AbstractExecutableInstance}s who produce the data element
     */
    public abstract Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId);
    protected abstract Set<OsTask> getProducerDirectTasks(long coreId);
    /**
     * Partitions that produce data without a known task; they feed hasExternalProducers,
     * canDisableDataConsistency, getProducerInfo and the partition check in
     * checkRuntimeExecutionHistory.
     */
    protected abstract Set<Partition> getProducerExternalPartitions(long coreId);

    /**
     * gets the core specific {@link TaskPreemptionInfo} for the consumers
     */
    public TaskPreemptionInfo getConsumerInfo(long coreId) {
        // Built from the consumer executables plus tasks that access the channel directly.
        return TaskPreemptionInfo.ofExecutablesAndAccessingTasks(getConsumerExecutables(coreId), getConsumerDirectTasks(coreId));
    }

    /**
     * gets the core specific {@link TaskPreemptionInfo} for the producers
     */
    public TaskPreemptionInfo getProducerInfo(long coreId) {
        // Unlike the consumer side, the external producer partitions are passed in as well, as
        // sources of unknown tasks.
        return TaskPreemptionInfo.ofExecutablesAndAccessingAndUnknownTasks(
                getProducerExecutables(coreId), getProducerDirectTasks(coreId), getProducerExternalPartitions(coreId));
    }

    /**
     * gets the {@link TaskPreemptionInfo} for the consumers of all accessed cores
     */
    public TaskPreemptionInfo getConsumerInfo() {
        // Starts from EMPTY and unions the info of each core in getAccessedCores; a channel with
        // no partitions yields EMPTY.
        TaskPreemptionInfo result = TaskPreemptionInfo.EMPTY;
        for (Long coreId : getAccessedCores()) {
            result = TaskPreemptionInfo.union(result, getConsumerInfo(coreId));
        }
        return result;
    }

    /**
     * gets the {@link TaskPreemptionInfo} for the producers of all accessed cores
     */
    public TaskPreemptionInfo getProducerInfo() {
        TaskPreemptionInfo result = TaskPreemptionInfo.EMPTY;
        for (Long coreId : getAccessedCores()) {
            result = TaskPreemptionInfo.union(result, getProducerInfo(coreId));
        }
        return result;
    }

    /**
     * gets the {@link  DataConsistencyMechanismType} for the producers or consumers of the given core
     */
    public DataConsistencyMechanismType getDataConsistencyMechanism(long core, boolean isProducer) {
        // Returns null when neither calculateDataConsistency nor setDataConsistencyMechanism has
        // run for this core.
        return m_coreDataConsistencyMechanism.get(new Pair<>(core, isProducer));
    }


    public void setInitValue(ICValue initValue) {
        m_initValue = initValue;
    }


    public ICValue getInitValue() {
        // Without an explicit init value, the zero initialisation value of the implementation data
        // type is used.
        if (m_initValue==null) {
            return getImplementationDataType().getZeroInitializationValue();
        }
        return m_initValue;
    }


    public void setName(String name) {
        m_name=name;
    }

    public String getName() {
        return m_name;
    }


    public void setQueued(boolean queued) {
        m_queued=queued;
    }


    public boolean isQueued() {
        return m_queued;
    }


    public void setQueueLength(long queueLength) {
        // A queue length of 0 is stored as 1. Example: setQueueLength(0) leaves
        // m_configuredQueueLength at 0, but getQueueLength returns 1, which sizes the head and
        // tail type.
        m_configuredQueueLength = queueLength;
        m_queueLength=(queueLength==0)?1:queueLength;
    }


    public long getQueueLength() {
        return m_queueLength;
    }


    public void setEffectiveSwDataDefProps(ISwDataDefProps swDataDefProps) {
        m_swDataDefProps = swDataDefProps;
    }


    public ISwDataDefProps getEffectiveSwDataDefProps() {
        return m_swDataDefProps;
    }

    /**
     * Does nothing for single-core channels; otherwise every given variable gets
     * INTER_CORE_MEMSEC_PREFIX.
     */
    protected void updateInterCorePrefix(List<CVariable> cVariables) {
        if (isInterCoreChannel()) {
            for (CVariable cVariable : cVariables) {
                cVariable.setInterCorePrefix(INTER_CORE_MEMSEC_PREFIX);
            }
        }
    }


    public Set<Partition> getSrcPartitions() {
        // Read-only view; partitions are added only through addSrcPartition.
        return Collections.unmodifiableSet(m_srcPartitions);
    }
    public Set<Long> getSrcPartitionCoreIds(){
        // Core IDs of the source partitions, without duplicates, in partition insertion order.
        return getSrcPartitions().stream().map(p->p.getCoreId()).collect(Collectors.toCollection(LinkedHashSet::new));
    }


    public void addSrcPartition(Partition srcPartition) {
        GeneralHelpers.nullSafeAdd(m_srcPartitions, srcPartition);
    }


    public Set<Partition> getDestPartitions() {
        return Collections.unmodifiableSet(m_destPartitions);
    }


    /**
     * Union of source and destination partitions, used for spinlock registration and
     * getAccessedCores.
     */
    public Set<Partition> getAllPartitions() {
        return GeneralHelpers.unionSet(m_srcPartitions, m_destPartitions);
    }


    public void addDestPartition(Partition destPartition) {
        GeneralHelpers.nullSafeAdd(m_destPartitions, destPartition);

    }

    protected String getDestPartitionSuffix(Partition partition) {
        // Empty unless there are several destination partitions, so a single-destination channel
        // keeps an unsuffixed name.
        return (m_destPartitions.size()>1) ? partition.getPartitionSuffix() : "";
    }

    public void setOsResource(OsResource osResource){
        this.m_osResource = osResource;
    }

    public OsResource getOsResource(){
        return this.m_osResource;
    }

    public OsSpinlock getOsSpinlock(){
        return m_osSpinlock;
    }
    /**
     * Registers every partition known at this moment with the spinlock, so partitions should be
     * added before this call.
     */
    public void setOsSpinlockAndAddAccessingPartitions(OsSpinlock osSpinlock){
        m_osSpinlock = osSpinlock;
        for(Partition partition : getAllPartitions()){
            osSpinlock.addAccessingPartition(partition);
        }
    }


    public IntermediateModel getIntermediateModel() {
        return IntermediateModel.getInstance();
    }

    public boolean isArrayType() {
        return getImplementationDataType().isArrayType();
    }

    public boolean isComplexType() {
        return getImplementationDataType().isComplexType();
    }

    public String getDataTypeName() {
        return getImplementationDataType().getName();
    }

    public abstract AbstractImplementationDataType getImplementationDataType();

    /**
     * IDs are sorted by PartitionComparator and each is prefixed with "_". Example: partitions
     * with IDs 1 and 3 give "_1_3"; no partitions give "". Partitions that the comparator ranks
     * equal appear only once.
     */
    public String getSrcPartitionIds(){

         String srcPartitionIds = "";
         SortedSet<Partition> sortedPartitions = new TreeSet<Partition>(new PartitionComparator());
         sortedPartitions.addAll(getSrcPartitions());
         for(Partition partition : sortedPartitions){
             srcPartitionIds += "_" + partition.getId();
         }
         return srcPartitionIds;
      }

    /**
     * Same sorting as getSrcPartitionIds, but the names are joined with no separator.
     */
    private String getSortedPartitionNames(Set<Partition> partitions) {
        String partitionNames = "";
        SortedSet<Partition> sortedPartitions = new TreeSet<Partition>(new PartitionComparator());
        sortedPartitions.addAll(partitions);
        for(Partition partition : sortedPartitions){
             partitionNames += partition.getName();
         }
        return partitionNames;
     }

    public String getSrcPartitionNames(){
        return getSortedPartitionNames(getSrcPartitions());
    }

    public String getDestPartitionNames(){
        return getSortedPartitionNames(getDestPartitions());
    }

    /**
     * Only a writer with external producers can drop consistency, and only when the configuration
     * marks COM callbacks as not interruptible and no producer task runs on that core; readers
     * always get false.
     */
    private boolean canDisableDataConsistency(boolean writer, long coreId){
        //Note that if there are producing tasks, other tasks might be preemted by the task that writes.
        //But apart from us, there are ISRs writing also. So we cannot disable
        if(writer && hasExternalProducers(coreId)){
           return getIntermediateModel().getEcucAccessor().rte.isComCbkNotInterruptable()
                   && getProducerInfo(coreId).getTasks().isEmpty();
        }
        return false;
    }

    /**
     * Without an allocated spinlock, the answer is false. Queued channels use the per-role queue
     * rule.
     */
    public boolean isSpinlockRequired(boolean isProducer, long coreId) {
        if (getOsSpinlock() == null) {
            return false;
        }
        if (isQueued()) {
            return isSpinlockForQueueAccessRequired(isProducer);
        }
        else {
            // Unqueued example: producers only on core 0 give false for a reader on core 0 and
            // true for a reader on core 1; producers on two cores give true for every reader, and
            // writers always get true.
            Set<Long> producerCores = getProducerCores();
            return isProducer || producerCores.size() > 1 || !producerCores.contains(coreId);
        }
    }

    /**
     * Requires the role to span more than one core with at least one interruptible accessor;
     * all-non-interruptible roles need no spinlock even across cores.
     */
    public boolean isSpinlockForQueueAccessRequired(boolean isProducer) {
        TaskPreemptionInfo tpi = (isProducer) ? getProducerInfo() : getConsumerInfo();
        return tpi.getCoreIds().size() > 1 && !tpi.areAllNotInterruptible();
    }

    public LockInfo getLockInfo(ICallingContext callingContext, boolean isProducer) {
        return new LockInfo(callingContext, isProducer);
    }

    /**
     * OS resource consistency alone is not enough; the resource must also have been allocated by
     * allocateOsResourceAndAddToTasks or setOsResource.
     */
    public boolean isResourceLockRequired(DataConsistencyMechanismType dc) {
        return dc == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY && (getOsResource() != null);
    }

    /**
     * Takes an interrupt lock for ISR consistency unless consistency can be disabled, or unless
     * the spinlock already covers the access: the OS supports the spinlock lock method, a spinlock
     * is required and one is allocated.
     */
    public boolean isIntLockRequired(DataConsistencyMechanismType dc, long coreId, boolean isProducer) {
        return dc == DataConsistencyMechanismType.ISRDATACONSISTENCY && !canDisableDataConsistency(isProducer, coreId)
                && (   !getIntermediateModel().getEcucAccessor().rte.isOsSupportsSpinlockLockMethod()
                    || !isSpinlockRequired(isProducer, coreId)
                    || getOsSpinlock() == null);
    }

    /**
     * Uses the same three tests as LockInfo, so it is true exactly when LockInfo would set at
     * least one lock.
     */
    public boolean isAnyLockRequired(long coreId, boolean isProducer) {
        DataConsistencyMechanismType dc = getDataConsistencyMechanism(coreId, isProducer);
        return isResourceLockRequired(dc)
            || isIntLockRequired(dc, coreId, isProducer)
            || isSpinlockRequired(isProducer, coreId);
    }

    public abstract Set<CDefineMacro> getMacros();

    protected abstract CDefineMacro getWriteMacro(Partition partition);

    /**
     * Uses the source-side suffix and ID, so the macro is partition-specific only when the channel
     * has several source partitions.
     */
    public CDefineMacro getReInitMacro(Partition partition) {
        String partitionSuffix = getSrcPartitionSuffix(partition);
        String partitionId = getSrcPartitionId(partition);
        return generateMappingMacro("ReInit", partitionSuffix, partitionId);
    }

    protected abstract CDefineMacro getSendMacro(Partition partition);

    protected abstract CDefineMacro getReceiveMacro();

    /**
     * Never has a partition suffix or ID, and generateRteIpMacroName and generateMappingMacro
     * leave out the group parts for "EmptyQueue".
     */
    public CDefineMacro getEmptyQueueMacro() {
        return generateMappingMacro("EmptyQueue", "", "");
    }

    protected abstract CDefineMacro getReadMacro(Partition partition);

    /**
     * Both helpers return "" for a single source partition; the ID form adds a leading "_", e.g.
     * "_2" for a partition with ID 2.
     */
    protected String getSrcPartitionSuffix(Partition partition){
        return m_srcPartitions.size()>1 ? partition.getPartitionSuffix() : "";
    }

    protected String getSrcPartitionId(Partition partition){
        return m_srcPartitions.size()>1 ? "_" + partition.getId() : "";
    }

    protected String getDestPartitionId(Partition partition){
        return m_destPartitions.size()>1 ? "_" + partition.getId() : "";
    }

    /**
     * Example: apiName "Write", channel "X", empty suffix gives "Rte_IP_Write_X"; for an IP group
     * it gives "Rte_IP_Write_Group_X".
     */
    protected String generateRteIpMacroName(String apiName, String partitionSuffix) {
        StringBuilder result = new StringBuilder("Rte_IP_");
        result.append(apiName);
        result.append("_");
        if (isIpGroup() && !apiName.equals("EmptyQueue")) {
            result.append("Group_");
        }
        result.append(getName());
        result.append(partitionSuffix);
        return result.toString();
    }

    /**
     * Builds "<Rte name> Ioc_<api>[_Group]_<name><id>". Example: ReInit on channel X with one
     * source partition gives "Rte_IP_ReInit_X Ioc_ReInit_X". The Rte part follows isIpGroup, while
     * the Ioc part follows isDestChannelGroup. SMC channels fail the assertion.
     */
    protected CDefineMacro generateMappingMacro(String apiName, String partitionSuffix, String partitionId) {
        Assert.assertFalse("macros shall not be generated for smc channels", isSmcChannel());
        StringBuilder result = new StringBuilder(generateRteIpMacroName(apiName, partitionSuffix));
        result.append(" Ioc_");
        result.append(apiName);
        if (isDestChannelGroup() && !apiName.equals("EmptyQueue")) {
            result.append("_Group");
        }
        result.append("_");
        result.append(getName());
        result.append(partitionId);
        CDefineMacro cDefineResult = new CDefineMacro(result.toString());
        //TODO check consistency: expand or not expand?
        return cDefineResult;
    }

    public Arguments getWriteSendArguments() {
        return getArguments(ArgumentDirectionType.IN);
    }

    public Arguments getReadReceiveArguments() {
        return getArguments(ArgumentDirectionType.OUT);
    }

    protected Arguments getArguments(ArgumentDirectionType dir) {
        // Array data types are passed as a void-typed argument; the single parameter is always
        // named "data", IN for write or send and OUT for read or receive.
        return new Arguments(new Argument(getImplementationDataType().isArrayType() ? VoidImplementationDataType.VOID : getImplementationDataType(), "data", dir));
    }

    /**
     * generateLock only affects the SMC path; the IOC path emits one Rte_IP_Write or Rte_IP_Send
     * call, assigned to status when status is not null.
     */
    public void generateIPSendWrite(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, boolean generateLock, ICValue... values) {
        sanityCheckInternal(callingContext, false);
        if(isSmcChannel()){
            generateSmcBufferWriteAccess(callingContext, output, status, generateLock, values);
        } else {
            // The suffix comes from the calling partition and is added only when the channel has
            // several source partitions.
            ICValue ipCall = getCall(getProducerApiPrefix(), getWriteSendArguments(), getSrcPartitions(), callingContext.getPartition(), values);
            ICValue addToOutput = (status == null) ? ipCall : status.assignValue(ipCall);
            output.appendsn(addToOutput);
        }
    }

    /**
     * Convenience overload that always generates the lock.
     */
    public void generateIPSendWrite(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, ICValue... values) {
        generateIPSendWrite(callingContext, output, status, true, values);
    }

    private String getProducerApiPrefix() {
        return isQueued() ? "Send" : "Write";
    }

    private String getConsumerApiPrefix() {
        return isQueued() ? "Receive" : "Read";
    }

    /**
     * Builds "Rte_IP_<api>[_Group]_<name><suffix>" returning the standard return type. Example:
     * api "Send", an IP group, channel X gives "Rte_IP_Send_Group_X".
     */
    private ICValue getCall(String api, Arguments arguments, Set<Partition> partitions, Partition callingContextPartition, ICValue... args) {
        String suffix = partitions.size() > 1 ? callingContextPartition.getPartitionSuffix() : "";

        StringBuilder name = new StringBuilder("Rte_IP_").append(api);
        if (isIpGroup()) {
            name.append("_Group");
        }
        name.append("_").append(getName()).append(suffix);

        return CFunctionPrototype.Builder.create(name.toString(), ImplementationDataTypes.getInstance().getStdReturnType()).setArguments(arguments).build().call(args);
    }

    private void generateSmcBufferWriteAccess(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, boolean generateLock, ICValue... values) {
        if (generateLock) {
            // output is replaced by the block the lock returns, so the enqueue or write below is
            // appended inside the locked region.
            output = getLockInfo(callingContext, true).generate(output);
        }
        if (isQueued()) {
            getQueueAccessGenerator().generateEnqueue(output , status, callingContext.getConstantProvider(), values);
        } else {
            generateUnqueuedSmcBufferWriteAccess(output, values);
        }

    }

    /**
     * Null values are dropped first; the remaining ones must match the SMC data variables one to
     * one by position, or the assertion fails.
     */
    protected void generateUnqueuedSmcBufferWriteAccess(CStatements output, ICValue... values) {
        List<ICValue> nullFilteredValues = GeneralHelpers.nullFilteredList(values);
        Assert.assertEquals(getName() + " caller values <-> args mismatch: ", nullFilteredValues.size(),
                getSmcDatas().size());
        for (int i = 0; i < getSmcDatas().size(); i++) {
            CVariable.generateAssignValueNullSafe(output, getSmcDatas().get(i), nullFilteredValues.get(i));
        }
    }

    /**
     * For SMC only the first data variable is initialised, in this priority: explicit init
     * variable, memset to zero when the strategy allows it for the init value, then assignment of
     * the init value.
     */
    public void generateIPReInit(Partition srcPartition, CStatements output, RteInitializationStrategy strategy) {
        if (isSmcChannel()) {
            if (m_smcInitVar != null){
                output.appendsn(getSmcDatas().get(0).assignValue(m_smcInitVar));
            } else if (strategy.isEligibleForMemoryOptimizationByMemBZero(getInitValue())) {
                output.appendsn(getSmcDatas().get(0).callMemBZero());
            } else {
                generateSmcDataInitValAssignment(output);
            }
        } else {
            // The IOC re-init call takes no arguments and, unlike getCall, never adds a Group part
            // to the name.
            String suffix = getSrcPartitions().size() > 1 ? srcPartition.getPartitionSuffix() : "";

            StringBuilder name = new StringBuilder("Rte_IP_ReInit_").append(getName()).append(suffix);

            output.appendsn(CFunctionPrototype.Builder.create(name.toString(), ImplementationDataTypes.getInstance().getStdReturnType()).build().call());
        }
    }

    protected void generateSmcDataInitValAssignment(CStatements output) {
        output.appendsn(getSmcDatas().get(0).assignValue(getInitValue()));
    }

    /**
     * SMC channels delegate to the queue generator; otherwise one Rte_IP_EmptyQueue_<name> call is
     * emitted without suffix or group part.
     */
    public void generateEmptyQueue(CStatements output) {
        if (isSmcChannel()) {
            getQueueAccessGenerator().generateEmptyQueue(output);
        } else {
            output.appendsn(CFunctionPrototype.Builder.create("Rte_IP_EmptyQueue_" + getName(), ImplementationDataTypes.getInstance().getStdReturnType()).build().call());
        }
    }

    /**
     * Read counterpart of generateIPSendWrite; the IOC name suffix is taken from the destination
     * partitions.
     */
    public void generateIPReceiveRead(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, boolean generateLock, CVariable... dests) {
        sanityCheckInternal(callingContext, true);
        if(isSmcChannel()){
            generateSmcBufferReadAccess(callingContext, output, status, generateLock, dests);
        } else {
            ICValue ipCall = getCall(getConsumerApiPrefix(), getReadReceiveArguments(), getDestPartitions(), callingContext.getPartition(), dests);
            ICValue addToOutput = (status == null) ? ipCall : status.assignValue(ipCall);
            output.appendsn(addToOutput);
        }
    }

    public void generateIPReceiveRead(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, CVariable... dests) {
        generateIPReceiveRead(callingContext, output, status, true, dests);
    }


    /**
     * Same locking pattern as the write path but with consumer-role locks; the dequeue is appended
     * inside the returned block.
     */
    private void generateSmcBufferReadAccess(ICallingContext callingContext, CStatements output, CPrimitiveVariable status, boolean generateLock, CVariable... dests) {
        if (generateLock) {
            output = getLockInfo(callingContext, false).generate(output);
        }
        if (isQueued()) {
            getQueueAccessGenerator().generateDequeue(output, status, callingContext.getConstantProvider(), true, dests);
        } else {
            generateUnqueuedSmcBufferReadAccess(output, dests);
        }

    }

    /**
     * Copies each SMC data variable into the non-null destination at the same position; the counts
     * must match.
     */
    protected void generateUnqueuedSmcBufferReadAccess(CStatements output, CVariable... dests) {
        List<CVariable> nullFilteredDests = GeneralHelpers.nullFilteredList(dests);
        Assert.assertEquals(getName() + " caller values <-> args mismatch: ", nullFilteredDests.size(),
                getSmcDatas().size());
        for (int i = 0; i < getSmcDatas().size(); i++) {
            output.appendsn(nullFilteredDests.get(i).assignValue(getSmcDatas().get(i)));
        }
    }

    /**
     * Expression form without locks: for SMC it is a comma expression that assigns the first data
     * variable to dest and then yields E_OK from the constant provider; otherwise it is the
     * Rte_IP_Read or Rte_IP_Receive call.
     */
    public ICValue generateIPReceiveRead(ICallingContext callingContext, CVariable dest) {
        sanityCheckInternal(callingContext, true);
        return isSmcChannel()
                ? dest.assignValue(getSmcDatas().get(0)).comma(callingContext.getConstantProvider().getEOk())
                : getCall(getConsumerApiPrefix(), getReadReceiveArguments(), getDestPartitions(), callingContext.getPartition(), dest);
    }

    /**
     * Explicit entry point that marks, for the caller's core, that a read or write sanity check
     * was requested before running the same check as the generate methods.
     */
    public void sanityCheck(ICallingContext callingContext, boolean read)
    {
        Long coreId = callingContext.getPartition().getCoreId();

        if(read)
            m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory()).sanityReadCalled();
        else
            m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory()).sanityWriteCalled();

        sanityCheckInternal(callingContext, read);
    }

    /**
     * Active only in RTE debug mode and when atomic access is not assured; the calling context
     * receives the history of its own core, created if absent.
     */
    private void sanityCheckInternal(ICallingContext callingContext, boolean read) {
        if (IntermediateModel.isRteDebug() && !isAtomicAccessAssured()) {
            Long coreId = callingContext.getPartition().getCoreId();
            callingContext.sanityCheck(this,read, m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory()));
        }
    }

    /**
     * A TreeSet gives unique core IDs in ascending order, which fixes the order in which the
     * all-core preemption info is united.
     */
    public Set<Long> getAccessedCores() {
        Set<Long> cores = new TreeSet<Long>();
        for (Partition partition : getAllPartitions()) {
            cores.add(partition.getCoreId());
        }
        return cores;
    }

    /**
     * @return Returns whether this channel is accessed from more than one core.
     */
    public boolean isInterCoreChannel() {
        // Example: partitions on cores 0 and 1 give true; any number of partitions all on core 0
        // give false.
        return getAccessedCores().size() > 1;
    }

    public boolean isSmcChannel() {
        // Disabled and Ioc use Rte_IP_ calls, SharedMemory uses SMC, Mixed uses SMC only for
        // single-core channels.
        switch (getIntermediateModel().getEcucAccessor().rte.getInterPartitionCommunication()) {
        case Disabled:
        case Ioc:
            return false;
        case SharedMemory:
            return true;
        case Mixed:
            return !isInterCoreChannel();
        // Any other configuration value also selects SMC.
        default:
            return true;
        }
    }

    public Set<Long> getProducerCores() {
        return getProducerInfo().getCoreIds();
    }

    /**
     *
     * @return <code>true</code> if the access to this IP channel must be assured atomic on the current platform
     */
    public abstract boolean isAtomicAccessAssured();
    @Override
    public String toString() {
        return getName();
    }

    /**@return true if the data element is written or read during start */
    public abstract boolean isReadWrittenDuringStart();

    public void setForceExplicitSanityCheckRead(boolean forceExplicitSanityCheckRead) {
        this.forceExplicitSanityCheckRead = forceExplicitSanityCheckRead;
    }

    public void setForceExplicitSanityCheckWrite(boolean forceExplicitSanityCheckWrite) {
        this.forceExplicitSanityCheckWrite = forceExplicitSanityCheckWrite;
    }

    /**
     * Skipped entirely when atomic access is assured, matching sanityCheckInternal, which records
     * nothing in that case.
     */
    public void checkRuntimeExecutionHistory(long coreId) {
        if(!isAtomicAccessAssured())
        {
            // These flags are combined over every core, not only coreId.
            boolean sanityReadCalled = m_runtimeExecutionHistory.values().stream().anyMatch(x->x.sanityReadCalled);
            boolean sanityWriteCalled = m_runtimeExecutionHistory.values().stream().anyMatch(x->x.sanityWriteCalled);
            if((forceExplicitSanityCheckRead && !sanityReadCalled) || (forceExplicitSanityCheckWrite && !sanityWriteCalled))
                throw new IllegalStateException("The method generateIPRead()/generateIPWrite() was called with a DeclarationContext but it was forgotten to explicitly call the sanity check from the method where the function or macro calls this IP channel " + getName());

            // If nothing was logged for this core, an empty history is created, so every declared
            // producer or consumer on the core then counts as untouched.
            RuntimeExecutionHistory runtimeExecutionHistory = m_runtimeExecutionHistory.computeIfAbsent(coreId, x -> new RuntimeExecutionHistory());
            Collection<? extends AbstractExecutableInstance> producerExecutables = getProducerExecutables(coreId);
            Collection<? extends AbstractExecutableInstance> consumerExecutables = getConsumerExecutables(coreId);
            Set<OsTask> producerTasks = getProducerInfo(coreId).getTasks();
            Set<OsTask> consumerTasks = getConsumerInfo(coreId).getTasks();

            // Copies are taken so that removeAll leaves the collections from the subclass and
            // TaskPreemptionInfo unchanged.
            Set<AbstractExecutableInstance> producerExecutablesUntouched = new LinkedHashSet<AbstractExecutableInstance>(producerExecutables);
            Set<AbstractExecutableInstance> consumerExecutablesUntouched = new LinkedHashSet<AbstractExecutableInstance>(consumerExecutables);
            Set<OsTask> producerTasksUntouched = new LinkedHashSet<OsTask>(producerTasks);
            Set<OsTask> consumerTasksUntouched = new LinkedHashSet<OsTask>(consumerTasks);

            producerExecutablesUntouched.removeAll(runtimeExecutionHistory.m_visitiedProducerExecutables);
            consumerExecutablesUntouched.removeAll(runtimeExecutionHistory.m_visitiedConsumerExecutables);
            producerTasksUntouched.removeAll(runtimeExecutionHistory.m_visitiedProducerTasks);
            consumerTasksUntouched.removeAll(runtimeExecutionHistory.m_visitiedConsumerTasks);

            if(!producerExecutablesUntouched.isEmpty())
                throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getProducerExecutables(" + coreId + ") returns the following executables: " + producerExecutables + " but the following executables never called generateIPWrite(): " + producerExecutablesUntouched);
            if(!consumerExecutablesUntouched.isEmpty())
                throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getConsumerExecutables(" + coreId + ") returns the following executables: " + consumerExecutables + " but the following executables never called generateIPRead(): " + consumerExecutablesUntouched);

            if(!producerTasksUntouched.isEmpty())
                throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getProducerTasks(" + coreId + ") returns the following tasks: " + producerTasks + " but the following tasks never called generateIPWrite(): " + producerTasksUntouched);
            if(!consumerTasksUntouched.isEmpty())
                throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".getConsumerTasks(" + coreId + ") returns the following tasks: " + consumerTasks + " but the following tasks never called generateIPRead(): " + consumerTasksUntouched);

            Set<Partition> srcPartitionsOfCoreCalculated = new LinkedHashSet<Partition>();
            Set<Partition> destPartitionsOfCoreCalculated = new LinkedHashSet<Partition>();
            Set<Partition> srcPartitionsOfCore = new LinkedHashSet<Partition>();
            Set<Partition> destPartitionsOfCore = new LinkedHashSet<Partition>();

            // The expected source partitions come from producer task partitions, external producer
            // partitions and partitions where the channel was initialised during start.
            for(OsTask t : producerTasks)
                srcPartitionsOfCoreCalculated.add(t.getPartition());
            srcPartitionsOfCoreCalculated.addAll(getProducerExternalPartitions(coreId));
            srcPartitionsOfCoreCalculated.addAll(runtimeExecutionHistory.m_initializedInPartition);

            for(Partition p : getSrcPartitions())
                if(p.getCoreId() == coreId)
                    srcPartitionsOfCore.add(p);

            for(Partition p : getDestPartitions())
                if(p.getCoreId() == coreId)
                    destPartitionsOfCore.add(p);

            for(OsTask t : consumerTasks)
                destPartitionsOfCoreCalculated.add(t.getPartition());

            // Only a subset check: configured partitions on this core may exceed the calculated
            // ones, but every calculated partition must be configured.
            if(!srcPartitionsOfCore.containsAll(srcPartitionsOfCoreCalculated))
                throw new IllegalStateException("The source partitions are not correctly configured. " + srcPartitionsOfCoreCalculated + " vs. " + srcPartitionsOfCore);
            if(!destPartitionsOfCore.containsAll(destPartitionsOfCoreCalculated))
                throw new IllegalStateException("The destination partitions are not correctly configured. " + destPartitionsOfCoreCalculated + " vs. " + destPartitionsOfCore);

            // Looks at start-up initialisations on any core, not just coreId.
            boolean wasReadWrittenDuringStart = m_runtimeExecutionHistory.values().stream().anyMatch(x->!x.m_initializedInPartition.isEmpty());

            if(wasReadWrittenDuringStart && !isReadWrittenDuringStart())
                throw new IllegalStateException(getClass().getSimpleName() + " " + getName() + ".isReadWrittenDuringStart() returns false although the IP channel was read/written during start");
        }
    }

    /**
     * Both group hooks return false here; subclasses returning true add the Group parts to
     * generated names.
     */
    protected boolean isIpGroup() {
        return false;
    }

    protected boolean isDestChannelGroup() {
        return false;
    }

    public CVariable getSmcInitVar(){
        return m_smcInitVar;
    }

    public void setSmcInitVar(CVariable smcInitVar) {
        m_smcInitVar = smcInitVar;
    }

    protected abstract QueueAccessGenerator getQueueAccessGenerator();

    protected abstract List<CVariable> getSmcDatas();

    /**
     * If the channel is not SMC and queued, creation yields null and is retried on each call,
     * since the field stays null.
     */
    protected CPrimitiveVariable getSmcQueueTail(){
        if(m_smcQueueTail == null)
        {
            m_smcQueueTail = createSmcQueueHeadTail(TAIL);
        }
        return m_smcQueueTail;
    }

    protected CPrimitiveVariable getSmcQueueHead(){
        if(m_smcQueueHead== null)
        {
            m_smcQueueHead= createSmcQueueHeadTail(HEAD);
        }
        return m_smcQueueHead;
    }

    private CPrimitiveVariable createSmcQueueHeadTail(final String nameSuffix)
    {
        CPrimitiveVariable ret = null;
        if(isSmcChannel() && isQueued())
        {
            // The head and tail type is chosen from the effective queue length, which is at least
            // 1.
            PrimitiveImplementationDataType dataType = AbstractQueueType.getHeadTailType(getQueueLength());
            ret = new CPrimitiveVariable(
                      dataType
                    , NAME_PREFIX + getName() + nameSuffix
                    , dataType.getZeroInitializationValue()
                    , EnumSet.of(CVariable.Options.VOLATILE)
                    , CScope.GLOBAL);
            // Head and tail get the inter-core prefix like the other SMC variables when the
            // channel spans several cores.
            updateInterCorePrefix(Collections.singletonList(ret));
        }
        return ret;
    }

    public boolean isSpinlockAllocationRequired() {
        return m_spinlockAllocationRequired;
    }

    /**
     * The flag cannot be cleared again once set.
     */
    public void setSpinlockAllocationRequired() {
        m_spinlockAllocationRequired = true;
    }
}
