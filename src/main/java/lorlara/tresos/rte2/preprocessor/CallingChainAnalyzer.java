/*
 * Propagates call information between executables until nothing changes. It gathers the BSW module
 * entities of every scheduler name prefix of each BSW module instance, and the runnables of each
 * atomic component instance, across all partitions. They go into one insertion-ordered set, so an
 * executable listed twice is visited once per pass.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class CallingChainAnalyzer {

    public static void run() {
        // collect all BSW module entities and runnables
        Set<AbstractExecutableInstance> executables = new LinkedHashSet<>();

        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
                for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                    executables.addAll (bsnp.getBswModuleEntitys());
                }                
            }
        }

        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                executables.addAll(swci.getRunnables());
            }
        }

        // repeat until no executable reports a change
        boolean changed;
        // A pass calls notifyDirectCallees on every remaining executable. The loop ends only after
        // a full pass in which no call returned true.
        do {
            changed = false;

            for (Iterator<AbstractExecutableInstance> iterator = executables.iterator(); iterator.hasNext(); ) {
                AbstractExecutableInstance executable = iterator.next();

                // A true result forces another pass. A false result leaves the executable in the
                // set. A null result removes it through the iterator, which is allowed during
                // iteration, so it is never asked again.
                Boolean b = executable.notifyDirectCallees();
                if (b == null) {
                    // executables reporting null take no further part
                    iterator.remove();
                }
                else {
                    changed |= b;
                }
            }
        }
        while (changed);       
    }
}
