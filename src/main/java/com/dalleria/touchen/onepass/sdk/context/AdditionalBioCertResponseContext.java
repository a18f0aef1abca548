/*
 * Carries a public-key hash and a certificate string and converts them through the shared
 * JsonHelper Gson instance. toJSON gives JSON text and getObject gives a Gson tree, which a caller
 * can embed in a larger JSON structure without parsing it again.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class AdditionalBioCertResponseContext implements JsonConvertible {
    private String pukHash;
    private String certificate;

    public void setPukHash(String pukHash) {
        this.pukHash = pukHash;
    }

    public String getPukHash() {
        return this.pukHash;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertificate() {
        return this.certificate;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonHelper.gson.toJsonTree(this);
    }
}
