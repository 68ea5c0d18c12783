package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * this enum represents the different {@link RteInitializationStrategy} which lead to different
 * approaches of initialization
 * <p>
 * <b>RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION:</b><br>
 * <ul>
 * <li>Data initialized as constant at buffer definition. No initialization code in Rte start or
 * partition restart.</li>
 * </ul>
 * </p>
 * <p>
 * <b>RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART:</b><br>
 * <ul>
 * <li>Data initialized as constant at buffer definition. Data re-initialized on partition
 * restart.</li>
 * </ul>
 * </p>
 * <p>
 * <b>RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART:</b><br>
 * <ul>
 * <li>No Data initialized as constant at buffer definition. Data initialized in Rte start.</li>
 * </ul>
 * <b>RTE_INITIALIZATION_STRATEGY_NONE:</b><br>
 * <ul>
 * <li>No initialization by the Rte at all.</li>
 * </ul>
 * </p>
 */
public enum RteInitializationStrategy {
    RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION {
        @Override
        public void initializeBuffer(AbstractBuffer buffer) {
            // The init value becomes part of the C definition, so no start-up code is needed.
            buffer.getVariable().setInitValue(buffer.getInitValue());
        }

        /** generates no initialization API for the respected Buffers */
        @Override
        public void initializeInStartOrRestartAPI(AbstractBuffer buffer, CBlock output, boolean restart) {
        }

        @Override
        public boolean needsInitConst(boolean canBeRestarted) {
            return false;
        }

        @Override
        public void initialValueHandlingIPChannel(VariableDataIPChannel channel, Partition partition, CBlock output,
                boolean restart) {
            // channels are initialized at data declaration only
        }

        // Overridden to never allow the memset-to-zero optimisation for this strategy.
        @Override
        public boolean isEligibleForMemoryOptimizationByMemBZero(ICValue initValue) {
            // the optimization does not make much sense overhead in re-initialization.
            return false;
        }
    },
    RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART {
        @Override
        public void initializeBuffer(AbstractBuffer buffer) {
            buffer.getVariable().setInitValue(buffer.getInitValue());
        }

        /** generates a reinitialization API for the respected Buffers */
        @Override
        public void initializeInStartOrRestartAPI(AbstractBuffer buffer, CBlock output, boolean restart) {
            // generated API Function in Partition StartUp
            if (restart) {
                // Only the restart path emits re-initialisation; at RTE start the declaration
                // already holds the value.
                buffer.generateReInitBuffer(output);
            }
        }

        @Override
        public boolean needsInitConst(boolean canBeRestarted) {
            // A const copy of the init value is needed only when the partition can restart, to
            // restore the buffer from it.
            return canBeRestarted;
        }

        @Override
        public void initialValueHandlingIPChannel(VariableDataIPChannel channel, Partition partition, CBlock output,
                boolean restart) {
            if (restart) {
                // generate initialization of RTE buffers
                channel.generateIPReInit(partition, output, channel.getRteInitializationStrategy());
            }
        }
    },
    RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART {
        @Override
        public void initializeBuffer(AbstractBuffer buffer) {
            // handled in initializeInStartOrRestartAPI
        }

        /** generates a reinitialization API for the respected Buffers */
        @Override
        public void initializeInStartOrRestartAPI(AbstractBuffer buffer, CBlock output, boolean restart) {
            // generated API Function in Rte-Start
            if (!restart) {
                // Only start-up emits initialisation; restart emits nothing here.
                buffer.generateReInitBuffer(output);
            }
        }

        @Override
        public boolean needsInitConst(boolean canBeRestarted) {
            // Always needs an init const because the definition carries no init value to copy
            // from.
            return true;
        }

        @Override
        public void initialValueHandlingIPChannel(VariableDataIPChannel channel, Partition partition, CBlock output,
                boolean restart) {
            if (!restart) {
                // generate initialization of RTE buffers
                channel.generateIPReInit(partition, output, channel.getRteInitializationStrategy());
            }
        }
    },
    RTE_INITIALIZATION_STRATEGY_NONE {
        @Override
        public void initializeBuffer(AbstractBuffer buffer) {
            // never initialized in RTE
        }

        /** generates no initialization API for the respected Buffers */
        @Override
        public void initializeInStartOrRestartAPI(AbstractBuffer buffer, CBlock output, boolean restart) {
        }

        @Override
        public boolean needsInitConst(boolean canBeRestarted) {
            return false;
        }

        @Override
        public void initialValueHandlingIPChannel(VariableDataIPChannel channel, Partition partition, CBlock output,
                boolean restart) {
            // ignore
        }

        @Override
        public boolean isEligibleForMemoryOptimizationByMemBZero(ICValue initValue) {
            return false;
        }
    };

    /** initializes the Buffer with the appropriate InitValues */
    public abstract void initializeBuffer(AbstractBuffer buffer);


    /**
     * determines if a buffer that is part of a restartable partition needs a const for buffer
     * initialization purposes
     */
    public abstract boolean needsInitConst(boolean canBeRestarted);

    /**
     * initializes a given Buffer with the appropriate initialization code inside Rte Start or
     * partition Init
     */
    public abstract void initializeInStartOrRestartAPI(AbstractBuffer buffer, CBlock output, boolean restart);

    /**
     * handles the generation of initialization code for IP Channels inside RTEStart, InitPartition
     * etc.
     */
    public abstract void initialValueHandlingIPChannel(VariableDataIPChannel channel, Partition partition,
            CBlock output, boolean restart);

    // now follows the default handling:

    public static RteInitializationStrategy parse(String value) {
        // Null or any unrecognised string falls through to the default strategy below.
        if (value != null) {
            switch (value) {
            case "RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION":
                return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION;
            case "RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART":
                return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION_AND_PARTITION_RESTART;
            case "RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART":
                return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART;
            case "RTE_INITIALIZATION_STRATEGY_NONE":
                return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE;
            }
        }
        // Default strategy when the value is missing or unknown.
        return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART;
    }

    /**
     * Returns true if the memory optimization is enabled and the init value is a complex value
     * that is zero in all of its parts.
     * 
     * @param initValue the init value of the buffer
     * @return is constant zero
     */
    public boolean isEligibleForMemoryOptimizationByMemBZero(ICValue initValue) {
        // Only consulted by strategies that do not override it; the first and last constants
        // always return false.
        if (!IntermediateModel.getInstance().getEcucAccessor().rte.isRteMemoryOptimizationEnabled()) {
            return false;
        }
        if (initValue instanceof CComplexValue) {
            // Non-complex values such as scalars never qualify, even when zero.
            return ((CComplexValue) initValue).isZeroInitValue();
        } else {
            return false;
        }
    }
}
