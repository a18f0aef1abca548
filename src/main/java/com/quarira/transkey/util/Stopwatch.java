/*
 * Process-wide timer. On each lap it logs, through Logger2.info, the seconds since the last tick,
 * and for one specific lap name it also logs the seconds since the first start.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.crypto2.Sha1;
import com.quarira.transkey.pattern.zhanghai.PemStrings;

public class Stopwatch {

    private static Stopwatch instance;
    private static String tag  = "";
    private long lastTick = 0;
    private long now;
    private long startTime;

    private Stopwatch() {

    }

    /**
     * startTime is recorded only while lastTick is zero, so only the first start sets the origin
     * of the total; later calls just reset the tick.
     */
    public void start() {
        if (lastTick == 0) {

            Logger2.info(tag, PemStrings.decode(""));

            startTime = System.currentTimeMillis();
        }
        lastTick = System.currentTimeMillis();
    }

    public static Stopwatch getInstance() {
        if (instance == null)
            instance = new Stopwatch();
        return instance;
    }

    public void lap(String lap) {

        now = System.currentTimeMillis();

        Logger2.info(tag, Sha1.xorString("")+(now-lastTick)/1000.0+PemStrings.decode("")+lap);

        // only advance the tick once the watch has been started
        if (lastTick != 0)
            lastTick = now;

        if (lap.equals(Sha1.xorString("")))
            Logger2.info(tag,PemStrings.decode("")+(now-startTime)/1000.0+Sha1.xorString(""));
    }
}
