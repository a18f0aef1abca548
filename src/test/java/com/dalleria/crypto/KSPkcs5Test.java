package com.dalleria.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The PKCS#12 key derivation's "I + B + 1" step, on the project's own big integers. */
public class KSPkcs5Test {
    @Test
    public void addAndIncrementCarriesOnlyOutOfAFullWord() throws Exception {
        byte[] sum = new KSPkcs5().PKCS12_INT_ModAddInc(new byte[] {0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}, new byte[] {1}, 8);
        assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 0}, sum);
    }
}
