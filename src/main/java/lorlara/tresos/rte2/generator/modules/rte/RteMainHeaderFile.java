/*
 * Builds the Rte_Main.h header from the intermediate model singleton. The constructor first works
 * out whether the generation phase is FULL or RTE_ONLY. That flag gates the debug macros, the
 * calibration group types and the calibration buffer declarations. The includes and lifecycle
 * function declarations are emitted in every phase. The helpers run in a fixed order: includes,
 * macros, types, function declarations, then variable declarations.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RteDebugInitExt;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionDebugInitExt;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class RteMainHeaderFile extends RteCHeader {

  private static final String HEADER_COMMENT = "This file contains Rte configuration information";

  /**
   * Set once in the constructor before any helper runs; the helpers read it instead of re-checking
   * the phase.
   */
  private boolean isGenPhaseFullOrRteOnly;

  public RteMainHeaderFile(final JavaGenContext javaGenContext, final GenerationPhase generationPhase) {
    super("include", "Rte_Main.h", HEADER_COMMENT, javaGenContext, generationPhase, "");

    this.isGenPhaseFullOrRteOnly = GenerationPhase.FULL.equals(generationPhase) || GenerationPhase.RTE_ONLY.equals(generationPhase);

    // Inclusion directives
    addInclusions();

    // Macros
    addMacros();

    // Calibration PRM Group Types
    addCalibrationPrmGroupTypes();

    // Add external functions declarations.
    addExternalFunctionDeclarations();

    // Calibration buffers.
    addCalibrationBuffers();

  }

  private void addExternalFunctionDeclarations() {
    // RTE debugging API's
    for (final AbstractLifecycleAPI lifecycleAPI : IntermediateModel.getInstance().getLifecycleAPIs()) {
      // Only APIs whose declared header file is exactly this class are declared here; == compares
      // Class identity, so a subclass would not match.
      if (lifecycleAPI.getDeclaredHeaderFile() == getClass()) {
        addFunctionDeclaration(lifecycleAPI.getFunctionPrototype());
      }
    }
    // The partition-level lifecycle APIs of every partition are filtered by the same rule.
    for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (final AbstractPartitionLifecycleAPI lifecycleAPI : partition.getLifecycleAPIs()) {
        if (lifecycleAPI.getDeclaredHeaderFile() == getClass()) {
          addFunctionDeclaration(lifecycleAPI.getFunctionPrototype());
        }
      }
    }
  }

  private void addMacros() {
    // extended task macros, schedule table macros and mode switch macros
    if(IntermediateModel.isRteDebug() && isGenPhaseFullOrRteOnly) {
      addMacro(RtePartitionDebugInitExt.START_EXTENDED_TASKS.generateDefinition(true));
      addMacro(RtePartitionDebugInitExt.START_SCHEDULE_TABLES.generateDefinition(true));
      addMacro(RtePartitionDebugInitExt.INIT_MODE_SWITCH.generateDefinition(true));
      final RteDebugInitExt rteDebugInitExt = new RteDebugInitExt();
      // Rte_DebugInit is defined as a void function-like macro whose body calls a fresh
      // RteDebugInitExt with the unsigned constant 0.
      final ICValue modeModelValue = rteDebugInitExt.call(CPrimitiveValue.unsignedValue(0));
      final CFunctionLikeMacro rteDebugInitMacro = new CFunctionLikeMacro("Rte_DebugInit", modeModelValue, VoidImplementationDataType.VOID, new CPrimitiveMacroVariable(""));

      addMacro(rteDebugInitMacro);
    }
  }

  private void addCalibrationPrmGroupTypes() {
    if(isGenPhaseFullOrRteOnly) {
      // Add parameter types.
      for(final PrmDataGroupType prmDataGroupType : IntermediateModel.getInstance().getPrmDataGroupTypes().values()) {
        // Types are added in the iteration order of the model's PRM data group type map.
        addType(prmDataGroupType);
      }
    }
  }

  /**
   * Adds buffers definitions for calibration data.
   */
  private void addCalibrationBuffers() {
    if(isGenPhaseFullOrRteOnly) {
      Collection<CVariable> parameterVariables = IntermediateModel.getInstance().getParameterVariables();
      // The variables are re-sorted with the inherited m_memorySectionComparator, so declaration
      // order follows that comparator and not the model's collection order.
      parameterVariables = parameterVariables.stream()
          .sorted(m_memorySectionComparator)
          .collect(Collectors.toList());
      for(CVariable cVar :parameterVariables) {
        addGlobalVariableDeclaration(cVar);
      }
    }
  }

  /**
   * Adds inclusion directives.
   */
  private void addInclusions() {

    addIncludeDirective("Rte_Type.h");

    for(Partition partition : IntermediateModel.getInstance().getPartitions()) {
      // The exclusive-area header is included once if any partition defines a user callout
      // exclusive area; break stops at the first match so it is not added twice.
      if(partition.isRteUserCalloutEADefined()) {
        addIncludeDirective("Rte_UserDefinedExclusiveArea.h");
        break;
      }
    }

  }

}
