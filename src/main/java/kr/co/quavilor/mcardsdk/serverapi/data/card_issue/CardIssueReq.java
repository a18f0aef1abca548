package kr.co.quavilor.mcardsdk.serverapi.data.card_issue;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

/**
 * Request body for the cardIssue call: the card (mid, cu_code) to issue to the user uid.
 */
public class CardIssueReq implements Req {
    private String uid;
    private String mid;
    private String cu_code;
    private String appid;

    public CardIssueReq(String uid, String mid, String cu_code, String appid) {
        this.uid = uid;
        this.mid = mid;
        this.cu_code = cu_code;
        this.appid = appid;
    }
}
