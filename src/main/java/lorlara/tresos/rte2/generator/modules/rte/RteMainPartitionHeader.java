/*
 * Builds one Rte_Main<partition>.h header per partition and passes the upper-cased partition name
 * to the base header. It declares the global lifecycle APIs targeted at this class plus the
 * lifecycle APIs of its own partition. Debug-init macros are added when debugging is on in the
 * FULL or RTE_ONLY phase. When the partition uses the EB fast lock, its macros and its two
 * variables are added too.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.RtePartitionDebugInitExt;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class RteMainPartitionHeader extends RteCHeader {
  private final Partition m_partition;

  private static final String HEADER_COMMENT = "This file contains Rte configuration information";

  public RteMainPartitionHeader(final JavaGenContext javaGenContext, final GenerationPhase generationPhase, final Partition partition) {
    // For a partition named P1 the file is Rte_MainP1.h and the last argument is P1.
    super("include", "Rte_Main" + partition.getName() + ".h", HEADER_COMMENT, javaGenContext, generationPhase, partition.getName().toUpperCase());

    m_partition = partition;

    // Inclusion directives
    addInclusions();

    // Macros
    addMacros();

    // Extern Function declarations
    addExternalFunctionDeclarations();

    // Extern Variable Declarations.
    addExternalDeclarations();
  }

  /**
   * Adds inclusion directives.
   */
  private void addInclusions() {
    addIncludeDirective("Rte_Type.h");
    // The user-defined exclusive area header is included only for a partition whose name is empty
    // and which also defines a user callout exclusive area.
    if(m_partition.getName().isEmpty() && m_partition.isRteUserCalloutEADefined()) {
      addIncludeDirective("Rte_UserDefinedExclusiveArea.h");
    }
  }

  private void addMacros() {
    // extended task macros, schedule table macros and mode switch macros
    if(IntermediateModel.isRteDebug() && (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase))) {
      addMacro(RtePartitionDebugInitExt.START_EXTENDED_TASKS.generateDefinition(true));
      addMacro(RtePartitionDebugInitExt.START_SCHEDULE_TABLES.generateDefinition(true));
      addMacro(RtePartitionDebugInitExt.INIT_MODE_SWITCH.generateDefinition(true));
      // The macro, named Rte_DebugInit plus the partition name, calls the partition's first
      // RtePartitionDebugInitExt lifecycle API with unsigned 0; if the partition has none, get()
      // throws NoSuchElementException.
      addMacro(new CFunctionLikeMacro(
          "Rte_DebugInit" + m_partition.getName(), 
          m_partition.getLifecycleAPIs().stream().filter(x -> x instanceof RtePartitionDebugInitExt).findFirst().get().call(CPrimitiveValue.unsignedValue(0)), 
          VoidImplementationDataType.VOID));
    }

    // EB_FAST_LOCK
    if (m_partition.isEbFastLockUsed()) {
      addMacros(m_partition.getEbFastLockMacros());
    }
  }

  private void addExternalFunctionDeclarations() {
    // Rte debugging API's
    for (final AbstractLifecycleAPI lifecycleAPI : IntermediateModel.getInstance().getLifecycleAPIs()) {
      if (lifecycleAPI.getDeclaredHeaderFile() == getClass()) {
        addFunctionDeclaration(lifecycleAPI.getFunctionPrototype());
      }
    }

    // User-callout API
    for (AbstractPartitionLifecycleAPI lifecycleAPI : m_partition.getLifecycleAPIs()) {
      // Only this partition's lifecycle APIs are scanned, unlike RteMainHeaderFile, which scans
      // every partition.
      if (lifecycleAPI.getDeclaredHeaderFile() == getClass()) {
        addFunctionDeclaration(lifecycleAPI.getFunctionPrototype());
      }
    }
  }

  private void addExternalDeclarations() {
    // Same condition as the fast lock macros, so the nesting counter and status variable are
    // declared exactly when those macros are emitted.
    if (m_partition.isEbFastLockUsed()) {
      addGlobalVariableDeclaration(m_partition.getRteIntLockNestingCounter());
      addGlobalVariableDeclaration(m_partition.getRteIntStatusVariable());
    }
  }

}
