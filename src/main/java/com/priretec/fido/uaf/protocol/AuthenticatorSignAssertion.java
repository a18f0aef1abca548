package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.application.GJson;

/**
 * 주어진 JSON 구조의 String 형태로 표현되는 AuthAssertion 문자열
 * JSON 구조를 클래스로 표현한 것.
 */
public class AuthenticatorSignAssertion implements UAFObject {
    /**
     * 각 클래스 객체 빌드 후 validation
     */
    @Override
    public void validate() throws InvalidException {
        ObjectCheck check = new ObjectCheck(this.getClass().getName());
        // The scheme must be present, non-empty and equal to assertionSchemeName. The 4096 limit
        // applies to the encoded assertion string.
        check.setObj(assertionScheme);
        check.checkPresent();
        check.checkNotEmpty();
        check.checkMatches(assertionSchemeName);

        check.setObj(assertion);
        check.checkPresent();
        check.checkNotEmpty();
        check.checkMaxLength(assertionMaxSize);
    }

    /**
     * authenticator 프레임워크 에서 다루는 assertion 구문의 max size
     */
    private final int assertionMaxSize = 4096;

    /**
     * AssertionScheme
     */
    private String assertionScheme;

    /**
     * 허용되는 assertionScheme
     */
    private final String assertionSchemeName = "UAFV1TLV";

    /**
     * Assertion
     */
    private String assertion;

    /**
     * raw assertion
     */
    private transient AuthAssertion authAssertion;

    /**
     * extensions
     */
    private Extension[] exts;

    /**
     * transient, so these are never taken from or written to JSON. They are set only through the
     * setters below.
     */
    private transient byte[][] cachedTRHashList;
    private transient byte[] fchHash;
    private transient byte[] publicKey;
    private transient short publicKeyFormat;
    private transient short signAlgorithm;


    /**
     * 생성자
     */
    public AuthenticatorSignAssertion() {

    }

  /**
     * extensions을 리턴한다.
     *
     * @return extensions 항목
     */
    public Extension[] getExtensions() {
        return exts;
    }

    /**
     * extensions을 설정한다.
     *
     * @param exts : extensions
     */
    public void setExtensions(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * 객체를 JSON string 으로 변환한다.
     *
     * @return JSON string
     */
    @Override
    public String toJson() {
        return GJson.gson.toJson(this);
    }

    /**
     * JSON string에서 authentication assertion 값을 읽어 설정한다.
     *
     * @param json    JSON string
     * @throws InvalidException JSON string이 잘못되어 있을 경우 발생
     */
    @Override
    public void fromJson(String json) throws InvalidException {
        // Copies only scheme, assertion and exts. authAssertion and the transient fields keep
        // their current values, so parseAssertion must run again.
        AuthenticatorSignAssertion assertion = GJson.gson.fromJson(json, this.getClass());
        setAssertionScheme(assertion.getAssertionScheme());
        setAssertion(assertion.getAssertion());
        setExtensions(assertion.getExtensions());
    }

    /**
     * assertionScheme을 리턴한다.
     *
     * @return part of assertion setting
     */
    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * assertionScheme을 설정한다.
     *
     * @param assertionScheme : assertion setting 항목
     */
    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    /**
     * assertion을 리턴한다.
     *
     * @return assertion base64 string
     */
    public String getAssertion() {
        return assertion;
    }

    /**
     * assertion을 설정한다.
     *
     * @param assertion : assertion base64 string
     */
    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    /**
     * FCHHash 을 설정한다.
     *
     * @param fchHash : a hash value of fch
     */
    public void setFchHash(byte[] fchHash) {
        this.fchHash = fchHash;
    }

    /**
     * CacdhedTRHash 설정한다.
     *
     * @param cachedTRHashList : a list of cachedTRHash value
     */
    public void setCachedTRHashList(byte[][] cachedTRHashList) {
        this.cachedTRHashList = cachedTRHashList;
    }

    /**
     * PublicKey 설정한다.
     *
     * @param publicKey : public key
     */
    public void setPublicKey(String publicKey) {
        // Stores the decoded bytes, not the base64url string.
        this.publicKey = Base64URLHelper.decodeUrlString(publicKey);
    }

    /**
     * PublicKeyFormat 설정한다.
     *
     * @param publicKeyFormat : public key format
     */
    public void setPublicKeyFormat(short publicKeyFormat) {
        this.publicKeyFormat = publicKeyFormat;
    }

    /**
     * SignAlgorithm 설정한다.
     *
     * @param signAlgorithm : sign algorithm
     */
    public void setSignAlgorithm(short signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    /**
     * AAID 항목을 리턴한다.
     *
     * @return AAID 항목
     */
    public String getAaid() {
        // This and the getters below read authAssertion, which is null until parseAssertion
        // succeeds. new String uses the platform default charset.
        return new String(authAssertion.getAAID());
    }



    /**
     * KeyID를 리턴한다.
     *
     * @return KeyID base64 string
     */
    public String getKeyId() {
        return Base64URLHelper.encodeUrlToString(authAssertion.getKeyId());
    }

    /**
     * 서명 값을 리턴한다.
     *
     * @return 서명 값
     */
    public byte[] getSignatureBytes() {
        return authAssertion.getBioId();
    }

    /**
     * authenticator 버전을 리턴한다.
     *
     * @return authenticator
     */
    public String getAuthenticatorVersion() {
        return String.valueOf(authAssertion.getAuthenticatorVersion());
    }

    /**
     * Authentication counter를 리턴한다.
     *
     * @return Authentication counter
     */
    public int getAuthCounter() {
        return authAssertion.getSignCounter();
    }

    /**
     * 서명 Signature 알고리즘을 리턴한다.
     *
     * @return 서명 Signature 알고리즘
     */
    public short getAlgorithm() {
        return authAssertion.getSignatureAlgAndEncoding();
    }



    // private functions

    /**
     * byte 배열 리스트에 byte 배열 원소가 포함되어있는지 확인한다.
     *
     * @param lst 바이트 배열 리스트
     * @param elem byte 배열
     * @return 포함되어 있으면 true 아니면 false
     */
    private boolean containsHash(byte[][] lst, byte[] elem) {
        int i;
        // Linear scan that returns true on the first equal entry. A null list or null entry throws
        // NullPointerException.
        for (i = 0; i < lst.length; i++) {
            if (this.bytesEqual(lst[i], elem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * bytes을 비교한다.
     *
     * @param one 첫번째 byte 배열
     * @param two 두번째 byte 배열
     * @return 같으면 true 아니면 false
     */
    private boolean bytesEqual(byte[] one, byte[] two) {
        // Returns at the first differing byte. A null array throws NullPointerException.
        if (one.length != two.length) {
            return false;
        }
        int i;
        for (i = 0; i < one.length; i++) {
            if (one[i] != two[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * assertion 문자열을 디코딩하여 raw assertion 객체를 생성한다.
     *
     * @return 성공하면 true, 실패하면 false
     */
    public boolean parseAssertion() {
		 // Any exception while decoding gives false. On failure authAssertion keeps its previous
		 // value.
		 try {
			byte[] bytes = Base64URLHelper.decodeUrlString(assertion);
			authAssertion = new AuthAssertionDecoder().decode(bytes);
		} catch (Exception e) {
			return false;
		}
		 
		 return true;

	}
}
