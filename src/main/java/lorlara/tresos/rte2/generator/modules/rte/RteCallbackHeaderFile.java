/*
 * Generates Rte_Cbk.h, which declares the callback prototypes of every partition under a COM
 * callbacks subsection. It reads the RTE generation context from the generator variable
 * "rte.genContext" and uses it to choose the includes.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collection;

public class RteCallbackHeaderFile extends RteCHeader {
  /**
   * Set in the constructor before the helpers run; addInclusions reads it for the ECUC accessor.
   */
  private RteGenContext rteGenContext;

  public RteCallbackHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", "Rte_Cbk.h", "This file contains Rte callback declarations", javaGenContext, genPhase, "");

    this.rteGenContext = (RteGenContext) javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null);
    addInclusions(rteGenContext.getImModel().getPartitions());
    addCallbacks(rteGenContext.getImModel().getPartitions());
  }

  private void addCallbacks(final Collection<Partition> partitions) {
    // The subsection is appended first and filled afterwards. Callbacks are declared in partition
    // order, then in each partition's map order.
    CFileStatements comCbkSection = new CFileStatements();
    comCbkSection.addComment(subSectionComment("COM callbacks"));
    m_extSmcFuncDeclSection.appendsn(comCbkSection);

    partitions.stream().flatMap(p -> p.getCallbacks().values().stream())
        .forEach(cbk -> comCbkSection.addFunctionDeclaration(cbk.getFunctionPrototype()));
  }

  private void addInclusions(final Collection<Partition> partitions) {
    // ComStack_Types.h is needed only in the FULL or RTE_ONLY phase, and only when LdCom is
    // configured. NvM_Types.h is included once if any partition needs it.
    if ((GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase))
        && rteGenContext.getEcucAccessor().isLdComConfigured()) {
      addIncludeDirective("ComStack_Types.h");
    }

    if (partitions.stream().anyMatch(p -> p.isNvMIncludeNeeded())) {
      addIncludeDirective("NvM_Types.h");
    }

  }

}
