package com.dalleria.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalleria.oms.auth.utility.crypto.Asn1Codec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** A certificate (policy 1.2.410.200005.1.1.1, serial 4660) read by the project's own DER parser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KSX509UtilTest {
    private static byte[] certificate() throws Exception {
        try (InputStream in = KSX509UtilTest.class.getResourceAsStream("policy-cert.pem")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return KSPem.decode(out.toString("US-ASCII"));
        }
    }

    @Test
    public void readsNamesSerialAndPolicyOfACertificate() throws Exception {
        byte[] der = certificate();
        KSX509Util cert = new KSX509Util(der);

        assertEquals("4660", cert.getSerialNumberInt());
        assertEquals("Hong Gildong", cert.getCname(cert.subject));
        assertEquals("Test CA", cert.getIssuerOrg());
        assertEquals("1.2.410.200005.1.1.1", cert.getPolicyOID());
        assertEquals(0, KSDer.byteCompare(cert.getOIDBytes(), KSOid.PolicyYessignPersonal));
        assertArrayEquals(der, KSPem.decode(cert.getPEMCert()));
    }

    @Test
    public void readsTheSubjectNameAsText() throws Exception {
        KSX509Util cert = new KSX509Util(certificate());
        assertEquals(cert.getSubjectDn(), cert.getSubjectDnUtf8());
    }

    /** A subject alternative name marked critical, as a certificate's extensions carry it. */
    @Test
    public void readsACriticalSubjectAltName() throws Exception {
        byte[] extensions = {0x30, 0x0E, 0x30, 0x0C, 0x06, 0x03, 0x55, 0x1D, 0x11, 0x01, 0x01, (byte) 0xFF,
                0x04, 0x02, 0x30, 0x00};
        assertArrayEquals(new byte[] {0x30, 0x00}, new KSX509Extension(extensions, 0).subjectAltName);
    }

    /** 200 has its first byte's high bit set: the DER encoder keeps it positive. */
    @Test
    public void encodesAnIntegerWithItsHighBitSetAsPositive() throws Exception {
        byte[] encoded = new Asn1Codec().encodeInteger(200);
        assertEquals(BigInteger.valueOf(200), new BigInteger(Arrays.copyOfRange(encoded, 2, encoded.length)));
    }
}
