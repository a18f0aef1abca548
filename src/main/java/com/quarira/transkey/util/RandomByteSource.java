package com.quarira.transkey.util;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.crypto2.Sha1;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Singleton source of random values backed by a shared SecureRandom instance.
 */
public class RandomByteSource {

    private final String tag = this.getClass().getSimpleName();

    private static SecureRandom secureRandom;

    RandomByteSource() {

        try {

            Logger2.debug(tag,PopupWindows.decode(""));

            secureRandom = SecureRandom.getInstance(Sha1.xorString(""));
        }
        catch (NoSuchAlgorithmException e) {

            Logger2.debug(tag,PopupWindows.decode("")+e.getMessage());
        }

    }

    public static RandomByteSource getInstance() {
        return RandomByteSourceHolder.INSTANCE;
    }

    /**
     * Returns a random value from a uniform distribution of [0, n).
     *
     * @param n the exclusive upper bound for the random number.
     * @return a random value from a uniform distribution of [0, n).
     */
    public int nextInt(final int n) {
        return secureRandom.nextInt(n);
    }

    /**
     * Generates random bytes and places them into a user-supplied byte array.
     * The number of random bytes produced is equal to the length of the byte
     * array.
     *
     * @param bytes the byte array in which to place the random bytes.
     */
    public void nextBytes(final byte[] bytes) {
        secureRandom.nextBytes(bytes);
    }

    /**
     * @return  the next pseudorandom, uniformly distributed <code>boolean</code>
     *          value from this random number generator's sequence.
     */
    public boolean nextBoolean()
    {
        return secureRandom.nextBoolean();
    }

    private static class RandomByteSourceHolder {
        static final RandomByteSource INSTANCE = new RandomByteSource();
    }

}
