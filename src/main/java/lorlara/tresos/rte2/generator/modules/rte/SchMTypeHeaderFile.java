package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <code>SchMTypeHeaderFile</code> is the generated '*Type.h' file of a basic software module instance.
 * <p>
 * The file is a C header file (*.h).
 */
public class SchMTypeHeaderFile extends RteCHeader {

  /** {@code BswModuleInstance} of this {@code SchMTypeHeaderFile} object. */
  private final BswModuleInstance bswmi;

  /**
   * Constructs a new instance of {@code SchMTypeHeaderFile}.
   *
   * @param fileNameBase
   * @param rteGenContext
   *          The generation context of the Rte generator.
   */
  public SchMTypeHeaderFile( String fileNameBase, RteGenContext rteGenContext ) {
    // Every section below is added from this constructor. The order of the calls after super
    // therefore decides the order of the output.
    super(
        "include",
        fileNameBase + "Type.h",
        "This file is the Module Interlink Types Header which contains the data types relevant for the instance of a basic software module.",
        rteGenContext.getJavaGenContext(),
        rteGenContext.getGenerationPhase(),
        "" );
    // The instance is cached before the helpers run, because all of them read it.
    bswmi = rteGenContext.getBswModuleInstance();
    addInclusions();
    addMacros();
    addTypeDefinitions();
  }

  /**
   * Adds C include statements for the header file.This specific file contains the included header file "Rte_Type.h".
   */
  private void addInclusions() {
    addIncludeDirective( "Rte_Type.h" );
  }

  /**
   * Adds {@code #define} directives for the header file.This specific file contains the macros for enumeration constants
   * and mode declarations.
   */
  private void addMacros() {
    // Enumeration constants are written before mode declarations, and that is their order in the
    // generated file.
    addEnumConstants();
    addModeDeclarations();
  }

  /**
   * Adds the definitions of all enumeration literals of the module instance.
   */
  private void addEnumConstants() {
    CFileStatements enumSection = new CFileStatements();
    enumSection.addComment( subSectionComment( "enumeration constants" ) );
    // The section is appended first and then filled. Content added later still lands in this
    // section.
    m_macrosSection.appendsn( enumSection );
    // Rte ifndef ENUMERATIONS
    CIfEndifMacro rteCoreMacro = new CIfEndifMacro( new CIfNotDefMacro( "RTE_CORE" ) );
    rteCoreMacro.setComment( "if included by basic software module" );
    enumSection.addMacro( rteCoreMacro );
    // Each literal is emitted only inside '#ifndef RTE_CORE'. The Rte core itself never sees these
    // definitions.
    bswmi.getEnumerationLiterals().values().forEach( literal -> rteCoreMacro.appendsn(
        literal.generateDefinition( true ) ) );
  }

  /**
   * Adds the definitions of the mode transition value and the sorted mode values of every external mode declaration
   * define set of the module instance.
   */
  private void addModeDeclarations() {
    CFileStatements modeDeclarationSection = new CFileStatements();
    modeDeclarationSection.addComment( subSectionComment( "mode declarations" ) );
    m_macrosSection.appendsn( modeDeclarationSection );
    // Rte ifndef MODEDECLARATIONS
    CIfEndifMacro rteCoreMacro = new CIfEndifMacro( new CIfNotDefMacro( "RTE_CORE" ) );
    rteCoreMacro.setComment( "if included by basic software module" );
    modeDeclarationSection.addMacro( rteCoreMacro );
    // For each define set, the transition value comes first and is followed by the mode values in
    // their sorted order.
    for ( ModeDeclarationDefineSet modeDeclDefineSet : bswmi.getExternalModeDeclarationDefineSets().values() ) {
       // ModeTransitionId
      rteCoreMacro.appendsn( modeDeclDefineSet.getModeTransitionDefine().generateDefinition( true ) );
      // Mode Values
      modeDeclDefineSet.getSortedModeDeclarationDefines().forEach(
          define -> rteCoreMacro.appendsn( define.generateDefinition( true ) ) );
    }
  }

  /**
   * Adds typedefs for the header file.The typedefs are added below the previously added macros. Each mode declaration
   * group type of the provide and require ports is defined once, guarded by its RTE_MODETYPE_ define.
   */
  private void addTypeDefinitions() {
    CFileStatements modeTypeSection = new CFileStatements();
    modeTypeSection.addComment( subSectionComment( "mode declaration group types" ) );
    m_typeDeclSection.appendsn( modeTypeSection );
    // Rte ifndef MODETYPES
    CIfEndifMacro rteCoreMacro = new CIfEndifMacro( new CIfNotDefMacro( "RTE_CORE" ) );
    rteCoreMacro.setComment( "if included by basic software module" );
    modeTypeSection.addMacro( rteCoreMacro );
    // This records which types have already been emitted, so each group type gets only one
    // typedef.
    Set<String> modeDeclarationGroupTypeSet = new LinkedHashSet<>();
    // The provide ports come first and then the require ports. The LinkedHashSet keeps this order
    // and drops identical group instances.
    for ( final AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance : Stream.concat(
        bswmi.getProvidePortInstances().stream().flatMap(
            pi -> pi.getModeDeclarationGroupInstances().stream() ),
        bswmi.getRequirePortInstances().stream().flatMap(
            pi -> pi.getModeDeclarationGroupInstances().stream() ) ).collect( Collectors.toCollection(
                LinkedHashSet::new ) ) ) {
      String modeType = new StringBuilder( "Rte_ModeType_" )
          .append( modeDeclarationGroupInstance.getModeDeclarationGroupName() ).toString();
      String modeTypeDefineString = new StringBuilder( "RTE_MODETYPE_" )
          .append( modeDeclarationGroupInstance.getModeDeclarationGroupName() ).toString();
      // Two different instances that share a group name make the same type name. Only the first
      // one is emitted.
      if ( modeDeclarationGroupTypeSet.add( modeType ) ) {
        // The RTE_MODETYPE_ guard also skips the typedef when another header included before this
        // one already defined it.
        CIfEndifMacro modeTypeDefine = new CIfEndifMacro( new CIfNotDefMacro( modeTypeDefineString ) );
        rteCoreMacro.appendsn( modeTypeDefine );
        modeTypeDefine.appendsn( new CDefineMacro( modeTypeDefineString ) );
        // typedef <dataType> Rte_ModeType_PPortGrp1
        modeTypeDefine.addType( modeDeclarationGroupInstance.getDatatype().createTypeReference( modeType ) );
      }
    }
  }

}
