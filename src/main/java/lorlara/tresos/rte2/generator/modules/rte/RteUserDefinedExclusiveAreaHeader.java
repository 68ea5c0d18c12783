/*
 * Generates `Rte_UserDefinedExclusiveArea.h`, which declares the user-defined enter and exit
 * callouts of exclusive areas. After including `Compiler.h`, it walks every partition's BSW module
 * instances and atomic component instances. For each exclusive area whose consistency mechanism is
 * user callout, it declares both callout functions. One name set spans all partitions and areas,
 * so each callout name is declared once, in first-seen order.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class RteUserDefinedExclusiveAreaHeader extends RteCHeader {

   public RteUserDefinedExclusiveAreaHeader(JavaGenContext javaGenContext, GenerationPhase genPhase) {
       super("include", "Rte_UserDefinedExclusiveArea.h", "This file contains external declarations of user defined enter and exit exclusive area callouts.",
             javaGenContext, genPhase, "");
       addIncludeDirective("Compiler.h");
       addFunctionDeclarations();
   }
   
   private void addFunctionDeclarations() {
         Set<String> userCallouts = new LinkedHashSet<>();
      
         for(Partition partition : IntermediateModel.getInstance().getPartitions()) { 
             for(AbstractSwcBswInstance sbi : GeneralHelpers.lightweightIterable(partition.getBswModuleInstances(),
                   partition.getAtomicComponentInstances())) {
               for(ExclusiveArea ea : sbi.getExclusiveAreas()) {
                   // The constant is the receiver of `equals`, so a null mechanism simply fails
                   // the test; areas with any other mechanism are skipped.
                   if(EADataConsistencyMechanismType.USERCALLOUTCONSISTENCY.equals(ea.getDataConsistencyMechanism())) {
                       String userCalloutEnter = ea.getUserCalloutEnterAndExitPair().getFirst();
                       String userCalloutExit = ea.getUserCalloutEnterAndExitPair().getLast();
                       // Enter and exit names share one set. If two areas use the enter callout
                       // "Lock", or one area's exit name equals another's enter name, only one
                       // prototype is emitted.
                       if (!userCallouts.contains(userCalloutEnter)) {
                           // The prototype is built from the callout name alone, leaving every
                           // other builder setting at its default.
                           addFunctionDeclaration(CFunctionPrototype.Builder.create(userCalloutEnter).build());
                           userCallouts.add(userCalloutEnter); 
                       }
                       if (!userCallouts.contains(userCalloutExit)) {
                           addFunctionDeclaration(CFunctionPrototype.Builder.create(userCalloutExit).build());
                           userCallouts.add(userCalloutExit);
                       }                   
                   }
               }
             }          
         }
             
   }
}
