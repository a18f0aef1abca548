package com.dalleria.common.context.data;

/**
 * Certificate of one authenticator in the server's additional info.
 */
public class AdditionalCertInfoContext {
    private String aaid;
    private String statusCode;
    private String publicKey;
    private String certificate;

    public String getAaid() {
        return aaid;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getCertificate() {
        return certificate;
    }
}
