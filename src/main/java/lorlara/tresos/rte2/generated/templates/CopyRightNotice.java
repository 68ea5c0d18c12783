/*
 * Produces a fixed Doxygen-style file header block as a string, followed by a dashed separator
 * line only when a non-null argument is passed.
 */
package lorlara.tresos.rte2.generated.templates;

public class CopyRightNotice
{
  protected static String nl;
  /**
   * Sets the static nl only while the constructor runs, because the NL initializer reads it.
   * Resetting it to null makes later direct constructions fall back to the system line separator.
   * Synchronized so that concurrent creates cannot mix up their separators.
   */
  public static synchronized CopyRightNotice create(String lineSeparator)
  {
    nl = lineSeparator;
    CopyRightNotice result = new CopyRightNotice();
    nl = null;
    return result;
  }

  public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
  protected final String TEXT_1 = "";
  protected final String TEXT_2 = "/**" + NL + " * \\file" + NL + " *" + NL + " * \\brief AUTOSAR Rte" + NL + " *" + NL + " * This file contains the implementation of the AUTOSAR" + NL + " * module Rte." + NL + " *" + NL + " * \\version 6.5.3" + NL + " *" + NL + " * \\author Sample Vendor Inc., 00000 Sampletown, Exampleland" + NL + " *" + NL + " * Copyright 2005 - 2021 Sample Vendor Inc." + NL + " * All rights exclusively reserved for Sample Vendor Inc.," + NL + " * unless expressly agreed to otherwise." + NL + " */";
  protected final String TEXT_3 = NL + "-----------------------------------------------";

  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(TEXT_1);
    stringBuffer.append(TEXT_2);
    // The argument's content is never read; only null versus non-null decides whether the
    // separator line is added.
    if (argument != null) {
    stringBuffer.append(TEXT_3);
    }
    return stringBuffer.toString();
  }
}
