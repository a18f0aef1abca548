package com.dalleria.ksw;

import android.util.Log;

import com.dalleria.crypto.KSDer;
import com.dalleria.crypto.KSPkcs1PublicKey;

public final class RSKSWLog {
    private static final String TAG = "raonlib";
    private static boolean flag = false;
    private static RSKSWLog instance = new RSKSWLog();

    private RSKSWLog() {
    }

    public static RSKSWLog getInstance() {
        return instance;
    }

    public static boolean isFLAG() {
        return flag;
    }

    // Logs the bytes as hex dump lines of 16 bytes, followed by their printable characters.
    private static void dumpBytes(byte[] src) {
        if (flag) {
            int k;
            int i;
            int lineCount = src.length / 16;
            Log.i("raonlib", KSPkcs1PublicKey.decode(""));
            Log.i("raonlib", KSDer.decode(""));
            for (int lines = 0; lines <= lineCount; ++lines) {
                StringBuffer sb = new StringBuffer(83);
                int chars = Math.min(16, src.length - lines * 16);
                for (i = 0; i < chars; ++i) {
                    k = lines * 16 + i;
                    char hi = RSKSWLog.toDigitChar(src[k] >> 4 & 0xF, 16);
                    char lo = RSKSWLog.toDigitChar(src[k] & 0xF, 16);
                    sb.append(Character.toUpperCase(hi));
                    sb.append(Character.toUpperCase(lo));
                    sb.append(':');
                }
                k = 16;
                while (k >= chars) {
                    sb.append(KSPkcs1PublicKey.decode(""));
                    --k;
                }
                for (i = 0; i < chars; ++i) {
                    k = lines * 16 + i;
                    if (RSKSWLog.isControlChar((char) src[k])) {
                        sb.append('.');
                        continue;
                    }
                    sb.append((char) src[k]);
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.insert(0, KSDer.decode(""));
                stringBuilder.append(sb);
                Log.i("raonlib", stringBuilder.toString());
            }
        }
    }

    // True for C0 and C1 control characters, including DEL.
    private static boolean isControlChar(char c) {
        return c <= '\u009f' && (c <= '\u001f' || c >= '\u007f');
    }

    public static void d(String tag, String content) {
        if (flag) {
            Log.d(tag, content);
        }
    }

    public static void e(String tag, String content) {
        if (flag) {
            Log.e(tag, content);
        }
    }

    public static void i(String tag, String content) {
        if (flag) {
            Log.i(tag, content);
        }
    }

    public static void v(String content) {
        RSKSWLog.v("raonlib", content);
    }

    public static void v(String tag, String content) {
        if (flag) {
            Log.v(tag, content);
        }
    }

    public static void w(String tag, String content) {
        if (flag) {
            Log.w(tag, content);
        }
    }

    public static void printHex(String title, byte[] src) {
        if (src == null) {
            Log.i(KSPkcs1PublicKey.decode(""), KSDer.decode("") + title + KSPkcs1PublicKey.decode(""));
            return;
        }
        if (flag && title != null) {
            Log.i("raonlib", KSDer.decode("") + title + KSPkcs1PublicKey.decode("") + src.length + KSDer.decode(""));
            RSKSWLog.dumpBytes(src);
        }
    }

    public static void printStackTrace(Exception e) {
        RSKSWLog.printStackTrace(null, e);
    }

    public static void printStackTrace(String msg, Exception e) {
        if (flag) {
            String prep = msg == null ? "" : KSDer.decode("") + msg + KSPkcs1PublicKey.decode("");
            Log.i("raonlib", prep + KSDer.decode("") + e.toString() + KSPkcs1PublicKey.decode("") + e.getMessage());
            for (StackTraceElement sf : e.getStackTrace()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.insert(0, prep);
                stringBuilder.append(KSDer.decode(""));
                stringBuilder.append(sf.getClassName());
                stringBuilder.append(KSPkcs1PublicKey.decode(""));
                stringBuilder.append(sf.getMethodName());
                stringBuilder.append(KSDer.decode(""));
                stringBuilder.append(sf.getFileName());
                stringBuilder.append(KSPkcs1PublicKey.decode(""));
                stringBuilder.append(sf.getLineNumber());
                stringBuilder.append(KSDer.decode(""));
                Log.i("raonlib", stringBuilder.toString());
            }
        }
    }

    public static void setFLAG(boolean flag) {
        RSKSWLog.flag = flag;
    }

    private static char toDigitChar(int c, int radix) {
        if (c >= radix || c < 0) {
            return '\u0000';
        }
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            return '\u0000';
        }
        if (c < 10) {
            return (char) (48 + c);
        }
        return (char) (87 + c);
    }
}
