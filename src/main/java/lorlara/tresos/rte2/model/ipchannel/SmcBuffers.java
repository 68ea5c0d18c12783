package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups SMC channels and channel groups by partition-id keys; every map is built together on
 * first access and never refreshed, so later model changes are not seen.
 */
public class SmcBuffers {
  /**
   * A list of Mapping Key to Single SHM Channel (Producer Side)
   */
  private Map<String, ArrayList<AbstractSingleIpChannel>> m_srcSmcBuffers = null;

  /**
   * A list of Mapping Key to Single SHM Channel (Consumer Side)
   */
  private Map<String, ArrayList<AbstractSingleIpChannel>> m_destSmcBuffers = null;

  /**
   * A list of Mapping Key to Byte SHM Group Buffers (Producer Side)
   */
  private Map<String, ArrayList<IPChannelGroup>> m_srcSmcGroupBuffers = null;

  /**
   * A list of Mapping Key to Byte SHM Group Buffers (Consumer Side)
   */
  private Map<String, ArrayList<IPChannelGroup>> m_destSmcGroupBuffers = null;

  /**
   * A set of all mapping keys (combination of partition IDs)
   */
  private Set<Pair<String, String>> m_allSmcBuffers = null;

  /**
   * Cached separately by getSmcVariables, also computed once.
   */
  private List<CVariable> m_SmcVariables = null;

  private Map<String, LinkedHashSet<Partition>> m_memberPartitions = null;

  /**
   * A list of Mapping Key to Single SHM Channel (Producer Side)
   */
  public Map<String, ArrayList<AbstractSingleIpChannel>> getSrcSmcBuffers() {
    // Any getter fills all maps at once, so the null check on one field stands for all of them.
    if (m_srcSmcBuffers == null) {
      determineSharedMemoryBuffers();
    }

    return this.m_srcSmcBuffers;
  }

  /**
   * A list of Mapping Key to Single SHM Channel (Consumer Side)
   */
  public Map<String, ArrayList<AbstractSingleIpChannel>> getDestSmcBuffers() {
    if (m_destSmcBuffers == null) {
      determineSharedMemoryBuffers();
    }

    return this.m_destSmcBuffers;
  }

  /**
   * Returns a list of Mapping Key to Byte SHM Group Buffers (Producer Side)
   *
   * @return the m_srcSmcGroupBuffers
   */
  public Map<String, ArrayList<IPChannelGroup>> getSrcSmcGroupBuffers() {
    if (m_srcSmcGroupBuffers == null) {
      determineSharedMemoryBuffers();
    }

    return m_srcSmcGroupBuffers;
  }

  /**
   * Returns a list of Mapping Key to Byte SHM Group Buffers (Consumer Side)
   *
   * @return the m_destSmcGroupBuffers
   */
  public Map<String, ArrayList<IPChannelGroup>> getDestSmcGroupBuffers() {
    if (m_destSmcGroupBuffers == null) {
      determineSharedMemoryBuffers();
    }

    return m_destSmcGroupBuffers;
  }

  /**
   * Returns a set of all mapping keys (combination of partition IDs)
   */
  public Set<Pair<String, String>> getAllPartitionIdLists() {
    if (m_allSmcBuffers == null) {
      determineSharedMemoryBuffers();
    }
    return m_allSmcBuffers;
  }

  public Map<String, LinkedHashSet<Partition>> getMemberPartitions() {
    if (m_memberPartitions == null) {
      determineSharedMemoryBuffers();
    }
    return m_memberPartitions;
  }

  // Build up the shared memory channels and shared memory buffers for the partitions
  private void determineSharedMemoryBuffers() {
    // The maps are replaced before filling, which is why the insertion-ordered types give a stable
    // generation order.
    m_srcSmcBuffers = new LinkedHashMap<>();
    m_destSmcBuffers = new LinkedHashMap<>();
    m_srcSmcGroupBuffers = new LinkedHashMap<>();
    m_destSmcGroupBuffers = new LinkedHashMap<>();
    m_memberPartitions = new LinkedHashMap<>();
    m_allSmcBuffers = new LinkedHashSet<>();

    // 1) Collect SmcIpChannels
    for (final AbstractSingleIpChannel c : IntermediateModel.getInstance().getSmcIpChannels().values()) {

      // Source key is the channel's whole source partition-id list; the consumer key is "_" plus
      // one id, so both kinds share the key set.
      final String pidList = c.getSrcPartitionIds();
      m_allSmcBuffers.add(new Pair<>(pidList, c.getSrcPartitionNames()));

      // Set up member partitions
      if (m_memberPartitions.get(pidList) == null) {
        m_memberPartitions.put(pidList, new LinkedHashSet<>());
      }

      m_memberPartitions.get(pidList).addAll(c.getSrcPartitions());

      if (m_srcSmcBuffers.get(pidList) == null) {
        m_srcSmcBuffers.put(pidList, new ArrayList<>());
      }
      m_srcSmcBuffers.get(pidList).add(c);

      // Only queued channels with a destination get a consumer-side buffer, and only their first
      // destination partition is used.
      if (c.isQueued() && c.getDestPartitions().iterator().hasNext()) {
        final Partition destPartition = c.getDestPartitions().iterator().next();
        final String destPartitionId = "_" + destPartition.getId();
        m_allSmcBuffers.add(new Pair<>(destPartitionId,
            destPartition.getName()));
        if (m_memberPartitions.get(destPartitionId) == null) {
          m_memberPartitions.put(destPartitionId, new LinkedHashSet<>());
        }

        m_memberPartitions.get(destPartitionId).add(destPartition);
        if (m_destSmcBuffers.get(destPartitionId) == null) {
          m_destSmcBuffers.put(destPartitionId, new ArrayList<>());
        }
        m_destSmcBuffers.get(destPartitionId).add(c);
      }
    }

    // 2) Collect SmcIpChannelGroups
    for (final IPChannelGroup c : IntermediateModel.getInstance().getSmcIpChannelGroups().values()) {

      final String pidList = c.getSrcPartitionIds();
      m_allSmcBuffers.add(new Pair<>(pidList, c.getSrcPartitionNames()));

      // Set up member partitions
      if (m_memberPartitions.get(pidList) == null) {
        m_memberPartitions.put(pidList, new LinkedHashSet<>());
      }

      m_memberPartitions.get(pidList).addAll(c.getSrcPartitions());

      if (m_srcSmcGroupBuffers.get(pidList) == null) {
        m_srcSmcGroupBuffers.put(pidList, new ArrayList<>());
      }
      m_srcSmcGroupBuffers.get(pidList).add(c);

      // Group counterpart: a queued group with a non-null destination partition also gets a buffer
      // under its "_" key.
      if (c.isQueued() && c.getDestPartition() != null) {

        final Partition destPartition = c.getDestPartition();
        final String destPartitionId = "_" + destPartition.getId();
        m_allSmcBuffers.add(new Pair<>(destPartitionId,
            destPartition.getName()));

        if (m_memberPartitions.get(destPartitionId) == null) {
          m_memberPartitions.put(destPartitionId, new LinkedHashSet<>());
        }
        m_memberPartitions.get(destPartitionId).add(destPartition);

        if (m_destSmcGroupBuffers.get(destPartitionId) == null) {
          m_destSmcGroupBuffers.put(destPartitionId, new ArrayList<>());
        }
        m_destSmcGroupBuffers.get(destPartitionId).add(c);
      }
    }
  }

  /**
   * Returns a list of SmcVariables (enumerated by AbstractSingleIpChannel and IPChannelGroup)
   *
   * @return SmcVariables
   */
  public List<CVariable> getSmcVariables() {

    // Cached after the first call; ordering is by key, then single source, single destination,
    // group source, group destination.
    if (m_SmcVariables == null) {
      m_SmcVariables = new ArrayList<>();

      for (final Pair<String, String> partitionIdAndNamesList : getAllPartitionIdLists()) {
        // A key can appear in the source and destination maps, but a "_" key and a source list
        // differ, so at most one side matches per map.
        if (getSrcSmcBuffers().get(partitionIdAndNamesList.getFirst()) != null) {
          for (final AbstractSingleIpChannel ipChannel : getSrcSmcBuffers().get(partitionIdAndNamesList.getFirst())) {
            m_SmcVariables.addAll(ipChannel.getSrcSmcVariables());
          }
        }
        if (getDestSmcBuffers().get(partitionIdAndNamesList.getFirst()) != null) {
          for (final AbstractSingleIpChannel ipChannel : getDestSmcBuffers().get(partitionIdAndNamesList.getFirst())) {
            m_SmcVariables.addAll(ipChannel.getDestSmcVariables());
          }
        }

        if (getSrcSmcGroupBuffers().get(partitionIdAndNamesList.getFirst()) != null) {
          for (final IPChannelGroup ipChannelGroup : getSrcSmcGroupBuffers().get(partitionIdAndNamesList.getFirst())) {
            m_SmcVariables.addAll(ipChannelGroup.getSrcSmcVariables());
          }
        }
        if (getDestSmcGroupBuffers().get(partitionIdAndNamesList.getFirst()) != null) {
          for (final IPChannelGroup ipChannelGroup : getDestSmcGroupBuffers().get(partitionIdAndNamesList.getFirst())) {
            m_SmcVariables.addAll(ipChannelGroup.getDestSmcVariables());
          }
        }
      }
    }

    return m_SmcVariables;
  }

}
