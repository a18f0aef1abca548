package kr.co.s1.mobilecard.s1mobilecard.apdu.request;

import kr.co.s1.mobilecard.s1mobilecard.apdu.BaseReqAPDU;

/**
 * ReadData APDU 요청전문
 *
 */
public class ReqReadData extends BaseReqAPDU {

    /**
     * 생성자(ReadData)
     *
     * @param apduByte : ReadData에 대한 request APDU
     * @param apduType : APDU 타입
     *
     */

    public ReqReadData(byte[] apduByte, int apduType) {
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
