/*
 * Builds Rte_Partitioning.h for inter-partition communication from the intermediate model in the
 * generator context. The includes depend on whether IOC or SMC channels exist. Macros are gathered
 * from IOC inter-partition channels and channel groups. For each partition, it declares the mode
 * disabling dependency variable when needed, plus extern declarations for buffers assigned to this
 * header.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.files.CHeaderStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.mode.IntraPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RtePartitioningHeader extends RteCHeader {

  private RteGenContext rteGenContext;

  public RtePartitioningHeader(final RteGenContext rteGenContext, final GenerationPhase genPhase) {
    super("include", "Rte_Partitioning.h", "This file contains Rte inter-partition communication declarations", rteGenContext.getJavaGenContext(), genPhase, "");

    // Keep generator context instance as a member variable.
    this.rteGenContext = rteGenContext;

    // Inclusions
    addInclusions();

    // Macros
    addMacros();
    
    // External data.
    addExternalData();

  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    if(rteGenContext.getImModel().hasIocChannels()) {
      addIncludeDirective("Ioc.h");
      addIncludeDirective("Os.h");
    }
    if(rteGenContext.getImModel().hasSmcChannels()) {
      addIncludeDirective("Rte_Smc.h");
      addIncludeDirective("TSMem.h");
    }
  }

  private void addMacros() {

    // Channel macros come first, then channel-group macros; collecting into a LinkedHashSet drops
    // macros equal to one already seen and keeps first-seen order.
    for(CDefineMacro macro : Stream
        .concat(
            rteGenContext
              .getImModel()
              .getIocIpChannels()
              .values()
              .stream()
              .flatMap(ipChannel -> ipChannel.getMacros().stream()),
            rteGenContext
              .getImModel()
              .getIocIpChannelGroups()
              .values()
              .stream()
              .flatMap(ipChannelGroup -> ipChannelGroup.getMacros().stream())
        )
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
      addMacro(macro);
    }

  }

  private void addExternalData() {
    for(Partition partition : rteGenContext.getImModel().getPartitions()) {
      // findAny only tests whether any dependency is accessed from several partitions; one match
      // or many give the same single declaration of the partition's mode disabling dependency
      // variable.
      IntraPartitionModeDisablingDependency intraPartitionMdd = partition.getIntraPartitionModeDisablingDependencys()
          .stream()
          .filter(mdd -> mdd.isAccessedFromMultiplePartitions())
          .findAny()
          .orElse(null);
      if(intraPartitionMdd != null) {
        // The declaration is wrapped in statements labelled with the upper-cased partition name
        // before it joins the external variable section.
        final CHeaderStatements externVariables = new CHeaderStatements(partition.getName().toUpperCase());
        externVariables.addGlobalVariableDeclaration(partition.getRteModeDisablingDepVariable());
        m_extVarDefSection.addCStatements(externVariables);
      }
      // Only buffers whose declared file equals this class are emitted, each as an extern
      // statement around its generated variable declaration.
      for(CVariable bv : partition.getBuffers().stream()
          .filter(buffer -> this.getClass().equals(buffer.getDeclaredFile()))
          .map(buffer -> buffer.getVariable())
          .collect(Collectors.toList())) {
        m_extVarDefSection.appendsn(new ExternStatement(bv.generateVariableDeclaration()));
      }
    }
  }

}
