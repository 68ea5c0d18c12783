package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.DCtxtAdapter;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <pre>
 * ComContainer contains all common attributes of SignalContainer and SignalGroupContainer.
 * </pre>
 */
public abstract class ComContainer extends AbstractUUID
{
	@SuppressWarnings("javadoc")
	@XmlElement(name= "tx")
	final private boolean m_isTx;
	
	@SuppressWarnings("javadoc")
	@XmlElement(name= "name")
	final private String m_name;
	
	@SuppressWarnings("javadoc")
	@XmlElement(name= "origin")
	@XmlJavaTypeAdapter(DCtxtAdapter.class)
	final private DCtxt m_dctxt;
	
	@SuppressWarnings("javadoc")
	@XmlElement(name= "id")
	final private long m_id;
	
	//Store the transformer chain inside
	@SuppressWarnings("javadoc")
	@XmlElement(name= "transformerChain")
	private TransformerChain m_chain;
	//Name of the main function, used to identify the partition
	final private String m_mainFunctionName;

	/**
	 * The ipdu and the ecuc partition are not JAXB elements, so they are not written out with the
	 * container.
	 */
	final private DCtxt m_ipdu;
	
	final private DCtxt m_ecucPartition;

	/**
	 * Serialized as an ID reference, so the partition must also appear elsewhere in the same
	 * document with an ID.
	 */
	@SuppressWarnings("javadoc")
	@XmlElement(name= "partitionRef")
	@XmlIDREF
	final private Partition m_partition;
	
	/**
	 * @return returns the transformer chain of the container
	 */
	public TransformerChain getTransformerChain()
	{
		return m_chain;
	}

	/**
	 * @param chain new transformer chain
	 */
	public void setTransformerChain(TransformerChain chain)
	{
		this.m_chain = chain;
	}

	/**
	 * is true if the container represents a tx access
	 * @return is true if the container represents a tx access
	 */
	public boolean isTx()
	{
		return m_isTx;
	}

	/**
	 * returns the shortname of the underlying element
	 * @return returns the shortname of the underlying element
	 */
	@Override
	public String getName()
	{
		return m_name;
	}

	/**
	 * returns the origin datamodel node
	 * @return returns the origin datamodel node
	 */
	public DCtxt getDCtxt()
	{
		return m_dctxt;
	}

	/**
	 * returns the id of the container
	 * @return returns the id of the container
	 */
	public long getId()
	{
		return m_id;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 *
	 * @param isTx is true if the container represents a tx access
	 * @param dctxt origin datamodel node
	 * @param id id of the container
	 * @param mainFunction reference of the main function ecuc node
	 * @param ecucPdu reference of the ecuc pdu
	 * @param bswModuleConfigurationNode current bsw module configuration Node
	 * @param ipdu reference of the ipdu
	 */
	public ComContainer(boolean isTx, DCtxt dctxt, long id, DCtxt mainFunction, DCtxt ecucPdu,
		DCtxt bswModuleConfigurationNode, DCtxt ipdu)
	{
		// The name is taken from the node, so both the node and its name must be present.
		Assert.assertNotNull("dctxt", dctxt);
		Assert.assertNotNull("signalName", dctxt.getName());
		m_isTx = isTx;
		m_name = dctxt.getName();
		m_dctxt = dctxt;
		m_id = id;
		// Without a main function the name is the empty string, which makes the short-name match
		// in identifyPartition select nothing unless an entry is named "".
		m_mainFunctionName = (mainFunction != null) ? mainFunction.getName() : "";
		m_ipdu = ipdu;
		EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
		DCtxt mainFunctionEcucPartition =
			(mainFunction != null) ? ecucAccessor.com.getMainFunctionEcucPartition(mainFunction)
				: null;
		DCtxt dedicatedEcucPartitionForBswModule =
			(ecucPdu != null) ? ecucAccessor.ecuc.getDedicatedEcucPartition(ecucPdu,
				bswModuleConfigurationNode) : null;
		DCtxt defaultEcucPartition =
			ecucPdu != null ? ecucAccessor.ecuc.getDefaultEcucPartition(ecucPdu) : null;
		// Priority order: the main function's partition, then the partition dedicated to the bsw
		// module for the pdu, then the pdu's default partition; null if none applies.
		m_ecucPartition =
			(mainFunctionEcucPartition != null) ? mainFunctionEcucPartition :
				(dedicatedEcucPartitionForBswModule != null) ? dedicatedEcucPartitionForBswModule
					: defaultEcucPartition;
		// This must run last because identifyPartition reads m_ecucPartition and
		// m_mainFunctionName.
		m_partition = identifyPartition();
	}

	/**
	 * returns the referenced ipdu node
	 * @return returns the referenced ipdu node
	 */
	public DCtxt getIpdu()
	{
		return m_ipdu;
	}

	/**
	 * returns the ecuc partition
	 * @return returns the ecuc partition
	 */
	public DCtxt getEcucPartition()
	{
		return m_ecucPartition;
	}

	/**
	 * Three-step lookup. First a model partition whose ecuc partition equals the resolved one.
	 * Then a partition whose bsw module instances schedule an entity implementing the main
	 * function. Otherwise the BSW partition. It never returns null unless getBswPartition does.
	 */
	private Partition identifyPartition()
	{
		if (m_ecucPartition != null)
		{
			for (Partition partition: IntermediateModel.getInstance().getPartitions())
			{
				if (GeneralHelpers.nullSafeEquals(partition.getEcucPartition(), m_ecucPartition))
				{
					return partition;
				}
			}
		}
		// This step is reached when no ecuc partition was resolved, or when it matched no model
		// partition.
		for (Partition partition: IntermediateModel.getInstance().getPartitions())
		{
			if (partition.getBswModuleInstances()
				.stream()
				.flatMap(bswmi -> bswmi.getInternalBehavior().getEntitys().values().stream())
				.filter(e -> e instanceof IBswSchedulableEntity)
				.map(e -> e.getImplementedEntry())
				.filter(entry -> entry.getShortName().equals(m_mainFunctionName))
				.count() > 0)
			{
				return partition;
			}
		}
		return IntermediateModel.getInstance().getBswPartition();
	}

	/**
	 * returns the referenced partition
	 * @return returns the referenced partition
	 */
	public Partition getPartition()
	{
		return m_partition;
	}

	/**
	 * returns the size of the underlying signal or signalgroup in bits
	 * @return returns the size of the underlying signal or signalgroup in bits
	 */
	public abstract long getSizeInBits();

	/**
	 * returns the signal to ipdu mapping that references the underlying signal or group signal
	 * @return returns the signal to ipdu mapping that references the underlying signal or group signal
	 */
	public abstract IISignalToIPduMapping getSignalToIPduMapping();
}
