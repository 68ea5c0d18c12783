package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

/**
 * RteRipsStartStopBlock - surrounds the children statements with Rte Instrumentation Start/Stop calls
 *  
 */
public class RteRipsStartStopBlock extends CStatements {

	/** VDI Instance */
	private final AbstractVariableDataInstance<?> m_vdi;
	/** determines if it is an Explicit Write or Read */
	private final APIType m_apiType;

	/**
	 * Constructor
	 * @param parent
	 * @param vdi
	 * @param apiType
	 */
	public RteRipsStartStopBlock(CStatements parent, AbstractVariableDataInstance<?> vdi, APIType apiType) {
		super(parent);
		this.m_vdi = vdi;
		this.m_apiType = apiType;
	}

	@Override
	protected void preStatementGeneration(StringBuilder out) {
		// Start and stop share the same emptiness check, so they are always emitted as a pair.
		if (!isEmpty()) {
			out.append(m_apiType.callRteRipsStart(m_vdi));
			out.append(";");
			out.append("\n");
		}
	}

	@Override
	protected void postStatementGeneration(StringBuilder out) {
		if (!isEmpty()) {
			out.append(m_apiType.callRteRipsStop(m_vdi));
			out.append(";");
			out.append("\n");
		}
	}

	/**
	 * Internal Enumerator for API Types supported for Rte Instrumentation
	 * Start/Stop
	 */
	public enum APIType {

		/** API for EXPLICIT_WRITE Start/Stop */
		EXPLICIT_WRITE {

			@Override
			public ICVoid callRteRipsStart(AbstractVariableDataInstance<?> vdi) {
				// Each constant maps to its own Start/Stop pair; EXPLICIT_WRITE uses StartWrite
				// and StopWrite.
				return generateRteRipsStartStopApiCall(vdi, "StartWrite");
			}

			@Override
			public ICVoid callRteRipsStop(AbstractVariableDataInstance<?> vdi) {
				return generateRteRipsStartStopApiCall(vdi, "StopWrite");
			}
		},
		/** API for EXPLICIT_READ Start/Stop */
		EXPLICIT_READ {

			@Override
			public ICVoid callRteRipsStart(AbstractVariableDataInstance<?> vdi) {
				return generateRteRipsStartStopApiCall(vdi, "StartRead");
			}

			@Override
			public ICVoid callRteRipsStop(AbstractVariableDataInstance<?> vdi) {
				return generateRteRipsStartStopApiCall(vdi, "StopRead");
			}
		};

		/**
		 * Gets the Rte Instrumentation Start ICVoid Call
		 */
		public abstract ICVoid callRteRipsStart(AbstractVariableDataInstance<?> vdi);

		/**
		 * Gets the Rte Instrumentation Stop ICVoid Call
		 */
		public abstract ICVoid callRteRipsStop(AbstractVariableDataInstance<?> vdi);

		/**
		 * Generates the API calls for Rte Instrumentation Start Stop
		 * 
		 * @param vdi
		 * @param apiName
		 * @return API Call for Rte Instrumentation Start Stop 
		 */
		protected ICVoid generateRteRipsStartStopApiCall(AbstractVariableDataInstance<?> vdi, final String apiName) {
			CFunctionPrototype.Builder builder = CFunctionPrototype.Builder.create(String.format("Rte_Rips_%s_%s_%s_%s",
					vdi.getRipsContainer().getName(),
					apiName,
					vdi.getPortInstance().getParent().getSwcBswInstanceName(), vdi.getRipsEnabledFIDName()));
			CFunctionPrototype call = builder.build();
			ICVoid exp = (ICVoid) call.call();

			return exp;
		}
	}
}
