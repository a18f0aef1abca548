/*
 * Builds a registration-status request. The constructor presets command to checkRegisteredStatus,
 * and callers fill site, service, login, device, app, verify type and version through setters.
 * toJSON then serializes the whole object with the shared Gson.gson instance.
 */
package kr.ac.caldania.kmobile.context;

import kr.ac.caldania.kmobile.Gson;

public class CheckRegisteredStatusContext {
    public static final String COMMAND_STATUS = "checkRegisteredStatus";

    private String command;
    private String siteId;
    private String svcId;
    private String loginId;
    private String deviceId;
    private String appId;
    private String verifyType;
    private String version;

    /**
     * The preset command lets a caller send the request without calling setCommand; setCommand
     * replaces it for this instance only.
     */
    public CheckRegisteredStatusContext() {
        command = COMMAND_STATUS;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCommand() {
        return command;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSvcId() {
        return svcId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The output reflects field values at call time, so every setter the request needs must run
     * before this call.
     */
    public String toJSON() {
        return Gson.gson.toJson(this);
    }
}
