package kr.co.s1.mobilecard.s1mobilecard.apdu.request;

import kr.co.s1.mobilecard.s1mobilecard.apdu.BaseReqAPDU;

/**
 * InitTrans APDU 요청전문(두번째)
 *
 */
public class ReqInitTrans extends BaseReqAPDU {

    /**
     * 생성자(InitTrans)
     *
     * @param apduByte : InitTrans에 대한 request APDU
     * @param apduType : APDU 타입
     *
     */

    public ReqInitTrans(byte[] apduByte, int apduType) {
        // ResAPDU builds this with apduType 2 to parse an incoming command before checking P1/P2.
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
