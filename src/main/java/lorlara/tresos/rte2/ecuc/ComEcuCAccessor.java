package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.IntermediateModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * <pre>
 * This class is responsible for accessing all information regarding Com
 * in the ECUC. The signal and signal group information is evaluated lazily.
 * It separates the Com relevant ECUC access from other ECUC service classes.
 * </pre>
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ComEcuCAccessor
{
	
	/**
	 * Serialization uses XmlAccessType.NONE, so only the annotated getters below are marshalled.
	 */
	final protected EcuCDataModelAccessor m_ecuCDataModelAccessor;

	/**
	 * Each map stays null until first use and is then cached; the Com configuration is never
	 * re-read afterwards.
	 */
	private Map<String, SignalContainer> m_rxSignalInfos = null;

	private Map<String, SignalGroupContainer> m_txSignalGroupInfos = null;

	private Map<String, SignalGroupContainer> m_rxSignalGroupInfos = null;

	private Map<String, SignalContainer> m_txSignalInfos = null;

	/**
	 * @param ecuCDataModelAccessor The EcuC data model accessor to use.
	 */
	public ComEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor)
	{
		this.m_ecuCDataModelAccessor = ecuCDataModelAccessor;
	}

	/**
	 * returns a map of all rx signal groups with their ecuc names as keys
	 * @return returns a map of all rx signal groups with their ecuc names as keys
	 */
	public Map<String, SignalGroupContainer> getComRxSignalGroupInfos()
	{
		if (m_rxSignalGroupInfos == null)
		{
			// check precondition - com is configured
			if (!m_ecuCDataModelAccessor.isComConfigured())
			{
				// The cached empty map is immutable, so callers must not add to the result.
				m_rxSignalGroupInfos = Collections.emptyMap();
			}
			else
			{
				Collection<SignalGroupContainer> signalGroups = processSignalGroups(false);
				// The capacity is about 1.35 times the count to avoid rehashing at the default
				// 0.75 load factor, e.g. 100 groups give capacity 135. Keys are names, so a later
				// container with the same name replaces an earlier one.
				m_rxSignalGroupInfos = new LinkedHashMap<String, SignalGroupContainer>(
					(int)(signalGroups.size() * 1.35));
				for (SignalGroupContainer container : signalGroups)
				{
					m_rxSignalGroupInfos.put(container.getName(), container);
				}
			}
		}

		return m_rxSignalGroupInfos;
	}

	/**
	 * returns a list of all rx signal groups
	 * @return returns a list of all rx signal groups
	 */
	@SuppressWarnings("javadoc")
	@XmlElementWrapper(name = "rxSignalGroupInfos")
	@XmlElement(name = "signalGroupContainer")
	public Collection<SignalGroupContainer> getRxSignalGroupInfos()
	{
		return getComRxSignalGroupInfos().values();
	}

	/**
	 * returns a map of all rx signals with their ecuc names as keys
	 * @return returns a map of all rx signals with their ecuc names as keys
	 */
	public Map<String, SignalContainer> getComRxSignalInfos()
	{
		if (m_rxSignalInfos == null)
		{
			// check precondition - com is configured
			if (!m_ecuCDataModelAccessor.isComConfigured())
			{
				// The early return gives the same result as the else branches used in the other
				// getters.
				m_rxSignalInfos = Collections.emptyMap();
				return m_rxSignalInfos;
			}

			Collection<SignalContainer> signals = processSignals(false);
			m_rxSignalInfos = new LinkedHashMap<String, SignalContainer>(
				(int)(signals.size() * 1.35));

			for (SignalContainer container : signals)
			{
				m_rxSignalInfos.put(container.getName(), container);
			}
		}

		return m_rxSignalInfos;
	}

	/**
	 * returns a list of all rx signals
	 * @return returns a list of all rx signals
	 */
	@SuppressWarnings("javadoc")
	@XmlElementWrapper(name = "rxSignalInfos")
	@XmlElement(name = "signalContainer")
	public Collection<SignalContainer> getRxSignalInfos()
	{
		return getComRxSignalInfos().values();
	}

	/**
	 * returns a map of all tx signalgroups with their ecuc names as keys
	 * @return returns a map of all tx signalgroups with their ecuc names as keys
	 */
	public Map<String, SignalGroupContainer> getComTxSignalGroupInfos()
	{
		if (m_txSignalGroupInfos == null)
		{
			// check precondition - com is configured
			if (!m_ecuCDataModelAccessor.isComConfigured())
			{
				m_txSignalGroupInfos = Collections.emptyMap();
			}
			else
			{
				Collection<SignalGroupContainer> signalGroups = processSignalGroups(true);
				m_txSignalGroupInfos = new LinkedHashMap<String, SignalGroupContainer>(
					(int)(signalGroups.size() * 1.35));
				for (SignalGroupContainer container : signalGroups)
				{
					m_txSignalGroupInfos.put(container.getName(), container);
				}
			}
		}

		return m_txSignalGroupInfos;
	}

	/**
	 * returns a list of all tx signalgroups
	 * @return returns a list of all tx signalgroups
	 */
	@SuppressWarnings("javadoc")
	@XmlElementWrapper(name = "txSignalGroupInfos")
	@XmlElement(name = "signalGroupContainer")
	public Collection<SignalGroupContainer> getTxSignalGroupInfos()
	{
		return getComTxSignalGroupInfos().values();
	}

	/**
	 * returns a map of all tx signals with their ecuc names as keys
	 * @return returns a map of all tx signals with their ecuc names as keys
	 */
	public Map<String, SignalContainer> getComTxSignalInfos()
	{
		if (m_txSignalInfos == null)
		{
			// check precondition - com is configured
			if (!m_ecuCDataModelAccessor.isComConfigured())
			{
				m_txSignalInfos = Collections.emptyMap();
			}
			else
			{
				Collection<SignalContainer> signals = processSignals(true);
				m_txSignalInfos = new LinkedHashMap<String, SignalContainer>(
					(int)(signals.size() * 1.35));
				for (SignalContainer container : signals)
				{
					m_txSignalInfos.put(container.getName(), container);
				}
			}
		}

		return m_txSignalInfos;
	}

	/**
	 * returns a list of all tx signals
	 * @return returns a list of all tx signals
	 */
	@SuppressWarnings("javadoc")
	@XmlElementWrapper(name = "txSignalInfos")
	@XmlElement(name = "signalContainer")
	public Collection<SignalContainer> getTxSignalInfos()
	{
		return getComTxSignalInfos().values();
	}

	/**
	 * returns true if the signal is transfer triggered
	 * @param signal reference to the ecuc node
	 * @return returns true if the signal is transfer triggered
	 */
	public boolean isComSignalTriggered(DCtxt signal)
	{
		if (signal == null)
			return false;

		// A missing ComTransferProperty value compares unequal, so it gives false.
		return "TRIGGERED".equals(signal.var.getValue("ComTransferProperty"));
	}

	/**
	 * Both spellings of the direction parameter are checked, the first one first. If neither
	 * exists, the pdu counts as SEND.
	 */
	private String getIPduDirection(DCtxt ipdu)
	{
		if (ipdu.get("ComIPduDirection") != null)
		{
			return ipdu.get("ComIPduDirection").var.getString();
		}
		if (ipdu.get("ComIpduDirection") != null)
		{
			return ipdu.get("ComIpduDirection").var.getString();
		}
		return "SEND";
	}

	private Collection<SignalContainer> processSignals(boolean send)
	{
		List<SignalContainer> result = new ArrayList<SignalContainer>();

		List<DCtxt> iPdus =
			m_ecuCDataModelAccessor.getComConfigurationNode().xpath.getAll("ComConfig/*/ComIPdu/*");
		if (iPdus != null)
		{
			for (DCtxt ipdu : iPdus)
			{
				// The send flag picks pdus by direction: true selects SEND pdus, false selects
				// every other direction value.
				if ("SEND".equals(getIPduDirection(ipdu)) == send)
				{
					List<DCtxt> entries = ipdu.ref.getEntries("ComIPduSignalRef");
					if (entries != null)
					{
						for (DCtxt comSignalRef : entries)
						{
							// References that do not resolve are skipped silently.
							DCtxt comSignal = comSignalRef.ref.getRef();
							if (comSignal != null)
							{
								SignalContainer signalContainer = createSignalContainer(comSignal,
									send, false, ipdu);
								result.add(signalContainer);
							}
						}
					}
				}
			}
		}

		return result;
	}

	private Collection<SignalGroupContainer> processSignalGroups(boolean send)
	{
		List<SignalGroupContainer> result = new ArrayList<SignalGroupContainer>();

		List<DCtxt> iPdus =
			m_ecuCDataModelAccessor.getComConfigurationNode().xpath.getAll("ComConfig/*/ComIPdu/*");
		if (iPdus != null)
		{
			for (DCtxt ipdu : iPdus)
			{
				if ("SEND".equals(getIPduDirection(ipdu)) == send)
				{
					List<DCtxt> comSignalGroupRefs = ipdu.ref.getEntries("ComIPduSignalGroupRef");
					if (comSignalGroupRefs != null)
					{
						for (DCtxt comSignalGroupRef : comSignalGroupRefs)
						{
							DCtxt comSignalGroup = comSignalGroupRef.ref.getRef();
							if (comSignalGroup != null)
							{
								// ComHandleId must exist; get returns null here otherwise, and the
								// chained call would fail.
								long id = comSignalGroup.get("ComHandleId").var.getInt();
								// Falls back to the parameter name without the Com prefix when the
								// prefixed one is absent.
								DCtxt signalToIPduMappingRef =
									comSignalGroup.get("ComSystemTemplateSignalGroupRef");
								if (signalToIPduMappingRef == null)
								{
									signalToIPduMappingRef =
										comSignalGroup.get("SystemTemplateSignalGroupRef");
								}
								SignalGroupContainer sigGroupSigCtr = new SignalGroupContainer(
									comSignalGroup, id, signalToIPduMappingRef, send,
									getMainFunction(ipdu), getEcucPdu(ipdu), ipdu);

								// Group signals are created with isGroupSignal true and belong to
								// their group, not to the signal maps.
								if (comSignalGroup.ctr.get("ComGroupSignal") != null)
								{
									List<DCtxt> comGroupSignals =
										comSignalGroup.ctr.get("ComGroupSignal").ctr.getEntries();
									if (comGroupSignals != null)
									{
										for (DCtxt groupSig : comGroupSignals)
										{
											SignalContainer signalContainer =
												createSignalContainer(groupSig, send, true, ipdu);
											sigGroupSigCtr.getGroupSignals().add(signalContainer);
										}
									}
								}
								result.add(sigGroupSigCtr);
							}
						}
					}
				}
			}
		}

		return result;
	}

	private SignalContainer createSignalContainer(DCtxt comSignal, boolean send,
		boolean isGroupSignal, DCtxt ipdu)
	{
		// ComHandleId and ComSignalType are required; the other parameters are optional and fall
		// back to defaults.
		long signalId = comSignal.get("ComHandleId").var.getInt();
		String signalType = comSignal.get("ComSignalType").var.getValue();
		SignalContainer.SignalType type = SignalContainer.SignalType.parse(signalType);

		String initValue = null;
		if (comSignal.get("ComSignalInitValue") != null)
		{
			initValue = comSignal.get("ComSignalInitValue").var.getValue();
		}

		String invalidValue = null;
		if (comSignal.isExisting("ComSignalDataInvalidValue"))
		{
			invalidValue = comSignal.get("ComSignalDataInvalidValue").var.getValue();
		}

		DCtxt signalToIPduMappingRef = comSignal.get("ComSystemTemplateSystemSignalRef");
		if (signalToIPduMappingRef == null)
		{
			signalToIPduMappingRef = comSignal.get("SystemTemplateSystemSignalRef");
		}
		Long signalLength = null;
		if (comSignal.isExisting("ComSignalLength"))
		{
			signalLength = comSignal.get("ComSignalLength").var.getInt();
		}
		// A missing bit position defaults to 0, while a missing length or size stays null.
		long bitPosition = 0;
		if (comSignal.isExisting("ComBitPosition"))
		{
			bitPosition = comSignal.get("ComBitPosition").var.getInt();
		}
		Long bitSize = null;
		if (comSignal.isExisting("ComBitSize"))
		{
			bitSize = comSignal.get("ComBitSize").var.getInt();
		}
		// The literal false is a separate constructor flag from isGroupSignal.
		return new SignalContainer(comSignal, signalId, type, initValue, invalidValue, signalLength,
			signalToIPduMappingRef, send, isGroupSignal, bitPosition, bitSize,
			getMainFunction(ipdu), false, getEcucPdu(ipdu),
			IntermediateModel.getInstance().getEcucAccessor().getComConfigurationNode(), ipdu);
	}

	/**
	 * returns the referenced main function of a PDU
	 * @param ipdu reference to the ecuc node
	 * @return returns the referenced main function of a PDU
	 */
	public DCtxt getMainFunction(DCtxt ipdu)
	{
		// Returns null if the reference parameter is absent or does not resolve.
		DCtxt mainFunctionRef = ipdu.ref.get("ComMainFunctionRef");
		DCtxt mainFunction = null;
		if (mainFunctionRef != null)
		{
			mainFunction = mainFunctionRef.ref.getRef();
		}
		return mainFunction;
	}

	/**
	 * returns true if any Com configuration has no ComTimeBase or its ComTimeBase is not enabled
	 * @return returns true if any Com configuration has no ComTimeBase or its ComTimeBase is not enabled
	 */
	@XmlElement
	public boolean isMultipleComInstances()
	{
		// True as soon as one ComConfig has no ComTimeBase or has it disabled; an empty list gives
		// false.
		if (!m_ecuCDataModelAccessor.isComConfigured())
			return false;

		List<DCtxt> comConfigs =
			m_ecuCDataModelAccessor.getComConfigurationNode().xpath.getAll("ComConfig/*");
		if (comConfigs != null)
		{
			return comConfigs.stream().anyMatch(
				c -> (c.get("ComTimeBase") == null || !c.get("ComTimeBase").any.isEnabled()));
		}
		return false;
	}

	/**
	 * returns the referenced ecuc pdu node
	 * @param comPdu reference to the ecuc node
	 * @return returns the referenced ecuc pdu node
	 */
	public DCtxt getEcucPdu(DCtxt comPdu)
	{
		// Returns null for a null pdu, a missing ComPduIdRef, or an unresolved reference.
		if (comPdu != null)
		{
			comPdu = comPdu.get("ComPduIdRef");
			if (comPdu != null)
			{
				return comPdu.ref.getRef();
			}
		}
		return null;
	}

	/**
	 * returns the referenced ecuc partition node
	 * @param mainFunction reference to the ecuc node
	 * @return returns the referenced ecuc partition node
	 */
	public DCtxt getMainFunctionEcucPartition(DCtxt mainFunction)
	{
		// The caller must pass a non-null main function; ComContainer checks this before calling.
		return mainFunction.ref.getRef("ComPartitionRef");
	}

	/**
	 * returns a set of all com signals and com signalgroups
	 * @return returns a set of all com signals and com signalgroups
	 */
	public Set<ComContainer> getComSignalsAndSignalGroups()
	{
		// Insertion order is rx signals, tx signals, rx groups, tx groups. Duplicates collapse
		// according to ComContainer equality. The result cannot be modified.
		Set<ComContainer> allContainers = new LinkedHashSet<ComContainer>();
		allContainers.addAll(getRxSignalInfos());
		allContainers.addAll(getTxSignalInfos());
		allContainers.addAll(getRxSignalGroupInfos());
		allContainers.addAll(getTxSignalGroupInfos());
		return Collections.unmodifiableSet(allContainers);
	}
}
