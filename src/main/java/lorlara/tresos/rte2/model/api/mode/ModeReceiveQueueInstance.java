package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

/**
 * Instance of the mode receive queue.
 */
public class ModeReceiveQueueInstance extends AbstractQueueInstance {
	/**
	 * Creates new instance of ModeReceiveQueue.
	 * @param parent partition, on which this instance is created
	 * @param mrq type of this queue
	 * @param modeReceiveQueueName shortened name of the queue
	 * @param modeDeclarationGroupInstance :Local ModeDeclarationGroupInstance.
	 * @param modeUserPartition :Receiver partition.
	 */
	public ModeReceiveQueueInstance(Partition parent, ModeReceiveQueueType mrq, ShortenedName modeReceiveQueueName,
			AbstractPModeDeclarationGroupInstance modeDeclarationGroupInstance, Partition modeUserPartition) {
		// The queue variable is static with global scope, named with the shortened name; the full
		// name is kept as its comment.
		super(mrq, modeReceiveQueueName.getShortenedName(), null, EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
		setComment(modeReceiveQueueName.getOriginalName());
		m_partition = parent;
		m_PModeDeclarationGroupInstance = modeDeclarationGroupInstance;
		// Registers this queue with the providing mode group under the mode user partition. The
		// group field is set before this call, since the call is made through it.
		m_PModeDeclarationGroupInstance.addModeReceiveQueue(modeUserPartition, this);
	}

	/**
	 * Stays null until a ModeReceiveQueueIPChannel is built for this queue, because its
	 * constructor is the only place that sets it.
	 */
	private ModeReceiveQueueIPChannel m_modeReceiveQueueIPChannel = null;
	private final Partition m_partition;
	/**
	 * Returns PModeDeclarationGroupInstance, to which this ModeReceiveQueueInstance is connected.
	 * @return PModeDeclarationGroupInstance
	 */
	public AbstractPModeDeclarationGroupInstance getPModeDeclarationGroupInstance() {
		return m_PModeDeclarationGroupInstance;
	}

	/**
	 * Returns ModeReceiveQueueIPChannel instance that connects this mode receive queue to mode user partition.
	 * @return the IPChannel, or null if none is set
	 */
	public ModeReceiveQueueIPChannel getModeReceiveQueueIPChannel() {
		return m_modeReceiveQueueIPChannel;
	}

	/**
	 * Sets ModeReceiveQueueIPChannel instance that connects this mode receive queue to mode user partition.
	 * @param modeReceiveQueueIPChannel the IPChannel of this queue
	 */
	void setModeReceiveQueueIPChannel(ModeReceiveQueueIPChannel modeReceiveQueueIPChannel) {
		this.m_modeReceiveQueueIPChannel = modeReceiveQueueIPChannel;
	}

	/**
	 * Returns parent partition of this queue
	 * @return containing partition
	 */
	public Partition getPartition() {
		return m_partition;
	}

	/**
	 * Generates the enqueuing of the given data into this queue.
	 */
	public void generateEnqueue(CStatements statements, ICValue data, CPrimitiveVariable status,
			IConstantProvider constantProvider) {
		// The status variable is passed before the data, in the order the queue helper expects.
		qag.generateEnqueue(statements, status, constantProvider, data);
	}
	private final AbstractPModeDeclarationGroupInstance m_PModeDeclarationGroupInstance;

}
