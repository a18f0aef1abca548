package kr.co.s1.mobilecard.s1mobilecard.apdu.request;

import kr.co.s1.mobilecard.s1mobilecard.apdu.BaseReqAPDU;

/**
 * ExternalAuth APDU 요청전문(네번째)
 *
 */
public class ReqExternalAuth extends BaseReqAPDU {

    /**
     * 생성자(ExternalAuth)
     *
     * @param apduByte : ExternalAuth에 대한 request APDU
     * @param apduType : APDU 타입
     *
     */

    public ReqExternalAuth(byte[] apduByte, int apduType) {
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
