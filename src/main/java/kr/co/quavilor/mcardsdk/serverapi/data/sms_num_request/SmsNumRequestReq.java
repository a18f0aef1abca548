package kr.co.quavilor.mcardsdk.serverapi.data.sms_num_request;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

/**
 * Request body for the smsNumRequest call.
 */
public class SmsNumRequestReq implements Req {
    private String uid;
    private String appid;

    public SmsNumRequestReq(String uid, String appid) {
        this.uid = uid;
        this.appid = appid;
    }
}
