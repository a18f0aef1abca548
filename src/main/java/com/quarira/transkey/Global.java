/*
 * Holds process-wide switches and a debug-only memory logger: debug gates memoryStatusPrint,
 * useModule is fixed once at class load from a decoded string, and HMAC_ALGORITHM is a plain
 * shared setting.
 */
package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.quarira.transkey.crypto2.Sha1;

public class Global {
    public static boolean debug = false;

    // Module selection depends on the third field of the split key string
    public static int useModule = !"".split(CipherState.decode(""))[2].equals(Sha1.xorString("")) ? 1 : 0;

    public static int HMAC_ALGORITHM = 0;

    public static void memoryStatusPrint(Context context) {
        // Nothing is logged unless debug is set; the native allocated and heap-size lines are
        // divided by 1024*1024, so they log whole megabytes.
        if (Global.debug) {
            Log.d(CipherState.decode(""), Sha1.xorString("") + Runtime.getRuntime().freeMemory());
            Log.d(CipherState.decode(""), Sha1.xorString("") + Runtime.getRuntime().maxMemory());
            Log.d(CipherState.decode(""), Sha1.xorString("") + Runtime.getRuntime().totalMemory());
            Log.d(CipherState.decode(""), Sha1.xorString("") + Debug.getNativeHeapFreeSize());
            Log.d(CipherState.decode(""), Sha1.xorString("") + (Debug.getNativeHeapAllocatedSize() / (1024 * 1024)));
            Log.d(CipherState.decode(""), Sha1.xorString("") + (Debug.getNativeHeapSize() / (1024 * 1024)));

            long max = Debug.getNativeHeapAllocatedSize();

            long max_heap_size;
            // Before Honeycomb the limit is the memory class and usage is native allocation; later
            // both come from the JVM, e.g. 64 MB total and 16 MB free logs 48 MB used against 64
            // MB.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                max_heap_size = ((ActivityManager) context.getSystemService(CipherState.decode(""))).getMemoryClass();
            } else {
                max_heap_size = Runtime.getRuntime().totalMemory();
                max = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            }

            Log.d(Sha1.xorString(""), CipherState.decode("") + max + Sha1.xorString("") + max_heap_size);
            Log.d(CipherState.decode(""), Sha1.xorString(""));
        }
    }
}
