/*
 * Builds the closing text of a generated C file: a Doxygen group end marker, then an #endif
 * carrying the include-guard name for header output, then an end-of-file banner. The output file
 * name and the header flag come from the RteGenContext stored under the generator variable
 * rte.genContext, so that variable must be set before generate is called.
 */
package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.RteGenContext;

import eb.tresos.swcutils.helpers.GeneralHelpers;

public class FileFooterTemplate
{
  protected static String nl;
  public static synchronized FileFooterTemplate create(String lineSeparator)
  {
    nl = lineSeparator;
    FileFooterTemplate result = new FileFooterTemplate();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "/** @} doxygen end group definition */";
  protected final String TEXT_2 = NL + "#endif /* #ifndef(";
  protected final String TEXT_3 = ") */";
  protected final String TEXT_4 = NL + "/*==================[end of file]============================================*/" + NL;
  protected final String TEXT_5 = NL;

  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(TEXT_1);
    
	// The argument must be a JavaGenContext; any other type fails this cast with a
	// ClassCastException, and a null argument fails when context.gen is read.
	JavaGenContext context = (JavaGenContext) argument;
	RteGenContext rteGenContext = (RteGenContext) context.gen.getVariable("rte.genContext", RteGenContext.class, null);
	String fileName = rteGenContext.getOutputFileName();
	String incProt = GeneralHelpers.getIncProtFileName(fileName);
   
    // For non-header output the #endif line is left out, and the text goes straight from the group
    // end marker to the end banner.
    if (rteGenContext.isHeader()) {
    stringBuffer.append(TEXT_2);
    stringBuffer.append(incProt);
    stringBuffer.append(TEXT_3);
    }
    stringBuffer.append(TEXT_4);
    // TEXT_4 already ends with NL, so this leaves an extra line break at the very end of the file.
    stringBuffer.append(TEXT_5);
    return stringBuffer.toString();
  }
}
