package lorlara.tresos.rte2.model;

/**
 * The order matters: CoherencyGroup picks the last, that is the strongest, of the collected
 * mechanisms.
 */
public enum DataConsistencyMechanismType {

	/**
	 * no data consistency mechnism is needed for the data element instance
	 */
	NODATACONSISTENCY,
	/**
	 * use an OS resource and TerminateTask to protect the data element instance against other instances
	 */
	OSRESOURCEDATACONSISTENCY,
	/**
	 * use a cheap interrupt lock (if supported by the underlying OS and not nested into another lock calls) to protect
	 * the data element instance against other instances
	 */
	ISRDATACONSISTENCY,
	/**
	 * use a RTE internal spinlock to protect the data element instance against other instances running simultaneously
	 */
	RIPSDATACONSISTENCY;
}
