package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertificate;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/** One row of the certificate list: the values CertListAdapter shows. */
final class CertItem extends HashMap<String, Object> {
    CertItem(RSKSWCertificate cert) throws UnsupportedEncodingException {
        put("policy", cert.getPolicy());
        put("subjectName", cert.getSubjectCn());
        put("issuerName", cert.getIssuerOrg());
        put("expiredTime", cert.getNotAfterDate());
        put("expiredImg", cert.isExpired());
    }
}
