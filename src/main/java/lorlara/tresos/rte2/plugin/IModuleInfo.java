/*
 * Fixed identification constants for the module: vendor and module ids, the supported AUTOSAR
 * release, and the module's own version, id, variant and package name.
 */
package lorlara.tresos.rte2.plugin;

@SuppressWarnings("javadoc")
public interface IModuleInfo {
  public static final int     EB_VENDOR_ID             = 1;
  
  public static final int     AUTOSAR_MODULE_ID        = 2;
  
  public static final int     ASR_VERSION_MAJOR        = 4;
  
  public static final int     ASR_VERSION_MINOR        = 0;
  
  public static final int     ASR_VERSION_PATCH        = 3;
  
  /**
   * Matches the three numeric parts above, joined by dots.
   */
  public static final String  ASR_VERSION              = "4.0.3";
  
  public static final String  MODULE_ID                = "Rte_TS_TxDxM6I5R0";
  
  public static final String  MODULE_NAME              = "Rte";
  
  public static final int     MODULE_VERSION_MAJOR     = 6;
  
  public static final int     MODULE_VERSION_MINOR     = 5;
  
  public static final int     MODULE_VERSION_PATCH     = 3;
  
  /**
   * Matches MODULE_VERSION_MAJOR, MINOR and PATCH, joined by dots.
   */
  public static final String  MODULE_VERSION           = "6.5.3";
  
  /**
   * Equals MODULE_ID without its leading "Rte_".
   */
  public static final String  MODULE_VARIANT           = "TS_TxDxM6I5R0";
  
  public static final String  MODULE_PACKAGE_NAME      = "EB_Rte";
}
