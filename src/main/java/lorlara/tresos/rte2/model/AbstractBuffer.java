package lorlara.tresos.rte2.model;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitionCFile;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.util.EnumSet;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * Base class for all <B>RTE</B> buffers.
 *
 */
public abstract class AbstractBuffer extends AbstractUUID {

	/**
	 * Different buffer types.
	 *
	 */
	public enum BufferType {

		/**
		 * Buffer for <B>RTE</b>.
		 */
		RTE,

		/**
		 * Buffer for <B>SCHMs</b>.
		 */
		SCHM;
	}

	@XmlElement(name = "bufferVariable")
	private final CVariable m_bufferVariable;

	private CVariable m_initVariable;

	private ICValue m_initValue;

	private final Partition m_partition;

	/**
	 * Constructor
	 *
	 * @param name           Name of this buffer.
	 * @param implDataType   Implemntation datatype of the content.
	 * @param options        Additional options.
	 * @param swDataDefProps Properties which override the {@link AbstractImplementationDataType} regarding data.
	 * @param partition      Partition which uses this buffer.
	 */
	public AbstractBuffer(String name,
						  AbstractImplementationDataType implDataType,
						  EnumSet<CVariable.Options> options,
						  ISwDataDefProps swDataDefProps,
						  Partition partition) {

		Assert.assertNotNull("name", name);
		// The buffer variable always has global scope. options may be null when called from the
		// four-argument constructor.
		this.m_bufferVariable = implDataType.createCVariable(name, options, CScope.GLOBAL);
		// Overrides the data type's properties for this variable. This runs before any init
		// variable is derived from it.
		m_bufferVariable.setEffectiveSwDataDefProps(swDataDefProps);
		this.m_partition = partition;
	}

	/**
	 * Constructor
	 *
	 * @param name           Name of this buffer.
	 * @param implDataType   Implemntation datatype of the content.
	 * @param swDataDefProps Properties which override the {@link AbstractImplementationDataType} regarding data.
	 * @param partition      Partition which uses this buffer.
	 */
	public AbstractBuffer(String name, AbstractImplementationDataType implDataType, ISwDataDefProps swDataDefProps, Partition partition) {
		// Passes null options on to createCVariable.
		this(name, implDataType, null, swDataDefProps, partition);
	}

	/**
	 * Constructor
	 *
	 * @param bufferVariable
	 * @param iSwDataDefProps
	 * @param partition
	 */
	public AbstractBuffer(CVariable bufferVariable, ISwDataDefProps iSwDataDefProps, Partition partition) {
		Assert.assertNotNull("bufferVariable", bufferVariable);
		m_bufferVariable = bufferVariable;
		m_bufferVariable.setEffectiveSwDataDefProps(iSwDataDefProps);
		this.m_partition = partition;
	}

	public CVariable getInitVariable() {
		// The init constant is created at most once. Setting
		// it earlier through setInitVariable skips this creation.
		if (m_initVariable == null) {
			// Only generate init buffer for partitions which could be restarted
			if (!getRteInitializationStrategy().isEligibleForMemoryOptimizationByMemBZero(getInitValue()) &&
				(m_partition == null || getRteInitializationStrategy().needsInitConst(m_partition.isCanBeRestarted()))) {
				// The init constant is derived from the buffer variable, so it mirrors its type
				// and properties.
				m_initVariable = m_bufferVariable.createInitConstVar();
				m_initVariable.setInitValue(getInitValue());
			}
		}
		return m_initVariable;
	}

	protected void setInitVariable(CVariable initVariable) {
		m_initVariable = initVariable;
	}

	/**
	 * Getter
	 *
	 * @return Buffer variable.
	 */
	public CVariable getVariable() {
		return m_bufferVariable;
	}

	/**
	 * Getter
	 *
	 * @return Name of this buffer.
	 */
	@Override
	@XmlElement(name = "name")
	public String getName() {
		// Name and toString() both come from the C variable, which gives AbstractUUID a stable ID
		// name.
		return getVariable().getName();
	}

	/**
	 * Getter
	 *
	 * @return Implementation datatype of this buffer.
	 */
	public AbstractImplementationDataType getImplementationDataType() {
		return getVariable().getDataType();
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Getter
	 *
	 * @return Partition which used this buffer.
	 */
	public Partition getPartition() {
		return m_partition;
	}

	public RteInitializationStrategy getRteInitializationStrategy() {

		RteInitializationStrategy strategy = getDefaultRteInitializationStrategy();

		// Only buffers backed by a variable data prototype may override the default strategy
		// through the SwAddrMethod's section initialization policy.
		if (isVariableDataPrototype()) {
			ISwAddrMethod swAddrMethod = getVariable().getSwAddrMethod();
			if (swAddrMethod != null
				&& swAddrMethod.getSectionInitializationPolicy() != null
				&& !swAddrMethod.getSectionInitializationPolicy().isEmpty()) {
				String policy = swAddrMethod.getSectionInitializationPolicy();
				Map<String, RteInitializationStrategy> mappingOfInitializationPolicyToStrategy = IntermediateModel.getInstance().getEcucAccessor().rte.getMappingOfInitializationPolicyToStrategy();
				// A policy that is missing from the ECUC mapping keeps the default strategy,
				// without any error.
				if (mappingOfInitializationPolicyToStrategy.containsKey(policy)) {
					strategy = mappingOfInitializationPolicyToStrategy.get(policy);
				}
			}
		}

		return strategy;
	}

	protected RteInitializationStrategy getDefaultRteInitializationStrategy() {
		return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART;
	}

	/**
	 * @return <code>true</code> if the backing VariableDataPrototype is used in the calculation of the effectice SwAddrMethod
	 */
	protected abstract boolean isVariableDataPrototype();

	/**
	 * @return Type of this buffer.
	 */
	public abstract BufferType getBufferType();

	protected void setInitValue(ICValue initValue) {
		m_initValue = initValue;
	}

	public ICValue getInitValue() {
		// A missing init value falls back to the data type's zero value, and that value is cached.
		// Because of this, getInitValue() never returns null unless the data type does.
		if (this.m_initValue == null) {
			m_initValue = getVariable().getDataType().getZeroInitializationValue();
		}
		return m_initValue;
	}

	public Class<?> getDeclaredFile() {
		// A null result means no extra declaration file is needed.
		if (this.m_partition != null
			&& IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision() && !this.getVariable().isStatic()) {
			// address hiding: buffer that are only used in one partition is only required there
			// buffer that is local and static needs declaration in rte_partition because the hidden function containing the buffer is placed in the PCFile
			return RteInternHeaderFile.class;
		}
		return null;
	}

	public Class<?> getDefinedFile() {
		return RtePartitionCFile.class;
	}

	protected void generateReInitBuffer(CStatements statement) {
		CVariable initVar = getInitVariable();
		ICValue initVal = getInitValue();
		// Without an init constant, a buffer is only re-initialized by memset to zero when the
		// strategy allows it. Otherwise it is left untouched.
		if (initVar == null) {
			if (getRteInitializationStrategy().isEligibleForMemoryOptimizationByMemBZero(initVal)) {
				statement.appendsn(getVariable().callMemBZero());
			}
		} else {
			statement.appendsn(getVariable().assignValue(initVar));
		}
	}
}
