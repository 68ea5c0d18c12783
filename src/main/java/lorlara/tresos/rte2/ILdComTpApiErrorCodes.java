/*
 * Holds the four buffer request result codes as shared CDefine constants numbered 0 to 3, each
 * created once when the class is initialized.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/*
 * Defines of the AUTOSAR LdCom_TpRxBufferFunction
 */
public class ILdComTpApiErrorCodes {
    
    public static final CDefine BUFREQ_OK           = new CDefine("BUFREQ_OK",0);
    public static final CDefine BUFREQ_E_NOT_OK     = new CDefine("BUFREQ_E_NOT_OK",1);
    public static final CDefine BUFREQ_E_BUSY       = new CDefine("BUFREQ_E_BUSY",2);
    public static final CDefine BUFREQ_E_OVFL       = new CDefine("BUFREQ_E_OVFL",3);

}
