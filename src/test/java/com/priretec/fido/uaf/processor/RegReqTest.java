package com.priretec.fido.uaf.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;

import org.junit.Test;

public class RegReqTest {
    private static AuthenticatorInfo info(String aaid, int userVerification) {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.setAaid(aaid);
        info.setUserVerification(userVerification);
        return info;
    }

    /**
     * The policy picks the authenticators it accepts (AAID or user-verification criteria, disallowed ones left out),
     * and the final challenge carries the request's challenge, the header's app ID and the caller's facet ID.
     */
    @Test
    public void policyPicksAuthenticatorsAndTheFinalChallengeCarriesTheRequest() throws Exception {
        RegReq req = new RegReq();
        req.parse("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\",\"appID\":\"https://127.0.0.1/facets\"},"
                + "\"challenge\":\"Y2hhbGxlbmdl\",\"username\":\"student\",\"policy\":{"
                + "\"accepted\":[[{\"aaid\":[\"0011#0001\"]}],[{\"userVerification\":2}]],"
                + "\"disallowed\":[{\"aaid\":[\"0011#0003\"]}]}}]");
        AuthenticatorInfo pin = info("0011#0002", 2);
        AuthenticatorInfo blocked = info("0011#0003", 2);
        req.setAuthInfos(new AuthenticatorInfo[] { blocked, pin });

        AuthenticatorInfo[][] chosen = req.selectAuthenticators("android:apk-key-hash:abc", null);

        assertEquals(1, chosen.length);
        assertSame(pin, chosen[0][0]);
        FinalChallengeParams fcp = new FinalChallengeParams();
        fcp.decode(req.getFcp());
        assertEquals("Y2hhbGxlbmdl", fcp.getChallenge());
        assertEquals("https://127.0.0.1/facets", fcp.getAppId());
        assertEquals("android:apk-key-hash:abc", fcp.getFacetId());
    }

    /** A request without username is refused before any authenticator is chosen. */
    @Test(expected = UAFException.class)
    public void requestWithoutUsernameIsRefused() throws Exception {
        RegReq req = new RegReq();
        req.parse("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\"},\"challenge\":\"Y2g\","
                + "\"policy\":{\"accepted\":[[{\"userVerification\":2}]]}}]");
        req.setAuthInfos(new AuthenticatorInfo[0]);
        req.selectAuthenticators("facet", null);
    }
}
