/*
 * Maps a numeric server selector to a registration host and port: selector 200 returns
 * RA_YESSIGN_IP and port 19610, while any other value returns an empty string or port 0.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWDefine;

public final class KSAddress extends RSKSWDefine {

    final public static String RA_YESSIGN_IP = "";

    final public static int RA_YESSIGN_PORT = 19610;

    final public static int REAL = 0;

    final public static int TEST = 1;

    public static int getRaPort(int val)
    {
        switch(val)
        {
            case 200:
                return RA_YESSIGN_PORT;

            default:
                return 0;
        }
    }

    public static String getRaIp(int val)
    {
        switch(val)
        {
            case 200:
                return RA_YESSIGN_IP;
            default:
                return "";
        }
    }
}
