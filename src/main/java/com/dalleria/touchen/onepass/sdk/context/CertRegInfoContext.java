/*
 * Holds certificate-registration data and serializes it with the shared Gson instance: code, user
 * name, login ID, identity number and type, client ID and extra info. Two static helpers convert
 * strings to and from Base64URL text through UTF-8 for callers that need values in encoded form.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

import java.io.UnsupportedEncodingException;

public class CertRegInfoContext implements JsonConvertible {
    private String rlCode;
    private String userName;
    private String loginId;
    private String idn;
    private String idnType;
    private String clientId;
    private String additionalInfo;

    /**
     * Encodes the UTF-8 bytes rather than the platform charset's, so a character such as é becomes
     * two bytes before encoding. data must be non-null, or getBytes throws NullPointerException.
     */
    static public String encodeB64URL(String data) throws UnsupportedEncodingException {
        return OPBase64URLHelper.encodeToString(data.getBytes("UTF-8"));
    }

    /**
     * Decodes with OPBase64URLHelper and reads the bytes as UTF-8, which matches the charset
     * encodeB64URL uses.
     */
    static public String decodeB64URL(String data) throws UnsupportedEncodingException {
        return new String(OPBase64URLHelper.decode(data), "UTF-8");
    }

    // region SET, GET
    public void setRlCode(String rlCode) {
        this.rlCode = rlCode;
    }

    public String getRlCode() {
        return rlCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setIdn(String idn) {
        this.idn = idn;
    }

    public String getIdn() {
        return idn;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setIdnType(String idnType) {
        this.idnType = idnType;
    }

    public String getIdnType() {
        return idnType;
    }
    // endregion

    @Override
    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }
}
