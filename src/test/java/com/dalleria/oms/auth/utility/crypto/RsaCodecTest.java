package com.dalleria.oms.auth.utility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** The key envelope's DER reading, PKCS#1 block type 2 and RSA on the project's own big integers. */
public class RsaCodecTest {
    /** 1000 is 03 E8: a low byte with its high bit set still adds as unsigned. */
    @Test
    public void decodesAnIntegerWhoseLowByteHasItsHighBitSet() throws Exception {
        Asn1Codec codec = new Asn1Codec();
        assertEquals(1000, codec.decodeInteger(codec.encodeInteger(1000), 0).intValue);
    }

    /** The content is the structure after the version, not the start of the buffer. */
    @Test
    public void decodesTheContentAfterTheVersion() throws Exception {
        Asn1Codec codec = new Asn1Codec();
        byte[] content = codec.encodeSequence(codec.encodeOctetString("payload".getBytes("UTF-8")));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[] {0x02, 0x01, 0x00}); // version 0
        body.write(content);
        body.write(codec.encodeOctetString(new byte[20]));

        assertArrayEquals(content, new CryptoResult(codec.encodeSequence(body.toByteArray())).getContent());
    }

    /** Two data bytes after the separator are unpadded; a block with no separator is refused. */
    @Test
    public void unpadsBlockType2AtItsZeroSeparator() throws Exception {
        CmsEncoder cms = new CmsEncoder();
        assertArrayEquals(new byte[] {1, 2}, cms.unpadType2(cms.padType2(new byte[] {1, 2}, 12)));

        byte[] noSeparator = new byte[12];
        Arrays.fill(noSeparator, (byte) 7);
        noSeparator[0] = 2;
        assertThrows(CryptoException.class, () -> cms.unpadType2(noSeparator));
    }

    /** base^65537 mod a 2048-bit modulus, as BigInteger computes it. */
    @Test
    public void modPowOfA2048BitModulusMatchesBigInteger() {
        Random random = new Random(7);
        BigInteger modulus = new BigInteger(2048, random).setBit(2047).setBit(0);
        BigInteger base = new BigInteger(2040, random);
        BigInteger exponent = BigInteger.valueOf(65537);

        int[] result = new MultiPrecisionModMath().modPow(words(base), words(exponent), words(modulus));

        assertEquals(base.modPow(exponent, modulus), value(result));
    }

    private static int[] words(BigInteger value) {
        int[] words = new int[64];
        for (int i = 0; i < words.length; i++) {
            words[i] = value.shiftRight(32 * i).intValue();
        }
        return words;
    }

    private static BigInteger value(int[] words) {
        BigInteger value = BigInteger.ZERO;
        for (int i = words.length - 1; i >= 0; i--) {
            value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xFFFFFFFFL));
        }
        return value;
    }
}
