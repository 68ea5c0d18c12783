package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;

/**
 * EbFastLockBlock - surrounds the children statements with EB_Fast_Lock/EB_Fast_Unlock calls of a partition
 */
public class EbFastLockBlock extends CStatements {

	/** Partition Name */
	private final String m_partitionName;
	
	/**
	 * Constructor
	 * @param parent
	 * @param partitionName
	 */
	public EbFastLockBlock(CStatements parent, String partitionName) {
		super(parent);
		this.m_partitionName = partitionName;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// Unlike most sibling blocks, the lock and unlock calls are emitted even when there are no
		// children.
		out.append(EbFastLockApi.LOCK.getApi(m_partitionName) + ";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		out.append(EbFastLockApi.UNLOCK.getApi(m_partitionName) + ";");
		out.append("\n");
	}

	/**
	 * Internal Enumerator for API Types supported for EbFastLock
	 */
	public enum EbFastLockApi {

		/** API to Lock */
		LOCK {

			@Override
			public String getName(String partitionName) {
				// The partition name is appended directly with no separator, e.g. "P1" gives
				// EB_Fast_LockP1.
				return "EB_Fast_Lock" + partitionName;
			}
		},
		/** API to Unlock */
		UNLOCK {

			@Override
			public String getName(String partitionName) {
				return "EB_Fast_Unlock" + partitionName;
			}
		};

		/** 
		 * Returns the API Name from the Supported API Types
		 * @param partitionName
		 * @return Api Name
		 */
		public abstract String getName(String partitionName);
		
		/**
		 * Gets the ICVoid Api from Completed Function Prototype
		 */
		public ICVoid getApi(String partitionName) {
			// Builds a prototype with no parameters, so the generated call always has an empty
			// argument list.
			CFunctionPrototype.Builder builder = CFunctionPrototype.Builder.create(getName(partitionName));
			CFunctionPrototype call = builder.build();
			// The cast assumes that calling a prototype built this way yields an ICVoid.
			ICVoid exp = (ICVoid) call.call();
			return exp;
		}
	}
}
