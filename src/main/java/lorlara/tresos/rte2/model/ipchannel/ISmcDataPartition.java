/*
 * Default helpers that collect the C variables of shared-memory buffers for one mapping key from
 * an SmcBuffers instance. Each method looks up the key in one of four maps: single channels or
 * channel groups, on the producer or consumer side. It then concatenates the source or destination
 * variables of every entry in list order. An unknown key gives a new, empty list rather than null.
 */
package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.ArrayList;
import java.util.List;

public interface ISmcDataPartition {
  default List<CVariable> addSrcSmcBuffers(SmcBuffers smcBuffers, final String pidList) {
    final ArrayList<CVariable> cVariables = new ArrayList<>();
    // The getter builds all SmcBuffers maps on first use, so this lookup may trigger that
    // computation. A key with no entry returns null, which is handled below.
    final ArrayList<AbstractSingleIpChannel> ipChannels = smcBuffers.getSrcSmcBuffers().get(pidList);
    if (ipChannels != null) {
      for (final AbstractSingleIpChannel ipChannel : ipChannels) {
        cVariables.addAll(ipChannel.getSrcSmcVariables());
      }
    }
    return cVariables;
  }

  default List<CVariable> addDestSmcBuffers(SmcBuffers smcBuffers, final String pidList) {
    final ArrayList<CVariable> cVariables = new ArrayList<>();
    // Destination keys are a single partition id prefixed with an underscore, so callers must pass
    // that form here rather than a source partition id list.
    final ArrayList<AbstractSingleIpChannel> ipChannels = smcBuffers.getDestSmcBuffers().get(pidList);
    if (ipChannels != null) {
      for (final AbstractSingleIpChannel ipChannel : ipChannels) {
        cVariables.addAll(ipChannel.getDestSmcVariables());
      }
    }
    return cVariables;
  }

  default List<CVariable> addSrcSmcGroupBuffers(SmcBuffers smcBuffers, final String pidList) {
    final ArrayList<CVariable> cVariables = new ArrayList<>();
    final ArrayList<IPChannelGroup> ipChannelGroups = smcBuffers.getSrcSmcGroupBuffers().get(pidList);
    if (ipChannelGroups != null) {
      for (final IPChannelGroup ipChannelGroup : ipChannelGroups) {
        cVariables.addAll(ipChannelGroup.getSrcSmcVariables());
      }
    }
    return cVariables;
  }

  default List<CVariable> addDestSmcGroupBuffers(SmcBuffers smcBuffers, final String pidList) {
    final ArrayList<CVariable> cVariables = new ArrayList<>();
    final ArrayList<IPChannelGroup> ipChannelGroups = smcBuffers.getDestSmcGroupBuffers().get(pidList);
    if (ipChannelGroups != null) {
      for (final IPChannelGroup ipChannelGroup : ipChannelGroups) {
        cVariables.addAll(ipChannelGroup.getDestSmcVariables());
      }
    }
    return cVariables;
  }

}
