package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;

import java.util.LinkedHashSet;
import java.util.Set;

public class RteMainCFile extends RteCUnit {

  /**
   * New instance of <code>RteMainCFile</code>.
   */
  public RteMainCFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("src/Rte_Main.c",
          "This file contains Rte configuration information",
          javaGenContext, genPhase, "");

    // Inclusion directives
    addInclusions();

    // Calibration buffers.
    addCalibrationBuffers();

    // Add functions implementation.
    addLifecycleAPIS();

    // Add shared SchM exclusive area APIs
    addSharedSchMExclusiveAreaAPIFunctions();
  }

  private void addSharedSchMExclusiveAreaAPIFunctions() {
    Set<String> includeDirectives = new LinkedHashSet<>();

    // Only exclusive area functions shared across partitions are defined here; each one's header
    // is collected so it is included once.
    for (AbstractSchMExclusiveAreaAPIFunction eaFunc : IntermediateModel.getInstance().getSchMEaApiFunctions()) {
      if (eaFunc.isSharedAcrossPartitions()) {
        addFunctionDefinition(eaFunc.getCFunctionBlock());
        includeDirectives.add(eaFunc.getBswSchedulerNamePrefix().getIncludeDirective());
      }
    }

    // Includes are added after the loop because the set removes duplicates when several functions
    // share one scheduler prefix.
    for (String includeDirective : includeDirectives) {
      addIncludeDirective(includeDirective);
    }
  }

  /**
   * Adds inclusion directives.
   */
  private void addInclusions() {
    // Rte_Main
    addIncludeDirective("Rte_Main.h");
    // Os
    addIncludeDirective("Os.h");
    // Included Rte_Main<partition>.h
    IntermediateModel.getInstance().getPartitions().forEach(partition -> {
      // One include per partition; e.g. partition "A" gives "Rte_MainA.h", and an unnamed
      // partition gives "Rte_Main.h" again.
      addIncludeDirective(String.format("Rte_Main%s.h", partition.getName()));
    });
  }

  /**
   * Adds buffers definitions for calibration data.
   */
  private void addCalibrationBuffers() {
    // If more than one partition is present it is possible for multiple partitions to use calibration buffers.
    if(IntermediateModel.getInstance().getPartitions().size() > 1) {
      // Add calibration buffers to global variables of the internal variables memory
      for(ParameterBuffer paramBuffer : IntermediateModel.getInstance().getParameterBuffers()) {
        this.getInternalVariableDefinitionSection().addGlobalVariable(paramBuffer.getVariable());
      }
      // Add parameter reference table when parameters are used
      if(IntermediateModel.getInstance().getPrmDataGroupInstances().size() > 0) {
        final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
        // Add parameter reference table
        this.getInternalVariableDefinitionSection().addGlobalVariable(IntermediateModel.getInstance().getRteParameterRefTab());
        // If calibration support is 2 pointers add the base pointer of the parameter table
        if(EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport)) {
          this.getInternalVariableDefinitionSection().addGlobalVariable(IntermediateModel.getInstance().getRteParameterBase());
        }
      }
    }
  }

  /**
   * Adds lifecycle API function definitions.
   */
  private void addLifecycleAPIS() {

    for(AbstractLifecycleAPI api : IntermediateModel.getInstance().getLifecycleAPIs()) {
      addFunctionDefinition(api);
    }
  }

}
