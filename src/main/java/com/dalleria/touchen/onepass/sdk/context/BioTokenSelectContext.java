/*
 * Request for the bioTokenSelect command. It carries the same token serial, device public key,
 * secure token and package name as the save request and adds a nonce. Command and secure-channel
 * version are fixed when the fields are initialized, and their setters leave them unchanged, so
 * every output form carries bioTokenSelect and version 1.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.google.gson.JsonArray;
import com.dalleria.common.error.OPException;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class BioTokenSelectContext implements JsonConvertible {

    private String command = "bioTokenSelect";
    /**
     * Starts at "1", and the no-op setter keeps it there, whatever the caller passes.
     */
    private String secureChannelVersion = "1";
    private String tokenSN;
    private String devicePuk;
    private String secureToken;
    private String packageNm;
    private String nonce;

    // region SET, GET
    public void setCommand(String command) {
        // command is fixed; the given value is ignored
    }

    public String getCommand() {
        return command;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        // version is fixed; the given value is ignored
    }

    public String getSecureChannelVersion() {
        return secureChannelVersion;
    }

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public String getTokenSN() {
        return tokenSN;
    }

    public void setDevicePuk(String devicePuk) {
        this.devicePuk = devicePuk;
    }

    public String getDevicePuk() {
        return devicePuk;
    }

    public void setSecureToken(String secureToken) {
        this.secureToken = secureToken;
    }

    public String getSecureToken() {
        return secureToken;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    // endregion

    @Override
    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    public String toJSONArray() throws OPException {
        // Produces a one-element JSON array holding the same object toJSON writes, so the receiver
        // gets [{"command":"bioTokenSelect",...}].
        JsonArray re = new JsonArray();
        re.add(JsonHelper.gson.toJsonTree(this));
        return re.toString();
    }
    public Object getObject() {
        return JsonHelper.gson.toJsonTree(this);
    }
}
