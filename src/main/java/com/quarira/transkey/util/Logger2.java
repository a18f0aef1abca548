/*
 * Static wrappers over Android's Log that write nothing unless Global.debug is set. Each one
 * builds its text by placing the message between decoded prefix and suffix strings and passing the
 * result through String.format.
 */
package com.quarira.transkey.util;

import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.crypto.StringTable;
import com.quarira.transkey.pattern.zhanghai.DigestStrings;

public class Logger2 {

    private final static Logger2 INSTANCE = new Logger2();

    /**
     * Global.debug is read on every call, so changing the flag at runtime takes effect on the next
     * log.
     */
    public static void error(String tag, String message) {
        if (Global.debug)
            Log.e(tag, nullToEmpty(String.format(StringTable.xorDecode("")+message+DigestStrings.decode(""))));
    }

    /**
     * Puts the throwable's stack trace, as Log.getStackTraceString renders it, after the message.
     */
    public static void debug(String tag, String message, Throwable throwable) {
        if (Global.debug)
            Log.d(tag, nullToEmpty(String.format(DigestStrings.decode("")+message+ StringTable.xorDecode("")+Log.getStackTraceString(throwable)+DigestStrings.decode(""))));
    }

    public static void debug(String tag, String message) {
        if (Global.debug)
            Log.d(tag, nullToEmpty(String.format(StringTable.xorDecode("")+message+DigestStrings.decode(""))));
    }

    /**
     * Alias for debug, with the same gating and format.
     */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        if (Global.debug)
            Log.i(tag, nullToEmpty(String.format(StringTable.xorDecode("")+message+DigestStrings.decode(""))));
    }

    public static void warn(String tag, String message) {
        if (Global.debug)
            Log.w(tag, nullToEmpty(String.format(StringTable.xorDecode("")+message+DigestStrings.decode(""))));
    }

    public static void verbose(String tag, String message) {
        if (Global.debug)
            Log.v(tag, nullToEmpty(String.format(StringTable.xorDecode("")+message+DigestStrings.decode(""))));
    }

    private static String nullToEmpty(final String value) {
        return value == null ? "" : value;
    }

}
