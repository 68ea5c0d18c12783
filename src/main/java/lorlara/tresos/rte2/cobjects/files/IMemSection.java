/*
 * Supplies the parts CMemorySection joins into section names and MemMap include names.
 */
package lorlara.tresos.rte2.cobjects.files;

public interface IMemSection {
	public static final String DEFAULT_INCLUDE_PREFIX = "Rte_";

	String getMemorySection();

	String getPrefix();
	
	String getIncludePrefix();

	String getInterCorePrefix();
	
}
