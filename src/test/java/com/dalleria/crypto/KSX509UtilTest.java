package com.dalleria.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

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
}
