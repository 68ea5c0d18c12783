/*
 * Generates the per-component memory-map header, named after the component plus "_MemMap.h". It
 * holds no section mappings, only a header comment saying none are defined.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.AbstractRteCFile;

public class ComponentMemMepHeader extends AbstractRteCFile {

  public ComponentMemMepHeader(final String componentName, final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super(componentName + "_MemMap.h", javaGenContext, genPhase, "");

    CMultilineComment comment = new CMultilineComment(false, false);
    comment.appendln("No memory sections defined");
    addHeaderComment(comment);
  }

}
