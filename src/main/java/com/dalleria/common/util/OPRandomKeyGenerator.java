/*
 * Builds key strings from SecureRandom values mixed with the current time, then pads each with
 * random decimal digits up to a minimum length. Hex and decimal variants pad to 20 characters, one
 * decimal variant takes its own length, and the sequence variant starts from the clock.
 */
package com.dalleria.common.util;

import java.security.SecureRandom;

/**
 * Class for the generation of a random-key.
 */
public class OPRandomKeyGenerator implements OPKeyGenerator {

    @Override
    public String nextKey() {
        String l = Long.toHexString(
                (System.currentTimeMillis() & new SecureRandom().nextLong() | new SecureRandom().nextLong()) ^ new SecureRandom().nextLong())
                .toUpperCase();
        int size = l.length();
        // A hex long has at most 16 characters, so at least four random digits are appended and
        // the key ends up exactly 20 long.
        while (size < 20) {
            l += new SecureRandom().nextInt(10);
            size++;
        }
        return l;
    }

    @Override
    public String nextNumberKey() {
        String l = Long.toString(Math.abs(
                (System.currentTimeMillis() & new SecureRandom().nextLong() | new SecureRandom().nextLong()) ^ new SecureRandom().nextLong()));

        int size = l.length();
        while (size < 20) {
            l += new SecureRandom().nextInt(10);
            size++;
        }
        return l;
    }

    public String nextNumberKey(int keySize) {
        String l = Long.toString(Math.abs(
                (System.currentTimeMillis() & new SecureRandom().nextLong() | new SecureRandom().nextLong()) ^ new SecureRandom().nextLong()));

        int size = l.length();
        // Nothing is truncated: if keySize is below the length of the decimal string, that string
        // is returned as it is.
        while (size < keySize) {
            l += new SecureRandom().nextInt(10);
            size++;
        }
        return l;
    }

    @Override
    public synchronized String nextSeqNumberKey() {
        long time = 0;
        try {
            // Sleeping one millisecond inside the synchronized method spaces out successive clock
            // reads; if interrupted, time stays 0 and the key starts with "0".
            Thread.sleep(1);
            time = System.currentTimeMillis();
        } catch (InterruptedException e) {
            // interrupted: time stays 0
        }
        String l = Long.toString(time);

        int size = l.length();
        while (size < 20) {
            l += new SecureRandom().nextInt(10);
            size++;
        }
        return l;
    }
}
