/*
 * Immutable descriptor of a RIPS container. Equality and hashing use only the name, while ordering
 * uses only the index, so two containers with the same name but different indices are equal yet
 * compare as unequal.
 */
package lorlara.tresos.rte2.ecuc;

public class  RipsContainer implements Comparable<RipsContainer> {
	private final String m_name;
	private final boolean m_supportsIReadIWrite;
	private final String m_instantiationPolicy;
	private final int m_index;
	
	public RipsContainer(String name, boolean supportsIReadIWrite, String instantiationPolicy, int index) {
		m_name = name;
		m_supportsIReadIWrite = supportsIReadIWrite;
		m_instantiationPolicy = instantiationPolicy;
		m_index = index;
	}

	public String getName() {
		return m_name;
	}
	
	public boolean isSupportsIReadIWrite() {
		return m_supportsIReadIWrite;
	}

	/**
	 * True only for the exact string RTE_RIPS_INSTANTIATION_BY_PLUGIN; a null policy gives false.
	 */
	public boolean isInstantiationPolicyByPlugin() {
		return "RTE_RIPS_INSTANTIATION_BY_PLUGIN".equals(m_instantiationPolicy);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RipsContainer) {
			return m_name.equals(((RipsContainer)obj).m_name);
		} 
			
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * m_name.hashCode();
	}
	
	@Override
	public int compareTo(RipsContainer o) {
		// Orders by index difference: indices 2 and 5 give -3, so the lower index sorts first.
		return m_index - o.m_index;
	}
}
