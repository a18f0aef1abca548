/*
 * Every logging method has an empty body, so calls to them produce no output even though callers
 * still build their arguments. digitChar maps a value to its lowercase digit character in radices
 * 2 to 36 and returns char 0 when the value or radix is out of range. isControlChar reports
 * U+0000–U+001F and U+007F–U+009F.
 */
package com.dalleria.oms.auth.utility.crypto;

public class Logger2 {
    private static final String TAG = "lumen";

    private static final boolean ENABLED = true;

    public static void dumpBytes(String label, byte[] bytes) {
    }

    public static void dumpBytesRange(String label, byte[] bytes, int offset, int length) {
    }

    public static void verbose(String msg) {
    }

    public static void debug(String TAG, String msg) {
    }

    public static void info(String TAG, String msg) {
    }

    public static void warn(String TAG, String msg) {
    }

    public static void error(String msg) {
    }

    public static char digitChar(int value, int radix) {
        if (value >= radix || value < 0) {
            return 0;
        } else if (radix < 2 || radix > 36) {
            return 0;
        }

        // Values of 10 and above start at 'a' (87 + 10); for example, value 11 in radix 16 gives
        // 98, 'b'.
        return (value >= 10 ? (char) (value + 87) : (char) (value + 48));
    }

    public static boolean isControlChar(char c) {
        return c <= '\u009f' && (c <= '\u001f' || c >= '\u007f');
    }

    public static void dumpBytes(byte[] bytes) {
    }
}
