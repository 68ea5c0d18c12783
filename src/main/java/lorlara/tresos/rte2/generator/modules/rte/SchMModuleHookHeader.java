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

/**
 * <code>SchMModuleHookHeader</code> is the generated '*Hook.h' file of a basic software module instance.
 * <p>
 * The file is a C header file (*.h).
 */
public class SchMModuleHookHeader extends RteCHeader {

  /** {@code RteGenContext} of this {@code SchMModuleHookHeader} object. */
  private RteGenContext                 rteGenContext;

  /** Comment of the '*Hook.h' file. */
  private static final String           HEADER_COMMENT = "This file contains Rte hook declarations for the basic software module instance ";

  /**
   * Constructs a new instance.
   *
   * @param fileNameBase
   * @param rteGenContext
   *          The generation context of the Rte generator.
   */
  public SchMModuleHookHeader( String fileNameBase, RteGenContext rteGenContext ) {
    // The file comment names the module instance, so the context must already hold a basic
    // software module instance when this is called.
    super( "include", fileNameBase + "Hook.h", HEADER_COMMENT + rteGenContext.getBswModuleInstance().getName(),
        rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "" );
    // The context is stored before the helpers run, because addMacros reads it.
    this.rteGenContext = rteGenContext;
    // Inclusions are added before macros, so the includes come first in the generated header.
    addInclusions();
    addMacros();
  }

  /**
   * Adds C include statements for the header file.This specific file contains the includes "Rte_Cfg.h" and "Rte_Type.h".
   */
  private void addInclusions() {
    addIncludeDirective( "Rte_Cfg.h" );
    addIncludeDirective( "Rte_Type.h" );
  }

  /**
   * Adds macros to the header file. Outside of the Rte core, RTE_VFB_TRACE defaults to 0. For every trace hook
   * function of the module instance, the hook is undefined if its define is set while VFB tracing is off; otherwise
   * it is declared as an external function if its define is set, or mapped to an empty function-like macro if not.
   * With VFB tracing enabled, the declarations are wrapped in the code memory section.
   */
  private void addMacros() {
    String rteVfbTrace = new String( "RTE_VFB_TRACE" );
    // When the header is compiled outside the Rte core and RTE_VFB_TRACE is not defined, it is set
    // to 0. This lets the '#if' tests on the trace define below always see a defined value.
    addMacro( new CIfEndifMacro(
        new CIfNotDefMacro( "RTE_CORE" ), new CIfEndifMacro(
            new CIfNotDefMacro( rteVfbTrace ), new CDefineMacro( rteVfbTrace, CPrimitiveValue.signedValue( 0L ) ) ) ) );
    // The start section is opened only if VFB tracing is on and at least one hook belongs to this
    // module. This condition must match the one for the stop section below, so the start and stop
    // sections always come in pairs.
    if ( rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded() ) {
      m_macrosSection.addMemorySection( new StringBuilder( "RTE_START_SEC" ).append( m_partitionMemSecName )
          .append( "_CODE" ).toString() );
    }
    // Only hooks whose module belongs to one of this context's packages produce output. Hooks from
    // other modules are skipped.
    for ( TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values() ) {
      if ( rteGenContext.getBsnps().contains( tHF.getBswModuleBsnp() ) ) {
        // If a hook is enabled but VFB tracing is off, its name is undefined. This removes any
        // earlier macro of the same name.
        addMacro( new CIfEndifMacro(
            new CIfMacro( new CDefinedMacro( tHF.getDefine() )
                .logicalAnd( new CBooleanExpression( rteGenContext.getImModel().getVfbTraceDefine().isEqualTo(
                    CDefine.FALSE ) ) ) ),
            new CUndefMacro( tHF.getName() ) ) );
        // The guard is added to the file first and filled in afterwards, so its content still ends
        // up inside the guard.
        CIfEndifMacro cIfEndifMacro = new CIfEndifMacro( new CIfMacro( new CDefinedMacro( tHF.getDefine() ) ) );
        addMacro( cIfEndifMacro );
        // The name is undefined before the extern prototype, so a macro of the same name cannot
        // rewrite the declaration.
        cIfEndifMacro.appendsn( new CUndefMacro( tHF.getName() ) );
        cIfEndifMacro.addExternalFunctionDeclaration( CFunctionPrototype.Builder.create( tHF.getName() ).setArguments(
            tHF.getArguments() ).setCodeSection( MemoryClass.RTE_APPL_CODE.name() ).build() );
        cIfEndifMacro.appendsn( new CElseMacro() );
        // For a disabled hook, a function-like macro with the same parameters expands to
        // '((void)0)'. Calls to the hook then compile to nothing.
        cIfEndifMacro.appendsn( new CFunctionLikeMacro( tHF.getName(), CPrimitiveValue.signedValue( 0L ).castToVoid(),
            VoidImplementationDataType.VOID, tHF.getArguments().getCVariables().toArray(
                new CVariable[tHF.getArguments().size()] ) ) );
      }
    }
    // This uses the same condition as the start section, so the section is closed exactly when it
    // was opened.
    if ( rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded() ) {
      m_macrosSection.addMemorySection( new StringBuilder( "RTE_STOP_SEC" ).append( m_partitionMemSecName )
          .append( "_CODE" ).toString() );
    }
  }

  /**
   * Checks and returns true if Trace Hooks Functions have to be generated.
   *
   * @return True if at least one trace hook function belongs to the module instance of this header file.
   */
  private boolean areTraceHookFunctionsDeclarationNeeded() {
    // The result is true as soon as one matching hook is found. With no trace hooks at all, it
    // stays false.
    boolean areTraceHookFuncDeclNeeded = false;
    for ( TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values() ) {
      if ( rteGenContext.getBsnps().contains( tHF.getBswModuleBsnp() ) ) {
        areTraceHookFuncDeclNeeded = true;
        break;
      }
    }
    return areTraceHookFuncDeclNeeded;
  }

}
