/*
 * Holds, as string constants in an interface with no methods, the element and value names of the
 * model's persisted text, grouped loosely by topic: data types, COM signals and transformer
 * chains, RTE and OS events, ports, components and runnables, exclusive areas and data
 * consistency, operations and mode groups, variable and parameter data, triggers, partitions,
 * tasks and schedule tables, buffers, API functions and trace filters. Every field is implicitly
 * public, static and final, so the explicit modifiers change nothing. Every initializer is a
 * literal, so every field is a compile-time constant. Java copies such constants into each class
 * that uses them, so after a value changes every dependent class must be recompiled. There is no
 * state and no call order: code either implements the interface to use the names unqualified or
 * writes IXmlNames.NAME.
 */
package lorlara.tresos.rte2.jaxb;

/**
 * This interface contains all names for the (pseudo)XML elements in the persistency file <br>
 * of the rteGen model.
 */
public interface IXmlNames
{
	/**
	 * The opening block holds short generic names such as name, type, category and origin that
	 * belong to no single topic. Nothing in these strings says which parent element they sit
	 * under, so code matching on them has to know its context from elsewhere.
	 */
	static final String ELEMENTS									= "elements";
	static final String NAME										= "name";
	static final String SHORTNAME									= "shortname";
	static final String ID											= "id";			/* we use ID instead of position for EEC types and I/O references */
	static final String MODEL										= "model";
	static final String QUEUED										= "queued";
	static final String QUEUE_LENGTH								= "queueLength";
	static final String TYPE										= "type";
	static final String CATEGORY									= "category";
	/**
	 * The time-related names carry their unit in the string itself. This one and PERIOD_NANOS,
	 * OFFSET_NANOS, CYCLE_LENGTH_NANOS and DURATION_NANOS end in Nanos.
	 * OS_SCHEDULETABLE_OFFSET_SECS, ACK_TIMEOUT_SECS and ALIVE_TIMEOUT_SECS end in Secs. The
	 * suffix is the only part of these names that tells the two scales apart.
	 */
	static final String TIMEOUT_NANOS								= "timeoutNanos";
	static final String ORIGIN										= "origin";

	static final String ECUC										= "ecuc";

	static final String OS_SCHEDULETABLE_OFFSET_SECS				= "osScheduleTableOffsetSecs";

	/**
	 * The six element kinds all end in Element and differ only in their leading word.
	 * DATA_TYPE_REF is "dataTypeRef", a separate string from IMPLEMENTATION_DATATYPE_REF
	 * ("implementationDataTypeRef") and APPL_DATA_TYPE_REF ("applicationDataTypeRef"), so the
	 * three references are not interchangeable.
	 */
	static final String PRIMITIVE_ELEMENT							= "primitiveElement";
	static final String STRUCTURE_ELEMENT							= "structureElement";
	static final String UNION_ELEMENT								= "unionElement";
	static final String ARRAY_ELEMENT								= "arrayElement";
	static final String POINTER_ELEMENT								= "pointerElement";
	static final String FUNCTION_POINTER_ELEMENT					= "functionPointerElement";
	static final String DATA_TYPE_REF								= "dataTypeRef";

	/* related to types of types */
	static final String IMPLEMENTATION_DATA_TYPES					= "implementationDataTypes";
	/**
	 * Each concrete data type name ends in ApplicationDataType or ImplementationDataType, matching
	 * the two collection names IMPLEMENTATION_DATA_TYPES and APPLICATION_DATA_TYPES.
	 * VOID_IMPLEMENTATION_DATA_TYPE has no application-side counterpart in this list, while array,
	 * primitive and record or structure forms appear on both sides.
	 */
	static final String ARRAY_APPLICATION_DATA_TYPE					= "arrayApplicationDataType";
	static final String ARRAY_IMPLEMENTATION_DATA_TYPE				= "arrayImplementationDataType";
	static final String FUNCTION_IMPLEMENTATION_DATA_TYPE			= "functionImplementationDataType";
	static final String POINTER_IMPLEMENTATION_DATA_TYPE			= "pointerImplementationDataType";
	static final String PRIMITIVE_IMPLEMENTATION_DATA_TYPE			= "primitiveImplementationDataType";
	static final String STRUCTURE_IMPLEMENTATION_DATA_TYPE			= "structureImplementationDataType";
	static final String UNION_IMPLEMENTATION_DATA_TYPE				= "unionImplementationDataType";
	static final String VOID_IMPLEMENTATION_DATA_TYPE				= "voidImplementationDataType";
	static final String APPLICATION_DATA_TYPES						= "applicationDataTypes";
	static final String COMPOUND_PRIMITIVE_APPLICATION_DATA_TYPE	= "compoundPrimitiveApplicationDataType";
	static final String PRIMITIVE_APPLICATION_DATA_TYPE				= "primitiveApplicationDataType";
	static final String RECORD_APPLICATION_DATA_TYPE				= "recordApplicationDataType";
	/**
	 * The value keeps capital S and A after the leading lowercase v, so it is not the plain
	 * camelCase form of the constant name. String.equals is case-sensitive, so a lookup spelled
	 * "vsaLinearArrayApplicationDataType" would not match.
	 */
	static final String VSA_LINEAR_ARRAY_APPLICATION_DATA_TYPE		= "vSALinearArrayApplicationDataType";

	static final String IMPLEMENTATION_DATATYPE_REF					= "implementationDataTypeRef";
	/**
	 * APPLICATION_DATA_TYPE is "applicationDataType" without a Ref suffix. It is a separate name
	 * from APPL_DATA_TYPE_REF further down, whose abbreviation exists only in the constant name;
	 * its string is spelled out in full.
	 */
	static final String APPLICATION_DATA_TYPE						= "applicationDataType";
	static final String SRC_TYPE									= "srcType";
	static final String REFERENCED_TYPE								= "referencedType";
	static final String UNDERLYING_TYPE_REF							= "underlyingTypeRef";

	static final String SIZE										= "size";
	static final String BASE_TYPE									= "baseType";
	static final String APPL_DATA_TYPE_REF							= "applicationDataTypeRef";
	static final String DATA_TYPE_PAIR								= "dataTypePair";
	/**
	 * Constants prefixed ENABLED_ here and below have values that never contain the word enabled.
	 * This one is "atomicAccess", and the others begin with "is", as in "isConstPointer",
	 * "isRteEmitter", "isTargetConst" and "isSchMScheduleTable". When tracing a name through
	 * stored text, search for the string, not the constant.
	 */
	static final String ENABLED_ATOMIC_ACCESS						= "atomicAccess";

	static final String ADDITIONAL_NATIVE_TYPE_QUALIFIER			= "additionalNativeTypeQualifier";
	static final String ENABLED_CONST_POINTER						= "isConstPointer";
	static final String TARGET_ADDITIONAL_NATIVE_TYPE_QUALIFIER		= "targetAdditionalNativeTypeQualifier";
	static final String ENABLED_RTE_EMITTER							= "isRteEmitter";
	static final String TARGET_TYPE_REF								= "targetTypeRef";
	static final String DEFINED_INIT_VALUE							= "definedInitValue";
	static final String ENABLED_TARGET_CONST						= "isTargetConst";
	static final String ZERO_INITIALIZATION_VALUE					= "zeroInitializationValue";
	static final String RAW_SUB_ARRAY_TYPE_REF						= "rawSubArrayTypeRef";
	static final String NEXT_DIMENSION_TYPE_REF						= "nextDimensionTypeRef";

	/**
	 * The rx and tx names come in matching pairs: RX_SIGNAL_INFOS with TX_SIGNAL_INFOS, and
	 * RX_SIGNAL_GROUP_INFOS with TX_SIGNAL_GROUP_INFOS further down. Only the first letter of each
	 * value differs.
	 */
	static final String TX											= "tx";
	static final String RX_SIGNAL_INFOS								= "rxSignalInfos";
	static final String SIGNAL_CONTAINER							= "signalContainer";
	static final String GROUP_SIGNAL_CONTAINERS						= "groupSignalContainers";
	static final String SIGNAL_GROUP_CONTAINER						= "signalGroupContainer";
	static final String TX_SIGNAL_INFOS								= "txSignalInfos";
	/**
	 * The value begins with a lowercase i followed by capital S, and IPdu keeps both capitals. The
	 * exact casing must be kept because comparisons on String values are case-sensitive.
	 */
	static final String I_SIGNAL_TO_I_PDU_MAPPING					= "iSignalToIPduMapping";
	static final String SIGNAL_INIT_VALUE							= "signalInitValue";
	static final String SIGNAL_INVALID_VALUE						= "signalInvalidValue";
	static final String SIGNAL_LENGTH								= "signalLength";
	static final String BIT_SIZE									= "bitSize";
	static final String BIT_POSITION								= "bitPosition";
	static final String META_DATA_PRESENT							= "metaDataPresent";
	static final String META_DATA_REQUIRED							= "metaDataRequired";
	static final String GROUP_SIGNAL								= "groupSignal";
	static final String RESULT_SIGNALS								= "resultSignals";
	static final String RESULT_SIGNAL_REF							= "resultSignalRef";
	static final String CALL_SIGNALS								= "callSignals";
	static final String CALL_SIGNAL_REF								= "callSignalRef";
	static final String TRANSFORMER_ERROR							= "transformerError";
	static final String MAPPED_GROUP_SIGNALS						= "mappedGroupSignals";

	/**
	 * From here most names come as plural and singular pairs, the plural for a collection and the
	 * singular for one entry, such as RECEIVE_SIGNALS with RECEIVE_SIGNAL or SEND_SIGNAL_GROUPS
	 * with SEND_SIGNAL_GROUP. The two strings in a pair differ only by a trailing s, so a
	 * one-letter slip swaps one for the other.
	 */
	static final String SIGNAL_REF									= "signalRef";
	static final String RECEIVE_SIGNALS								= "receiveSignals";
	static final String RECEIVE_SIGNAL								= "receiveSignal";
	static final String SEND_SIGNALS								= "sendSignals";
	static final String SEND_SIGNAL									= "sendSignal";

	static final String SIGNAL_CONTAINER_REF						= "signalContainerRef";
	static final String SIGNAL_NAME									= "signalName";
	static final String SIGNAL_PATH									= "signalPath";

	static final String SEND_SIGNAL_GROUPS							= "sendSignalGroups";
	static final String SEND_SIGNAL_GROUP							= "sendSignalGroup";
	static final String RECEIVE_SIGNAL_GROUPS						= "receiveSignalGroups";
	static final String RECEIVE_SIGNAL_GROUP						= "receiveSignalGroup";
	static final String SR_SERIALIZER_REF							= "srSerializerRef";
	static final String SEND_SIGNAL_REF								= "sendSignalRef";

	static final String SEND_SIGNAL_GROUP_MAPPINGS					= "sendSignalGroupMappings";
	static final String SEND_SIGNAL_GROUP_MAPPING_REF				= "sendSignalGroupMappingRef";
	// put in ANY for Send Signal Group Mapping:
	static final String INTRA_PARTITION_SEND_SIGNALS				= "intraPartitionSendSignals";
	static final String INTER_PARTITION_SEND_SIGNALS				= "interPartitionSendSignals";
	static final String INTRA_PARTITION_SEND_SIGNAL_GROUP_MAPPINGS	= "intraPartitionSendSignalGroupMappings";
	static final String INTER_PARTITION_SEND_SIGNAL_GROUP_MAPPINGS	= "interPartitionSendSignalGroupMappings";

	// Receive Signal Group Mapping:
	static final String RECEIVE_SIGNAL_REF							= "receiveSignalRef";
	static final String RECEIVE_SIGNAL_GROUP_MAPPINGS				= "receiveSignalGroupMappings";
	static final String RECEIVE_SIGNAL_GROUP_MAPPING_REF			= "receiveSignalGroupMappingRef";
	// put in ANY for Receive Signal Group Mapping:
	static final String INTRA_PARTITION_RECEIVE_SIGNALS				= "intraPartitionReceiveSignals";
	static final String INTER_PARTITION_RECEIVE_SIGNALS				= "interPartitionReceiveSignals";
	static final String INTRA_PARTITION_RECEIVE_SIGNAL_GROUP_MAPPINGS = "intraPartitionReceiveSignalGroupMappings";
	static final String INTER_PARTITION_RECEIVE_SIGNAL_GROUP_MAPPINGS = "interPartitionReceiveSignalGroupMappings";

	static final String SIGNAL_GROUP_MAPPING						= "signalGroupMapping";

	static final String RX_SIGNAL_GROUP_INFOS						= "rxSignalGroupInfos";
	static final String TX_SIGNAL_GROUP_INFOS						= "txSignalGroupInfos";

	static final String TRANSFORMER_CHAIN							= "transformerChain";
	/**
	 * The value is "inPlace" with a capital P, while the constant name runs the two words
	 * together. Code that builds the name from the constant's spelling would not reproduce the
	 * string.
	 */
	static final String INPLACE										= "inPlace";
	static final String TRANSFORMER_MODULE_INFO						= "transformerModuleInfo";
	static final String BUFFER_LENGTH								= "bufferLength";
	static final String TRANSFORMER_DATA_REF						= "transformerDataRef";
	static final String NEXT_TRANSFORMERS							= "nextTransformers";
	static final String TRANSFORMER_REF								= "transformerRef";
	static final String CHAIN_NAME									= "chainName";
	static final String TRANSFORMER_CHAIN_REF						= "transformerChainRef";
	static final String CHAIN_DATA									= "chainData";
	static final String TRANSFORMERS								= "transformers";

	static final String TRANSFORMER									= "transformer";
	/**
	 * The value keeps ECU in capitals inside an otherwise camelCase name ("intraECUTransformer"),
	 * unlike "intraPartition…" names elsewhere, where only the first letter after intra is
	 * capitalized.
	 */
	static final String INTRA_ECU_TRANSFORMER						= "intraECUTransformer";

	static final String EXECUTE_DESPITE_DATA_UNAVAILABILITY			= "executeDespiteDataUnavailability";
	static final String ORIGINAL_DATA_POLICY						= "originalDataPolicy";
	static final String BUFFER_POLICY								= "bufferPolicy";

	static final String PROTOCOL									= "protocol";
	static final String HEADER_LENGTH								= "headerLength";

	/**
	 * These names identify transformer kinds and properties. The serializer and deserializer names
	 * pair a cs or sr prefix with the same suffix, for example "csSerializer" and "srSerializer".
	 * Of the names here, only INV_TRANSFORMER has a plural form, INV_TRANSFORMERS
	 * ("invTransformers"), further down.
	 */
	static final String TRANSFORMER_CLASS							= "transformerClass";
	static final String TRANSFORMER_PATH							= "transformerPath";
	static final String TRANSFORMATION_TECHNOLOGY					= "transformationTechnology";
	static final String CS_DESERIALIZER								= "csDeserializer";
	static final String CS_SERIALIZER								= "csSerializer";
	static final String INV_TRANSFORMER								= "invTransformer";
	static final String ORIGINAL_DATA_TRANSFORMER					= "originalDataTransformer";
	static final String SR_DESERIALIZER								= "srDeserializer";
	static final String SR_SERIALIZER								= "srSerializer";
	static final String STD_TRANSFORMER								= "stdTransformer";

	/**
	 * The constant names here do not spell out the partition prefix that the values carry. The two
	 * constants containing IP_ map to values beginning with interPartition. The two without IP_
	 * map to values beginning with intraPartition. In each pair, the SIGS constant holds the value
	 * ending in Signals and the SIG_GROUPS constant the value ending in SignalGroups.
	 */
	static final String MERGED_SR_CHAINS_OF_IP_SIGS					= "interPartitionMergedSRChainsOfSignals";
	static final String MERGED_SR_CHAINS_OF_SIG_GROUPS				= "intraPartitionMergedSRChainsOfSignalGroups";

	static final String MERGED_SR_CHAINS_OF_IP_SIG_GROUPS			= "interPartitionMergedSRChainsOfSignalGroups";
	static final String MERGED_SR_CHAINS_OF_SIGS					= "intraPartitionMergedSRChainsOfSignals";

	static final String FUNCTION									= "function";
	static final String MODULE										= "module";
	/**
	 * The value is "transformerErrorHandling", without the word enable that the constant name
	 * adds. The next two values, like the two above, also differ from their constant names, using
	 * the abbreviations "Sigs" and "SigGrp" inside "allMergedTransformersOf…".
	 */
	static final String ENABLE_TRANSFORMER_ERROR_HANDLING			= "transformerErrorHandling";
	static final String TRANSFORMER_BUFFER_LENGTH_TYPE				= "transformerBufferLengthType";
	/**
	 * The two values differ in more than the last word: one ends "OfAllSigs" and the other
	 * "OfAllSigGrp". The group form is singular and abbreviated, so neither string can be derived
	 * from the other by a simple rule.
	 */
	static final String ALL_MERGED_TRANSFORMERS_SIGS				= "allMergedTransformersOfAllSigs";
	static final String ALL_MERGED_TRANSFORMERS_SIG_GROUP			= "allMergedTransformersOfAllSigGrp";
	static final String INV_TRANSFORMERS							= "invTransformers";

	static final String EVENTS										= "events";

	/**
	 * Each event kind in this block ends in EventInstance, except
	 * MODE_SWITCH_EVENT_GROUP_INSTANCE, which ends in EventGroupInstance. BSW-specific kinds carry
	 * a bsw prefix in the value; the rest start directly with the event's own words.
	 */
	static final String BACKGROUND_EVENT_INSTANCE					= "backgroundEventInstance";

	static final String BSW_OPERATION_INVOKED_EVENT_INSTANCE		= "bswOperationInvokedEventInstance";
	static final String DATA_RECEIVED_EVENT_INSTANCE				= "dataReceivedEventInstance";
	static final String DATA_RECEIVE_ERROR_EVENT_INSTANCE			= "dataReceiveErrorEventInstance";
	static final String DATA_SEND_COMPLETED_EVENT_INSTANCE			= "dataSendCompletedEventInstance";
	static final String DATA_WRITE_COMPLETED_EVENT_INSTANCE			= "dataWriteCompletedEventInstance";
	static final String EXTERNAL_TRIGGER_OCCURRED_EVENT_INSTANCE	= "externalTriggerOccurredEventInstance";
	static final String INIT_EVENT_INSTANCE							= "initEventInstance";
	static final String INTERNAL_TRIGGER_OCCURRED_EVENT_INSTANCE	= "internalTriggerOccurredEventInstance";
	static final String MODE_SWITCHED_ACK_EVENT_INSTANCE			= "modeSwitchedAckEventInstance";
	static final String MODE_SWITCH_EVENT_GROUP_INSTANCE			= "modeSwitchEventGroupInstance";
	static final String MODE_SWITCH_EVENT_INSTANCE					= "modeSwitchEventInstance";
	static final String MODE_SWITCH_STEP_FINISHED_EVENT_INSTANCE	= "modeSwitchStepFinishedEventInstance";
	static final String OPERATION_INVOKED_EVENT_INSTANCE			= "operationInvokedEventInstance";
	static final String SYNCHRONOUS_SERVER_FINISHED_EVENT_INSTANCE	= "synchronousServerFinishedEventInstance";
	static final String ASYNCHRONOUS_SERVER_CALL_RETURNS_EVENT_INSTANCE = "asynchronousServerCallReturnsEventInstance";
	static final String TIMING_EVENT_INSTANCE						= "timingEventInstance";
	static final String TRANSFORMER_HARD_ERROR_EVENT_INSTANCE		= "transformerHardErrorEventInstance";

	/**
	 * OS_EVENTS and OS_EVENT, and USED_OS_EVENTS and USED_OS_EVENT below, are two separate plural
	 * and singular pairs. The osEventName and osEventRef names further down are further distinct
	 * strings, not derived forms.
	 */
	static final String OS_EVENTS									= "osEvents";
	static final String OS_EVENT									= "osEvent";

	static final String USED_OS_EVENTS								= "usedOsEvents";

	static final String EVENT_INSTANCES								= "eventInstances";
	static final String EVENT_INSTANCE_REF							= "eventInstanceRef";
	static final String OS_EVENT_NAME 	 							= "osEventName";
	
	static final String USED_OS_EVENT								= "usedOsEvent";

	static final String POSITION									= "position";
	static final String EVENT_NAME									= "eventName";

	/**
	 * The reference spells Received with a d, while DATA_RECEIVE_ERROR_EVENT_INSTANCE spells
	 * Receive. The two strings cannot be turned into each other by adding or removing a Ref or
	 * Instance suffix.
	 */
	static final String DATA_RECEIVED_ERROR_EVENT_REF				= "dataReceivedErrorEventRef";
	static final String ACTIVATION_REASON_REF						= "activationReasonRef";
	static final String MAPPED_TIMING_REF							= "mappedTimingRef";
	static final String EVENT_TYPE									= "eventType";

	static final String OS_EVENT_REF								= "osEventRef";
	/**
	 * Task event mappings and direct called event mappings each have a plural collection name and
	 * a singular entry name. Both families share the ending "EventMapping(s)" and differ only in
	 * their leading word.
	 */
	static final String TASK_EVENT_MAPPINGS							= "taskEventMappings";
	static final String TASK_EVENT_MAPPING							= "taskEventMapping";
	static final String DIRECT_CALLED_EVENT_MAPPINGS				= "directCalledEventMappings";
	static final String DIRECT_CALLED_EVENT_MAPPING					= "directCalledEventMapping";

	static final String NAME_PREFIX									= "namePrefix";

	static final String ACTION										= "action";
	static final String EVENT_BIT_POSITION							= "eventBitPosition";
	static final String FORCE_UNCONNECTED							= "forceUnconnected";

	static final String EXECUTABLES									= "executables";
	static final String EXECUTABLE_REF								= "executableRef";

	static final String PARAMETER_DATA_INSTANCE_REF					= "parameterDataInstanceRef";
	static final String DIRECTION									= "direction";

	static final String ARGUMENTS									= "arguments";

	/**
	 * These values start with a single lowercase letter followed by a capital, as in "pArgument"
	 * and "rArgument". The same p and r prefix pattern recurs in the operation, variable data,
	 * parameter data, mode group and trigger names further down.
	 */
	static final String P_ARGUMENT									= "pArgument";
	static final String R_ARGUMENT									= "rArgument";


	static final String RUNNABLE_ARGUMENTS							= "runnableArguments";
	static final String RUNNABLE_ARGUMENT							= "runnableArgument";

	static final String PROVIDE_PORTS								= "providePorts";
	static final String PORT										= "port";
	static final String PORT_INTERFACE								= "portInterface";
	/**
	 * The plural and singular values are "portDefinedArguments" and "portDefinedArgument", longer
	 * than the constant names. PORT_ARGUMENT_VALUE holds just "value", so the string on its own
	 * says nothing about ports and relies on its surrounding element for meaning.
	 */
	static final String PORT_ARGUMENTS								= "portDefinedArguments";
	static final String PORT_ARGUMENT								= "portDefinedArgument";
	static final String PORT_ARGUMENT_VALUE							= "value";
	
	static final String REQUIRE_PORTS								= "requirePorts";

	static final String SWC_R_PORT_INSTANCE_REF						= "swcRPortInstanceRef";
	static final String SWC_P_PORT_INSTANCE_REF						= "swcPPortInstanceRef";

	/**
	 * The collection name is followed by three BSW instance kinds: called, interrupt and
	 * schedulable. All three values begin with "bsw" and end in "Instance".
	 */
	static final String BSW_MODULE_ENTITIES							= "bswModuleEntities";
	static final String BSW_CALLED_INSTANCE							= "bswCalledInstance";
	static final String BSW_INTERRUPT_INSTANCE						= "bswInterruptInstance";
	static final String BSW_SCHEDULABLE_INSTANCE					= "bswSchedulableInstance";

	static final String BSW_MODULE_DESCRIPTION						= "bswModuleDescription";
	static final String BSW_IMPLEMENTATION							= "bswImplementation";
	static final String INTERNAL_BEHAVIOR							= "internalBehavior";

	static final String OBJECT_CODE									= "objectCode";

	static final String BSNPS										= "bsnps";
	static final String BSNP										= "bsnp";
	static final String POSTFIX										= "postfix";
	static final String SHARED										= "shared";

	static final String SOFTWARE_COMPONENTS							= "softwareComponents";
	static final String ATOMIC_SWC									= "atomicSwc";
	/**
	 * The collection value is spelled out as "parameterSoftwareComponents", while the singular
	 * PARAMETER_SWC is "parameterSwc". The two are therefore not a plain plural and singular pair
	 * of the same string.
	 */
	static final String PARAMETER_SWCS								= "parameterSoftwareComponents";
	static final String PARAMETER_SWC								= "parameterSwc";
	static final String NV_SWC										= "nvSwc";

	static final String BSW_MODULES									= "bswModules";
	static final String BSW_MODULE									= "bswModule";
	static final String SW_COMPONENT_PROTOTYPE						= "swComponentPrototype";
	static final String COMPONENT_TYPE_NAME							= "componentTypeName";

	static final String RUNNABLES									= "runnables";
	static final String RUNNABLE									= "runnable";
	static final String MAPPED_EXECUTABLE_INSTANCE_REF				= "mappedExecutableInstanceRef";

	static final String INTER_RUNNABLE_VARIABLE						= "interRunnableVariable";
	static final String IMPLICIT_INTER_RUNNABLE_VARIABLES			= "implicitInterRunnableVariables";
	static final String EXPLICIT_INTER_RUNNABLE_VARIABLES			= "explicitInterRunnableVariables";

	static final String EXCLUSIVE_AREAS								= "exclusiveAreas";
	static final String EXCLUSIVE_AREA								= "exclusiveArea";
	static final String EXCLUSIVE_AREA_REF							= "exclusiveAreaRef";
	/**
	 * Several exclusive-area values differ from their constant names. RUNS_IN_EXCLUSIVE_AREAS is
	 * "runsInsideExclusiveAreas", CAN_ENTER_EXECUTABLES is "canEnterExecutableInstances",
	 * RUNS_IN_EXECUTABLES is "runsInsideExecutableInstances" and EA_IMPL_CONTAINER is the short
	 * "eaImpl".
	 */
	static final String RUNS_IN_EXCLUSIVE_AREAS						= "runsInsideExclusiveAreas";
	static final String EA_IMPL_MECHANISM							= "exclusiveAreaImplMechanism";
	static final String CAN_ENTER_EXECUTABLES						= "canEnterExecutableInstances";
	static final String RUNS_IN_EXECUTABLES							= "runsInsideExecutableInstances";
	static final String EA_IMPL_CONTAINER							= "eaImpl";

	static final String INTER_RUNNABLE_VARIABLE_REF					= "interRunnableVariableRef";

	static final String INDIRECT_API								= "indirectAPI";
	static final String ENABLE_TAKE_ADDRESS							= "enableTakeAddress";
	static final String EXECUTABLE									= "executable";
	static final String ACTIVATION_REASONS							= "activationReasons";
	static final String ACTIVATION_REASON							= "activationReason";

	/**
	 * Both values begin with the uppercase ASR31, unlike the lowercase first letter of almost
	 * every other name here. A case-insensitive match is not what String.equals does, so the
	 * capitals must be kept.
	 */
	static final String ASR31_SCH_M_EXCLUSIVE_AREA_API_SUPPORT 		= "ASR31SchMExclusiveAreaAPISupport";
	static final String ASR31_SCH_M_EXCLUSIVE_AREA_API_USE_INSTANCE_PARAMETER = "ASR31SchMExclusiveAreaAPIUseInstanceParameter";

	static final String DIRECT_CALLERS								= "directCallers";
	static final String DIRECT_CALLER								= "directCaller";

	static final String C_TYPED_PER_INSTANCE_MEMORYS				= "cTypedPerInstanceMemorys";
	static final String AR_TYPED_PER_INSTANCE_MEMORYS				= "arTypedPerInstanceMemorys";
	static final String C_TYPED_PER_INSTANCE_MEMORY					= "cTypedPerInstanceMemory";
	static final String AR_TYPED_PER_INSTANCE_MEMORY				= "arTypedPerInstanceMemory";


	/**
	 * CONFIGURED_DATA_CONSISTENCY_MECHANISM and DATA_CONSISTENCY_MECHANISM name two separate
	 * elements. The ten strings that follow, from No_Data_Consistency through Unconfigured, are
	 * written as capitalized words joined by underscores, unlike the camelCase names in the rest
	 * of the interface.
	 */
	static final String CONFIGURED_DATA_CONSISTENCY_MECHANISM		= "configuredDataConsistencyMechanism";
	static final String DATA_CONSISTENCY_MECHANISM					= "dataConsistencyMechanism";
	static final String OPTIMIZATION_REASON							= "optimizationReason";

	static final String NO_DATA_CONSISTENCY							= "No_Data_Consistency"; // IMPORTANT: keep the names exactly as defined in the schema
	static final String OS_RESOURCE									= "OS_Resource";
	static final String COOPERATIVE_RUNNABLE						= "Cooperative_Runnable";
	static final String ALL_INTERRUPT_BLOCKING						= "All_Interrupt_Blocking";
	static final String OS_INTERRUPT_BLOCKING						= "OS_Interrupt_Blocking";
	static final String EB_FAST_LOCK								= "EB_Fast_Lock";
	static final String OS_SPINLOCK									= "OS_Spinlock";
	static final String RTE_PLUGIN									= "RTE_Plugin";
	static final String USER_CALLOUT								= "User_Callout";
	static final String UNCONFIGURED								= "Unconfigured";

	/**
	 * The intra and inter partition operation references differ only in their first word.
	 * P_OPERATION_INSTANCE_REF and OPERATION_INSTANCE_REF below are further separate strings, so
	 * four different names can refer to operation instances.
	 */
	static final String INTRA_PARTITION_P_OPERATION_INSTANCE_REF	= "intraPartitionPOperationInstanceRef";
	static final String INTER_PARTITION_P_OPERATION_INSTANCE_REF	= "interPartitionPOperationInstanceRef";
	static final String P_OPERATION_INSTANCES						= "pOperationInstances";
	static final String P_OPERATION_INSTANCE_REF					= "pOperationInstanceRef";
	static final String OPERATION_INSTANCE_REF						= "operationInstanceRef";

	/**
	 * The constant names are short, but the values are the full strings, such as
	 * "bswPOperationInstance" and "rOperationInstance". The BSW forms add a bsw prefix in front of
	 * the same p or r operation instance words.
	 */
	static final String BSW_POI										= "bswPOperationInstance";
	static final String BSW_ROI										= "bswROperationInstance";
	static final String POI											= "pOperationInstance";
	static final String ROI											= "rOperationInstance";

	static final String OPERATION_INSTANCES							= "operationInstances";

	static final String APPLICATION_ERRORS							= "applicationErrors";
	static final String APPLICATION_ERROR							= "applicationError";
	static final String ERROR_CODE									= "errorCode";
	static final String ERROR_NAME									= "errorName";
	static final String OPERATION_INVOKED_EVENT_INSTANCE_REF		= "operationInvokedEventInstanceRef";

	// in persistency it's "argumentTypeRef"
	static final String ARGUMENT_TYPE_REF							= "argumentTypeRef";
	/**
	 * The value is "serverArgImplPolicy", which shares only "ImplPolicy" with the constant name.
	 * Look it up by the string when searching stored text.
	 */
	static final String ARGUMENT_IMPL_POLICY_TYPE					= "serverArgImplPolicy";

	static final String MODE_DECLARATION_GROUP_INSTANCE_REF			= "modeDeclarationGroupInstanceRef";
	static final String MODE_DECLARATION_GROUP_INSTANCES 			= "modeDeclarationGroupInstances";

	static final String ENHANCED_MODE_API							= "enhancedModeApi";

	static final String ON_TRANSITION_VALUE							= "onTransitionValue";
	static final String ORDER 										= "order";
	static final String PREFIX 										= "prefix";

	static final String INIT_MODE_REF								= "initModeRef";
	static final String MODE_DECLARATIONS							= "modeDeclarations";
	static final String MODE_DECLARATION 							= "modeDeclaration";

	static final String MODE_SWITCHED_ACK							= "modeSwitchedAck";
	static final String R_MODE_DECLARATION_GROUP_INSTANCE_REF		= "rModeDeclarationGroupInstanceRef";

	/**
	 * These two mode group references are the intra and inter partition forms of the same p mode
	 * declaration group instance reference. R_MODE_DECLARATION_GROUP_INSTANCE_REF above covers the
	 * r side with a single name.
	 */
	static final String PMDGI_INTER_P_REF							= "interPartitionPModeDeclarationGroupInstanceRef";
	static final String PMDGI_INTRA_P_REF							= "intraPartitionPModeDeclarationGroupInstanceRef";

	static final String SUPPORTS_ASYNC_MODE_SWITCH					= "supportsAsyncModeSwitch";
	static final String MODE_TYPE									= "modeType";

	static final String MODE_TYPE_DEFINE							= "modeTypeDefine";
	static final String MODE_TRANSITION_DEFINE 						= "modeTransitionDefine";
	static final String INIT_MODE_DEFINE 							= "initModeDefine";

	/**
	 * The four mode group instance kinds form a bsw or swc by P or R grid. The two constants
	 * prefixed RTE_ hold values beginning with "swc", not "rte".
	 */
	static final String BSW_PMDGI									= "bswPModeDeclarationGroupInstance";
	static final String BSW_RMDGI									= "bswRModeDeclarationGroupInstance";
	static final String RTE_PMDGI									= "swcPModeDeclarationGroupInstance";
	static final String RTE_RMDGI									= "swcRModeDeclarationGroupInstance";

	static final String VARIABLE_DATA_INSTANCE_REF					= "variableDataInstanceRef";
	static final String VARIABLE_DATA_INSTANCES						= "variableDataInstances";
	/**
	 * The four variable data instance kinds pair a p or r prefix with an optional bsw prefix.
	 * BSW_RRVDI holds "bswRVariableDataInstance", the r counterpart of BSW_PVDI's
	 * "bswPVariableDataInstance".
	 */
	static final String BSW_PVDI									= "bswPVariableDataInstance";
	static final String BSW_RRVDI									= "bswRVariableDataInstance";
	static final String PVDI										= "pVariableDataInstance";
	static final String RVDI										= "rVariableDataInstance";

	static final String R_VARIABLE_DATA_INSTANCE_REF				= "rVariableDataInstanceRef";
	static final String P_VARIABLE_DATA_INSTANCE_REF				= "pVariableDataInstanceRef";

	static final String VARIABLE_DATA_PROTOTYPE						= "variableDataPrototype";

	static final String DATA_TYPE_PAIR_OF_OUTER_PORT				= "dataTypePairOfOuterPort";

	static final String ACK_REQUEST									= "ackRequest";
	/**
	 * These two timeout values end in Secs, while COMMUNICATION_TIMEOUT and HANDLE_TIMEOUT below
	 * carry no unit in their strings.
	 */
	static final String ACK_TIMEOUT_SECS							= "ackTimeoutSecs";
	static final String ALIVE_TIMEOUT_SECS							= "aliveTimeoutSecs";
	static final String COMMUNICATION_TIMEOUT						= "communicationTimeout";
	static final String DIRECTLY_READ_FROM_COM						= "directlyReadFromCom";
	static final String ENABLE_UPDATE								= "enableUpdate";
	static final String HANDLE_TIMEOUT 								= "handleTimeout";
	static final String HANDLE_NEVER_RECEIVED						= "handleNeverReceived";
	static final String CONNECTED_VARIABLE_DATA_INSTANCES			= "connectedVariableDataInstances";
	static final String INTRA_PARTITION_VARIABLE_DATA_INSTANCES		= "intraPartitionVariableDataInstances";
	static final String INTER_PARTITION_VARIABLE_DATA_INSTANCES		= "interPartitionVariableDataInstances";

	static final String SENDER_IMPLEMENTATION_DATATYPE_REF			= "senderImplementationDataTypeRef";

	static final String SEND_WRITE_EXECUTABLES						= "sendWriteExecutables";
	static final String READ_RECEIVE_EXECUTABLES					= "readReceiveExecutables";
	
	static final String READ_RECEIVE_API_REF						= "readReceiveAPIRef";

	/**
	 * The value writes a digit 2 where the constant name has _TO_, and lowercases "com" after it,
	 * giving "receiveTransformables2comTimeoutFactors". It must be reproduced character for
	 * character.
	 */
	static final String RECEIVE_TRANSFORMABLES_TO_COM_TIMEOUT_FACTORS = "receiveTransformables2comTimeoutFactors";

	static final String R_TRIGGER_REF								= "rTriggerRef";
	static final String TRIGGER_EVENTS								= "triggerEvents";

	static final String TRIGGER_EVENT_REF							= "triggerEventRef";
	static final String TRIGGER_POINT								= "triggerPoint";
	
	static final String TRIGGER										= "trigger";
	static final String EXTERNAL_R_TRIGGER_REF						= "externalRTriggerRef";
	static final String RELEASED_TRIGGER_REF						= "releasedTriggerRef";

	/**
	 * The eight trigger kinds cover every combination of bsw or swc, External or Internal, and P
	 * or R, and every value follows the pattern prefix, scope, letter, then "Trigger".
	 */
	static final String BSW_EXTERNAL_P_TRIGGER						= "bswExternalPTrigger";
	static final String BSW_EXTERNAL_R_TRIGGER						= "bswExternalRTrigger";
	static final String BSW_INTERNAL_P_TRIGGER						= "bswInternalPTrigger";
	static final String BSW_INTERNAL_R_TRIGGER						= "bswInternalRTrigger";
	static final String SWC_EXTERNAL_P_TRIGGER						= "swcExternalPTrigger";
	static final String SWC_EXTERNAL_R_TRIGGER						= "swcExternalRTrigger";
	static final String SWC_INTERNAL_P_TRIGGER						= "swcInternalPTrigger";
	static final String SWC_INTERNAL_R_TRIGGER						= "swcInternalRTrigger";
	static final String TRIGGER_INSTANCES							= "triggerInstances";
	static final String SW_IMPL_POLICY								= "swImplPolicy";

	static final String R_PARAMETER_DATA_INSTANCE_REF				= "rParameterDataInstanceRef";
	/**
	 * The value is "intraPartitionPParameterDataInstanceRef", which names the intra partition p
	 * side although the constant name says only CONNECTED.
	 */
	static final String CONNECTED_PARAMETER_DATA_INSTANCE_REF		= "intraPartitionPParameterDataInstanceRef";

	static final String PARAMETER_DATA_INSTANCES					= "parameterDataInstances";
	static final String LOCAL_PARAMETER_DATA_INSTANCE				= "localParameterDataInstance";
	static final String R_PARAM_DATA_INST							= "rParameterDataInstance";
	static final String P_PARAM_DATA_INST							= "pParameterDataInstance";

	static final String NAME_IN_DATA_GROUP_INSTANCE					= "nameInDataGroupInstance";

	/**
	 * The value is the short "intraPartitionSR" and contains none of the words in the constant's
	 * name beyond the partition prefix.
	 */
	static final String INTRA_PARTITION_RVDI						= "intraPartitionSR";

	static final String PARTITIONS									= "partitions";
	static final String PARTITION									= "partition";

	static final String BSW_PARTITION_REF							= "bswPartitionRef";

	static final String INTRA_PARTITION								= "intraPartition";
	static final String INTER_PARTITION								= "interPartition";

	static final String TASKS										= "tasks";
	static final String TASK_REF									= "taskRef";

	/**
	 * Both values begin with a capital I, unlike the camelCase names around them. Because
	 * String.equals is case-sensitive, "interrupts" would not match.
	 */
	static final String INTERRUPTS	 								= "Interrupts";
	static final String INTERRUPT	 								= "Interrupt";

	static final String SRC_PARTITONS								= "srcPartitions";

	static final String PARTITION_REF								= "partitionRef";
	static final String DEST_PARTITION_REF							= "destPartitionRef";
	static final String TASK_NAME									= "taskName";
	static final String AUTOSTART									= "autostart";
	static final String BACKGROUND_TASK								= "backgroundTask";
	static final String PERIOD_NANOS								= "periodNanos";
	static final String OFFSET_NANOS								= "offsetNanos";
	static final String CYCLE_LENGTH_NANOS							= "cycleLengthNanos";
	static final String MAPPING_SCENARIO							= "mappingScenario";
	static final String MAX_EVENT_BUFFER_BIT_POSITION				= "maxEventBufferBitPosition";
	static final String SCH_M_TASK									= "schMTask";
	/**
	 * PRIORITY, RUNTIME_PRIORITY and CONFIGURED_PRIORITY are three separate element names, so
	 * reading or writing one does not affect the others.
	 */
	static final String PRIORITY									= "priority";
	static final String RUNTIME_PRIORITY							= "runtimePriority";
	static final String CONFIGURED_PRIORITY							= "configuredPriority";
	static final String TASK_SCHEDULE								= "taskSchedule";
	static final String TASK_TYPE									= "taskType";

	static final String TASK										= "task";
	static final String OS_APPLICATION								= "osApplication";

	static final String PARTITION_SUFFIX							= "partitionSuffix";
	static final String CAN_BE_RESTARTED							= "canBeRestarted";
	static final String CORE_ID										= "coreId";
	
	static final String COM_TASK_REF								= "comTaskRef";		

	/**
	 * The schedule table names include two activation-mechanism names with schM and rte prefixes
	 * and the Nanos duration name. The ENABLED_ constant holds "isSchMScheduleTable", following
	 * the is-prefix pattern used by the other ENABLED_ names.
	 */
	static final String OS_SCHEDULETABLES                        	= "osScheduleTables";
	static final String OS_SCHEDULETABLE                         	= "osScheduleTable";
	static final String ENABLED_SCHM_SCHEDULE_TABLE              	= "isSchMScheduleTable";
	static final String SCHM_OS_SCHEDULETABLE_ACTIVATION_MECHANISM 	= "schMOsScheduleTableActivationMechanism";
	static final String RTE_OS_SCHEDULETABLE_ACTIVATION_MECHANISM 	= "rteOsScheduleTableActivationMechanism";
	static final String DURATION_NANOS                           	= "durationNanos";

	static final String RECEIVE_BUFFERS								= "receiveBuffers";
	static final String RECEIVE_BUFFER								= "receiveBuffer";
	static final String RECEIVE_BUFFER_REF							= "receiveBufferRef";

	static final String DATA_HANDLE_VARIABLES						= "dataHandleVariables";
	static final String DATA_HANDLE_VARIABLE						= "dataHandleVariable";
	static final String BUFFER_VARIABLE								= "bufferVariable";
	
	static final String DATA_HANDLE_VARIABLE_REFS					= "dataHandleVariableRefs";
	static final String DATA_HANDLE_VARIABLE_REF					= "dataHandleVariableRef";
	
	/**
	 * The values use the singular "Runnable" inside both strings
	 * ("rteInitializationRunnableBatches" and "rteInitializationRunnableBatch"), where the
	 * constant names say RUNNABLES.
	 */
	static final String RTE_INITIALIZATION_RUNNABLES_BATCHES 		= "rteInitializationRunnableBatches";
	static final String RTE_INITIALIZATION_RUNNABLES_BATCH 			= "rteInitializationRunnableBatch";

	/**
	 * The value spells out "cooperativeTaskGroups", while the singular TASK_GROUP is "taskGroup"
	 * without the cooperative prefix.
	 */
	static final String COOP_TASK_GROUPS							= "cooperativeTaskGroups";
	static final String TASK_GROUP									= "taskGroup";

	/**
	 * Every API function name from here to the end of this block ends in "APIFunction" with API in
	 * capitals. One group carries a schM prefix in its values; the remaining names have no such
	 * prefix.
	 */
	static final String APIS										= "apis";
	static final String API_REF										= "apiRef";
	static final String EXTERNAL_NAME								= "externalName";
	static final String SCHM_CALL_ASYNCHRONOUS_API_FUNCTION			= "schMCallAsynchronousAPIFunction";
	static final String SCHM_CALL_SYNCHRONOUS_API_FUNCTION			= "schMCallSynchronousAPIFunction";
	static final String SCHM_RESULT_API_FUNCTION					= "schMResultAPIFunction";
	static final String SCHM_ENTER_API_FUNCTION     				= "schMEnterAPIFunction";
	static final String SCHM_EXIT_API_FUNCTION						= "schMExitAPIFunction";
	static final String SCHM_MODE_API_FUNCTION						= "schMModeAPIFunction";
	static final String SCHM_SWITCH_ACK_API_FUNCTION				= "schMSwitchAckAPIFunction";
	static final String SCHM_SWITCH_API_FUNCTION					= "schMSwitchAPIFunction";
	static final String SCHM_RECEIVE_API_FUNCTION					= "schMReceiveAPIFunction";
	static final String SCHM_SEND_API_FUNCTION						= "schMSendAPIFunction";
	static final String SCHM_ACT_MAIN_FUNCTION_API_FUNCTION			= "schMActMainFunctionAPIFunction";
	static final String SCHM_TRIGGER_API_FUNCTION					= "schMTriggerAPIFunction";
	static final String C_DATA_API_FUNCTION							= "cDataAPIFunction";
	static final String CALL_ASYNCHRONOUS_API_FUNCTION				= "callAsynchronousAPIFunction";
	static final String CALL_SYNCHRONOUS_API_FUNCTION				= "callSynchronousAPIFunction";
	static final String RESULT_BLOCKING_API_FUNCTION				= "resultBlockingAPIFunction";
	static final String RESULT_NON_BLOCKING_API_FUNCTION			= "resultNonBlockingAPIFunction";
	static final String ENTER_API_FUNCTION							= "enterAPIFunction";
	static final String EXIT_API_FUNCTION							= "exitAPIFunction";
	static final String IRV_I_READ_API_FUNCTION						= "irvIReadAPIFunction";
	static final String IRV_I_WRITE_API_FUNCTION					= "irvIWriteAPIFunction";
	static final String IRV_READ_API_FUNCTION						= "irvReadAPIFunction";
	static final String IRV_WRITE_API_FUNCTION						= "irvWriteAPIFunction";
	static final String ENHANCED_MODE_API_FUNCTION					= "enhancedModeAPIFunction";

	/**
	 * The constants prefixed RTE_ hold values without any rte prefix, for example
	 * "modeAPIFunction", "switchAPIFunction" and "triggerAPIFunction". They sit beside the
	 * schM-prefixed forms of the same operations listed above.
	 */
	static final String RTE_MODE_API_FUNCTION						= "modeAPIFunction";
	static final String RTE_SWITCH_ACK_BLOCKING_API_FUNCTION		= "switchAckBlockingAPIFunction";
	static final String RTE_SWITCH_ACK_NON_BLOCKING_API_FUNCTION	= "switchAckNonBlockingAPIFunction";
	static final String RTE_SWITCH_API_FUNCTION						= "switchAPIFunction";
	static final String PIM_API_FUNCTION							= "pimAPIFunction";
	static final String PRM_API_FUNCTION							= "prmAPIFunction";
	static final String D_READ_API_FUNCTION			 				= "dReadAPIFunction";

	static final String FEEDBACK_BLOCKING_API_FUNCTION			 	= "feedbackBlockingAPIFunction";
	static final String FEEDBACK_NON_BLOCKING_API_FUNCTION			= "feedbackNonBlockingAPIFunction";
	static final String INVALIDATE_API_FUNCTION			 			= "invalidateAPIFunction";
	static final String IS_UPDATED_API_FUNCTION						= "isUpdatedAPIFunction";
	static final String READ_API_FUNCTION							= "readAPIFunction";
	static final String RECEIVE_BLOCKING_API_FUNCTION				= "receiveBlockingAPIFunction";
	static final String RECEIVE_NON_BLOCKING_API_FUNCTION			= "receiveNonBlockingAPIFunction";
	static final String SEND_API_FUNCTION							= "sendAPIFunction";
	static final String WRITE_API_FUNCTION							= "writeAPIFunction";
	static final String IINVALIDATE_API_FUNCTION					= "iInvalidateAPIFunction";
	static final String IFEEDBACK_API_FUNCTION						= "iFeedbackAPIFunction";
	static final String IREAD_API_FUNCTION							= "iReadAPIFunction";
	static final String IREAD_REF_API_FUNCTION						= "iReadRefAPIFunction";
	static final String ISTATUS_API_FUNCTION						= "iStatusAPIFunction";
	static final String IWRITE_API_FUNCTION							= "iWriteAPIFunction";
	static final String IWRITE_REF_API_FUNCTION						= "iWriteRefAPIFunction";
	static final String RTE_IR_TRIGGER_API_FUNCTION					= "irTriggerAPIFunction";
	static final String RTE_TRIGGER_API_FUNCTION					= "triggerAPIFunction";

	static final String NO_INTERRUPT_LOCKING_REQUIRED				= "noInterruptLockingRequired";
	
	static final String VFB_TRACE_FUNCTIONS							= "vfbTraceFunctions";
	static final String VFB_TRACE_FUNCTION							= "vfbTraceFunction";
	// VFB TRACE namespace
	static final String DATA_FILTER									= "dataFilter";
	/**
	 * The filter parameter values are short generic words. "offset" and "period" are distinct from
	 * "offsetNanos" and "periodNanos" above, so the two sets do not collide even though they share
	 * a stem.
	 */
	static final String DATA_FILTER_ALGORITHM						= "dataFilterAlgorithm";
	static final String MASK 										= "mask";
	static final String MAX 										= "max";
	static final String MIN 										= "min";
	static final String OFFSET 										= "offset";
	static final String PERIOD 										= "period";
	static final String X 											= "x";

}
