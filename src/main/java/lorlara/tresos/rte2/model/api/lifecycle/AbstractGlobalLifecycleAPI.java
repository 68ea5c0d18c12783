/*
 * Generates the body of a global lifecycle API by calling, for each partition, the first lifecycle
 * API that is an instance of the given strategy class. With empty start/stop stubs configured, the
 * body only returns RTE_E_OK, and only for a Std_ReturnType result. On multi-core setups the calls
 * are grouped under a switch on GetCoreID, one case per core. Subclasses choose partitions through
 * isPartitionAPICallRequired; the BSW partition is always included. When status is tracked, any
 * partition call that is not RTE_E_OK sets the RTE status variable to RTE_E_LIMIT, and that
 * variable is returned.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public abstract class AbstractGlobalLifecycleAPI extends AbstractLifecycleAPI {

    public AbstractGlobalLifecycleAPI(CFunctionPrototype<?> prototype) {
        super(prototype);
    }

    protected void generatePartitionAPICalls(Class<? extends AbstractPartitionLifecycleAPI> strategy) {
        // Status is tracked only for a Std_ReturnType result. Otherwise calls are emitted as plain
        // statements and nothing is returned.
        boolean status = ImplementationDataTypes.getInstance().getStdReturnType().equals(getFunctionPrototype().getReturnType()); // Track the status only if the Global Start/Stop return type is Std_ReturnType

        if (getIntermediateModel().getEcucAccessor().rte.getGenerateEmptyStartStopStubs()) {
            if (status) {
                setReturn(IRteErrorCodes.RTE_E_OK); // return with RTE_E_OK
            }
        } else {

            Set<Long> cores = IntermediateModel.getInstance().getCoreIds();
            // A single core skips the switch, so calls go straight into this function body.
            if (cores.size() > 1) {
                // switch(GetCoreID()) is used for multi-core setups
                SwitchCaseBlock switchBlock = switchCaseBlock(OsAPI.GetCoreID());
                for (Long coreId : cores) {
                    CaseStatement coreIdCase = switchBlock.addCase(CPrimitiveValue.unsignedValue(coreId));
                    for (Partition partition : getIntermediateModel().getPartitions()) {
                        // If partition is running on current core
                        // and if the partition API call is required
                        // or the partition is the Bsw partition
                        if (partition.getCoreId() == coreId && (isPartitionAPICallRequired(partition) || partition.isBswPartition())) {
                            callPartitionAPIs(partition, coreIdCase, strategy, status);
                        }
                    }
                } // For all cores
                // Any core id outside the configured set reaches the default branch, which marks
                // the status as RTE_E_LIMIT.
                SwitchDefault defaultBlock = switchBlock.addDefault();
                defaultBlock.comment("called from a wrong core");
                if (status) {
                    defaultBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
                }
            } else {
                // single-core setups
                for (Partition partition : getIntermediateModel().getPartitions()) {
                    if ((isPartitionAPICallRequired(partition) || partition.isBswPartition())) {
                        // Passing this makes the calls append directly to the function body
                        // instead of a case block.
                        callPartitionAPIs(partition, this, strategy, status);
                    }
                }
            } // With only 1 core
            if (status) {
                // Return the rte status after processing partition API calls
                setReturn(getRteStatusVariable());
            }
        }
    }

    private void callPartitionAPIs(Partition partition, CStatements out, Class<? extends AbstractPartitionLifecycleAPI> strategy, boolean status) {
        // Only the first matching lifecycle API is used. If a partition has none, no statement is
        // generated for it.
        Optional<AbstractPartitionLifecycleAPI> api = partition.getLifecycleAPIs().stream().filter(item -> strategy.isInstance(item))
                .findFirst();
        if (api.isPresent()) {
            AbstractPartitionLifecycleAPI partitionApi = api.get();
            List<? extends ICValue> args = getArguments().getRawCVariables();
            if (status) {
                IfBlock startErrorBlock = out
                        .ifBlock(((ICPrimitive) partitionApi.getFunctionPrototype().call(args)).isNotEqualTo(IRteErrorCodes.RTE_E_OK));
                startErrorBlock.appendsn(getRteStatusVariable().assignValue(IRteErrorCodes.RTE_E_LIMIT));
            } else {
                out.appendsn(partitionApi.getFunctionPrototype().call(args));
            }
        }
    }

    /**
     * Decides whether a non-BSW partition is called at all. BSW partitions are called regardless
     * of the result.
     */
    public abstract boolean isPartitionAPICallRequired(Partition partition);

}
