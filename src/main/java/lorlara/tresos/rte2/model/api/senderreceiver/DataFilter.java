/*
 * Decides which AUTOSAR data filter applies to one sender/receiver data element and emits the
 * matching C condition into generated RTE code. A receiver takes its filter from the non-queued
 * receiver com spec. A sender takes it from custom attributes on the provided port, where only the
 * masked-new-differs-masked-old kind can be set. The parameters that matter for the chosen
 * algorithm are copied into the mask, min, max, x, period and offset fields.
 * generateFilterCondition later wraps the output statements in an if block built from those
 * fields, so later code runs only when the filter passes. A receiver filter may also create a
 * shared "_Filtered" flag for every instance on the same buffer or channel.
 */
package lorlara.tresos.rte2.model.api.senderreceiver;

import static lorlara.tresos.rte2.cobjects.values.CPrimitiveValue.unsignedValue;
import static eb.tresos.swcutils.helpers.GeneralHelpers.nullSafeEquals;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.filter.DataFilterTypeEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.filter.IDataFilter;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISenderReceiverInterface;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigInteger;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class DataFilter {
	/**
	 * Matches custom attribute names such as
	 * "AdminDataSd.EB:DATA-FILTER3.VARIABLE-DATA-PROTOTYPE0", and group 2 yields the index "3"
	 * that the other attribute names for the same filter reuse.
	 */
	private static final Pattern DATAFILTER_VDP_PATTERN = Pattern.compile("^(AdminDataSd\\.EB:DATA-FILTER)" +
			"(\\d+)(\\.VARIABLE-DATA-PROTOTYPE0)$");

    @XmlElement(name = "dataFilterAlgorithm")
	private DataFilterAlgorithm m_dataFilterAlgorithm;
    @XmlElement(name = "mask")
	private BigInteger m_mask;
    @XmlElement(name = "max")
	private BigInteger m_max;
    @XmlElement(name = "min")
	private BigInteger m_min;
    @XmlElement(name = "offset")
	private Long m_offset;
    @XmlElement(name = "period")
	private Long m_period;
    @XmlElement(name = "x")
	private BigInteger m_x;
	
	/**
	 * With no data instance, generateFilterCondition returns its output unchanged for a filter
	 * built here.
	 */
	public DataFilter(DataFilterAlgorithm algorithm) {
		super();
		Assert.assertNotNull("algorithm", algorithm);
		m_variableDataInstance = null;
		m_dataFilterAlgorithm = algorithm;
	}
	
	public DataFilter(RVariableDataInstance rvdi, INonqueuedReceiverComSpec nonQueuedComSpec) {
		super();
		Assert.assertNotNull("rvdi", rvdi);
		m_variableDataInstance = rvdi;
		Assert.assertNotNull("NonqueuedReceiverComSpec", nonQueuedComSpec);
		
		// Only unsigned integer elements use the com spec filter; any other type passes null,
		// which resolves to ALWAYS.
		IDataFilter comSpecDataFilter = isSupportedDataType(rvdi.getImplementationDataType()) ? 
				nonQueuedComSpec.getFilter() : null;
		
		m_dataFilterAlgorithm = processDataFilterAndReturnAlgorithm(comSpecDataFilter);
	}
	
	public DataFilter(PVariableDataInstance pvdi) {
		super();
		Assert.assertNotNull("vdi", pvdi);
		m_variableDataInstance = pvdi;
		
		// ALWAYS stays in force for queued elements, non sender-receiver interfaces and
		// unsupported types.
		DataFilterAlgorithm algorithm = DataFilterAlgorithm.ALWAYS;
		
		if(!pvdi.isQueued() && 
				pvdi.getPortInstance().getPort().getInterface() instanceof ISenderReceiverInterface &&
				isSupportedDataType(pvdi.getImplementationDataType())) {
			algorithm = processDataFilterAndReturnAlgorithm(processProvidedPortAndReturnDataFilter(pvdi));
		}
		
		m_dataFilterAlgorithm = algorithm;
	}

	/**
	 * True only for integer types that are unsigned primitive types.
	 */
	private static boolean isSupportedDataType(AbstractImplementationDataType idt) {
		return idt.isIntegerType() && ((PrimitiveImplementationDataType)idt).isUnsigned();
	}
	
	/**
	 * Builds a fresh IDataFilter from the port's custom attributes instead of a model filter. The
	 * first attribute whose value equals this prototype's AUTOSAR path supplies the index, and
	 * that index leads to the type and mask attributes. The result is MASKEDNEWDIFFERSMASKEDOLD
	 * only when the type string matches exactly and a mask parsed; anything else gives ALWAYS.
	 */
	private IDataFilter processProvidedPortAndReturnDataFilter(PVariableDataInstance vdi) {
        IAbstractProvidedPortPrototype pPort = vdi.getPortInstance().getPort();
			
		IDataFilter dataFilter = (IDataFilter)pPort.dbGetFactory().create(IDataFilter.class);
		/* 
		 * Interpret the custom data filter attributes of the provided port
		 */
		String asPath = null;
		String index = null;
		for(String attr : pPort.getCustomAttributeNames()) {
			Matcher matcher = DATAFILTER_VDP_PATTERN.matcher(attr);
			if(!matcher.matches()) continue;
			
			// The path is looked up once, and only after an attribute name matches, so ports
			// without filter attributes never query it.
			if(asPath == null) {
				asPath = DataModelAccess.getASPath(vdi.getVariableDataPrototype());
			}

			if(asPath.equals(pPort.getCustomAttribute(attr))) {
				//found our PVariableDataInstance
				index = matcher.group(2);
				break;
			}
		}
		
		String filterType = null;
		if(index != null) {
			//found our data filter
			filterType = pPort.getCustomAttribute(
					String.format("AdminDataSd.EB:DATA-FILTER%s.DATA-FILTER-TYPE0", index));
			String mask = pPort.getCustomAttribute(
					String.format("AdminDataSd.EB:DATA-FILTER%s.MASK0", index));

			if(mask != null) {
				BigInteger parsedMaskValue;
				try {
					parsedMaskValue = DataTypeUtils.parseBigInteger(mask);
				} catch(RuntimeException re) {
					// A mask that cannot be parsed becomes null, which forces the filter type
					// below to ALWAYS.
					parsedMaskValue = null;
				}
				
				dataFilter.setMask(parsedMaskValue);
			}
		}
		
		DataFilterTypeEnum dataFilterType = "MASKED-NEW-DIFFERS-MASKED-OLD".equals(filterType) && 
				dataFilter.getMask() != null ? DataFilterTypeEnum.MASKEDNEWDIFFERSMASKEDOLD : 
					DataFilterTypeEnum.ALWAYS;
		dataFilter.setDataFilterType(dataFilterType);
		
		return dataFilter;
	}
	
	/**
	 * Maps the model filter type to an algorithm and copies only the parameters that algorithm
	 * reads. A null filter, or a type not listed here, gives ALWAYS. It runs during construction,
	 * which is why the setters it calls are final and cannot be overridden by a subclass.
	 */
	private DataFilterAlgorithm processDataFilterAndReturnAlgorithm(IDataFilter dataFilter) {
		DataFilterAlgorithm algorithm = DataFilterAlgorithm.ALWAYS;
		
		if(dataFilter != null) {
			DataFilterTypeEnum filterType = dataFilter.getDataFilterType();
			
			if(DataFilterTypeEnum.MASKEDNEWDIFFERSMASKEDOLD.equals(filterType)) {
				algorithm = DataFilterAlgorithm.MASKEDNEWDIFFERSMASKEDOLD;
				setMask(dataFilter.getMask());
			}
			else if(DataFilterTypeEnum.MASKEDNEWDIFFERSX.equals(filterType)) {
				algorithm = DataFilterAlgorithm.MASKEDNEWDIFFERSX;
				setMask(dataFilter.getMask());
				setX(dataFilter.getX());			}

			else if(DataFilterTypeEnum.MASKEDNEWEQUALSX.equals(filterType)) {
				algorithm = DataFilterAlgorithm.MASKEDNEWEQUALSX;
				setMask(dataFilter.getMask());
				setX(dataFilter.getX());
			}
			else if(DataFilterTypeEnum.NEVER.equals(filterType)) {
				algorithm = DataFilterAlgorithm.NEVER;
			}
			else if(DataFilterTypeEnum.NEWISOUTSIDE.equals(filterType)) {
				algorithm = DataFilterAlgorithm.NEWISOUTSIDE;
				setMax(dataFilter.getMax());
				setMin(dataFilter.getMin());
			}
			else if(DataFilterTypeEnum.NEWISWITHIN.equals(filterType)) {
				algorithm = DataFilterAlgorithm.NEWISWITHIN;
				setMax(dataFilter.getMax());
				setMin(dataFilter.getMin());
			}
			else if(DataFilterTypeEnum.ONEEVERYN.equals(filterType)) {
				algorithm = DataFilterAlgorithm.ONEEVERYN;
				setPeriod(dataFilter.getPeriod());
				setOffset(dataFilter.getOffset());
			}

		}
		
		return algorithm;
	}
	
	/**
	 * Shared by reference among every receiver instance on the same buffer or channel, and only
	 * set while an R-side condition is generated.
	 */
	private CPrimitiveVariable filteredFlag = null;
	private final AbstractVariableDataInstance<?> m_variableDataInstance;
	
	public CPrimitiveVariable getDataFilterFlag() {
		return filteredFlag;
	}
	
	/**
	 * Null fields print as "null". For example, mask 255 with algorithm MASKEDNEWDIFFERSMASKEDOLD
	 * gives "255_null_null_null_null_null_MASKEDNEWDIFFERSMASKEDOLD".
	 */
	public String getUniqueIdentfier() {
        return m_mask + "_" + m_max + "_" + m_min + "_" + m_offset + "_" + m_period + "_" + m_x + "_" + m_dataFilterAlgorithm.name();
	}
	
	public DataFilterAlgorithm getDataFilterAlgorithm() {
		return m_dataFilterAlgorithm;
	}
	
	public final void setMask(BigInteger mask) {
		m_mask = mask;
	}
	
	public BigInteger getMask() {
		return m_mask;
	}
	
	public final void setMax(BigInteger max) {
		m_max = max;
	}
	
	public BigInteger getMax() {
		return m_max;
	}
	
	public final void setMin(BigInteger min) {
		m_min = min;
	}
	
	public BigInteger getMin() {
		return m_min;
	}
	
	public final void setOffset(Long offset) {
		m_offset = offset;
	}
	
	public Long getOffset() {
		// A missing offset counts as 0.
		return m_offset != null ? m_offset : 0;
	}
	
	public final void setPeriod(Long period) {
		m_period = period;
	}
	
	public Long getPeriod() {
		// A missing period counts as 0.
		return m_period != null ? m_period : 0;
	}
	
	public final void setX(BigInteger x) {
		m_x = x;
	}
	
	public BigInteger getX() {
		return m_x;
	}
	
	public boolean isNever() {
		return DataFilterAlgorithm.NEVER.equals(getDataFilterAlgorithm());
	}
	
	public boolean isAlways() {
		return DataFilterAlgorithm.ALWAYS.equals(getDataFilterAlgorithm());
	}
	
	public boolean isMaskedNewDiffersMaskedOld() {
		return DataFilterAlgorithm.MASKEDNEWDIFFERSMASKEDOLD.equals(getDataFilterAlgorithm());
	}
	
	public boolean isMaskedNewDiffersX() {
		return DataFilterAlgorithm.MASKEDNEWDIFFERSX.equals(getDataFilterAlgorithm());
	}

	public boolean isMaskedNewEqualsX() {
		return DataFilterAlgorithm.MASKEDNEWEQUALSX.equals(getDataFilterAlgorithm());
	}
	
	public boolean isNewIsOutside() {
		return DataFilterAlgorithm.NEWISOUTSIDE.equals(getDataFilterAlgorithm());
	}
	
	public boolean isNewIsWithin() {
		return DataFilterAlgorithm.NEWISWITHIN.equals(getDataFilterAlgorithm());
	}
	
	public boolean isOneEveryN() {
		return DataFilterAlgorithm.ONEEVERYN.equals(getDataFilterAlgorithm());
	}
	
	public CStatements generateFilterCondition(ICallingContext context, CStatements output, CVariable data) {
		return generateFilterCondition(context, null, output, data);
	}
	
	/**
	 * Generates code only for a primitive variable and a filter tied to a data instance; otherwise
	 * the output is returned as is. Callers must keep emitting into the returned statements, which
	 * may be a nested if or else block.
	 */
	public CStatements generateFilterCondition(ICallingContext context, VariableDataIPChannel ipChannel, 
			CStatements output, CVariable data) {
		if(data instanceof CPrimitiveVariable && m_variableDataInstance != null) {
			return m_variableDataInstance instanceof RVariableDataInstance ? 
				generateFilterConditionForRVariableDataInstance(
						context, output, (CPrimitiveVariable)data) :
					generateFilterConditionForPVariableDataInstance(
							context, output, ipChannel, (CPrimitiveVariable)data);
		}
		return output;
	}
	
    /**
     * Either the receive buffer or the mapped IP channel must be non-null. The buffer is used for
     * the name, the instance set and the counter when present, and the channel otherwise.
     */
    private CStatements generateFilterConditionForRVariableDataInstance(ICallingContext context, CStatements output, CPrimitiveVariable var) {
		Assert.assertTrue("variableDataInstance", m_variableDataInstance instanceof RVariableDataInstance);
		
		final ReceiveBufferInstance rb = ((RVariableDataInstance)m_variableDataInstance).getReceiveBuffer();
		final VariableDataIPChannel channel = ((RVariableDataInstance)m_variableDataInstance).getMappedIPChannel();
		
		// NEVER and ALWAYS produce no condition, so they need no flag.
		if(!isNever() && !isAlways()) { //Do not process if never or always
			String bufferName;
			final Set<? extends AbstractRVariableDataInstance<?>> rvdis;
			
			if(rb != null) {
				bufferName = rb.getName();
				rvdis = rb.getVariableDataInstances();
			}
			else {
				bufferName = channel.getName();
				rvdis = channel.getDestRVariableDataInstances();
			}
			
			boolean hasDataReceivedEvent = false;
			for(AbstractRVariableDataInstance<?> rvdi : rvdis) {
				if(rvdi.getDataReceivedEvents().size() > 0) {
					hasDataReceivedEvent = true;
					break;
				}
			}
			
			// The flag starts TRUE, and a single variable named after the buffer or channel is
			// handed to every instance's filter, so they all read the same result.
			if(hasDataReceivedEvent) {
				filteredFlag = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getBoolean(),
						bufferName + "_Filtered", CDefine.TRUE, null, CScope.LOCAL);
				
				for(AbstractRVariableDataInstance<?> rvdi : rvdis) {
					rvdi.getDataFilter().filteredFlag = filteredFlag;
				}
			}
		}
		
		// The previous value comes from an IP channel read into a local "Rte_PreviousValue" in a
		// new block, or else from the buffer variable. With mask 0x0F, new 0x35 and old 0x25, both
		// sides mask to 0x05, so the if fails and the data is filtered out.
		if(isMaskedNewDiffersMaskedOld()) {
			CPrimitiveVariable valueToFilter = null;
			
			if(channel != null) {
				output = output.block();
				valueToFilter = (CPrimitiveVariable)((CBlock)output).addLocalVariable(
					m_variableDataInstance.getImplementationDataType(), "Rte_PreviousValue", null);
				channel.generateIPReceiveRead(context, output, null, valueToFilter);
			}
			else {
				valueToFilter = (CPrimitiveVariable)rb.getVariable();
			}
			
			output = output.ifBlock(var.bitAnd(unsignedValue(getMask())).isNotEqualTo(
					valueToFilter.bitAnd(unsignedValue(getMask()))));
		}
		else if(isMaskedNewDiffersX()) {
			output = output.ifBlock(var.bitAnd(unsignedValue(getMask())).isNotEqualTo(
					unsignedValue(getX())));
		}
		else if(isMaskedNewEqualsX()) {
			output = output.ifBlock(var.bitAnd(unsignedValue(getMask())).isEqualTo(
					unsignedValue(getX())));
		}
		else if(isNewIsOutside()) {
			output = output.ifBlock(var.isLessThan(unsignedValue(getMin())).logicalOr(
					var.isGreaterThan(unsignedValue(getMax()))));
		}
		else if(isNewIsWithin()) {
			output = output.ifBlock(var.isGreaterOrEqualTo(unsignedValue(getMin())).logicalAnd(
					var.isLessOrEqualTo(unsignedValue(getMax()))));
		}
		else if(isOneEveryN()) {
			// The counter runs from 1 up to the period; data passes only in the else branch, which
			// resets it to 1. With period 3 and a start of getDataFilterCounterInit() = 3, calls
			// pass, block, block, pass. Offset 1 starts it at 2, so the first call is blocked.
			final CPrimitiveVariable counterVariable = channel != null ? 
					channel.getDataFilterCounter() : rb.getDataFilterCounter();
			
			IfBlock ifBlock = output.ifBlock(counterVariable.isLessThan(unsignedValue(getPeriod().longValue())));
			
			ifBlock.appendsn(counterVariable.increment());
			output = ifBlock.elseBlock();
			output.appendsn(counterVariable.assignValue(CPrimitiveValue.unsignedValue(1L)));
		}
		
		// Clearing the flag inside the passing branch leaves it TRUE whenever the filter rejects
		// the data. The flag is declared at function level so code outside the if can read it.
		if(filteredFlag != null) {
			output.getFunctionBlock().addLocalVariable(filteredFlag);
			output.appendsn(filteredFlag.assignValue(CDefine.FALSE));
		}
		
		return output;
	}
	
	/**
	 * Only MASKEDNEWDIFFERSMASKEDOLD with inter-ECU connections produces code here; every other
	 * case returns the output unchanged.
	 */
	private CStatements generateFilterConditionForPVariableDataInstance(ICallingContext context, CStatements output, 
			VariableDataIPChannel ipChannel, CPrimitiveVariable var) {
		Assert.assertTrue("variableDataInstance", m_variableDataInstance instanceof PVariableDataInstance);
		
		if(isMaskedNewDiffersMaskedOld() && m_variableDataInstance.hasInterECUConnections()) {
			final PVariableDataInstance pvdi = (PVariableDataInstance)m_variableDataInstance;
			CPrimitiveVariable prevSignalBufferVar;
			
			// Here ipChannel must be non-null, because it is read into a local whose name comes
			// from an MD5 of the instance identifier.
			if(pvdi.hasInterECUInterPartitionConnections()) {
				/*
				 * With inter partition connections the previous value is read
				 * from the IPChannel into a local variable.
				 */
				output = output.blockify();
				prevSignalBufferVar = (CPrimitiveVariable)((CBlock)output).addLocalVariable(
					m_variableDataInstance.getImplementationDataType(), String.format("Rte_%s_PreviousSignalValue",
							GeneralHelpers.toMd5Name(m_variableDataInstance.getUniqueIdentifier())), null);
				ipChannel.generateIPReceiveRead(context, output, null, prevSignalBufferVar);
			}
			else {
				prevSignalBufferVar = pvdi.getPreviousSignalBuffer();
				
			}
			
			output = output.ifBlock(var.bitAnd(unsignedValue(getMask())).isNotEqualTo(
					prevSignalBufferVar.bitAnd(unsignedValue(getMask()))));
			
			// The new value is saved only in the passing branch, so the next comparison uses the
			// last value actually sent.
			if(!pvdi.hasInterECUInterPartitionConnections()) {
				output.appendsn(prevSignalBufferVar.assignValue(var));
			}
		}
		
		return output;
	}
	
	/**
	 * Start value for the one-every-n counter; for example, period 5 and offset 2 give 3.
	 */
	public long getDataFilterCounterInit() {
		return getPeriod() - getOffset();
	}
	
	/**
	 * Hashes the same seven fields that equals compares, so equal filters hash alike whatever data
	 * instance they belong to.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + m_dataFilterAlgorithm.hashCode();
		result = prime * result + ((m_mask == null) ? 0 : m_mask.hashCode());
		result = prime * result + ((m_max == null) ? 0 : m_max.hashCode());
		result = prime * result + ((m_min == null) ? 0 : m_min.hashCode());
		result = prime * result + ((m_offset == null) ? 0 : m_offset.hashCode());
		result = prime * result + ((m_period == null) ? 0 : m_period.hashCode());
		result = prime * result + ((m_x == null) ? 0 : m_x.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DataFilter))
			return false;
		DataFilter other = (DataFilter) obj;
		// Algorithms are enum constants, so comparing identity is enough.
		if (m_dataFilterAlgorithm != other.m_dataFilterAlgorithm)
			return false;
		if(!nullSafeEquals(m_mask, other.m_mask)) return false;
		if(!nullSafeEquals(m_max, other.m_max)) return false;
		if(!nullSafeEquals(m_min, other.m_min)) return false;
		if(!nullSafeEquals(m_offset, other.m_offset)) return false;
		if(!nullSafeEquals(m_period, other.m_period)) return false;
		if(!nullSafeEquals(m_x, other.m_x)) return false;
		return true;
	}
}
