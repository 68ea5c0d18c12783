/*
 * Generates `Rte_Smc.h`. It includes the base RTE headers and then one per-partition SMC header
 * for each ID list in the model's SMC buffers, so including this file pulls in every partition's
 * SMC declarations.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;

/**
 * This class generates the header file containing all declarations needed for the SMC implementation.
 *
 */
public class RteSmcHeader extends RteCHeader {

   /**
    * Ctor.
    *
    * @param javaGenContext
    * @param genPhase
    */
   public RteSmcHeader(JavaGenContext javaGenContext, GenerationPhase genPhase) {
      super("include", "Rte_Smc.h", "This file contains shared memory API declarations",
         javaGenContext, genPhase, "");
      addInclusions();
   }

   /**
    * Add Include statements.
    */
   private void addInclusions() {
      addIncludeDirective("Rte.h");
      addIncludeDirective("Rte_Type.h");
      addIncludeDirective("Os.h");

      for (Pair<String, String> partitionIdAndNamesList : IntermediateModel.getInstance().getSmcBuffers()
         .getAllPartitionIdLists()) {
         // Uses the same naming as `RteSmcDataPartitionHeader`; for example names "Core0" yield
         // "Rte_SmcCore0.h". Both builders must change together or the include will not match a
         // generated file.
         addIncludeDirective("Rte_Smc" + partitionIdAndNamesList.getLast() + ".h");
      }
   }
}
