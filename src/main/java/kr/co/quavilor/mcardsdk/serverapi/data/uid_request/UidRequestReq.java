/*
 * Request payload for the uid request call, carrying two device strings, an app id and an int OS
 * type.
 */
package kr.co.quavilor.mcardsdk.serverapi.data.uid_request;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

public class UidRequestReq implements Req {
    private String device_key;
    private String device_no;
    private String appid;
    private int os_type;

    /**
     * device_key, device_no and appid are all Strings, so swapping them in a call still compiles;
     * argument order is the only guard, and nothing checks the range of os_type.
     */
    public UidRequestReq(String device_key, String device_no, String appid, int os_type) {
        this.device_key = device_key;
        this.device_no = device_no;
        this.appid = appid;
        this.os_type = os_type;
    }

    public String getDevice_key() {
        return device_key;
    }

    public void setDevice_key(String device_key) {
        this.device_key = device_key;
    }

    public int getOs_type() {
        return os_type;
    }

    public void setOs_type(int os_type) {
        this.os_type = os_type;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }
}
