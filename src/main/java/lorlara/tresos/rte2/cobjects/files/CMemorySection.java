/*
 * A CFileStatements group whose output is enclosed by a start define plus MemMap include and a
 * matching stop define plus include. The section name is built once with a "%s" placeholder after
 * the prefix. Pre- and post-generation fill that placeholder with _START_SEC or _STOP_SEC.
 */
package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIncludeMacro;

/**
 * handles the embedding out statements in a memory section.
 */
public class CMemorySection extends CFileStatements {
	private final String m_includePrefix;

	private static final String _START_SEC = "_START_SEC";
	private static final String _STOP_SEC = "_STOP_SEC";

	private final String m_memorySection;
	
	public CMemorySection(IMemSection memorySection, String partitionMemSecName, String prefix, String includePrefix) {
		m_memorySection = buildSectionName(prefix, partitionMemSecName, memorySection);
		m_includePrefix = includePrefix;
	}

	/**
	 * With prefix "RTE", empty inter-core prefix, empty partition and section "CODE", the template
	 * is "RTE%s_CODE", giving "RTE_START_SEC_CODE" and "RTE_STOP_SEC_CODE".
	 */
	private static String buildSectionName(String prefix, String partitionMemSecName, IMemSection memorySection) {
		StringBuilder builder = new StringBuilder();
		builder.append(prefix);
		builder.append("%s");
		builder.append(memorySection.getInterCorePrefix());
		builder.append(partitionMemSecName);
		builder.append("_");
		builder.append(memorySection.getMemorySection());		
		return builder.toString();
	}


	public boolean canBeReused(IMemSection cStatements, String partitionMemSecName, String prefix) {
		// Reuse compares the full template, so prefix, inter-core prefix, partition and section
		// must all match.
		return m_memorySection.equals(buildSectionName(prefix, partitionMemSecName, cStatements));
	}

	@Override
	public void preStatementGeneration(StringBuilder out) {	
		generateSection(out, String.format(m_memorySection, _START_SEC));
	}

	@Override
	public void postStatementGeneration(StringBuilder out) {
		generateSection(out, String.format(m_memorySection, _STOP_SEC));
	}

	private void generateSection(StringBuilder out, String section) {
		out.append(new CDefineMacro(section));
		out.append("\n");
		// The include name is the include prefix plus "MemMap.h", so prefix "Rte_" gives
		// Rte_MemMap.h.
		out.append(new CIncludeMacro(m_includePrefix + "MemMap.h"));
		out.append("\n");		
	}

}
