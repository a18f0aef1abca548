package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

/**
 * 단말 현재 등록정보 조회 Context
 *
 * <p>
 *     단말에 등록된 정보를 확인하기 위해 사용하는 Context 클래스이다.
 * </p>
 */
public class CheckRegisteredStatus2 implements JsonConvertible {
    /** Client --> Server : 커맨드 */
    public static final String COMMAND_STATUS = "checkRegisteredStatus2";

    /** 커맨드 */
    private String command;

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

    /** 인증 수단 검증 수단 */
    private String verifyType;

    /** RP ID */
    private String rpId;

    /** 프로토콜 족 */
    private String protocolFamily;

    /**
     * 생성자
     */
    public CheckRegisteredStatus2() {
        this.command = COMMAND_STATUS;
        this.protocolFamily = "";
    }

    //region SET, GET
    /**
     * 커맨드 설정
     *
     * @param command API 커맨드 값
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * 커맨드 조회
     * <p>
     *     현재 설정된 커맨드 값을 반환하는 메소드이다
     * </p>
     *
     * @return 설정된 커맨드 값
     */
    public String getCommand() {
        return command;
    }

    /**
     * 사이트 아이디 설정
     *
     * @param siteId 사이트 아이디
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * 사이트 아이디 조회
     * <p>
     *     현재 설정된 사이트 아이디를 구하는 메소드이다.
     * </p>
     *
     * @return 현재 설정된 사이트 아이디 값
     */
    public String getSiteId() { return siteId; }

    /**
     * 서비스 아이디 설정
     *
     * @param svcId 서비스 아이디
     */
    public void setSvcId(String svcId) {this.svcId=svcId;}

    /**
     * 서비스 아이디 조회
     * <p>
     *     현재 설정된 서비스 아이디를 구하는 메소드이다.
     * </p>
     *
     * @return 현재 설정된 서비스 아이디 값
     */
    public String getSvcId() { return svcId; }

    /**
     * 로그인 아이디 설정
     *
     * @param loginId 로그인 아이디
     */
    public void setLoginId(String loginId) {this.loginId=loginId;}

    /**
     * 로그인 아이디 조회
     * <p>
     *     설정된 로그인 아이디를 조회하는 메소드이다.
     * </p>
     *
     * @return 설정된 로그인 아이디 값
     */
    public String getLoginId() {return loginId; }

    /**
     * 단말 아이디 설정
     *
     * @param deviceId 단말 아이디
     */
    public void setDeviceId(String deviceId) {this.deviceId=deviceId;}

    /**
     * 단말 아이디 조회
     *
     * @return 설정된 단말 아이디
     */
    public String getDeviceId() {return deviceId;}

    /**
     * 응용프로그램 아이디 설정
     *
     * @param appId 응용프로그램 아이디
     */
    public void setAppId(String appId) {this.appId=appId;}

    /**
     * 응용프로그램 아이디 조회
     * <p>
     *     설정된 응용프로그램 아이디를 구하는 메소드이다.
     * </p>
     *
     * @return 응용프로그램 아이디
     */
    public String getAppId() { return appId; }

    /**
     * 인증 수단 검증 수단 설정
     *
     * @param verifyType 검증 수단
     */
    public void setVerifyType(String verifyType) {this.verifyType=verifyType;}

    /**
     * 인증 수단 검증 수단 조회
     * <p>
     *     설정된 검증 수단 값을 반환하는 메소드이다.
     * </p>
     *
     * @return 검증 수단
     */
    public String getVerifyType() {return verifyType;}

    /**
     * RP ID 설정
     *
     * @param rpId RP ID
     */
    public void setRpId(String rpId) {this.rpId=rpId;}

    /**
     * RP ID 조회
     *
     * @return RP ID
     */
    public String getRpId() {return rpId;}

    /**
     * 프로토콜 타입 설정
     *
     * @param protocolFamily 프로토콜 타입
     */
    public void setProtocolFamily(String protocolFamily) {this.protocolFamily=protocolFamily;}

    /**
     * 프로토콜 타입 조회
     *
     * @return 프로토콜 타입
     */
    public String getProtocolFamily() { return protocolFamily; }
    //endregion

    /**
     * JSON 형태 문자열 변환
     * <p>
     *     단말 현재 등록 정보 조회 Context를 JSON 형태 문자열로 반환하는 메소드이다.
     * </p>
     *
     * @return JSON 형태 문자열
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }
}
