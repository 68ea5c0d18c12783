/*
 * Holds the two standard return codes, E_OK as 0 and E_NOT_OK as 1.
 */
package lorlara.tresos.rte2;

import lorlara.tresos.rte2.cobjects.values.CDefine;

/**
 *  AUTOSAR Standard Return Error Codes
 */
public class IStdErrorCodes {

    public static final CDefine E_OK = new CDefine("E_OK",0);
    public static final CDefine E_NOT_OK = new CDefine("E_NOT_OK",1);

}
