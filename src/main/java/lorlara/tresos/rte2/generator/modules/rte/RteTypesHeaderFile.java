/*
 * Builds the `Rte_Type.h` header from the intermediate model and the implementation data type
 * singletons. The constructor calls a fixed sequence of add steps, and that sequence is the order
 * of the sections in the emitted header. These are: includes, the optional mode-disabling
 * dependency type, data types, per-instance memory types, data handle types, port data structures,
 * component data structures and event mask types. Duplicate suppression is done with a set local
 * to each step, so a name is filtered only within its own section, never across sections.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class generates the header file containing type definitions for all headers and source files.
 *
 */
public class RteTypesHeaderFile extends RteCHeader {

   /**
    * Reordering these calls reorders the type sections in the generated header.
    */
   public RteTypesHeaderFile(String folder, JavaGenContext javaGenContext, GenerationPhase genPhase) {
      super(folder, "Rte_Type.h", "This file contains Rte type definitions", javaGenContext,
         genPhase, "");

      addInclusions();
      addTypeDefinitions();
      addDatatypes();
      addPerInstanceMemoryTypes();
      addDataHandleTypes();
      addPortDataStructureTypes();
      addComponentDataStructureTypes();
      addRteInternalEventBufferTypes();
   }

   /**
    * Ctor.
    */
   public RteTypesHeaderFile(JavaGenContext javaGenContext, GenerationPhase genPhase) {
      // Defaults the output folder to "include".
      this("include", javaGenContext, genPhase);
   }

   /**
    * Add the include directives. Include all type header files collected from the model.
    */
   private void addInclusions() {
      addIncludeDirective("Rte.h");
      // Model type headers follow `Rte.h` in the model's iteration order.
      for (String typeHeaderFile : IntermediateModel.getInstance().getTypeHeaderFiles()) {
         addIncludeDirective(typeHeaderFile);
      }
   }

   /**
    * Create type definitions.
    */
   private void addTypeDefinitions() {
      ModeDisablingDependencyType mddType = IntermediateModel.getInstance().getModeDisablingDependencyType();

      // When the model has no mode-disabling dependency type, no definition is emitted.
      if (mddType != null) {
         addType(mddType);
      }
   }

   /**
    * Generate the given datatype if not already generated
    * 
    */
   private void addDatatypes() {
      // double generation preventer
      Set<String> typeDefinitionsSet = new LinkedHashSet<>();
      ImplementationDataTypes implementationDataTypes = ImplementationDataTypes.getInstance();
      for (AbstractImplementationDataType implDataType : implementationDataTypes.values()) {
         // Because `&&` short-circuits, names are recorded only for types that create a
         // definition, and the first such type with a given name wins. For example, two creating
         // types both named "T" give one definition.
         if (implDataType.isCreateTypeDefinition() && typeDefinitionsSet.add(implDataType.getName())) {
            addTypeWithDoubleDeclProtection(implDataType);
         }
      }
      
      // Enhanced mode variable types are added without any duplicate check.
      for(EnhancedModeVariableType enhancedModeVariable : IntermediateModel.getInstance().getEnhancedModeVariableTypes()) {
         addType(enhancedModeVariable);
      }
   }

   /**
    * Generate the per-instance-memory types of all partitions.
    */
   private void addPerInstanceMemoryTypes() {
      Set<String> generatedTypeDefs = new LinkedHashSet<>();

      for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
         for (CTypedPerInstanceMemory pim : partition.getCtypedPerInstanceMemories()) {

            // Deduplicated by the type definition object itself across all partitions, so a
            // definition shared by several instances is emitted once.
            if (!generatedTypeDefs.contains(pim.getRteTypeDefinition())) {
               addType(pim.getRteTypeDefinition());
               generatedTypeDefs.add(pim.getRteTypeDefinition());
            }
         }
      }
   }

   /**
    * Generate all the DataHanleTypes specified in the model
    */
   private void addDataHandleTypes() {
      Set<String> doubleGenerationPreventer = new LinkedHashSet<>();

      for (DataHandleType dht : IntermediateModel.getInstance().getDataHandleTypes()) {

         // `Set.add` returns false for a name already seen, so a second data handle type with the
         // same name is skipped.
         if (doubleGenerationPreventer.add(dht.getName())) {
            addType(dht);
         }
      }
   }

   /**
    * Generate the PortDataStructureTypes specified in the model
    */
   private void addPortDataStructureTypes() {
      // Port data structures of every partition are emitted here, before any component data
      // structure, because those are handled in the following step; no duplicate check is applied.
      for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
         Collection<ComponentDataStructure> componentDataStructures =
            partition.getComponentDataStructures().values();

         for (ComponentDataStructure cds : componentDataStructures) {

            for (PortDataStructure pds : cds.getPortDataStructures().values()) {
               addType(pds);
            }
         }
      }
   }

   /**
    * Generate the ComponentDataStructureTypes specified in the model
    */
   private void addComponentDataStructureTypes() {
      for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
         Collection<ComponentDataStructure> componentDataStructures =
            partition.getComponentDataStructures().values();

         for (ComponentDataStructure cds : componentDataStructures) {
            // Every component data structure of every partition is added without a duplicate
            // check.
            addType(cds);
         }
      }
   }

   /**
    * Generate the event mask types of all OS tasks that require an event buffer.
    */
   private void addRteInternalEventBufferTypes() {
      // Collects tasks from all partitions that need an event buffer. The `LinkedHashSet` drops
      // tasks equal under `equals` while keeping first-seen order, so a task listed by two
      // partitions yields one event mask type.
      for (OsTask osTask : IntermediateModel.getInstance().getPartitions().stream().flatMap(partition -> partition.getOsTasks().stream())
         .filter(task -> task.isEventBufferRequired()).collect(Collectors.toCollection(LinkedHashSet::new))) {
         addType(osTask.getEventMaskType());
      }

   }

}
