/*
 * Card-list response holding a result status and a list of CardInfo entries; the empty constructor
 * leaves both null.
 */
package kr.ac.caldania.kmobile.caps;

import java.util.List;

import kr.co.quavilor.mcardsdk.serverapi.data.CardInfo;
import kr.co.quavilor.mcardsdk.serverapi.data.CommunicationBody;

public class CardListRes {
    public CommunicationBody.Result result;
    public List<CardInfo> card_list;
    public CardListRes(){}
}
