/*
 * Builds the Rte_Hook.h header. The constructor stores the generator context before addInclusions
 * and addMacros run, because both read the intermediate model through it. addInclusions adds fixed
 * headers plus one hook header per distinct component type and per distinct BSW prefix and postfix
 * pair. addMacros gives RTE_VFB_TRACE a default of FALSE. For each generic trace hook it then
 * emits a switch that either declares the hook as an extern function or maps it to a no-op macro.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.preprocessor.CBooleanExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefinedMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CUndefMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implements functionality for generating Rte_Hook.h header file.
 */
public class RteHookHeader extends RteCHeader {

  /**
   * Held for the helper methods, which take partitions and trace hook functions from its
   * intermediate model.
   */
  private RteGenContext rteGenContext;

  public RteHookHeader(final RteGenContext rteGenContext) {
    
    super("include", "Rte_Hook.h", "This file contains Rte hook declarations", rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "");
    
    // Keep generator context instance as a member variable.
    this.rteGenContext = rteGenContext;
    
    // Inclusions
    addInclusions();
    
    // Macros
    addMacros();
    
  }

  private void addInclusions() {
    addIncludeDirective("Rte_Cfg.h");
    addIncludeDirective("Os.h");
    addIncludeDirective("Rte_Type.h");
    // The sets remember the keys already seen, so a type or prefix that occurs in several
    // instances or partitions yields one include, in first-seen order.
    Set<String> rteShortNames = new LinkedHashSet<>();
    Set<String> bswShortNames = new LinkedHashSet<>();
    for(Partition partition : rteGenContext.getImModel().getPartitions()) {
      for(AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
        String asciName = new String(asci.getComponentTypeName());
        final StringBuilder rtePrefix = new StringBuilder("Rte_");
        // The same builder is extended in place: for component type Foo, the key is Rte_Foo and
        // appending "_Hook.h" then gives the include Rte_Foo_Hook.h.
        if(rteShortNames.add(rtePrefix.append(asciName).toString())) {
          addIncludeDirective(rtePrefix.append("_Hook.h").toString());
        }
      }
      for(BswModuleInstance bswmi : partition.getBswModuleInstances()) {
        for(BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
          final String bswmiName = new String(bsnp.getName() + bswmi.getPostfix());
          final StringBuilder schmPrefix = new StringBuilder("SchM_");
          // This suffix has no underscore: prefix name Can with postfix X gives key SchM_CanX and
          // include SchM_CanXHook.h.
          if(bswShortNames.add(schmPrefix.append(bswmiName).toString())) {
            addIncludeDirective(schmPrefix.append("Hook.h").toString());
          }
        }
      }
    }
  }
  
  private void addMacros() {
    
    // RTE_VFB_TRACE
    String rteVfbTrace = "RTE_VFB_TRACE";
    
    // Wraps the define in #ifndef RTE_VFB_TRACE, so the switch gets CDefine.FALSE only when
    // nothing else defined it.
    addMacro(new CIfEndifMacro(new CIfNotDefMacro(rteVfbTrace), new CDefineMacro(rteVfbTrace, CDefine.FALSE)));
    
    // SchM_ & Rte_ hooks
    for(TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values()) {
      // Hooks tied to a component type or a BSW scheduler prefix are skipped; only hooks with
      // neither get a switch here.
      if(tHF.getComponentType() != null || tHF.getBswModuleBsnp() != null) {
        continue;
      }
      
      // When the hook's enable define is set but the VFB trace define equals FALSE, any macro with
      // the hook's name is removed.
      addMacro(new CIfEndifMacro(
          new CIfMacro(
              new CDefinedMacro(tHF.getDefine()).logicalAnd(
                  new CBooleanExpression(rteGenContext.getImModel().getVfbTraceDefine().isEqualTo(CDefine.FALSE)))),
          new CUndefMacro(tHF.getName())));
      
      // The switch is added before its content is appended. Under the hook's enable define, it
      // removes any macro of the hook's name and declares the hook as an extern function in the
      // RTE_APPL_CODE section.
      final CIfEndifMacro cIfEndifMacro = new CIfEndifMacro(
          new CIfMacro(
              new CDefinedMacro(tHF.getDefine())
              ));
      addMacro(cIfEndifMacro);
      cIfEndifMacro.appendsn(new CUndefMacro(tHF.getName()));
      cIfEndifMacro.addExternalFunctionDeclaration(
          CFunctionPrototype.Builder
            .create(tHF.getName())
            .setArguments(tHF.getArguments())
            .setCodeSection(MemoryClass.RTE_APPL_CODE.name())
            .build()
          );
      // Otherwise the hook name becomes a function-like macro over the hook's argument names that
      // expands to 0 cast to void, so call sites still compile and the arguments are discarded.
      cIfEndifMacro.appendsn(new CElseMacro());
      cIfEndifMacro.appendsn(new CFunctionLikeMacro(
          tHF.getName(),
          CPrimitiveValue.signedValue(0).castToVoid(),
          VoidImplementationDataType.VOID, 
          tHF.getArguments().getCVariables().toArray(new CVariable[tHF.getArguments().size()])
          ));
      
    }
    
  }

}
