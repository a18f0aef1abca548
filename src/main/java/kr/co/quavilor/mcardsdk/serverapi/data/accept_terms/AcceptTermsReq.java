/*
 * Request payload for the terms-acceptance call, carrying a uid, an app id and two yes/no flags
 * held as strings.
 */
package kr.co.quavilor.mcardsdk.serverapi.data.accept_terms;

import kr.co.quavilor.mcardsdk.serverapi.data.Req;

public class AcceptTermsReq implements Req {
    private String uid;
    private String terms_yn = "N";
    private String privacy_yn = "N";
    private String appid;

    /**
     * Stores each argument as passed, with no check that the flags are "Y" or "N" or that any
     * string is non-null.
     */
    public AcceptTermsReq(String uid, String terms_yn, String privacy_yn, String appid) {
        this.uid = uid;
        this.terms_yn = terms_yn;
        this.privacy_yn = privacy_yn;
        this.appid = appid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTerms_yn() {
        return terms_yn;
    }

    public void setTerms_yn(String terms_yn) {
        this.terms_yn = terms_yn;
    }

    public String getPrivacy_yn() {
        return privacy_yn;
    }

    public void setPrivacy_yn(String privacy_yn) {
        this.privacy_yn = privacy_yn;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
