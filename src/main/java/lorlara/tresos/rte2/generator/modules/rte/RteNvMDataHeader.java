/*
 * Builds the Rte_NvMData.h header, which includes only Rte_Type.h and then declares variables.
 * First come each partition's per-instance memory buffers that name this class as their declaring
 * file, then the model's NvRom parameter buffers. Each group is sorted with the inherited
 * m_memorySectionComparator before it is declared.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.List;
import java.util.stream.Collectors;

public class RteNvMDataHeader extends RteCHeader {

  private static final String HEADER_COMMENT = "This file contains external declarations of "
      + "per-instance memory buffers and calibration parameter constants which are mapped to NvM blocks.";

  /**
   * New instance of <code>RteNvMDataHeader</code>.
   */
  public RteNvMDataHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", "Rte_NvMData.h", HEADER_COMMENT,
        javaGenContext, genPhase, "");

    // inclusion directives
    addInclusions();

    // external buffer declarations
    addExternalBufferDeclarations();
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
  }

  private void addExternalBufferDeclarations() {

    // add per instance memories.
    addNvRomPerInstanceMemoryBuffers();
    addNvRomCalibrationPrmBuffers();

  }

  private void addNvRomPerInstanceMemoryBuffers() {

    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {

      // The upper-cased partition name is set on the external variable section before that
      // partition's declarations are added.
      m_extVarDefSection.setPartitionMemSecName(partition.getName().toUpperCase());

      // Buffers declared for other headers are filtered out, and sorting happens within one
      // partition, not across partitions.
      List<CVariable> perInstanceMemoryVariables = partition.getPerInstanceMemories().stream()
          .filter(pim -> pim.getPerInstanceMemoryBuffer().getDeclaredFile().equals(RteNvMDataHeader.class))
          .map(pim -> pim.getPerInstanceMemoryBuffer().getVariable())
          .sorted(m_memorySectionComparator)
          .collect(Collectors.toList());

      for(CVariable variable :perInstanceMemoryVariables) {
        addGlobalVariableDeclaration(variable);
      }
    }
  }

  private void addNvRomCalibrationPrmBuffers() {
    final List<CVariable> parameterBuffers = IntermediateModel.getInstance().getNvRomParameterBuffers().stream()
        .map(parameterBuffer -> parameterBuffer.getVariable())
        .sorted(m_memorySectionComparator)
        .collect(Collectors.toList());

    for(CVariable variable : parameterBuffers) {
      addGlobalVariableDeclaration(variable);
    }
  }

}
