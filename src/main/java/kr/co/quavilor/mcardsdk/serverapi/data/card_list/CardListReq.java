package kr.co.quavilor.mcardsdk.serverapi.data.card_list;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

/**
 * Request body for the cardList call.
 */
public class CardListReq implements Req {
    private String uid;
    private String appid;

    public CardListReq(String uid, String appid) {
        this.uid = uid;
        this.appid = appid;
    }
}
