package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSCmp;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSNet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * <ul>
 * <li>CMP 발급/갱신을 수행하기 위해 이용하는 클래스</li>
 * <li>CMP 발급/갱신을 위한 요청을 생성하고,</li>
 * <li>Server와의 메시지 송수신을 통해 응답을 받은 후, 인증서와 키를 얻는다.</li>
 * </ul>
 */
public final class RSKSWCmp extends RSKSWShared {
    String host = null;
    int port = 0;
    int profile = 0;
    int mIssueType = 1;
    int mMode = 0;
    KSNet net = null;
    int mCertMode = RSKSWDefine.RSKSWConstCertMode_DEFAULT;
    KSCmp cmp;

    byte[] mCert = null;
    byte[] mKey = null;
    byte[] mKmCert = null;
    byte[] mKmKey = null;
    byte[] mCaKey = null;
    byte[] mRootKey = null;

    /**
     * Returns the bytes of the root key.
     *
     * @return The raw data of the root key
     * @see #mRootKey
     */
    public byte[] getmRootKey() {
        return mRootKey;
    }

    /**
     * Returns the bytes of the user certificate obtained from the server.
     *
     * @return The raw data of the user certificate received from the server
     * @see #mCert
     */
    public byte[] getmCert() {
        return mCert;
    }
    /**
     * Returns the bytes of the Key-Management certificate obtained from the server.
     *
     * @return The raw data of the KM certificate received from the server
     * @see #mKmCert
     */
    public byte[] getmKmCert() {
        return mKmCert;
    }
    /**
     * Returns the bytes of the KM private key obtained from the server.
     *
     * @return The raw data of the KM private key received from the server
     * @see #mKmKey
     */
    public byte[] getmKmKey() {
        return mKmKey;
    }

    /**
     * <p>Stores the server information (IP/PORT) used for CMP issuance/update.</p>
     * <ul>
     * <li>{@link #updateInit(RSKSWCertificate, byte[], byte[])}, {@link #updateMain()}, and {@link #updateFinal(byte[], RSKSWCertificate, int, String)}</li>
     * <li>{@link #issueInit(String, String, byte[], byte[], boolean)}, {@link #issueMain()}, and {@link #issueFinal(byte[], byte[], int, String)}</li>
     * </ul>
     *
     * @param context Current application context
     * @param host    Server address for CMP issuance/update.
     * @param port    The server port for CMP issuance/update.
     * @param profile CMP profile value of the server.
     */
    public RSKSWCmp(Context context, String host, int port, int profile) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.profile = profile;
        cmp = new KSCmp();
    }

    /**
     * <p>CMP 발급 요청을 초기화하고, 서버와의 세션을 생성한다.</p>
     * <p>발급은 {@link #issueMain()}, {@link #issueFinal(byte[], byte[], int, String)}로 이어진다.</p>
     *
     * @param refNo     발급 참조번호
     * @param token     발급 인가코드
     * @param challenge 추가 데이터 (NULL 가능)
     * @param caDn      CA 인증서 데이터 (NULL 가능)
     * @param isSign    서명용 발급인 경우 {@code true}, 암호화용 발급인 경우 {@code false}
     * @return 성공 시 0<br/>실패 시 음수값 코드 반환
     */
    public int issueInit(String refNo, String token, byte[] challenge, byte[] caDn, boolean isSign) {
        mIssueType = 1;
        if (isSign == false) {
            mIssueType = 2;
        }
        int ret = KSNative.getInstance().cmpIssueInit(refNo, token, profile, challenge, ((challenge == null) ? 0 : challenge.length), caDn, ((caDn == null) ? 0 : caDn.length), 256, mIssueType);
        if (ret < 0) {
            return ret;
        }

        return openNet();
    }

    /**
     * CMP 갱신 메시지를 서버와 송수신하고, 서버로부터 인증서를 받는다.<br/>
     * 실패 시 오류 메시지를 {@link #cmpErrMsg()}에서 받을 수 있다.
     *
     * @return 성공 시 0<br/>실패 시 음수값 코드 반환
     */
    public int updateMain() {
        int ret;
        ret = __PKIMessage(21);
        if (ret < 0) {
            return ret;
        }
        ret = __dPKIMessage(22);
        if (ret < 0) {
            return ret;
        }

        ret = __PKIMessage(7);
        if (ret < 0) {
            return ret;
        }
        ret = __dPKIMessage(8);
        if (ret < 0) {
            return ret;
        }

        ret = __PKIMessage(19);
        if (ret < 0) {
            return ret;
        }

        try {
            mCert = cmp.getUserCertFromServer();
        } catch (RSKSWException e) {
            return e.errorCode;
        }

        try {
            mKmCert = cmp.getKmCertFromServer();
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
        }

        return 0;
    }

    /**
     * pinBio 서명 테스트
     *
     * @param devId 서명할 데이터
     */
    public void testPinbio(String devId) {

        String algo = KSHmacSha.decodeString("");

        try {
            String inData = RSKSWUtils.encode(devId.getBytes(), RSKSWUtils.RSKSW_ENCODING_HEXLOW);
            byte keyValue[] = RSKSWUtils.decode(algo, RSKSWUtils.RSKSW_ENCODING_HEXLOW);
            RSKSWCertificate cert = new RSKSWCertificate(keyValue, null);
            signRequest(cert,inData.getBytes());

            String returnText = "";
            String hexKey = RSKSWUtils.encode(pinBioKey, RSKSWUtils.RSKSW_ENCODING_HEXLOW);
            returnText += inData;
            returnText += "" + "";
            returnText += hexKey;

            signRequest(new RSKSWCertificate(keyValue, null), returnText.getBytes());
        }catch (RSKSWException e){
            e.printStackTrace();
        }
    }

    /**
     * CMP 발급 작업을 완료하고, 서버로부터 키를 받는다.
     *
     * @param tokenTo_byte 서명할 데이터
     * @param prevCertAuthInfo_byte 서명에 사용할 인증서 데이터
     * @param prevCertAuthType_int 인증서 모드
     * @param prevCertAuthValue_str 인증서 비밀번호
     * @return 실패 시 음수값
     */
    public int issueFinal(byte[] tokenTo_byte, byte[] prevCertAuthInfo_byte, int prevCertAuthType_int, String prevCertAuthValue_str) {
        mMode = prevCertAuthType_int;

        RSKSWCertificate cert;
        try {
            cert = new RSKSWCertificate(prevCertAuthInfo_byte,null);
        } catch (RSKSWException rskswexcept) {
            RSKSWLog.printStackTrace(rskswexcept);
            return rskswexcept.errorCode;
        }

        byte[] tokenTo_tocenSign;
        try {
            tokenTo_tocenSign = signRequest(cert, tokenTo_byte);
        } catch (RSKSWException rskswexcept) {
            RSKSWLog.printStackTrace(rskswexcept);
            return rskswexcept.errorCode;
        }
        int ret = KSNative.getInstance().cmpFinal(tokenTo_tocenSign, tokenTo_tocenSign.length, mMode, prevCertAuthValue_str);

        if (ret < 0) {
            return ret;
        }

        // 2: a KM key is also issued
        if (ret == 2) {
            try {
                mKmKey = cmp.getKmKeyFromServer();
            } catch (RSKSWException e) {
                RSKSWLog.printStackTrace(e);
                return e.errorCode;
            }
        }
        try {
            mKey = cmp.getUserKeyFromServer();
        } catch (RSKSWException e) {
            return e.errorCode;
        }

        return ret;
    }

    /**
     * CMP 발급 메시지를 서버와 송수신하고, 서버로부터 인증서를 받는다.
     *
     * @return 성공 시 0<br/>실패 시 음수값 코드 반환
     */
    public int issueMain() {
        int ret;
        ret = __PKIMessage(21);
        if (ret < 0) {
            return ret;
        }
        ret = __dPKIMessage(22);
        if (ret < 0) {
            return ret;
        }

        if ((mCertMode & 0xf) == RSKSWDefine.CERT_NEW) {
            ret = __PKIMessage(0);
            if (ret < 0) {
                return ret;
            }
            ret = __dPKIMessage(1) ;
            if (ret < 0) {
                return ret;
            }
        } else {
            ret = __PKIMessage(9);
            if (ret < 0) {
                return ret;
            }
            ret = __dPKIMessage(10);
            if (ret < 0) {
                return ret;
            }
        }

        ret = __PKIMessage(19);
        if (ret < 0) {
            return ret;
        }
        try {
            mCert = cmp.getUserCertFromServer();
        } catch (RSKSWException e) {
            return e.errorCode;
        }

        try {
            mKmCert = cmp.getKmCertFromServer();
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
        }

        return 0;
    }

    /**
     * 서버로부터 응답 메시지를 수신하여 처리한 결과를 리턴함
     *
     * @param messageType 수신할 메시지 종류
     * @return 값이 음수이면 실패
     */
    public int __dPKIMessage(int messageType) {
        Hashtable<String, String> errorKey = new Hashtable<>();

        int result = 0;

        byte[] res;
        try {
            res = readMessage();
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
            return -8714;
        }

        result = KSNative.getInstance().cmp_dPKIMessage(res, res.length, messageType);

        return result;
    }

    /**
     * 요청 메시지를 생성하여 서버로 전송한다.
     *
     * @param messageType 생성할 메시지 종류
     * @return 생성된 메시지 길이 또는 음수값 반환
     */
    public int __PKIMessage(int messageType) {

        byte[] request = new byte[0x1800];
        byte[] out = null;
        Hashtable<String, String> errorKey = new Hashtable<>();

        int len = 0;

        len = KSNative.getInstance().cmp_PKIMessage(request, messageType);
        if (len < 0) {
            return len;
        }

        try {
            out = new byte[len];
            System.arraycopy(request, 0, out, 0, len);

            writeMessage(out);
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
            return RSKSWException.RSKSW_ERR_CMP_SEND_FAIL;
        }

        return len;

    }

    /**
     * 서버의 CMP 오류 정보를 반환한다.
     *
     * @return 오류 정보
     */
    public String getCmpError() {
        return cmp.getCmpError();
    }

    /**
     * cmp 진행 중 발생한 에러 메시지를 얻는다.
     *
     * @return 오류 메시지
     */
    public String cmpErrMsg() {
        byte[] mBuffer = new byte[1024];
        KSNative.getInstance().cmpGetErrMsg(mBuffer);
        String errDesc = null;
        try {
            errDesc = new String(mBuffer, KSHex.decodeString("")).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return errDesc;
    }

    /**
     * 갱신 요청을 초기화하고, 서버와의 세션을 생성한다.
     * 해당 함수 이후로 아래 기능 지원
     * {@link #updateMain()}, {@link #updateFinal(byte[], RSKSWCertificate, int, String)}
     *
     * @param prevCert_cert 갱신할 인증서
     * @param extraData 서명할 데이터
     * @param caDn CA 인증서 데이터 (NULL 가능)
     * @return 값이 음수이면 실패
     */
    public int updateInit(RSKSWCertificate prevCert_cert, byte[] extraData, byte[] caDn) throws RSKSWException {
        byte[] prevCert = prevCert_cert.getCertData();
        byte[] prevKey = prevCert_cert.getKeyData();
        byte[] CertTokenTo = signRequest(prevCert_cert, extraData);
        if (CertTokenTo == null) {
            return -8501;
        }
        int state;
        state = KSNative.getInstance().cmpUpdateInit(CertTokenTo, CertTokenTo.length, prevCert, prevCert.length, prevKey, ((prevKey == null) ? 0 : prevKey.length), caDn, ((caDn == null) ? 0 : caDn.length), profile, 256);
        if (state < 0) {
            return state;
        }
        return openNet();
    }

    /**
     * 갱신 작업을 완료하고, 서버로부터 키를 받는다.
     *
     * @param tokenTo_byte 서명할 데이터
     * @param prevCert_cert 서명에 사용할 인증서
     * @param prevCertAuthType_int 인증서 모드
     * @param prevCertAuthValue_str 인증서 비밀번호
     * @return 실패 시 음수값
     */
    public int updateFinal(byte[] tokenTo_byte, RSKSWCertificate prevCert_cert, int prevCertAuthType_int, String prevCertAuthValue_str) {
        mMode = prevCertAuthType_int;
        int ret;
        byte[] tokenTo_tocenSign;
        try {
            tokenTo_tocenSign = signRequest(prevCert_cert, tokenTo_byte);
        } catch (RSKSWException rskswexcept) {
            RSKSWLog.printStackTrace(rskswexcept);
            return rskswexcept.errorCode;
        }
        ret = KSNative.getInstance().cmpFinal(tokenTo_tocenSign, tokenTo_tocenSign.length, mMode, prevCertAuthValue_str);

        if (ret < 0) {
            return ret;
        }

        // 2: a KM key is also issued
        if (ret == 2) {
            try {
                mKmKey = cmp.getKmKeyFromServer();
            } catch (RSKSWException e) {
                RSKSWLog.printStackTrace(e);
                return e.errorCode;
            }
        }
        try {
            mKey = cmp.getUserKeyFromServer();
        } catch (RSKSWException e) {
            return e.errorCode;
        }

        return ret;
    }

    /**
     * mCaKey 데이터를 얻는다.
     *
     * @return CA 의 키값
     */
    public byte[] getmCaKey() {
        return mCaKey;
    }

    /**
     * mKey 데이터를 얻는다.
     *
     * @return 서버로부터 받은 User private key
     */
    public byte[] getmKey() {
        return mKey;
    }

    /** 발급/갱신된 인증서를 저장한다.
     *
     * @return 성공 시 0, 실패 시 음수값
     */
    public int cmpSave() {
        RSKSWCertManager certManager = RSKSWCertManager.getInstance(context);
        try {
            if (isPinBioCertId(deviceInfo.getId())) {
                if(pinBioData == null || pinBioData.length == 0){
                    return RSKSWException.RSKSW_ERR_BIO_INVALID_E1;
                }
                certManager.savePinBioCert(mCert, mKey, pinBioData, mMode + 25856);
            } else if(isPinBioSignId(deviceInfo.getId())){
                if(pinBioData == null || pinBioData.length == 0){
                    return RSKSWException.RSKSW_ERR_BIO_INVALID_E1;
                }
                certManager.savePinBioCert(mCert, mKey, pinBioData, mMode + 25856);
            } else if (mKmCert != null) {
                certManager.saveCert(mCert, mKey, mKmCert, mKmKey);
            } else {
                certManager.saveCert(mCert, mKey);
            }
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
            return e.errorCode;
        } catch (IOException e) {
            RSKSWLog.printStackTrace(e);
            return RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED;
        }
        return 0;
    }

    private int openNet() {
        try {
            net = new KSNet(host, port);
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
            return RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL;
        }
        return 0;
    }

    // Frame: 4-byte big-endian length (body length + 1), one flag byte, then the body
    private byte[] readMessage() throws RSKSWException, IOException {
        int len = 0;
        byte[] buf = new byte[5];

        net.readFully(buf);

        len |= ((buf[0] << 24) & 0xFF000000);
        len |= ((buf[1] << 16) & 0x00FF0000);
        len |= ((buf[2] << 8) & 0x0000FF00);
        len |= (buf[3] & 0x000000FF);

        if (len < 1 || len > 32768) {
            throw new RSKSWException(KSHex.decodeString("") + len);
        }

        byte[] msg = null;
        msg = new byte[len - 1];

        net.readFully(msg);

        return msg;
    }

    // Frame: 4-byte big-endian length (body length + 1), one zero flag byte, then the body
    private void writeMessage(byte[] msg) throws RSKSWException, IOException {
        int len = (msg.length + 1);
        byte[] buf = new byte[5];
        byte[] tmp = new byte[buf.length + msg.length];

        if (profile != 200 && profile != 400 && !KSCmp.IS_SIGNKOREA(profile)) {
            throw new RSKSWException(KSHmacSha.decodeString("") + profile);
        }

        buf[0] = (byte) ((len >>> 24) & 0xFF);
        buf[1] = (byte) ((len >>> 16) & 0xFF);
        buf[2] = (byte) ((len >>> 8) & 0xFF);
        buf[3] = (byte) ((len & 0xFF));
        buf[4] = 0;

        System.arraycopy(buf, 0, tmp, 0, buf.length);
        System.arraycopy(msg, 0, tmp, 5, msg.length);

        net.write(tmp);
    }

}
