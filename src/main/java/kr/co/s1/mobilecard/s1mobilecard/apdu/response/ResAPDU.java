/*
 * Builds the reply APDU for each incoming command APDU of a five-step card exchange (SelectFile,
 * InitTrans, InternalAuth, ExternalAuth, CompleteTransaction). makeCommandAPDU stores the request
 * and credentials and runs checkAPDUState against the last and current command states. It then
 * sends SelectFile (cmd 0) to makeResponseSelectFile and every other cmd value to
 * aptnerMakeResponse. Both build a hex personal-info string from the card number and degree, add
 * 80 padding, and pass it with the raw request and site key to JniS1Pass.makeCommandAPDU, copying
 * the native error into error_code.
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu.response;

import android.content.Context;

import java.util.Arrays;

import kr.co.s1.mobilecard.s1mobilecard.ByteUtil;
import kr.co.s1.mobilecard.s1mobilecard.JniS1Pass;
import kr.co.s1.mobilecard.s1mobilecard.Logger;
import kr.co.s1.mobilecard.s1mobilecard.apdu.AbstractResAPDU;
import kr.co.s1.mobilecard.s1mobilecard.apdu.CommandManager;
import kr.co.s1.mobilecard.s1mobilecard.apdu.CryptUtils;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqInitTrans;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqSelectFile;
import kr.co.s1.mobilecard.s1mobilecard.apdu.set.S1ErrorSet;
import kr.co.s1.mobilecard.s1mobilecard.apdu.state.APDUTransCondition;

public class ResAPDU extends AbstractResAPDU {
    CommandManager commandManager;
    /**
     * Null means no transaction condition is held; checkAPDUState rejects the 1→2, 2→3 and 3→4
     * transitions while it is null, and sessionFlagClear resets it to null.
     */
    APDUTransCondition apduTransCondition = null;
	private String TAG = this.getClass().getSimpleName();

    public ResAPDU() {
	}

	public ResAPDU(Context context) {
		super(context);
	}

	@Override
    public void setResApdu(byte[] _resApdu, String _strSiteKey, String _strCardNum, int _nDegree) {
        super.setResApdu(_resApdu, _strSiteKey, _strCardNum, _nDegree);
    }

	@Override
	public synchronized byte[] makeCommandAPDU(byte[] _resApdu, String _strSiteKey, String _strCardNum, int _nDegree) {
		Logger.i(TAG, ">> makeCommandAPDU");
		byte[] msgApdu = null;

        // Must run first: the later steps read resApdu, strSiteKey, strCardNum and nDgree from
        // fields, not from the parameters.
        setResApdu(_resApdu, _strSiteKey, _strCardNum, _nDegree);

        // 상태에 따른 체크
        if (checkAPDUState() == false) {
            // Each false result from checkAPDUState has already cleared the session, so the next
            // command starts from state -1.
            return S1ErrorSet.ERROR_CONDITION_NOT_SATISFIED;
        }
        // 0: SelectFile
        if(cmd != 0){
            msgApdu = aptnerMakeResponse();
        }else{
            msgApdu = makeResponseSelectFile();
        }
		return msgApdu;
	}

    @Override
    protected void checkIns() {
        byte[] ins = new byte[1];

        // INS 바이트(오프셋 1, 길이 1) 추출
        System.arraycopy(resApdu, 1, ins, 0, 1);

        // A fresh CommandManager is built on every call and kept in the field that
        // makeResponseSelectFile reads, so checkIns must run before that method.
        commandManager = new CommandManager(context);
        Logger.i("kong", "commandManager.getReqSelectFile() : " + commandManager.getReqSelectFile());
        Logger.i("kong", "commandManager.getReqSelectFile().getIns() : " + commandManager.getReqSelectFile().getIns());

        // Compares the single INS byte with each reference request in turn; e.g. a match with
        // InitTrans's INS sets both the current state and cmd to 1. On no match only cmd becomes
        // -1, and the current state keeps its old value.
        if (Arrays.equals(commandManager.getReqSelectFile().getIns(), ins)) {
            setCurCommandState(0);
            cmd = 0;
        } else if (Arrays.equals(commandManager.getReqInitTrans().getIns(), ins)) {
            setCurCommandState(1);
            cmd = 1;
        } else if (Arrays.equals(commandManager.getReqInternalAuth().getIns(), ins)) {
            setCurCommandState(2);
            cmd = 2;
        } else if (Arrays.equals(commandManager.getReqExternalAuth().getIns(), ins)) {
            setCurCommandState(3);
            cmd = 3;
        } else if (Arrays.equals(commandManager.getReqCompleteTransaction().getIns(), ins)) {
            setCurCommandState(4);
            cmd = 4;
        } else {
            cmd = -1;
        }
    }

	/**
	 * SelectFile APDU 응답전문 생성
	 *
	 * @return SelectFile Response APDU
	 */
	private byte[] makeResponseSelectFile() {
		Logger.d(TAG, ">> makeResponseSelectFile");

        // P1 and P2 must each equal the reference SelectFile values; a mismatch returns
        // ERROR_WRONG_P1_OR_P2 without calling the native layer.
        ReqSelectFile selectReq = new ReqSelectFile(resApdu, 2);
        Logger.d(TAG, "++selectReq parsing:" + selectReq.toString());

        if (Arrays.equals(commandManager.getReqSelectFile().getP1(), selectReq.getP1()) == false) {
            Logger.e(TAG, "++ ERROR_WRONG_P1_OR_P2");
            return S1ErrorSet.ERROR_WRONG_P1_OR_P2;
        }
        if (Arrays.equals(commandManager.getReqSelectFile().getP2(), selectReq.getP2()) == false) {
            Logger.e(TAG, "++ ERROR_WRONG_P1_OR_P2");
            return S1ErrorSet.ERROR_WRONG_P1_OR_P2;
        }


        JniS1Pass jniS1Pass = new JniS1Pass();

        // personal Info 추출
        String personData = makePersonalInfo();

        Logger.e("[JHP]", "SelectFile personData:" + personData);

        personData = CryptUtils.add80Padding(personData); // Padding을 붙인다.
        byte[] msgApdu = jniS1Pass.makeCommandAPDU(resApdu, strSiteKey, personData);
        error_code = jniS1Pass.getError();
		// Only the SelectFile path records a last command state here; aptnerMakeResponse leaves it
		// unchanged.
		setLastCommandState(0);

		return msgApdu;
	}

    /**
     * InitTrans APDU 응답전문 생성
     *
     * @return InitTrans Response APDU
     */
    private byte[] makeResponseInitTrans() {
        // Same P1/P2 check as SelectFile, but it returns the native result without storing
        // error_code or a last state.
        Logger.d(TAG, " >> makeResponseInitTrans");
        ReqInitTrans initTransReq = new ReqInitTrans(resApdu, 2);

        Logger.d(TAG, "++ReqInitTrans parsing:" + initTransReq.toString());

        if (Arrays.equals(commandManager.getReqInitTrans().getP1(), initTransReq.getP1()) == false) {
            Logger.e(TAG, "++ ERROR_WRONG_P1_OR_P2");
            return S1ErrorSet.ERROR_WRONG_P1_OR_P2;
        }
        if (Arrays.equals(commandManager.getReqInitTrans().getP2(), initTransReq.getP2()) == false) {
            Logger.e(TAG, "++ ERROR_WRONG_P1_OR_P2");
            return S1ErrorSet.ERROR_WRONG_P1_OR_P2;
        }

        JniS1Pass jniS1Pass = new JniS1Pass();
        // personal Info 추출
        String personData = makePersonalInfo();

        Logger.e("[JHP]", "InitTrans personData:" + personData);
        personData = CryptUtils.add80Padding(personData); // Padding을 붙인다.

        return jniS1Pass.makeCommandAPDU(resApdu, strSiteKey, personData);
    }

	private byte[] aptnerMakeResponse() {

		// personal Info 추출
		String personData = makePersonalInfo();

		Logger.e("[JHP]", "personData:" + personData);

		personData = CryptUtils.add80Padding(personData); // Padding을 붙인다.

		JniS1Pass jniS1Pass = new JniS1Pass();

		Logger.e("[JHP]", "personData2:" + personData);
		Logger.e("[JHP]", "personData2length:" + personData.length());
		// The native layer takes the padded string directly, so the padding above must be applied
		// before this call.
		byte[] retAPDU = jniS1Pass.makeCommandAPDU(resApdu, strSiteKey,
				personData);
		Logger.e("[JHP]", "retAPDU:" + ByteUtil.changeString(retAPDU));
		Logger.e("[JHP]", "jniS1PassgetError:" + jniS1Pass.getError());

		error_code = jniS1Pass.getError();

		return retAPDU;
	}

    /**
     * 개인정보 규격전문(16진수) 생성 (dateExpired||qualificationCode||cardNumLen||
     * cardNum||degree||)
     * 
     * @return String 개인정보 규격전문
     */
	private String makePersonalInfo() {
		Logger.d(TAG, " >> makePersonalInfo");
		// Example: card number "1234" and degree 1 give "99999999" + "16" + int2Hex(4) +
		// "31323334" + int2Hex(1). The length counts bytes from getBytes(), which uses the
		// platform default charset.
		String expieryTime = "99999999";
		String qualificationCode = "16";

        String strCardNumLen=ByteUtil.int2Hex(strCardNum.getBytes().length);
		String strCardNum=ByteUtil.toHexString(this.strCardNum.getBytes());
        String strDgree = ByteUtil.int2Hex(nDgree);
        String personalInfo = expieryTime + qualificationCode + strCardNumLen + strCardNum + strDgree;
		Logger.d(TAG,"makePersonalInfo resultPersonalInfo : " + personalInfo);

		return personalInfo;
	}

	/**
	 * 상태체크
	 * 
	 * @return boolean
	 */
	@Override
	public boolean checkAPDUState() {
		Logger.d(TAG, " >> checkAPDUState");
		// After CompleteTransaction both states become -1, so none of the transition checks below
		// match and the method returns true.
		if (4 == getLastCommandState()) { // 마지막 커멘드가 complete일떄 초기화 시
                                          // 초기화
			sessionFlagClear();
		}
		// 초기거래 > 내부인증
		if (1 == getLastCommandState() && 2 == getCurCommandState()) {
			if (this.apduTransCondition == null) {
				sessionFlagClear();
				return false;
			}
		} // 내부인증 > 외부인증
		else if (2 == getLastCommandState() && 3 == getCurCommandState()) {
			if (this.apduTransCondition == null) {
				sessionFlagClear();
				return false;
			}
			// ExternalAuth after InternalAuth requires the isCr, isTr and isSk flags all set;
			// CompleteTransaction below also requires isSuccessExternalAuth.
			if (this.apduTransCondition.isCr() && this.apduTransCondition.isTr()
					&& this.apduTransCondition.isSk()) {

			} else {
				sessionFlagClear();
				return false;
			}
		} // 외부인증 > 최종거래
		else if (3 == getLastCommandState() && 4 == getCurCommandState()) {
			if (this.apduTransCondition == null) {
				sessionFlagClear();
				return false;
			}
			if (this.apduTransCondition.isCr() && this.apduTransCondition.isTr()
					&& this.apduTransCondition.isSk() && this.apduTransCondition.isSuccessExternalAuth()) {

			} else {
				sessionFlagClear();
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the transaction condition and sets both command states to -1, the value that no
	 * transition check matches.
	 */
	private void sessionFlagClear() {
		Logger.d(TAG, " >> sessionFlagClear");
		this.apduTransCondition = null;
		setCurCommandState(-1);
		setLastCommandState(-1);

	}
	
	
}
