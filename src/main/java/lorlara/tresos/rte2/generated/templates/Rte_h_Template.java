/*
 * Builds the text of a C header that declares RTE error codes and transformer class constants and
 * adds preprocessor checks on vendor and version macros, returned as one string by generate. The
 * create factory fixes the line separator that all fragments use, because the fragments are
 * instance fields built from NL when the object is constructed. generate reads an RteGenContext
 * from the caller's JavaGenContext and appends fixed fragments in header order. Between them it
 * adds one include per RIPS container, and it adds the SchM error codes only for some generation
 * phases. A file header is rendered last but inserted at the front, and a file footer is appended
 * in every case.
 */
package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;

/**
 * Holds the header text as final fragments TEXT_1 to TEXT_25, which generate joins with
 * configuration values placed between them; generate keeps its buffers local, so the object
 * carries no state from one call to the next.
 */
public class Rte_h_Template
{
    /**
     * Passes the requested separator from create to the NL initializer of the object under
     * construction; it is non-null only while create runs.
     */
    protected static String nl;

    /**
     * Synchronized because nl is static: without it, two threads calling create at once could each
     * build an object with the other's separator. For example, create("\r\n") yields an object
     * whose fragments all break lines with \r\n.
     */
    public static synchronized Rte_h_Template create(String lineSeparator)
    {
        nl = lineSeparator;
        Rte_h_Template result = new Rte_h_Template();
        // Cleared right after construction, so that an object made with new outside create falls
        // back to the system separator instead of reusing the last value passed here.
        nl = null;
        return result;
    }

    /**
     * Evaluated once per object, before the TEXT fields below, since Java runs field initializers
     * in declaration order. If this line were moved below them, NL would still be null while their
     * text is built, and each line break would appear as the word null.
     */
    public final String NL = nl == null ? (System.getProperties().getProperty("line.separator")) : nl;
    /**
     * Opens the header body with the Misra deviation note and the first include; the file header
     * produced in generate is later placed in front of this text.
     */
    protected final String TEXT_1 = "/*" + NL + " *  Misra deviations:" + NL + " *  - none -" + NL + " */" + NL + "" + NL + "/*==================[inclusions]=============================================*/" + NL + "" + NL + "#include <Std_Types.h>         /* AUTOSAR standard types */";
    protected final String TEXT_2 = NL + "#include <TSAutosar.h>         /* EB specific standard types */";
    /**
     * TEXT_3, TEXT_4 and TEXT_5 surround a RIPS container name that is written twice. For a
     * container named Foo they give a new line reading #include <Rte_Rips_Foo.h> followed by the
     * comment RIPS plugin Foo header.
     */
    protected final String TEXT_3 = NL + "#include <Rte_Rips_";
    protected final String TEXT_4 = ".h>       /* RIPS plugin ";
    protected final String TEXT_5 = " header */";
    /**
     * Emits the version include, then preprocessor blocks that stop C compilation with #error when
     * a vendor or version macro is missing or holds a value outside the accepted one or range. The
     * transformer class constants and the first error code follow. Each #define here sits behind
     * an #ifdef guard that fails the build if the name is already defined.
     */
    protected final String TEXT_6 = NL + "#include <Rte_Version.h>       /* this module's version declaration */" + NL + "" + NL + "/*==================[macros]=================================================*/" + NL + "" + NL + "/*------------------[AUTOSAR vendor identification check]-------------------*/" + NL + "" + NL + "#ifndef RTE_VENDOR_ID /* configuration check */" + NL + "#error RTE_VENDOR_ID must be defined" + NL + "#endif" + NL + "" + NL + "#if (RTE_VENDOR_ID != 1U) /* vendor check */" + NL + "#error RTE_VENDOR_ID has wrong vendor id" + NL + "#endif" + NL + "" + NL + "/*------------------[AUTOSAR release version identification check]----------*/" + NL + "" + NL + "#ifndef RTE_AR_RELEASE_MAJOR_VERSION /* configuration check */" + NL + "#error RTE_AR_RELEASE_MAJOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* major version check */" + NL + "#if (RTE_AR_RELEASE_MAJOR_VERSION != 4U)" + NL + "#error RTE_AR_RELEASE_MAJOR_VERSION wrong (!= 4U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_AR_RELEASE_MINOR_VERSION /* configuration check */" + NL + "#error RTE_AR_RELEASE_MINOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* minor version check */" + NL + "#if (RTE_AR_RELEASE_MINOR_VERSION != 0U )" + NL + "#error RTE_AR_RELEASE_MINOR_VERSION wrong (!= 0U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_AR_RELEASE_REVISION_VERSION /* configuration check */" + NL + "#error RTE_AR_RELEASE_REVISION_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* revision version check */ " + NL + "#if (RTE_AR_RELEASE_REVISION_VERSION != 3U )" + NL + "#error RTE_AR_RELEASE_REVISION_VERSION wrong (!= 3U)" + NL + "#endif" + NL + "" + NL + "/*------------------[AUTOSAR module version identification check]-----------*/" + NL + "" + NL + "#ifndef RTE_SW_MAJOR_VERSION /* configuration check */" + NL + "#error RTE_SW_MAJOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* major version check */" + NL + "#if (RTE_SW_MAJOR_VERSION != 6U)" + NL + "#error RTE_SW_MAJOR_VERSION wrong (!= 6U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_SW_MINOR_VERSION /* configuration check */" + NL + "#error RTE_SW_MINOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* minor version check */" + NL + "#if (RTE_SW_MINOR_VERSION < 5U)" + NL + "#error RTE_SW_MINOR_VERSION wrong (< 5U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_SW_PATCH_VERSION /* configuration check */" + NL + "#error RTE_SW_PATCH_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* patch version check */" + NL + "#if (RTE_SW_PATCH_VERSION < 3U)" + NL + "#error RTE_SW_PATCH_VERSION wrong (< 3U)" + NL + "#endif" + NL + "" + NL + "/*------------------[RTE Constants ]----------------------------------------*/" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_UNSPECIFIED /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_UNSPECIFIED already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_UNSPECIFIED */" + NL + "" + NL + "/** \\brief Transformer of a unspecified transformer class. */" + NL + "#define RTE_TRANSFORMER_UNSPECIFIED 0x00U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_SERIALIZER /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_SERIALIZER already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_SERIALIZER */" + NL + "" + NL + "/** \\brief Transformer of a serializer class. */" + NL + "#define RTE_TRANSFORMER_SERIALIZER 0x01U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_SAFETY /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_SAFETY already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_SAFETY */" + NL + "" + NL + "/** \\brief Transformer of a safety class. */" + NL + "#define RTE_TRANSFORMER_SAFETY 0x02U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_SECURITY /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_SECURITY already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_SECURITY */" + NL + "" + NL + "/** \\brief  Transformer of a security class. */" + NL + "#define RTE_TRANSFORMER_SECURITY 0x03U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_CUSTOM /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_CUSTOM already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_CUSTOM */" + NL + "" + NL + "/** \\brief  Transformer of a custom class not standardized by AUTOSAR. */" + NL + "#define RTE_TRANSFORMER_CUSTOM 0xffU" + NL + "" + NL + "/*------------------[RTE Error Codes ]--------------------------------------*/" + NL + "" + NL + "#ifdef RTE_E_OK /* to prevent double declaration */" + NL + "#error RTE_E_OK already defined" + NL + "#endif /* #ifdef RTE_E_OK */" + NL + "" + NL + "/** \\brief Definition of error code: No error occured  */" + NL + "#define RTE_E_OK 0U";
    protected final String TEXT_7 = NL + NL + "#ifdef RTE_E_INVALID /* to prevent double declaration */" + NL + "#error RTE_E_INVALID already defined" + NL + "#endif /* #ifdef RTE_E_INVALID */" + NL + "" + NL + "/** \\brief Definition of error code: An invalidated signal was received */" + NL + "#define RTE_E_INVALID 1U";
    /**
     * TEXT_7 to TEXT_14 hold the remaining RTE error and status codes, one guarded #define each.
     * Some codes share a value: RTE_E_COMMS_ERROR and RTE_E_COM_STOPPED are both 128U, and
     * RTE_E_LOST_DATA and RTE_E_MAX_AGE_EXCEEDED are both 64U.
     */
    protected final String TEXT_8 = NL + NL + "#ifdef RTE_E_COMMS_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_COMMS_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_COMMS_ERROR */" + NL + "" + NL + "/** \\brief Definition of error code: A communication's error occurred" + NL + "           defined due to backward compatiblity to AUTOSAR 2.1 */" + NL + "#define RTE_E_COMMS_ERROR 128U" + NL + "" + NL + "#ifdef RTE_E_COM_STOPPED /* to prevent double declaration */" + NL + "#error RTE_E_COM_STOPPED already defined" + NL + "#endif /* #ifdef RTE_E_COM_STOPPED */" + NL + "" + NL + "/** \\brief Definition of error code: A communication's error occurred  */" + NL + "#define RTE_E_COM_STOPPED 128U" + NL + "" + NL + "#ifdef RTE_E_TIMEOUT /* to prevent double declaration */" + NL + "#error RTE_E_TIMEOUT already defined" + NL + "#endif /* #ifdef RTE_E_TIMEOUT */" + NL;
    protected final String TEXT_9 = NL + "/** \\brief Definition of error code: API call returned due to a timeout */" + NL + "#define RTE_E_TIMEOUT 129U" + NL + "" + NL + "#ifdef RTE_E_LIMIT /* to prevent double declaration */" + NL + "#error RTE_E_LIMIT already defined" + NL + "#endif /* #ifdef RTE_E_LIMIT */" + NL;
    protected final String TEXT_10 = NL + "/** \\brief Definition of error code: Internal limit has been exceeded */" + NL + "#define RTE_E_LIMIT 130U" + NL + "" + NL + "#ifdef RTE_E_NO_DATA /* to prevent double declaration */" + NL + "#error RTE_E_NO_DATA already defined" + NL + "#endif /* #ifdef RTE_E_NO_DATA */" + NL;
    protected final String TEXT_11 = NL + "/** \\brief Definition of error code: An explicit API call returned no data */" + NL + "#define RTE_E_NO_DATA 131U" + NL + "" + NL + "#ifdef RTE_E_TRANSMIT_ACK /* to prevent double declaration */" + NL + "#error RTE_E_TRANSMIT_ACK already defined" + NL + "#endif /* #ifdef RTE_E_TRANSMIT_ACK */" + NL;
    protected final String TEXT_12 = NL + "/** \\brief Definition of status code: Transmission acknowledge received */" + NL + "#define RTE_E_TRANSMIT_ACK 132U" + NL + "" + NL + "#ifdef RTE_E_NEVER_RECEIVED /* to prevent double declaration */" + NL + "#error RTE_E_NEVER_RECEIVED already defined" + NL + "#endif /* #ifdef RTE_E_NEVER_RECEIVED */" + NL + "" + NL + "/** \\brief Definition of status code: No data received for the corresponding" + NL + "           unqueued data element since system start or partition restart." + NL + " */" + NL + "#define RTE_E_NEVER_RECEIVED 133U" + NL + "" + NL + "#ifdef RTE_E_LOST_DATA /* to prevent double declaration */" + NL + "#error RTE_E_LOST_DATA already defined" + NL + "#endif /* #ifdef RTE_E_LOST_DATA */" + NL + "" + NL + "/** \\brief Definition of error code: data lost */" + NL + "#define RTE_E_LOST_DATA 64U" + NL + "" + NL + "#ifdef RTE_E_MAX_AGE_EXCEEDED /* to prevent double declaration */" + NL + "#error RTE_E_MAX_AGE_EXCEEDED already defined" + NL + "#endif /* #ifdef RTE_E_MAX_AGE_EXCEEDED */" + NL;
    protected final String TEXT_13 = NL + "/** \\brief Definition of error code: data lost */" + NL + "#define RTE_E_MAX_AGE_EXCEEDED 64U" + NL + "" + NL + "#ifdef RTE_E_SHUTDOWN_NOTIFICATION /* to prevent double declaration */" + NL + "#error RTE_E_SHUTDOWN_NOTIFICATION already defined" + NL + "#endif /* #ifdef RTE_E_SHUTDOWN_NOTIFICATION */" + NL + "" + NL + "/** \\brief Definition of error code: A shutdown notification was received" + NL + "           (non standard)  */" + NL + "#define RTE_E_SHUTDOWN_NOTIFICATION 156U" + NL + "" + NL + "#ifdef RTE_E_UNCONNECTED /* to prevent double declaration */" + NL + "#error RTE_E_UNCONNECTED already defined" + NL + "#endif /* #ifdef RTE_E_UNCONNECTED */" + NL + "" + NL + "/** \\brief Definition of error code: Port is not connected */" + NL + "#define RTE_E_UNCONNECTED 134U" + NL + "" + NL + "#ifdef RTE_E_UNKNOWN_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_UNKNOWN_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_UNKNOWN_ERROR */" + NL + "" + NL + "/** \\brief Definition of error code: An unknown error occured" + NL + "           (non standard)  */" + NL + "#define RTE_E_UNKNOWN_ERROR 254U" + NL + "" + NL + "#ifdef RTE_E_HARD_TRANSFORMER_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_HARD_TRANSFORMER_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_HARD_TRANSFORMER_ERROR */" + NL + "" + NL + "/** \\brief An error during transformation occurred. */" + NL + "#define RTE_E_HARD_TRANSFORMER_ERROR 138U";
    protected final String TEXT_14 = NL + "#ifdef RTE_E_TRANSFORMER_LIMIT /* to prevent double declaration */" + NL + "#error RTE_E_TRANSFORMER_LIMIT already defined" + NL + "#endif /* #ifdef RTE_E_TRANSFORMER_LIMIT */" + NL + "" + NL + "/** \\brief Buffer for transformation operation could not be created.*/" + NL + "#define RTE_E_TRANSFORMER_LIMIT 139U" + NL + "" + NL + "#ifdef RTE_E_SOFT_TRANSFORMER_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_SOFT_TRANSFORMER_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_SOFT_TRANSFORMER_ERROR */" + NL + "" + NL + "/** \\brief An error during transformation occurred which shall be notified to" + NL + "           the SWC but still produces valid data as output (comparable to a" + NL + "           warning).*/" + NL + "#define RTE_E_SOFT_TRANSFORMER_ERROR 140U" + NL + "" + NL + "#ifdef RTE_E_RAM_UNCHANGED /* to prevent double declaration */" + NL + "#error RTE_E_RAM_UNCHANGED already defined" + NL + "#endif /* #ifdef RTE_E_RAM_UNCHANGED */" + NL + "" + NL + "/** \\brief Definition of error code: Indication that the NVM RAM block was not changed  */" + NL + "#define RTE_E_RAM_UNCHANGED 142U";
    /**
     * TEXT_15 and TEXT_23 are bare line separators that close the RTE and SchM error code blocks.
     */
    protected final String TEXT_15 = NL;
    /**
     * TEXT_16 to TEXT_22 define the SchM error codes; generate appends them only when the
     * configured generation phase is neither RTE_CONTRACT nor RTE_ONLY.
     */
    protected final String TEXT_16 = NL + NL + "#ifdef SCHM_E_OK /* to prevent double declaration */" + NL + "#error SCHM_E_OK already defined" + NL + "#endif /* #ifdef SCHM_E_OK */" + NL + "" + NL + "/** \\brief Definition of error code: No error occurred  */" + NL + "#define SCHM_E_OK 0U";
    protected final String TEXT_17 = NL + NL + "#ifdef SCHM_E_TIMEOUT /* to prevent double declaration */" + NL + "#error SCHM_E_TIMEOUT already defined" + NL + "#endif /* #ifdef SCHM_E_TIMEOUT */" + NL + "" + NL + "/** \\brief Definition of error code: The configured timeout exceeds before the" + NL + "           intended result was ready */" + NL + "#define SCHM_E_TIMEOUT 129U";
    protected final String TEXT_18 = NL + NL + "#ifdef SCHM_E_LIMIT /* to prevent double declaration */" + NL + "#error SCHM_E_LIMIT already defined" + NL + "#endif /* #ifdef SCHM_E_LIMIT */" + NL + "" + NL + "/** \\brief Definition of error code: An internal Basic Software Scheduler limit" + NL + "           has been exceeded. The request could not be handled. OUT buffers" + NL + "           were not modified. */" + NL + "#define SCHM_E_LIMIT 130U";
    protected final String TEXT_19 = NL + NL + "#ifdef SCHM_E_NO_DATA /* to prevent double declaration */" + NL + "#error SCHM_E_NO_DATA already defined" + NL + "#endif /* #ifdef SCHM_E_NO_DATA */" + NL + "" + NL + "/** \\brief Definition of error code: An explicit read API call returned no" + NL + "           data. (This is not an error.) */" + NL + "#define SCHM_E_NO_DATA 131U";
    protected final String TEXT_20 = NL + NL + "#ifdef SCHM_E_LOST_DATA /* to prevent double declaration */" + NL + "#error SCHM_E_LOST_DATA already defined" + NL + "#endif /* #ifdef SCHM_E_LOST_DATA) */" + NL + "" + NL + "/** \\brief Definition of error code: An API call for reading received data with " + NL + "           event semantics indicates that some incoming data has been lost due " + NL + "           to an overflow of the receive queue or due to an error of the " + NL + "           underlying communication stack. */" + NL + "#define SCHM_E_LOST_DATA 64U";
    protected final String TEXT_21 = NL + NL + "#ifdef SCHM_E_TRANSMIT_ACK /* to prevent double declaration */" + NL + "#error SCHM_E_TRANSMIT_ACK already defined" + NL + "#endif /* #ifdef SCHM_E_TRANSMIT_ACK) */" + NL + "" + NL + "/** \\brief Definition of error code: Transmission acknowledgement received */" + NL + "#define SCHM_E_TRANSMIT_ACK 132U";
    protected final String TEXT_22 = NL + NL + "#ifdef SCHM_E_IN_EXCLUSIVE_AREA /* to prevent double declaration */" + NL + "#error SCHM_E_IN_EXCLUSIVE_AREA already defined" + NL + "#endif /* #ifdef SCHM_E_IN_EXCLUSIVE_AREA) */" + NL + "" + NL + "/** \\brief Definition of error code: The error is returned by a blocking API" + NL + "           and indicates that the schedulable entity could not enter a wait" + NL + "           state, because one ExecutableEntity of the current task's call" + NL + "           stack has entered or is running in an ExclusiveArea. */" + NL + "#define SCHM_E_IN_EXCLUSIVE_AREA 135U";
    protected final String TEXT_23 = NL;
    /**
     * Empty section banners that end the body; the footer rendered in generate follows them.
     */
    protected final String TEXT_24 = NL + NL + "/*==================[type definitions]=======================================*/" + NL + "" + NL + "/*==================[external function declarations]=========================*/" + NL + "" + NL + "/*==================[internal function declarations]=========================*/" + NL + "" + NL + "/*==================[external constants]=====================================*/" + NL + "" + NL + "/*==================[internal constants]=====================================*/" + NL + "" + NL + "/*==================[external data]==========================================*/" + NL + "" + NL + "/*==================[internal data]==========================================*/" + NL + "" + NL + "/*==================[external function definitions]==========================*/" + NL + "" + NL + "/*==================[internal function definitions]==========================*/" + NL;
    /**
     * Final separator, appended after the footer so that the output ends with a line break.
     */
    protected final String TEXT_25 = NL;

  /**
   * Expects a JavaGenContext passed as Object; any other type throws ClassCastException at the
   * cast. The RteGenContext is looked up under the variable rte.genContext. When it is absent,
   * only the footer and the final separator are produced, since everything else sits inside the
   * null check.
   */
  public String generate(Object argument)
  {
    final StringBuffer stringBuffer = new StringBuffer();
    final JavaGenContext context = (JavaGenContext) argument;
    final RteGenContext genContext = (RteGenContext) context.gen.getVariable("rte.genContext",RteGenContext.class,null);
    if (null != genContext) 
    {
       // Both values are set on the shared context before FileHeaderTemplate runs near the end of
       // this method.
       genContext.setHeaderComment("This file contains Rte hook declarations");
       genContext.setHeader(true);
    	// Collects the file header separately because it is rendered after the body but must
    	// appear first.
    	StringBuffer headerSB = new StringBuffer();
    
    
    stringBuffer.append(TEXT_1);
    
    // The TSAutosar include is left out during the contract phase.
    if (!(genContext.isContractPhase())) {
        stringBuffer.append(TEXT_2);
    }
    
    // Either level can be null. If the accessor or its rte is missing, no RIPS includes are
    // emitted, but the rest of the header still is.
    if(null != genContext.getEcucAccessor())
    {
        if (null != genContext.getEcucAccessor().rte)
        {
		    // Emits one include line per RIPS container, in the order getRipsContainers returns
		    // them. An empty collection emits none, and a name that appears twice gives a repeated
		    // include.
		    for (RipsContainer ripsPlugin : genContext.getEcucAccessor().rte.getRipsContainers())
		    {
        
    stringBuffer.append(TEXT_3);
    stringBuffer.append(ripsPlugin.getName());
    stringBuffer.append(TEXT_4);
    stringBuffer.append(ripsPlugin.getName());
    stringBuffer.append(TEXT_5);
    	    	}
    	    }
	    }
	    
    // Appended outside the RIPS checks, so the version checks and RTE error codes appear whatever
    // the configuration holds.
    stringBuffer.append(TEXT_6);
     
    /* --------------------------------------------------------------------- */    
    /*        Additional Definitions                                         */
    /* --------------------------------------------------------------------- */
        
    
    stringBuffer.append(TEXT_7);
    
    // The order of these appends is the order of the definitions in the emitted header; TEXT_15
    // ends the block with a line break.
    stringBuffer.append(TEXT_8);
    stringBuffer.append(TEXT_9);
    stringBuffer.append(TEXT_10);
    stringBuffer.append(TEXT_11);
    stringBuffer.append(TEXT_12);
    stringBuffer.append(TEXT_13);
    stringBuffer.append(TEXT_14);
    stringBuffer.append(TEXT_15);
    
    /* add schm rte errors */
    /* RTE contract does not generate SchM */
    if(null != genContext.getEcucAccessor())
    {
        // SchM codes need the rte configuration to be present and a phase that is neither
        // RTE_CONTRACT nor RTE_ONLY. A null phase makes both equals checks false, so the codes are
        // then included.
        if ( (null != genContext.getEcucAccessor().rte)
           && !(GenerationPhase.RTE_CONTRACT.equals(genContext.getEcucAccessor().rte.getGenerationPhase()))
           && !(GenerationPhase.RTE_ONLY.equals(genContext.getEcucAccessor().rte.getGenerationPhase()))
           )
        {

    
    // Appended as one group, so the SchM codes appear either all together or not at all.
    stringBuffer.append(TEXT_16);
    stringBuffer.append(TEXT_17);
    stringBuffer.append(TEXT_18);
    stringBuffer.append(TEXT_19);
    stringBuffer.append(TEXT_20);
    stringBuffer.append(TEXT_21);
    stringBuffer.append(TEXT_22);
    stringBuffer.append(TEXT_23);
    
       }
    }
    
    
    // Closes the body with the empty section banners before the header and footer are added.
    stringBuffer.append(TEXT_24);
    
       // Renders the file header into headerSB and inserts it at index 0, ahead of the Misra note
       // and includes already in stringBuffer.
       context.jet.generate(FileHeaderTemplate.class, headerSB);
       stringBuffer.insert(0, headerSB);
    }
    
    // Runs whether or not genContext was found, so the footer follows the last section banner or,
    // with no context, stands alone.
    context.jet.generate(FileFooterTemplate.class, stringBuffer);

    stringBuffer.append(TEXT_25);
    // Each call builds a fresh buffer, so calling generate again returns a new string rather than
    // extending an earlier one.
    return stringBuffer.toString();
  }
}
