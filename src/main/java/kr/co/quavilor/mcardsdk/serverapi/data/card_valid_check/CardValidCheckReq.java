package kr.co.quavilor.mcardsdk.serverapi.data.card_valid_check;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

/**
 * Request body for the cardValidCheck call.
 */
public class CardValidCheckReq implements Req {
    private String uid;
    private String appid;

    public CardValidCheckReq(String uid, String appid) {
        this.uid = uid;
        this.appid = appid;
    }
}
