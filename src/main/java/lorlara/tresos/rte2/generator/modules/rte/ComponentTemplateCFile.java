/*
 * Generates the example C file for one atomic software component instance. The constructor runs
 * the steps in a fixed order: it reads the merge setting, optionally parses an existing template
 * file for runnable tags, and then adds the include, external declarations, runnable skeletons and
 * the runnable-independent API comment. In the contract phase, each skeleton is wrapped in
 * BEGIN/END tag comments. Modified user code read from the old file replaces the generated body of
 * the runnable with the same entry-point name. m_runnableEntityTags is filled in the constructor
 * and read and then reduced by addRunnableEntitySkeletons.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.rte2.cobjects.preprocessor.CError;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.contractphase.merge.ComponentTemplateTagParser;
import lorlara.tresos.rte2.contractphase.merge.tags.IRunnableEntityTag;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashSet;
import java.util.Set;

public class ComponentTemplateCFile extends RteCUnit {

  /**
   * Component instance whose runnables, ports and per-instance memories drive every generated
   * section.
   */
  private final AtomicSoftwareComponentInstance m_swci;

  /**
   * True only while merging with an existing template is both configured and possible; the
   * constructor clears it when no parser could be created.
   */
  private boolean m_templateMergeEnabled = false;
  /**
   * Tags parsed from the existing template file, kept in file order; empty when the merge is off
   * or the file is absent.
   */
  private final Set<IRunnableEntityTag> m_runnableEntityTags;

  public ComponentTemplateCFile(final JavaGenContext javaGenContext, final GenerationPhase genPhase,
      final AtomicSoftwareComponentInstance swci) {
    this("src_appl", javaGenContext, genPhase, swci);
  }

  public ComponentTemplateCFile(final String folder, final JavaGenContext javaGenContext, final GenerationPhase genPhase,
      final AtomicSoftwareComponentInstance swci) {
    // The path is the folder, the component type name and "_Template.c", so the default folder
    // gives e.g. src_appl/Comp_Template.c. The partition name, upper-cased, is passed on as the
    // last argument.
    super(folder + File.separatorChar + swci.getComponentTypeName() + "_Template.c",
        "This file contains an Rte component template / example code", javaGenContext, genPhase, swci
            .getPartition().getName().toUpperCase());
    m_swci = swci;
    m_runnableEntityTags = new LinkedHashSet<>();

    //Template merge
    m_templateMergeEnabled = IntermediateModel.getInstance().isContractPhaseTemplateMerge();
    // Merging happens only in the contract phase. If the file at m_relativeFilePath does not
    // exist, parser stays null and the merge is switched off, so the skeletons are generated
    // fresh.
    if (GenerationPhase.RTE_CONTRACT.equals(genPhase) && m_templateMergeEnabled) {
      ComponentTemplateTagParser parser = null;
      try {
        File srcFile = new File(m_relativeFilePath);
        if (srcFile.exists()) {
          FileInputStream fis = new FileInputStream(srcFile);
          parser = new ComponentTemplateTagParser(fis, m_relativeFilePath);
          m_runnableEntityTags.addAll(parser.getRunnableEntityTags());
        }

      } catch (Exception e) {
        Log.log(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL(m_relativeFilePath));
      }

      if (parser == null) {
        m_templateMergeEnabled = false;
      }
    }

    addIncludeDirective("Rte_" + swci.getComponentTypeName() + ".h");

    // These calls must come after the tag parsing, because addRunnableEntitySkeletons reads
    // m_runnableEntityTags and m_templateMergeEnabled.
    addExternalDefinitions();
    addRunnableEntitySkeletons();
    addRunnableIndependentAPI();

    //do not generate memory sections
    setDisableMemorySection(true);
  }

  /**
   * In the contract phase, declares the module entry-point prototype of each runnable that has a
   * mapped module entity instance. The explanatory comment goes out only once, before the first
   * such declaration; in other phases nothing is added.
   */
  private void addExternalDefinitions() {
    boolean firstFound = true;
    for (RunnableInstance ri : m_swci.getRunnables()) {
      if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase) && ri.getMappedModuleEntityInstance() != null) {
        if (firstFound) {
          getExternalFunctionDefinitionSection()
              .addComment(
                  "The Entry Point Prototype in case a SwcBswRunnableMapping exists for the runnable, is found in the Module Interlink Header file (AUTOSAR RfC 79717)  ");
        }
        firstFound = false;
        getExternalFunctionDefinitionSection().addFunctionDeclaration(
            ri.getMappedModuleEntityInstance().getFunctionPrototype());
      }
    }
  }

  /**
   * Emits one body per runnable: either the user code from the merged template or the generated
   * template code. In the contract phase, the body sits between TAG BEGIN_RUNNABLE and TAG
   * END_RUNNABLE comments, and the flag is MODIFIED=TRUE only when merged code is used.
   */
  private void addRunnableEntitySkeletons() {
    // Records the tags already consumed. A second runnable with the same entry point therefore
    // finds no tag left and gets the generated body.
    Set<IRunnableEntityTag> doublePrevention = new LinkedHashSet<>();
    getExternalFunctionDefinitionSection().addComment(
        "------------------------[runnable entity skeletons]------------------------");
    for (RunnableInstance ri : m_swci.getRunnables()) {
      String entryPoint = ri.getEntryPoint();

      boolean runnableModified = false;
      String runnableContent = "";

      if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase)) {
        if (m_templateMergeEnabled && m_runnableEntityTags.size() != 0) {
          // Every unused tag whose name equals the entry point is consumed. If several match, the
          // last modified one supplies the code.
          for (IRunnableEntityTag runnableTag : m_runnableEntityTags) {
            if (!doublePrevention.contains(runnableTag)) {
              if (runnableTag.getRunnableEntityName().equals(entryPoint)) {
                doublePrevention.add(runnableTag);
                if (runnableTag.isModified()) {
                  runnableModified = true;
                  runnableContent = runnableTag.getUserCode();
                }
              }
            }
          }
        }

        getExternalFunctionDefinitionSection().addComment(
            "TAG BEGIN_RUNNABLE " + entryPoint + " MODIFIED=" + Boolean.toString(runnableModified).toUpperCase());
      }
      if (runnableModified) {
        getExternalFunctionDefinitionSection().appendln(runnableContent);
      } else {
        addFunctionDefinition(ri.getTemplateCode());
      }
      if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase)) {
        getExternalFunctionDefinitionSection().addComment("TAG END_RUNNABLE " + entryPoint);
      }
    }

    // Tags left over after removing the consumed ones belong to runnables that no longer exist.
    // Each one that is modified and has non-empty user code produces a CError. For example, a
    // modified tag for a removed runnable Foo_Run yields an error that names Foo_Run.
    if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase) && m_templateMergeEnabled) {
      m_runnableEntityTags.removeAll(doublePrevention);
      if (m_runnableEntityTags.size() > 0) {
        for (IRunnableEntityTag runnable : m_runnableEntityTags) {
          if (runnable.isModified() && !"".equals(runnable.getUserCode())) {
            getExternalFunctionDefinitionSection().appendln(
                new CError("The runnable entity " + runnable.getRunnableEntityName()
                    + " could not be merged, since it does not exist any longer. "
                    + "The associated user code sections have been discarded. This "
                    + "error has been generated to notify you about this."));
          }
        }
      }
    }

  }

  /**
   * Appends a single multiline comment listing copy-and-paste calls: port handle queries for each
   * port data structure of this component type, and Rte_Pim accessors for each C-typed
   * per-instance memory.
   */
  private void addRunnableIndependentAPI() {
    CMultilineComment comment = new CMultilineComment(false, false);
    getExternalFunctionDefinitionSection().addComment(comment);
    comment.appendln("------------------------[runnable-independent API]-------------------------");
    comment.appendln();
    comment.appendln("Copy and paste the following API to those runnable entity functions where");
    comment.appendln("you want to use them.");
    comment.appendln();
    comment
        .appendln("------------------------[port handle API]----------------------------------");
    for (ComponentDataStructure cds : m_swci.getPartition().getComponentDataStructures().values()) {
      // Component data structures are matched by component type name, so only the ports of this
      // component's type are listed.
      if (cds.getComponentTypeName().equals(m_swci.getComponentTypeName())) {
        for (PortDataStructure pds : cds.getPortDataStructures().values()) {
          String portIfType = pds.getInterfaceInfix();
          // Multiply-instantiable components take the instance handle. For an infix X this gives
          // "Rte_Ports_X(inst)"; otherwise the call has no argument.
          if (m_swci.isSupportsMultipleInstantiation()) {
            comment.appendln("Rte_PortHandle_" + portIfType + " portHandles = Rte_Ports_"
                + portIfType + "(inst);");
            comment.appendln("uint8 portHandleCount = Rte_NPorts_" + portIfType + "(inst);");
          } else {
            comment.appendln("Rte_PortHandle_" + portIfType + " portHandles = Rte_Ports_"
                + portIfType + "();");
            comment.appendln("uint8 portHandleCount = Rte_NPorts_" + portIfType + "();");
          }
        }
      }
    }
    comment
        .appendln("------------------------[per instance memory API]--------------------------");
    for (CTypedPerInstanceMemory pim : m_swci.getCTypedPerInstanceMemorys().values()) {
      if (m_swci.isSupportsMultipleInstantiation()) {
        comment.appendln(pim.getImplementationDataType().getName() + " pim = Rte_Pim_"
            + pim.getName() + "(inst);");
      } else {
        comment.appendln(pim.getImplementationDataType().getName() + " pim = Rte_Pim_"
            + pim.getName() + "();");
      }
    }
  }

}
