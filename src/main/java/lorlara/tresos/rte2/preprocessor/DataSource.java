/*
 * Gathers every data source that feeds one R variable data instance: the connected P instances,
 * the intra- and inter-partition receive signals, and the receive signal group mappings. Two
 * objects are equal when all three sets match, and `from` relies on this to check whether every R
 * instance connected to a P instance sees the same sources. The three sets are also read to build
 * an order-independent string key and to find the one partition that all sources share.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataSource {
    private final Set<PVariableDataInstance> m_connectedVariableDataInstances;
    private final Set<ReceiveSignal> m_receiveSignals;
    private final Set<ReceiveSignalGroupMapping> m_receiveSignalGroupMappings;

    public DataSource(RVariableDataInstance rVarInst) {
        m_connectedVariableDataInstances = rVarInst.getConnectedVariableDataInstances();
        // Intra- and inter-partition signals are merged into one set, so equality and the key do
        // not depend on which side of a partition boundary a signal was found on.
        m_receiveSignals = GeneralHelpers.unionSet(rVarInst.getIntraPartitionReceiveSignals(), rVarInst.getInterPartitionReceiveSignals());
        m_receiveSignalGroupMappings = GeneralHelpers.unionSet(rVarInst.getIntraPartitionReceiveSignalGroupMappings(), rVarInst.getInterPartitionReceiveSignalGroupMappings());
    }

    public static DataSource from(PVariableDataInstance pvdi) {
        Assert.assertNotNull("pvdi", pvdi);

        // Stays null if the P instance has no connected R instances, so an unconnected P instance
        // also yields null.
        DataSource ds = null;

        for (final RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
            if (ds == null) { // First iteration
                ds = new DataSource(rvdi);
            } else if (!ds.equals(new DataSource(rvdi))) { // Delta found
                // A single R instance whose sources differ from the first discards the result, so
                // callers get a DataSource only when every connected R instance agrees.
                ds = null;
                break;
            }
        }

        return ds;
    }

    /**
     * Builds a key by concatenating the sorted identifiers of each group in a fixed order: P
     * instances, then signal handle ids, then signal group handle ids. Sorting makes the key
     * independent of set iteration order. Each signal and signal group handle id is prefixed with
     * its own marker letter, so different splits of the same digits give different keys.
     */
    public String getUniqueIdentfier() {
        final StringBuilder key = new StringBuilder();
        final List<String> listVi = new ArrayList<>(m_connectedVariableDataInstances.size());
        final List<String> listRs = new ArrayList<>(m_receiveSignals.size());
        final List<String> listRsgm = new ArrayList<>(m_receiveSignalGroupMappings.size());

        for (final PVariableDataInstance vi : m_connectedVariableDataInstances) {
            listVi.add(vi.getUniqueIdentifier());
        }

        for (final ReceiveSignal rs : m_receiveSignals) {
            listRs.add(rs.getHandleId().toString());
        }

        for (final ReceiveSignalGroupMapping rsgm : m_receiveSignalGroupMappings) {
            // The id comes from the mapped signal group, so two mappings of the same group add the
            // same id twice to the key.
            listRsgm.add(rsgm.getSignalGroup().getHandleId().toString());
        }

        Collections.sort(listVi);
        Collections.sort(listRs);
        Collections.sort(listRsgm);

        for (final String item : listVi) {
            key.append(item);
        }

        for (final String item : listRs) {
            key.append('S').append(item);
        }

        for (final String item : listRsgm) {
            key.append('G').append(item);
        }

        return key.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same three sets that equals compares, which keeps hashCode consistent with
        // equals for use in hash-based collections.
        result = prime * result + m_connectedVariableDataInstances.hashCode();
        result = prime * result + m_receiveSignalGroupMappings.hashCode();
        result = prime * result + m_receiveSignals.hashCode();

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class comparison, so an instance of a subclass never equals a plain DataSource.
        if (getClass() != obj.getClass())
            return false;
        final DataSource other = (DataSource) obj;

        if (!m_connectedVariableDataInstances.equals(other.m_connectedVariableDataInstances))
            return false;
        if (!m_receiveSignalGroupMappings.equals(other.m_receiveSignalGroupMappings))
            return false;
        if (!m_receiveSignals.equals(other.m_receiveSignals))
            return false;

        return true;
    }

    public Set<PVariableDataInstance> getConnectedVariableDataInstances() {
        return m_connectedVariableDataInstances;
    }

    public Set<Transformable> getReceiveSignalsAndGroups() {
        // Signals come first, then the signal groups of the mappings; the LinkedHashSet keeps that
        // order and holds a group only once even when several mappings point to it.
        return Stream.concat(m_receiveSignals.stream(), m_receiveSignalGroupMappings.stream().map(sgm -> sgm.getSignalGroup())).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Returns the partition shared by all P instances, or null if they differ or the set is empty.
     * Partitions are compared by identity.
     */
    public static Partition getCommonSourcePartition(final Set<PVariableDataInstance> pvdis) {
        Partition partition = null;

        for (final PVariableDataInstance pvdi : pvdis) {
            // The partition is found through the owner of the P instance's port instance.
            final Partition currentPartition = pvdi.getPortInstance().getParent().getPartition();

            if (partition == null) {
                partition = currentPartition;
            } else if (partition != currentPartition) {
                return null;
            }
        }

        return partition;
    }

    public Partition getCommonSourcePartition() {
        Partition partition = null;

        // The P instances are checked only when there are any; if they disagree the method returns
        // null at once, otherwise their partition becomes the value that every signal and signal
        // group must match. For example, P instances all in partition A plus one signal in
        // partition B give null.
        if ((m_connectedVariableDataInstances.size() > 0) && ((partition = getCommonSourcePartition(m_connectedVariableDataInstances)) == null)) {
            return null;
        }

        for (ReceiveSignal signal : m_receiveSignals) {
            final Partition currentPartition = signal.getPartition();

            if (partition == null) {
                partition = currentPartition;
            } else if (partition != currentPartition) {
                return null;
            }
        }

        for (ReceiveSignalGroupMapping mapping : m_receiveSignalGroupMappings) {
            final Partition currentPartition = mapping.getSignalGroup().getPartition();

            if (partition == null) {
                partition = currentPartition;
            } else if (partition != currentPartition) {
                return null;
            }
        }

        // Null when this source has no P instances, signals or signal groups at all.
        return partition;
    }
}
