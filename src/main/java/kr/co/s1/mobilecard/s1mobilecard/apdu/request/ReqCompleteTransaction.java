package kr.co.s1.mobilecard.s1mobilecard.apdu.request;

import kr.co.s1.mobilecard.s1mobilecard.apdu.BaseReqAPDU;

/**
 * CompleteTransaction APDU 요청전문(마지막)
 *
 */
public class ReqCompleteTransaction extends BaseReqAPDU {

    /**
     * 생성자(CompleteTransaction)
     *
     * @param apduByte : CompleteTransaction에 대한 request APDU
     * @param apduType : APDU 타입
     *
     */

    public ReqCompleteTransaction(byte[] apduByte, int apduType) {
        // apduType is handed to BaseReqAPDU unchanged, and this class adds no fields of its own.
        super(apduByte, apduType);

    }

    /**
     * This always reports false. The state check that gates responses is ResAPDU.checkAPDUState.
     */
    @Override
    public boolean checkAPDUState() {
        return false;
    }
}
