/*
 * UID-request response holding a result status, the uid, two URL strings and a terms_yn flag
 * string.
 */
package kr.ac.caldania.kmobile.caps;

import kr.co.quavilor.mcardsdk.serverapi.data.CommunicationBody;

public class UidRequestRes {
    public CommunicationBody.Result result;
    public String uid;
    public String privacy_url;
    public String terms_url;
    public String terms_yn;
}
