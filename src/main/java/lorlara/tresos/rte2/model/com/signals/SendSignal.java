/*
 * Models one transmitted COM signal for RTE code generation. It collects the provider data
 * instances that feed the signal, finds the matching COM configuration container lazily, and emits
 * C code that converts, sends or invalidates the data. The cached container from
 * getSignalContainer drives isTriggered, generateCall and the length check. Callback allocation
 * and service-needs entries both walk the combined set of intra- and inter-partition data
 * instances. Trace hooks are looked up by name in the shared IntermediateModel and are only
 * created when missing.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransOutdatedCallback;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class SendSignal extends AbstractComSignal {
	public SendSignal(Partition partition, SendSignalGroup sendSignalGroup, String name) {
		super(partition, name);
		m_sendSignalGroup = sendSignalGroup;
	}

	/**
	 * Provider data instances from the same partition as the signal, kept in insertion order and
	 * serialized as ID references.
	 */
	@XmlElementWrapper(name = "intraPartitionVariableDataInstances")
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private Set<PVariableDataInstance> m_intraPartitionVariableDataInstances = new LinkedHashSet<>(4);

	/**
	 * Provider data instances from other partitions. The getter for all instances lists these
	 * before the intra-partition ones.
	 */
	@XmlElementWrapper(name = "interPartitionVariableDataInstances")
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private Set<PVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<>(4);

	/**
	 * Null when the signal is not part of a group. This decides whether getSignalContainer
	 * searches the plain Tx signal table or the members of the group's container.
	 */
	private final SendSignalGroup m_sendSignalGroup;

	private Set<SwcExternalPTrigger> m_externalTriggerPoints = new LinkedHashSet<>(4);

	// null until the signal container has been looked up once
	private Optional<SignalContainer> m_signalContainer = null;

	/**
	 * Returns false when no container is found or COM is not configured; otherwise the answer
	 * comes from the COM configuration for the container's context.
	 */
	public boolean isTriggered() {
		SignalContainer signalContainer = getSignalContainer();

		if (signalContainer != null) {
			EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();

			return ecucAccessor.isComConfigured() && ecucAccessor.com.isComSignalTriggered(signalContainer.getDCtxt());
		}

		return false;
	}

	public Set<PVariableDataInstance> getIntraPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
	}

	public void addIntraPartitionVariableDataInstance(PVariableDataInstance intraPartitionVariableDataInstance) {
		m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
	}

	public Set<PVariableDataInstance> getInterPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
	}

	public void addInterPartitionVariableDataInstance(PVariableDataInstance interPartitionVariableDataInstance) {
		m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
	}

	public SendSignalGroup getSendSignalGroup() {
		return m_sendSignalGroup;
	}

	@Override
	public SignalContainer getSignalContainer() {
		// Optional.empty is stored before the lookup, so a failed lookup is cached too and never
		// repeated. As a result, the COM configuration is only consulted on the first call.
		if (m_signalContainer == null) {
			m_signalContainer = Optional.empty();
			EcuCDataModelAccessor ecuAccessor = IntermediateModel.getInstance().getEcucAccessor();

			if (ecuAccessor.isComConfigured()) {
				if (m_sendSignalGroup == null) {
					m_signalContainer = Optional.ofNullable(ecuAccessor.com.getComTxSignalInfos().get(getName()));
				} else {
					SignalGroupContainer signalGroupContainer = ecuAccessor.com.getComTxSignalGroupInfos().get(m_sendSignalGroup.getName());
					if (signalGroupContainer != null) {
						for (SignalContainer groupSignal : signalGroupContainer.getGroupSignals()) {
							// Group signals are matched by name inside the group's container, and
							// the first match wins.
							if (groupSignal.getName().equals(getName())) {
								m_signalContainer = Optional.ofNullable(groupSignal);
								break;
							}
						}
					}
				}
			}
		}

		return m_signalContainer.orElse(null);
	}

	@Override
	public Set<PVariableDataInstance> getVariableDataInstances() {
		// Inter-partition instances come first in the union, which matters to callers that take
		// the first element.
		return GeneralHelpers.unionSet(new Collection[] { m_interPartitionVariableDataInstances, m_intraPartitionVariableDataInstances });
	}

	/**
	 * Returns null when the instance has no network-representation or physical properties. The
	 * conversion target pair carries only the signal's implementation type.
	 */
	public ConversionFormula getNetworkRepresentationFormula(AbstractVariableDataInstance<?> vdi, IDataTypePair sourceElement,
			AbstractImplementationDataType signalType, VariableDescriptor sourceElementDescriptor) {
		ConversionFormula conversionFormula = null;
		ISwDataDefProps networkRepresentationProps = this.getNetworkRepresentationOrPhysicalProps(vdi, sourceElementDescriptor);

		if (networkRepresentationProps != null) {
			conversionFormula = ConversionFormula.createFromNetworkRepresentation(networkRepresentationProps, sourceElement,
					new DataTypePairImpl(null, signalType), vdi, this);
		}

		return conversionFormula;
	}

	@Override
	public ICPrimitive generateCall(CVariable data, ICPrimitive dataLength) {
		// The variable's size indicator may replace the given length. The dynamic-length send is
		// chosen only when a length remains and the container type is UINT8_DYN; otherwise the
		// whole variable goes through the plain send call.
		dataLength = data.getSizeIndicator(dataLength);

		if (dataLength != null && SignalContainer.SignalType.UINT8_DYN.equals(getSignalContainer().getType())) {
			return IntermediateModel.getInstance().getComAPI().sendDynSignal(getHandleId(), data.getPayload(), dataLength);
		}

		return IntermediateModel.getInstance().getComAPI().sendSignal(getHandleId(), data);
	}

	/**
	 * When the RTE handles invalidation itself, a local buffer holding the invalid value is sent
	 * through the normal send path instead of the COM invalidate service. Serialized signals get
	 * an uninitialised buffer; others get a const buffer initialised with getInvalidValue().
	 */
	public void generateInvalidateSignalCall(IfBlock partitionActiveBlock, CPrimitiveVariable statusVariable, boolean isInterECUInvalidationHandledByRte,
			AbstractImplementationDataType idt) {
		String signalName = getName();
		ICPrimitive functionCall;

		if (isInterECUInvalidationHandledByRte) {
			CVariable invalidationBuffer;

			if (isSerialized()) {
				invalidationBuffer = partitionActiveBlock.addLocalVariable(idt, "InvalidSignal" + signalName, null);
			} else {
				invalidationBuffer = partitionActiveBlock.addLocalVariable(idt, "InvalidSignal" + signalName, getInvalidValue(),
						EnumSet.of(CVariable.Options.CONST));
			}

			// Called with false before the buffer is sent; in this class the method emits nothing.
			generateTriggerTransmitBufferLockState(partitionActiveBlock, false);
			functionCall = generateCall(invalidationBuffer, null);
		} else {
			functionCall = IntermediateModel.getInstance().getComAPI().invalidateSignal(getHandleId());
		}

		// Inside the OS resource's critical section, the invalidation trace hook is called first,
		// then the send or invalidate call.
		CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(partitionActiveBlock, getOsResource());
		criticalSectionBlock.appendsn(CFunctionPrototype.Builder.create(getTraceHookInvFunctionName()).build().call());
		// With a status variable, the call is emitted only as the condition of the if, and any
		// result other than E_OK maps to RTE_E_COM_STOPPED. Without one, it is emitted as a plain
		// statement and its result is discarded.
		if (statusVariable != null) {
			IfBlock ifNotOkBlock = criticalSectionBlock.ifBlock(functionCall.isNotEqualTo(IStdErrorCodes.E_OK));
			ifNotOkBlock.appendsn(statusVariable.assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
		} else {
			criticalSectionBlock.appendsn(functionCall);
		}
	}

	@Override
	public TraceHookFunction getTraceHookFunction() {
		IntermediateModel iModel = IntermediateModel.getInstance();
		// For a signal named Speed, the hook is Rte_ComHook_Speed_SigTx.
		String name = "Rte_ComHook_" + getName() + "_SigTx";
		TraceHookFunction hook = iModel.getTraceHookFunctions().get(name);

		// The single void IN argument named data is set only when the hook was not yet registered,
		// so an existing hook keeps its arguments.
		if (hook == null) {
			hook = iModel.addOrGetTraceHookFunction(name);
			Arguments args = new Arguments();
			args.add(new Argument(VoidImplementationDataType.VOID, "data", ArgumentDirectionType.IN));
			hook.setArguments(args);
		}
		return hook;
	}

	@Override
	public void allocateCallbacks() {
		// The first data instance that requires status creates the acknowledge, error and outdated
		// callbacks, using that instance's ack timeout. The break keeps a signal from getting a
		// second set. The objects are created here and not kept.
		for (PVariableDataInstance de : getVariableDataInstances()) {
			if (de.isStatusRequired()) {
				new SignalTransAckCallback(m_partition, this, m_svcAsEntry);
				new SignalTransErrCallback(m_partition, this, m_svcAsEntry);
				new SignalTransOutdatedCallback(m_partition, this, m_svcAsEntry, de.getAckTimeout());
				break;
			}
		}
	}

	@Override
	public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signals, APIOperationStatus status) {
		ICValue initValue = null;
		ICValue invalidValue = null;

		// Each pass overwrites the values, so the last instance decides the init value, even if it
		// returns null. The invalid value comes from the last instance whose invalidation policy
		// is not NONE.
		for (PVariableDataInstance de : this.getVariableDataInstances()) {
			initValue = de.getActualInitValue(true);
			if (!HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy())) {
				invalidValue = de.getInvalidValue(status);
			}
		}

		if (initValue != null) {
			m_svcAsEntry.setInitValue(new SingleValue(formatTransformedValue(initValue)));
		}

		if (invalidValue != null) {
			m_svcAsEntry.setDataInvalidValue(new SingleValue(formatTransformedValue(invalidValue)));
		}

		// The entry is appended even when neither value was set.
		signals.add(m_svcAsEntry);
	}

	public void addExternalTriggerPoint(SwcExternalPTrigger trgPoint) {
		m_externalTriggerPoints.add(trgPoint);
	}

	public Set<SwcExternalPTrigger> getExternalTriggerPoints() {
		// Returns the live set, so changes by callers affect this signal.
		return m_externalTriggerPoints;
	}

	/**
	 * Appends the send call as a plain statement only when there is no not-OK block. Otherwise
	 * nothing is added here.
	 */
	public void generateSendSignalCallOkBlock(CBlock parent, IfBlock sendSignalNotOk, ICPrimitive sendSignalCall) {
		if (sendSignalNotOk == null) {
			parent.appendsn(sendSignalCall);
		}
	}

	public Pair<CVariable, CBlock> generateSendDataPreparation(CBlock block, CVariable data, CPrimitiveVariable dataLength, CVariable metaDataVariable,
			CVariable statusVariable, CVariable feedbackBufferVariable) {
		CVariable preparedData = data;

		// Only the first data instance in iteration order decides the conversion. When it yields a
		// formula, a local named Rte_NetworkRepresentation_ plus the signal name, of the buffer
		// type, receives the converted data and replaces the input in the result. The block is
		// returned unchanged as the second element.
		if (getVariableDataInstances().size() > 0) {
			PVariableDataInstance pvdi = getVariableDataInstances().iterator().next();
			AbstractImplementationDataType signalType = getBufferType(data.getDataType());
			ConversionFormula formula = getNetworkRepresentationFormula(pvdi, data, signalType, new VariableDescriptor(data, null));

			if (formula != null) {
				preparedData = block.addLocalVariable(signalType, "Rte_NetworkRepresentation_" + getName(), null);
				block.addLocalVariable(preparedData);
				formula.generateConversion(block, data, preparedData, this, pvdi, null);
			}
		}

		return new Pair<>(preparedData, block);
	}

	public void generateTriggerTransmitBufferLockState(CStatements body, boolean lockState) {
	}

	@Override
	public boolean isArraySizeCompatibleToSignalLength(long arraySizeInBits) {
		// The length is compared in bits. For example, an array of four 8-bit elements (32 bits)
		// fits a 32-bit signal but not a 24-bit one.
		return arraySizeInBits <= getSignalContainer().getSizeInBits();
	}

	/**
	 * Invalidation hook named with the _SigIv suffix. Unlike the transmit hook, no arguments are
	 * set on it.
	 */
	private TraceHookFunction getTraceHookInvFunction() {
		String name = "Rte_ComHook_" + getName() + "_SigIv";
		TraceHookFunction hook = IntermediateModel.getInstance().getTraceHookFunctions().get(name);

		if (hook == null) {
			hook = IntermediateModel.getInstance().addOrGetTraceHookFunction(name);
		}

		return hook;
	}

	public String getTraceHookInvFunctionName() {
		return getTraceHookInvFunction().getName();
	}
}
