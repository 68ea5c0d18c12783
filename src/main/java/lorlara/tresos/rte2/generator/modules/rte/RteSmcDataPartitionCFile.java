/*
 * Builds the C source unit that defines the shared memory buffers for one partition ID list. The
 * constructor reads the SMC buffers from the intermediate model singleton and adds a header
 * comment naming the partitions that must have write access. It then adds two include directives
 * and collects source, destination, source group and destination group buffer variables, in that
 * order. Finally it emits each collected variable as a global variable in the SMC section.
 * `m_smcBuffers` and `m_pidList` must be set before `addComment` and the collection steps run,
 * because both read them.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.helpers.comparators.PartitionComparator;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ipchannel.ISmcDataPartition;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class generates source files containing SMC data buffer definitions for data transfer between partitions.
 *
 */
public class RteSmcDataPartitionCFile extends RteCUnit implements ISmcDataPartition {
   private final SmcBuffers m_smcBuffers;
   private final String m_pidList;
   /**
    * Filled in the constructor before `addVariables` runs; no sorting is applied, so the
    * collection order is the definition order in the file.
    */
   private List<CVariable> cVariables = new ArrayList<>();

   /**
    * Ctor.
    *
    * @param filePath base directory of generation path
    * @param javaGenContext java Gencontext
    * @param genPhase current gen phase
    * @param partitionIdAndNamesList current partition ID list for which file is generated
    */
   public RteSmcDataPartitionCFile(String filePath, JavaGenContext javaGenContext, GenerationPhase genPhase,
      Pair<String, String> partitionIdAndNamesList) {
      // The pair's first element is the ID-list key into the buffer maps. Its last element,
      // uppercased, is passed to the base class; for example the names "Core0" become "CORE0".
      super(filePath, "This file contains shared memory data declarations", javaGenContext, genPhase, partitionIdAndNamesList.getLast().toUpperCase());
      
      // Must be assigned before `addComment`, which dereferences it, is called a few lines below.
      m_smcBuffers = IntermediateModel.getInstance().getSmcBuffers();
      m_pidList = partitionIdAndNamesList.getFirst();

      addComment();
      addInclusions();
      
      // Source buffers come first, then destination, source group and destination group buffers;
      // changing this order reorders the emitted definitions.
      cVariables.addAll(addSrcSmcBuffers(m_smcBuffers, m_pidList));
      cVariables.addAll(addDestSmcBuffers(m_smcBuffers, m_pidList));
      cVariables.addAll(addSrcSmcGroupBuffers(m_smcBuffers, m_pidList));
      cVariables.addAll(addDestSmcGroupBuffers(m_smcBuffers, m_pidList));

      addVariables();
      
   }

   /**
    * Add SMC variables to file.
    */
   private void addVariables() {
      
      for (CVariable variable : cVariables) {
         addGlobalVariable(variable, SECTION.SMC);
      }
      
   }

   /**
    * Add Include statements.
    */
   private void addInclusions() {
      addIncludeDirective("Rte_Type.h");
      addIncludeDirective("Os.h");
   }

   /**
    * Add header comments section
    */
   private void addComment() {
      // The comment is written only when source buffers exist for this key, so a file holding only
      // destination buffers gets no access list.
      if (m_smcBuffers.getSrcSmcBuffers().get(m_pidList) != null) {
         // The comparator decides both the listing order and duplicate removal: partitions it
         // treats as equal appear only once.
         SortedSet<Partition> sortedPartitions = new TreeSet<>(new PartitionComparator());
         sortedPartitions.addAll((Collection) m_smcBuffers.getMemberPartitions().get(m_pidList));
         CMultilineComment comment = new CMultilineComment(false, true);
         comment.appendln("In this file, buffers and queues for the shared memory communicator are defined.");
         comment.appendln("The following partitions must have write access to the data defined in this file:");
         for (Partition partition : sortedPartitions) {
            // Drops the first character of the partition name, so "XCore0" becomes "- Core0"; an
            // empty name makes `substring(1)` throw `StringIndexOutOfBoundsException`.
            String partitionName = "- " + partition.getName().substring(1);
            comment.appendln(partitionName);
         }
         addHeaderComment(comment);
      }
   }
}
