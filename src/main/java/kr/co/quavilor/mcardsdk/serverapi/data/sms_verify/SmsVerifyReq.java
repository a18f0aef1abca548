/*
 * Request payload for the SMS verification call, pairing a uid and app id with the sms_no string;
 * each value is stored as passed by the constructor or setters, with no format or null checks.
 */
package kr.co.quavilor.mcardsdk.serverapi.data.sms_verify;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

public class SmsVerifyReq implements Req {
    private String uid;
    private String sms_no;
    private String appid;

    public SmsVerifyReq(String uid, String sms_no, String appid) {
        this.uid = uid;
        this.sms_no = sms_no;
        this.appid = appid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSms_no() {
        return sms_no;
    }

    public void setSms_no(String sms_no) {
        this.sms_no = sms_no;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
