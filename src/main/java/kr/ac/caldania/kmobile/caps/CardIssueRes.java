/*
 * Card-issue response holding a result status and the mid, m2key and uid strings.
 */
package kr.ac.caldania.kmobile.caps;

import kr.co.quavilor.mcardsdk.serverapi.data.CommunicationBody;

public class CardIssueRes {
    public CommunicationBody.Result result;
    public String mid;
    public String m2key;
    public String uid;
}
