/*
 * Request for authenticator re-registration. The constructor fixes the command and business type.
 * The caller fills in transaction, site, service, login, device and app IDs, phone number and
 * verify type. toJSON then writes every instance field through the shared Gson instance, with
 * field names as keys.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

/**
 * 인증기(생체인증 단말) 재등록 정보 Context
 */
public class ChangeAuthenticatorContext implements JsonConvertible {
    /** Client --> Server : 커맨드 */
    public static final String COMMAND_REREG = "requestServiceReReg";

    private String command;

    /**
     * Has no default and stays null until setVerifyType is called.
     */
    private String verifyType;


    /** 업무구분 */
    private String bizReqType;
    /** 트랜잭션 아이디 */
    private String svcTrId;

    /** 사이트 아이디 */
    private String siteId;
    /** 서비스 아이디 */
    private String svcId;
    /** 로그인 아이디 */
    private String loginId;
    /** 단말 아이디 */
    private String deviceId;
    /** 응용프로그램 아이디 */
    private String appId;
    /** 기기번호 */
    private String hpNum;

    /**
     * command and bizReqType have getters only, so each instance sends requestServiceReReg with
     * business type app. COMMAND_REREG is static, so with Gson defaults it is not written as a key
     * of its own.
     */
    public ChangeAuthenticatorContext() {
        this.command = COMMAND_REREG;
        this.bizReqType = "app";
    }

    // region SET, GET
    public String getCommand() {
        return command;
    }

    public String getBizReqType() {
        return bizReqType;
    }

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    public String getSvcTrId() {
        return svcTrId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public String getSvcId() {
        return svcId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setHpNum(String hpNum) {
        this.hpNum = hpNum;
    }

    public String getHpNum() {
        return hpNum;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }
    // endregion

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }
}
