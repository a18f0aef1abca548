/*
 * Holds shared settings for the pass SDK: bundle key names, mutable registration and CA values,
 * and integer codes for operations and their states.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

public class SPassConfig {
    /**
     * IS_REG, REF_NUM, AUTH_CODE, CA_INFO_CODE and CA_INFO_ADDRESS are static but not final, so
     * any code can overwrite them and every reader in the process sees the latest value.
     */
    public static boolean IS_REG = true;
    public static String REF_NUM = "1212";
    public static String AUTH_CODE = "1212";
    //소문자로...
    public final static String SPASS_KEY_PLAIN = "plain";
    public final static String SPASS_KEY_CERTIFICATE = "certificate";

    public final static String SPASS_KEY_APP_ID = "service_appid";
    public final static String SPASS_KEY_USER_ID = "service_userid";
    public final static String SPASS_KEY_EVENT_ID = "service_eventid";




    public static int CA_INFO_CODE = 12;
    public static String CA_INFO_ADDRESS = "1212";

    public final static String SPASS_KEY_REF_NUM = "";
    public final static String SPASS_KEY_AUTH_CODE = "";
    public final static String SPASS_KEY_CA_CODE = "32";
    public final static String SPASS_KEY_CA_ADDRESS = "";

    /**
     * Operation codes run from 0 to 9 for the bind, auth, unbind, sign, state and license steps,
     * and from 101 to 108 for the certificate operations.
     */
    public final static int sPrepareBind = 0;
    public final static int sBind = 1;
    public final static int sPrepareAuth = 2;
    public final static int sAuth = 3;
    public final static int sPrepareUnbind = 4;
    public final static int sUnbind = 5;
    public final static int sSign = 6;
    public final static int sGetState = 7;
    public final static int sConfirmSA = 8;
    public final static int sActivateLicense = 9;
    public final static int sIssueCert = 101;
    public final static int sReissueCert = 102;
    public final static int sUpdateCert = 103;
    public final static int sRevokeCert = 104;
    public final static int sP7sign = 105;
    public final static int sP7verify = 106;
    public final static int sOcsp = 107;
    public final static int sDeleteCert = 108;
    /**
     * These progress codes overlap the operation codes: sProcess and sComplete equal sPrepareBind
     * and sBind, so a bare int only has meaning once it is known which group it came from.
     */
    public final static int sProcess = 0;
    public final static int sComplete = 1;
    public final static int sUnknown = -1;

    public static final int SPASS_VERIFY_TYPE_FINGER = 1;
    public static final int SPASS_VERIFY_TYPE_IRIS = 2;
}
