package kr.co.quavilor.mcardsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertUtil {

    /**
     * "0A1b" gives {0x0A, 0x1B}; the caller has checked the length is even and the digits hex.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Request date of the message header, e.g. "20240131235959".
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
