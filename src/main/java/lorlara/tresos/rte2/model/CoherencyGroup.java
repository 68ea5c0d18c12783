/*
 * Collects implicit read and write API functions with their runnable instances into one coherency
 * group and gives all the data they touch a common protection. The add methods record each pair
 * both here and in the function. allocateDataConsistency then gathers the group's receive buffers
 * and IP channels, picks one mechanism and pushes it onto all of them. allocateOsResource and
 * allocateSpinlock rely on what that step collected, and getSharedLocks uses the results during
 * code generation to wrap statements in resource, interrupt-lock and spinlock blocks.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.DataConsistencyAllocator;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CoherencyGroup {

  private final DCtxt dctxt;

  /**
   * Constructor.
   */
  public CoherencyGroup(DCtxt dctxt) {
    this.dctxt = dctxt;
  }

  /**
   * These two sets are filled only by allocateDataConsistency and stay empty before it runs.
   */
  private final Set<ReceiveBufferInstance> rbsOfCG = new LinkedHashSet<>();
  private final Set<VariableDataIPChannel> ipChnsOfCG = new LinkedHashSet<>();
  private DataConsistencyMechanismType dataConsistency;
  private OsResource sharedResource;
  private Set<Pair<IWriteAPIFunction, RunnableInstance>> iWriteAPIFunctions = new LinkedHashSet<>();
  private Set<Pair<IReadAPIFunction, RunnableInstance>> iReadAPIFunctions = new LinkedHashSet<>();
  private Partition partition;

  public Partition getPartition() {
    if (this.partition == null) {
      // Taken from the runnable instance of the first write pair, or of the first read pair when
      // there are no writes, and then cached; with no pairs registered, get() throws
      // NoSuchElementException.
      this.partition = Stream
        .concat(iWriteAPIFunctions.stream().map(p -> p.getLast()), iReadAPIFunctions.stream().map(p -> p.getLast()))
        .findFirst().get().getParent().getPartition();
    }
    return partition;
  }

  public void addIReadAPIFunction(IReadAPIFunction iReadAPIFunction, RunnableInstance ri) {
    // Registration goes both ways: the function also records this group together with the runnable
    // instance.
    iReadAPIFunctions.add(new Pair<IReadAPIFunction, RunnableInstance>(iReadAPIFunction, ri));

    iReadAPIFunction.addCoherencyGroup(this, ri);
  }

  public void addIWriteAPIFunction(IWriteAPIFunction iWriteAPIFunction, RunnableInstance ri) {
    iWriteAPIFunctions.add(new Pair<IWriteAPIFunction, RunnableInstance>(iWriteAPIFunction, ri));

    iWriteAPIFunction.addCoherencyGroup(this, ri);
  }

  public Set<RunnableInstance> getRunnableInstances() {
    // A new set each call, writes' runnables first; a runnable used by both a read and a write
    // appears once.
    Set<RunnableInstance> runnableInstances = new LinkedHashSet<RunnableInstance>();
    iWriteAPIFunctions.forEach(p -> runnableInstances.add(p.getLast()));
    iReadAPIFunctions.forEach(p -> runnableInstances.add(p.getLast()));
    return runnableInstances;
  }

  public DCtxt getDCtxt() {
    return dctxt;
  }

  @Override
  public String toString() {
    return this.getDCtxt().getName()
        + ": WriteAPIs: " + iWriteAPIFunctions.toString() + System.getProperty("line.separator")
        + "ReadAPIs: " + iReadAPIFunctions.toString();
  }

  public static void allocateDataConsistency(Collection<CoherencyGroup> cgs) {
    // Must run for each group before allocateOsResource, allocateSpinlock and getSharedLocks,
    // which read the mechanism and the collected buffers and channels.
    cgs.forEach(cg -> cg.allocateDataConsistency());
  }

  private void allocateDataConsistency() {
    this.setInterruptLockingRequiredForFunctionsOfCG();

    // A TreeSet orders enum values by declaration, so last() is the latest declared mechanism:
    // {NODATACONSISTENCY, ISRDATACONSISTENCY} gives ISRDATACONSISTENCY, and
    // {OSRESOURCEDATACONSISTENCY, ISRDATACONSISTENCY} also gives ISRDATACONSISTENCY.
    TreeSet<DataConsistencyMechanismType> dcsOfCG = new TreeSet<>();
    Partition cgPartition = this.getPartition();
    // Reads add their own receiver instance, writes add every receiver instance connected to the
    // written data; the LinkedHashSet removes instances reached more than once.
    for (RVariableDataInstance rvdiOfCG : Stream
        .concat(
            iReadAPIFunctions.stream().map(r -> r.getFirst().getVariableDataInstance()),
            iWriteAPIFunctions.stream().flatMap(w -> w.getFirst().getVariableDataInstance().getConnectedVariableDataInstances().stream()))
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
      if (rvdiOfCG.getReceiveBuffer() != null) {
        dcsOfCG.add(rvdiOfCG.getReceiveBuffer().getDataConsistencyMechanism());
        rbsOfCG.add(rvdiOfCG.getReceiveBuffer());
      }
      if (rvdiOfCG.getMappedIPChannel() != null) {
        // The channel's mechanism is asked for the core of the group's partition.
        dcsOfCG.add(rvdiOfCG.getMappedIPChannel().getDataConsistencyMechanism(cgPartition.getCoreId(), false));
        ipChnsOfCG.add(rvdiOfCG.getMappedIPChannel());
      }
    }
    // If no instance has a receive buffer or a mapped channel, the set is empty and last() throws
    // NoSuchElementException.
    dataConsistency = dcsOfCG.last();
    rbsOfCG.forEach(rb -> rb.setDataConsistencyMechanism(dataConsistency));
    // Channels get the chosen mechanism for the group's core, passed in both mechanism arguments.
    ipChnsOfCG.forEach(ipChn -> ipChn.setDataConsistencyMechanism(cgPartition.getCoreId(), dataConsistency, dataConsistency));
  }

  private void setInterruptLockingRequiredForFunctionsOfCG() {
    // If any write function still needs interrupt locking, every write function in the group is
    // made to need it; read functions are handled the same way, separately.
    if (iWriteAPIFunctions.stream().anyMatch(p -> !p.getFirst().isNoInterruptLockingRequired())) {
      iWriteAPIFunctions.forEach(p -> p.getFirst().setNoInterruptLockingRequired(false));
    }
    if (iReadAPIFunctions.stream().anyMatch(p -> !p.getFirst().isNoInterruptLockingRequired())) {
      iReadAPIFunctions.forEach(p -> p.getFirst().setNoInterruptLockingRequired(false));
    }
  }

  public void allocateOsResource(Map<ReceiveBufferInstance, Set<OsTask>> rbs2accessingTasks) {
    // Only groups using OS resources get one; a single resource on the group's partition is shared
    // by all buffers and channels and added to the tasks of each buffer from the map and to the
    // producer and consumer tasks of each channel on the group's core.
    if (dataConsistency == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY) {
      Partition cgPartition = this.getPartition();
      this.sharedResource = DataConsistencyAllocator.allocateOsResource(cgPartition);
      for (ReceiveBufferInstance rb : rbsOfCG) {
        rb.setOsResource(sharedResource);
        DataConsistencyAllocator.addOsResourceToTasks(sharedResource, rbs2accessingTasks.get(rb));
      }
      for (VariableDataIPChannel ipChn : ipChnsOfCG) {
        ipChn.setOsResource(sharedResource);
        DataConsistencyAllocator.addOsResourceToTasks(sharedResource, ipChn.getProducerInfo(cgPartition.getCoreId()).getTasks());
        DataConsistencyAllocator.addOsResourceToTasks(sharedResource, ipChn.getConsumerInfo(cgPartition.getCoreId()).getTasks());
      }
    }
  }

  /**
   * At most one spinlock per group: the configured strategy allocates it for the first channel
   * that needs one, and later channels reuse it; none is allocated if no channel needs one.
   */
  public void allocateSpinlock() {
    EcuCDataModelAccessor.SpinlockAllocationStrategy strategy = IntermediateModel.getInstance().getEcucAccessor().rte.getSpinlockAllocationStrategy();

    OsSpinlock spinlock = null;

    for (VariableDataIPChannel ipChn : ipChnsOfCG) {
      if (ipChn.isSpinlockAllocationRequired()) {
        if (spinlock == null) {
          spinlock = strategy.allocate(ipChn);
        }
        ipChn.setOsSpinlockAndAddAccessingPartitions(spinlock);
      }
    }
  }

  public Set<ReceiveBufferInstance> getRbsOfCG() {
    return rbsOfCG;
  }

  public Set<VariableDataIPChannel> getIpChnsOfCG() {
    return ipChnsOfCG;
  }

  public CStatements getSharedLocks(CStatements output, CriticalSectionBlock criticalSection
      , List<? extends AbstractDataAccessRequest.AbstractIPAccessRequest> ipAccessReqs, List<? extends AbstractDataAccessRequest.AbstractReceiveBufferAccessRequest> bufAccessReqs, boolean isProducer) {


    OsSpinlock spinlock = null;
    OsResource resource = null;
    boolean intLockRequired = false;
    // A later channel's spinlock replaces an earlier pick, while the interrupt-lock need is ORed
    // over all channels.
    for (AbstractDataAccessRequest.AbstractIPAccessRequest ipAccessReq : ipAccessReqs) {
      long coreId = this.getPartition().getCoreId();

      if (ipAccessReq.ipChn.isSpinlockRequired(isProducer, coreId)) {
        spinlock = ipAccessReq.ipChn.getOsSpinlock();
      }
      if (ipAccessReq.ipChn.isResourceLockRequired(dataConsistency)) {
        resource = this.sharedResource;
      }
      intLockRequired |= ipAccessReq.ipChn.isIntLockRequired(dataConsistency, coreId, isProducer);
    }

    // Any receive buffer access with a mechanism other than none needs the shared resource when
    // the group uses OS resources, or an interrupt lock otherwise.
    if (bufAccessReqs.stream().anyMatch(bufAccessReq -> bufAccessReq.getDataConsistency() != DataConsistencyMechanismType.NODATACONSISTENCY)) {
      if (dataConsistency == DataConsistencyMechanismType.OSRESOURCEDATACONSISTENCY) {
        resource = this.sharedResource;
      } else {
        intLockRequired = true;
      }
    }

    CStatements cgStatements = output;

    // The resource wins over the interrupt lock, so with both only the resource block is used; the
    // interrupt case swaps output for the given criticalSection.
    if (resource != null) {
      cgStatements = OsAPI.criticalResourceBlock(cgStatements, resource);
    } else if (intLockRequired) {
      cgStatements = criticalSection;
    }
    // The spinlock block is built from the result of the step above, so a spinlock applies
    // together with a resource or interrupt lock.
    if (spinlock != null) {
      cgStatements = OsAPI.spinlockBlock(cgStatements, spinlock);
    }
    return cgStatements;
  }

}
