/*
 * Request for the bioTokenSave command, carrying token serial, device public key, secure token,
 * package name and secure-channel version. It converts through the shared Gson instance in three
 * forms: one JSON object from toJSON, a one-element JSON array from toJSONArray, or a Gson tree
 * from getObject.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.google.gson.JsonArray;
import com.dalleria.common.error.OPException;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class BioTokenSaveContext implements JsonConvertible {

    /**
     * Starts as bioTokenSave, but setCommand can replace it, unlike in the select request.
     * secureChannelVersion has no default here and stays null until it is set.
     */
    private String command = "bioTokenSave";
    private String secureChannelVersion;
    private String tokenSN;
    private String devicePuk;
    private String secureToken;
    private String packageNm;

    // region SET, GET
    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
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


    // endregion

    public String toJSONArray() throws OPException {
        // Wraps the object's tree in an array, so the output is [{...}] with the same fields
        // toJSON writes, for example [{"command":"bioTokenSave",...}].
        JsonArray re = new JsonArray();
        re.add(JsonHelper.gson.toJsonTree(this));
        return re.toString();
    }
    @Override
    public String toJSON() throws OPException{
        return JsonHelper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonHelper.gson.toJsonTree(this);
    }
}
