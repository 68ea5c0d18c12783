package lorlara.tresos.rte2.generated.operationstatus;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

public class RteOperationStatus extends APIOperationStatus {

    public static final String CODE_CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE;
    public static final String CODE_NO_COMPU_SCALE_FOUND_CONTAINING_VALUE;
    public static final String CODE_NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG;
    public static final String CODE_NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG;
    public static final String CODE_MULTIPLE_DF_RAMBLOCKS_WRITTEN_BUT_CDS_ENTRY_REQUIRED;
    public static final String CODE_NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS;
    public static final String CODE_RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY;
    public static final String CODE_RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY;
    public static final String CODE_NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND;
    public static final String CODE_MULTIPLE_COM_LDCOM_SAME_IPDUREF;
    public static final String CODE_RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED;
    public static final String CODE_RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED;
    public static final String CODE_INTER_ECU_CS_SIGNAL_FAN_INOUT;
    public static final String CODE_INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION;
    public static final String CODE_INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION;
    public static final String CODE_OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK;
    public static final String CODE_OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK;
    public static final String CODE_API_TIMEOUT_SMALLER_THAN_COUNTER_SECOND_PER_TICK;
    public static final String CODE_API_TIMEOUT_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK;
    public static final String CODE_SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION;
    public static final String CODE_SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY;
    public static final String CODE_RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA;
    public static final String CODE_RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA;
    public static final String CODE_INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION;
    public static final String CODE_VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH;
    public static final String CODE_BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING;
    public static final String CODE_UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING;
    public static final String CODE_PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING;
    public static final String CODE_ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING;
    public static final String CODE_RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH;
    public static final String CODE_COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH;
    public static final String CODE_RTE_DATA_MODEL_EXPORT_FAILURE;
    public static final String CODE_NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION;
    public static final String CODE_SVCAS_GENERATOR_OUTPUT_BSW_SCHED_ONLY;
    public static final String CODE_SVCAS_NO_XFRM_IMPLEMENTATION_MAPPINGS;
    public static final String CODE_MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY;
    public static final String CODE_RULE_BASED_VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE;
    public static final String CODE_WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER;

    public static final RteOperationStatus CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE(final String signal) {
        return new RteOperationStatus(CODE_CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE, 4, new Object[] {
                signal
        }, false);
    }
    public static final RteOperationStatus NO_COMPU_SCALE_FOUND_CONTAINING_VALUE(final String value, final String adtName,
            final String adtOrigin) {
        return new RteOperationStatus(CODE_NO_COMPU_SCALE_FOUND_CONTAINING_VALUE, 2, new Object[] {
                value,
                adtName,
                adtOrigin
        }, false);
    }
    public static final RteOperationStatus NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG(final String nvBlockDescriptor,
            final String nvSoftwareComponentInstance) {
        return new RteOperationStatus(CODE_NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG, 4, new Object[] {
                nvBlockDescriptor,
                nvSoftwareComponentInstance
        }, false);
    }
    public static final RteOperationStatus NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG(final String pPort, final String swc,
            final String req) {
        return new RteOperationStatus(CODE_NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG, 4, new Object[] {
                pPort,
                swc,
                req
        }, false);
    }
    public static final RteOperationStatus MULTIPLE_DF_RAMBLOCKS_WRITTEN_BUT_CDS_ENTRY_REQUIRED(final String pPort,
            final String swc) {
        return new RteOperationStatus(CODE_MULTIPLE_DF_RAMBLOCKS_WRITTEN_BUT_CDS_ENTRY_REQUIRED, 4, new Object[] {
                pPort,
                swc
        }, false);
    }
    public static final RteOperationStatus NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(final String nvBlockDescriptor,
            final String nvSoftwareComponentInstance, final String constraints) {
        return new RteOperationStatus(CODE_NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS, 4, new Object[] {
                nvBlockDescriptor,
                nvSoftwareComponentInstance,
                constraints
        }, false);
    }
    public static final RteOperationStatus RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY(final String policy,
            final String strategy1, final String strategy2) {
        return new RteOperationStatus(CODE_RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY, 4, new Object[] {
                policy,
                strategy1,
                strategy2
        }, false);
    }
    public static final RteOperationStatus RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY(final String policy) {
        return new RteOperationStatus(CODE_RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY, 2, new Object[] {
                policy
        }, false);
    }
    public static final RteOperationStatus NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND(final String name) {
        return new RteOperationStatus(CODE_NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND, 4, new Object[] {
                name
        }, false);
    }
    public static final RteOperationStatus MULTIPLE_COM_LDCOM_SAME_IPDUREF(final String name) {
        return new RteOperationStatus(CODE_MULTIPLE_COM_LDCOM_SAME_IPDUREF, 4, new Object[] {
                name
        }, false);
    }
    public static final RteOperationStatus RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED(final String exclusiveArea,
            final String swcName) {
        return new RteOperationStatus(CODE_RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_OS_RESOURCE_OVERRULED, 2, new Object[] {
                exclusiveArea,
                swcName
        }, false);
    }
    public static final RteOperationStatus RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED(final String exclusiveArea,
            final String swcName) {
        return new RteOperationStatus(CODE_RTE_EXCLUSIVE_AREA_MECHANISM_USER_INPUT_NO_LOCK_OVERRULED, 2, new Object[] {
                exclusiveArea,
                swcName
        }, false);
    }
    public static final RteOperationStatus INTER_ECU_CS_SIGNAL_FAN_INOUT(final String sysSig, final String comSigs) {
        return new RteOperationStatus(CODE_INTER_ECU_CS_SIGNAL_FAN_INOUT, 4, new Object[] {
                sysSig,
                comSigs
        }, false);
    }
    public static final RteOperationStatus INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION(final String di,
            final String fid, final String rips) {
        return new RteOperationStatus(CODE_INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION, 4, new Object[] {
                di,
                fid,
                rips
        }, false);
    }
    public static final RteOperationStatus INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION(final String di,
            final String fid, final String rips) {
        return new RteOperationStatus(CODE_INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION, 4, new Object[] {
                di,
                fid,
                rips
        }, false);
    }
    public static final RteOperationStatus OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK(
            final String type, final String name, final String value) {
        return new RteOperationStatus(CODE_OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK, 4,
                new Object[] {
                        type,
                        name,
                        value
        }, false);
    }
    public static final RteOperationStatus OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK(
            final String type, final String name, final String value) {
        return new RteOperationStatus(CODE_OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK, 2,
                new Object[] {
                        type,
                        name,
                        value
        }, false);
    }
    public static final RteOperationStatus API_TIMEOUT_SMALLER_THAN_COUNTER_SECOND_PER_TICK(final String name,
            final String timeout) {
        return new RteOperationStatus(CODE_API_TIMEOUT_SMALLER_THAN_COUNTER_SECOND_PER_TICK, 4, new Object[] {
                name,
                timeout
        }, false);
    }
    public static final RteOperationStatus API_TIMEOUT_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK(final String name,
            final String timeout) {
        return new RteOperationStatus(CODE_API_TIMEOUT_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK, 2, new Object[] {
                name,
                timeout
        }, false);
    }
    public static final RteOperationStatus SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION(final String port,
            final String operation, final String task) {
        return new RteOperationStatus(CODE_SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION, 4, new Object[] {
                port,
                operation,
                task
        }, false);
    }
    public static final RteOperationStatus SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY(
            final String entry, final String task) {
        return new RteOperationStatus(CODE_SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY, 4,
                new Object[] {
                        entry,
                        task
        }, false);
    }
    public static final RteOperationStatus RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA(final String osResourceRef,
            final String exclusiveArea, final String swcName) {
        return new RteOperationStatus(CODE_RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA, 2, new Object[] {
                osResourceRef,
                exclusiveArea,
                swcName
        }, false);
    }
    public static final RteOperationStatus RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA(final String exclusiveArea, final String swcBswName,
            final String parameterName, final String constrId) {
        return new RteOperationStatus(CODE_RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA, 4, new Object[] {
                exclusiveArea,
                swcBswName,
                parameterName,
                constrId
        }, false);
    }
    public static final RteOperationStatus INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION(final String port,
            final String vdi) {
        return new RteOperationStatus(CODE_INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION, 4, new Object[] {
                port,
                vdi
        }, false);
    }
    public static final RteOperationStatus VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH(final String dataElement,
            final String sizeIndicatorType, final String comContainerPath, final String dynamicLengthDataType) {
        return new RteOperationStatus(CODE_VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH, 4, new Object[] {
                dataElement,
                sizeIndicatorType,
                comContainerPath,
                dynamicLengthDataType
        }, false);
    }
    public static final RteOperationStatus BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING(final String dataElement,
            final String comContainerPath) {
        return new RteOperationStatus(CODE_BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING, 4, new Object[] {
                dataElement,
                comContainerPath
        }, false);
    }
    public static final RteOperationStatus UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING(final String dataElement,
            final String comContainerPath) {
        return new RteOperationStatus(CODE_UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING, 4, new Object[] {
                dataElement,
                comContainerPath
        }, false);
    }
    public static final RteOperationStatus PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING(final String dataElement,
            final String comContainerPath, final String comSignalType) {
        return new RteOperationStatus(CODE_PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING, 4, new Object[] {
                dataElement,
                comContainerPath,
                comSignalType
        }, false);
    }
    public static final RteOperationStatus ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(
            final String initRunnableBatch, final String notOnEntryRunnableEntity, final String modeSwitchEvent) {
        return new RteOperationStatus(CODE_ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING, 4,
                new Object[] {
                        initRunnableBatch,
                        notOnEntryRunnableEntity,
                        modeSwitchEvent
        }, false);
    }
    public static final RteOperationStatus RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH(final String mappedRunnableEntities,
            final String notMappedRunnableEntities) {
        return new RteOperationStatus(CODE_RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH, 4, new Object[] {
                mappedRunnableEntities,
                notMappedRunnableEntities
        }, false);
    }
    public static final RteOperationStatus COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH(
            final String pduPath, final String ecucPartitionRef) {
        return new RteOperationStatus(CODE_COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH,
                4, new Object[] {
                        pduPath,
                        ecucPartitionRef
        }, false);
    }
    public static final RteOperationStatus RTE_DATA_MODEL_EXPORT_FAILURE() {
        return new RteOperationStatus(CODE_RTE_DATA_MODEL_EXPORT_FAILURE, 4, new Object[] {
        }, false);
    }
    public static final RteOperationStatus NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION(final String port, final String operation) {
        return new RteOperationStatus(CODE_NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION, 4, new Object[] {
                port,
                operation
        }, false);
    }
    public static final RteOperationStatus SVCAS_GENERATOR_OUTPUT_BSW_SCHED_ONLY() {
        return new RteOperationStatus(CODE_SVCAS_GENERATOR_OUTPUT_BSW_SCHED_ONLY, 2, new Object[] {
        }, false);
    }
    public static final RteOperationStatus SVCAS_NO_XFRM_IMPLEMENTATION_MAPPINGS() {
        return new RteOperationStatus(CODE_SVCAS_NO_XFRM_IMPLEMENTATION_MAPPINGS, 2, new Object[] {
        }, false);
    }
    public static final RteOperationStatus MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY(final String runnableEntity,
            final String swcBswMapping, final String bswModuleEntity) {
        return new RteOperationStatus(CODE_MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY, 4, new Object[] {
                runnableEntity,
                swcBswMapping,
                bswModuleEntity
        }, false);
    }
    public static final RteOperationStatus RULE_BASED_VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(final String dataTypeType,
            final String dataTypeName, final String valueSpecType, final String expectedType, final String origin) {
        return new RteOperationStatus(CODE_RULE_BASED_VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE, 4,
                new Object[] {
                        dataTypeType,
                        dataTypeName,
                        valueSpecType,
                        expectedType,
                        origin
        }, false);
    }
    public static final RteOperationStatus RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE(final String dataTypeName,
            final String valueSpecType, final String origin) {
        return new RteOperationStatus(CODE_RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE, 4, new Object[] {
                dataTypeName,
                valueSpecType,
                origin
        }, false);
    }
    public static final RteOperationStatus WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(final String executable, final String origin) {
        return new RteOperationStatus(CODE_WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER, 4, new Object[] {
                executable,
                origin
        }, false);
    }
}
