package com.priretec.fido.tlv;

import static org.junit.Assert.assertEquals;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;

import org.junit.Test;

public class TlvParserTest {
    /** The assertion info an authenticator writes (version, mode, signature algorithm) is read back in that order. */
    @Test
    public void readsTheAssertionInfoInTheOrderItIsWritten() throws Exception {
        AuthAssertion assertion = new AuthAssertion();
        assertion.setAAID("0011#0001".getBytes());
        assertion.setAuthenticatorVersion((short) 1);
        assertion.setAuthenticationMode((byte) 2);
        assertion.setSignatureAlgAndEncoding((short) 2);
        assertion.setTrContentHash(new byte[32]);
        assertion.setAuthnrNonce(new byte[8]);
        assertion.setFinalChallenge(new byte[32]);
        assertion.setKeyId(new byte[32]);
        assertion.setSignCounter(5);
        assertion.setSignature(new byte[64]);

        AuthenticatorRecord record = new TlvParser().parse(assertion.encodeAssertion());

        assertEquals(Short.valueOf((short) 1), record.getVersion());
        assertEquals(Short.valueOf((short) 2), record.getAlgorithm());
        assertEquals(2, record.getFlags());
    }
}
