/*
 * Mutable record of one stored authentication entry, combining user, device, session, key-handle,
 * token and app identifiers as strings with a long timestamp. Setters store whatever is passed,
 * including null, without checks, and toString joins every field into one line between labels from
 * two helper classes.
 */
package com.dalleria.oms.asm.db;

import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.asm.store.SdCardReadWriter;

public class AuthRecord {

    private String userName;
    private String deviceId;
    private String sessionKey;
    private String keyHandle;
    private String token;
    /**
     * Kept as a raw long with no unit applied here; it is 0 until setTimestamp is called.
     */
    private long timestamp;
    private String appId;

    public String getUserName() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public String getKeyHandle() {
        return keyHandle;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setKeyHandle(String keyHandle) {
        this.keyHandle = keyHandle;
    }

    /**
     * Fields appear in the order user name, session key, key handle, device id, token, app id,
     * timestamp. Each is preceded by a label that alternates between the SdCardReadWriter and
     * LocalFailCountContext decoders, and a null field prints as null.
     */
    @Override
    public String toString() {
        return SdCardReadWriter.decodeXorString("") + userName + LocalFailCountContext.decodeString("") + sessionKey + SdCardReadWriter.decodeXorString("") + keyHandle + LocalFailCountContext.decodeString("") + deviceId + SdCardReadWriter.decodeXorString("") + token + LocalFailCountContext.decodeString("") + appId + SdCardReadWriter.decodeXorString("") + timestamp + LocalFailCountContext.decodeString("");
    }
}
