/*
 * Generates a BSW module interlink header `<fileNameBase>.h` for a list of scheduler name
 * prefixes. The constructor adds includes first: the module's Type header, then each module
 * instance's plugin inclusions. It then adds exclusive area and activation reason macros, and
 * finally fills the inherited `m_extSmcFuncDeclSection` with function declarations. That section
 * holds a current partition memory section name, which applies to each function added after it is
 * set. The order of `setPartitionMemSecName` and `addFunction` calls therefore decides which
 * memory section each declaration lands in.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SchMHeader extends RteCHeader {
   private static final String HEADER_COMMENT =
      "This file is the Module Interlink Header which contains the declarations relevant for that instance of a basic software module.";

   private final List<BswSchedulerNamePrefix> m_bsnps;
   
   public SchMHeader(String folder, String fileNameBase, RteGenContext rteGenContext, List<BswSchedulerNamePrefix> bsnps) {
       super(folder, fileNameBase + ".h", HEADER_COMMENT, rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "");
       
       m_bsnps = bsnps;

       // For example, the base "SchM_Com" produces the file "SchM_Com.h" including
       // "SchM_ComType.h".
       addIncludeDirective(fileNameBase + "Type.h");
       
       // Plugin inclusions are forwarded as listed; no duplicate filtering happens here.
       bsnps.stream().map(bsnp -> bsnp.getBswModuleInstance()).flatMap(bsw -> bsw.getParticipatingRipsPluginInclusions().stream()).forEach(include -> addIncludeDirective(include));
       
       addMacros();

       addExternalFunctionDeclarations(rteGenContext.getImModel());
   }
   
   private void addMacros() {
       
       // Two passes: all exclusive area macros for every prefix come first, then the activation
       // reason macros of every executable entity.
       m_bsnps.forEach(bsnp -> addMacros(bsnp.getBswModuleInstance().getSchMExclusiveAreaAPIMacrosASR31()));

       m_bsnps.forEach(bsnp -> bsnp.getExecutableEntities()
           .forEach((modEntity) -> addMacros(modEntity.getActivationReasonMacros())));
   }

   private void addExternalFunctionDeclarations(IntermediateModel im) {

	   // Add API functions that are not shared across partitions, grouped per partition
	   LinkedHashMap<Partition, List<BswSchedulerNamePrefix>> bsnpsPerPartition = m_bsnps.stream().collect(
			   Collectors.groupingBy(bsnp -> bsnp.getBswModuleInstance().getPartition(), 
					   LinkedHashMap::new, Collectors.mapping(Function.identity(), Collectors.toList())));
	   
	   // Grouped into a `LinkedHashMap`, so partitions appear in first-seen order of `m_bsnps` and
	   // each list keeps prefix order.
	   for (Partition partition : bsnpsPerPartition.keySet()) {
		   // define a partition name for the external shared memory to be accessed
		   m_extSmcFuncDeclSection.setPartitionMemSecName(partition.getName().toUpperCase());
		   for (AbstractSchMAPIFunction apiFunc : getApiFunctionsOfBsnps(bsnpsPerPartition.get(partition))) {
	    	  // Functions shared across partitions are excluded here; shared exclusive area
	    	  // functions are declared below with no partition name.
	    	  if (!apiFunc.isSharedAcrossPartitions()) {
	    		  m_extSmcFuncDeclSection.addFunction(apiFunc.getInternalFunctionPrototype());
	    	  } 
	      }
	   }
       
	   // Add exclusive area API functions shared across partitions that belong to these modules
       for (AbstractSchMExclusiveAreaAPIFunction eaFunc : im.getSchMEaApiFunctions()) {
    	   // Only shared exclusive area functions owned by this header's prefixes are declared;
    	   // membership uses `List.contains`, which relies on `equals`.
    	   if (eaFunc.isSharedAcrossPartitions() && getApiFunctionsOfBsnps(m_bsnps).contains(eaFunc)) {
    		  // Cleared so shared declarations do not inherit the last partition name set in the
    		  // loop above.
    		  m_extSmcFuncDeclSection.setPartitionMemSecName("");
    		  m_extSmcFuncDeclSection.addFunction(eaFunc.getInternalFunctionPrototype());
    	   }
       }
       
       // Add executable entities and directly called inter-partition operation entities
       m_extSmcFuncDeclSection.setPartitionMemSecName("");
       // Holds every executable entity of all prefixes first, then the direct-call executables of
       // connected inter-partition operations; the list itself does not filter duplicates.
       List<AbstractBswModuleEntity> resolvedBswModuleEntity = new LinkedList<>();
       m_bsnps.stream().flatMap(b -> b.getExecutableEntities().stream()).collect(Collectors.toList()).forEach(b -> resolvedBswModuleEntity.add(b));
       // Keeps only required operations with a direct call type other than NONE and a connected
       // inter-partition operation instance, because only those have a direct-call executable to
       // declare.
       for (BswROperationInstance bswRoi: m_bsnps.stream().flatMap(b -> b.getBswModuleInstance().getRequirePortInstances().stream()).flatMap(b -> b.getOperationInstances().stream()).filter(b -> b.getDirectCall() != DirectCallType.NONE && b.getConnectedInterPartitionOperationInstance()!= null).collect(Collectors.toList())) {
    	   resolvedBswModuleEntity.add(bswRoi.getConnectedInterPartitionOperationInstance().getDirectCallExecutableInstance());
       }
       for (AbstractBswModuleEntity executableInstance : resolvedBswModuleEntity) {
    	   // The second argument is derived from the entry point; for example "Com_MainFunction"
    	   // gives "RTE_SCHM_SWCBSW_COM_MAINFUNCTION".
    	   m_extSmcFuncDeclSection.addFunction(executableInstance.getFunctionPrototype(), "RTE_SCHM_SWCBSW_" + executableInstance.getEntryPoint().toUpperCase());
       }
 
   }

   /**
    * Flattens the values of each prefix's API function map, in prefix order, into one list.
    */
   private List<AbstractSchMAPIFunction> getApiFunctionsOfBsnps(List<BswSchedulerNamePrefix> bsnps) {
	   return bsnps.stream().flatMap(b -> b.getSchMAPIFunctions().values().stream()).collect(Collectors.toList());
   }
}
