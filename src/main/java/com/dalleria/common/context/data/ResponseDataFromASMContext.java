package com.dalleria.common.context.data;

import com.dalleria.common.util.OPGson;

/**
 * What the authenticator hands back to the client beside its UAF answer, as JSON.
 */
public class ResponseDataFromASMContext {
    private String authToken;
    private String finalchallenge;
    private String newcustomchallenge;
    private byte[] privateCertificate;
    private byte[] privatePublickey;
    private byte[] privateSequencePubkeyInfo;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getFinalchallenge() {
        return finalchallenge;
    }

    public void setFinalchallenge(String finalchallenge) {
        this.finalchallenge = finalchallenge;
    }

    public void setNewcustomchallenge(String newcustomchallenge) {
        this.newcustomchallenge = newcustomchallenge;
    }

    public void setPrivateCertificate(byte[] privateCertificate) {
        this.privateCertificate = privateCertificate;
    }

    public void setPrivatePublickey(byte[] privatePublickey) {
        this.privatePublickey = privatePublickey;
    }

    public void setPrivateSequencePubkeyInfo(byte[] privateSequencePubkeyInfo) {
        this.privateSequencePubkeyInfo = privateSequencePubkeyInfo;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    public static ResponseDataFromASMContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, ResponseDataFromASMContext.class);
    }
}
