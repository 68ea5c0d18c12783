/*
 * Emits the header that declares the SMC buffer variables of one partition ID list, as the
 * counterpart to the partition C file. It collects the same four buffer groups, but from the
 * `SmcBuffers` object passed in by the caller. It then sorts the variables by memory section and
 * adds one external declaration per variable.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ipchannel.ISmcDataPartition;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;

import java.util.ArrayList;
import java.util.List;

public class RteSmcDataPartitionHeader extends RteCHeader implements ISmcDataPartition {
   private final SmcBuffers m_smcBuffers;
   private final String m_pidList;
   private List<CVariable> cVariables = new ArrayList<>();

   /**
    * Ctor.
    *
    * @param smcBuffers
    * @param javaGenContext
    * @param genPhase
    * @param partitionIdAndNamesList
    */
   public RteSmcDataPartitionHeader(SmcBuffers smcBuffers, JavaGenContext javaGenContext,
      GenerationPhase genPhase, Pair<String, String> partitionIdAndNamesList) {
      // The file name is built from the pair's last element unchanged; for example "Core0" gives
      // "Rte_SmcCore0.h". This must match the name `RteSmcHeader` includes.
      super("include", "Rte_Smc" + partitionIdAndNamesList.getLast() + ".h", "", javaGenContext, genPhase,
         partitionIdAndNamesList.getLast().toUpperCase());
      
      m_smcBuffers = smcBuffers;
      m_pidList = partitionIdAndNamesList.getFirst();

      cVariables.addAll(addSrcSmcBuffers(m_smcBuffers, m_pidList));
      cVariables.addAll(addDestSmcBuffers(m_smcBuffers, m_pidList));
      cVariables.addAll(addSrcSmcGroupBuffers(m_smcBuffers, m_pidList));
      cVariables.addAll(addDestSmcGroupBuffers(m_smcBuffers, m_pidList));

      addVariables();
      
   }

   /**
    * Sort the SMC variables and add their external declarations to the header file.
    */
   private void addVariables() {

      // Sorts in place with the inherited comparator so declarations are grouped by memory
      // section, unlike the C file, which keeps collection order.
      cVariables.sort(m_memorySectionComparator);

      for (CVariable variable : cVariables) {
         addGlobalVariableDeclaration(variable);
      }

   }
}
