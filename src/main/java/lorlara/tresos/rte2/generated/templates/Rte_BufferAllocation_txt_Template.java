/*
 * Writes a tab-indented, semicolon-separated list of receive buffers, with one entry for each
 * received data element that has a buffer. Each entry gives the component instance name, port
 * name, data element name and buffer variable. The code walks the model from partitions to atomic
 * component instances, their require ports and each port's data elements, in the order those
 * collections return them. The RteGenContext is read from the generator variable rte.genContext,
 * so that variable must be set first.
 */
package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

public class Rte_BufferAllocation_txt_Template {
	protected static String nl;

	public static synchronized Rte_BufferAllocation_txt_Template create(String lineSeparator) {
		nl = lineSeparator;
		Rte_BufferAllocation_txt_Template result = new Rte_BufferAllocation_txt_Template();
		nl = null;
		return result;
	}

	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
	protected final String TEXT_1 = "	";
	protected final String TEXT_2 = ";";
	protected final String TEXT_3 = ";";
	protected final String TEXT_4 = ";";
	protected final String TEXT_5 = NL + "	" + NL + "	";

	public String generate(Object argument) {
		final StringBuffer stringBuffer = new StringBuffer();
		JavaGenContext context = (JavaGenContext) argument;
		RteGenContext rteGenContext = (RteGenContext) context.gen.getVariable("rte.genContext", RteGenContext.class, null);
		for (Partition partition : rteGenContext.getImModel().getPartitions()) {
			for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
				for (SwcRPortInstance rpi : asci.getRequirePortInstances()) {
					for (RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
						// Data elements without a receive buffer produce no output, so a model
						// that has none gives an empty string.
						if (rdi.getReceiveBuffer() != null) {
			// For instance A, port P and element D with buffer variable Buf, the entry is a tab,
			// then A;P;D;Buf, then TEXT_5. TEXT_5 adds a line break, a line holding only a tab,
			// another line break and a tab, so the next entry's own tab follows that one.
			stringBuffer.append(TEXT_1);
			stringBuffer.append(asci.getName());
			stringBuffer.append(TEXT_2);
			stringBuffer.append(rpi.getName());
			stringBuffer.append(TEXT_3);
			stringBuffer.append(rdi.getName());
			stringBuffer.append(TEXT_4);
			stringBuffer.append(rdi.getReceiveBuffer().getVariable().toString());
			stringBuffer.append(TEXT_5);
						}
					}
				}
			}
		}
		return stringBuffer.toString();
	}
}
