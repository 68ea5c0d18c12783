/*
 * Lists inter-runnable variable buffers for each partition as tab-indented, semicolon-separated
 * entries giving the component instance name, variable name and buffer variable. For each buffer
 * it collects component instances from the explicit or implicit access functions of the buffer's
 * variable, then writes one entry per distinct instance. The RteGenContext comes from the
 * generator variable rte.genContext.
 */
package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.api.irv.AbstractExplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.Set;

public class Rte_IrvAllocation_txt_Template {
	protected static String nl;

	public static synchronized Rte_IrvAllocation_txt_Template create(String lineSeparator) {
		nl = lineSeparator;
		Rte_IrvAllocation_txt_Template result = new Rte_IrvAllocation_txt_Template();
		nl = null;
		return result;
	}

	public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
	protected final String TEXT_1 = "	";
	protected final String TEXT_2 = ";";
	protected final String TEXT_3 = ";";
	protected final String TEXT_4 = NL + "	" + NL + "	";

	public String generate(Object argument) {
		final StringBuffer stringBuffer = new StringBuffer();
		JavaGenContext context = (JavaGenContext) argument;
		RteGenContext rteGenContext = (RteGenContext) context.gen.getVariable("rte.genContext", RteGenContext.class, null);
	
		for (Partition partition : rteGenContext.getImModel().getPartitions()) {
			for (InterRunnableVariableBuffer irvBuffer : partition.getInterRunnableVariableBuffers()) {
			// Both values are reset for each buffer. irvName stays null when the variable has no
			// access functions or is neither explicit nor implicit.
			String irvName = null;
			// A LinkedHashSet drops repeated instance names and keeps the order in which they were
			// first seen, so an instance with several access functions is listed once.
			Set<String> swciNames = new LinkedHashSet<String>();	
			if (irvBuffer.getInterRunnableVariable() instanceof ExplicitInterRunnableVariable) {
				
				for (AbstractExplicitIrvAPIFunction api : ((ExplicitInterRunnableVariable)irvBuffer.getInterRunnableVariable()).getExplicitIrvAPIFunctions())  {
					// Each function overwrites irvName, so the name taken from the last function
					// in the loop is the one used.
					irvName = api.getInterRunnableVariable().getName();
					swciNames.add(api.getAtomicSoftwareComponentInstance().getName());
				}
			}
			if (irvBuffer.getInterRunnableVariable() instanceof ImplicitInterRunnableVariable) {
				for (AbstractImplicitIrvAPIFunction api : ((ImplicitInterRunnableVariable)irvBuffer.getInterRunnableVariable()).getImplicitIrvAPIFunctions())  {
					irvName = api.getInterRunnableVariable().getName();
					swciNames.add(api.getAtomicSoftwareComponentInstance().getName());
				}
			}
			// A buffer whose variable yielded no access functions produces no entries.
			if (irvName!=null) {
				for (String swciName : swciNames) {
					stringBuffer.append(TEXT_1);
					stringBuffer.append(swciName);
					stringBuffer.append(TEXT_2);
					stringBuffer.append(irvName);
					stringBuffer.append(TEXT_3);
					// For example, two functions of instance C1 and one of C2 on variable V with
					// buffer Buf give exactly two entries: C1;V;Buf and C2;V;Buf.
					stringBuffer.append(irvBuffer.getVariable().toString());
					stringBuffer.append(TEXT_4);
				}
			}
		}
			
		}
		return stringBuffer.toString();
	}
}
