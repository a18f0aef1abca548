package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.assertion.RegAssertion;
import com.priretec.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.application.GJson;

/**
 * 주어진 JSON 구조의 String 형태로 표현되는 RegAssertion 문자열
 * JSON 구조를 클래스로 표현한 것 
 * RegAssertion 문자열 자체를 나타내는 클래스는  {@link com.priretec.fido.uaf.auth.assertion.RegAssertion} 
 */
public class AuthenticatorRegistrationAssertion implements UAFObject {
	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		// The scheme must be present, non-empty and equal to "UAFV1TLV". The length limit below is
		// applied to the encoded string as stored.
		check.setObj(assertionScheme);
		check.checkPresent();
		check.checkNotEmpty();
		check.checkMatches("UAFV1TLV");

		check.setObj(assertion);
		check.checkPresent();
		check.checkNotEmpty();
		check.checkMaxLength(assertionMaxSize);
	}

	/** authenticator 프레임워크 에서 다루는 assertion 구문의 max size */
	private final int assertionMaxSize = 4096;

	/** AssertionScheme */
	private String assertionScheme;

	/** Assertion */
	private String assertion;

	/** raw assertion */
	private transient RegAssertion regAssertion;

	/** transaction confirmation display */
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;

	/** extensions */
	private Extension[] exts;

	/**
	 * transient, so by default Gson neither writes nor reads it. It is set only through
	 * setFchHash.
	 */
	private transient byte[] fchHash;

	private final int highRegCounter = 1000;

	 public AuthenticatorRegistrationAssertion() {

	 }
	/**
	 * assertion 문자열을 디코딩하여 raw assertion 객체를 생성한다.
	 * 
	 * @return 성공하면 true, assertion 문자열이 잘못되어 있으면 false
	 */
	public boolean parseAssertion() {
		 // Any exception, such as a null assertion, bad base64url or a decoder error, gives false.
		 // On failure regAssertion keeps its previous value.
		 try {
			byte[] bytes = Base64URLHelper.decodeUrlString(assertion);
			regAssertion = new RegAssertionDecoder().decode(bytes);
			
		} catch (Exception e) {
			return false;
		}
		 return true;
	}

	/**
	 * bytes을 비교한다.
	 * 
	 * @param one
	 *            첫번째 byte 배열
	 * @param two
	 *            두번째 byte 배열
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

	// end of private functions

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
	 * @param assertionScheme
	 *            : assertion setting 항목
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
	 * @param assertion
	 *            assertion base64 string 형태
	 */
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	/**
	 * TCDisplayPNGCharacteristics 항목을 리턴한다.
	 * 
	 * @return tcDisplayPNGCharacteristics 항목
	 */
	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	/**
	 * TCDisplayPNGCharacteristics 항목의 정의를 리턴한다.
	 * 
	 * @return TCDisplayPNGCharacteristics 항목의 정의
	 */
	public String getTcDisplayPNGCharacteristicsText() {
		// Gives null rather than JSON when no descriptors are set.
		if (tcDisplayPNGCharacteristics == null) {
			return null;
		}
		DisplayPNGCharacteristicsDescriptors descs = new DisplayPNGCharacteristicsDescriptors();
		descs.setDescriptors(tcDisplayPNGCharacteristics);
		return descs.toJson();
	}

	/**
	 * TCDisplayPNGCharacteristics 항목을 설정한다.
	 * 
	 * @param tcDisplayPNGCharacteristics
	 *            설정할 항목
	 */
	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	/**
	 * AAID 항목을 리턴한다.
	 * 
	 * @return AAID 항목
	 */
	public String getAaid() {
		// The getters from here down read regAssertion, which is null until parseAssertion
		// succeeds. new String uses the platform default charset.
		return new String(regAssertion.getAAID());
	}

	/**
	 * authenticator 버전을 리턴한다.
	 * 
	 * @return authenticator
	 */
	public String getSignCounter() {
		return String.valueOf(regAssertion.getAuthenticatorVersion());
	}

	/**
	 * KeyID를 리턴한다.
	 * 
	 * @return KeyID base64 string
	 */
	public String getKeyId() {
		return Base64URLHelper.encodeUrlToString(regAssertion.getKeyId());
	}

	/**
	 * Raw KeyData를 리턴한다.
	 * 
	 * @return Raw KeyData
	 */
	public byte[] getRawKeyData() {
		return regAssertion.getBioId();
	}

	/**
	 * 서명 Signature 알고리즘을 리턴한다.
	 * 
	 * @return 서명 Signature 알고리즘
	 */
	public short getAlgorithm() {
		return regAssertion.getAttestationTag();
	}

	/**
	 * registration counter를 리턴한다.
	 * 
	 * @return registration counter
	 */
	public int getRegCounter() {
		return regAssertion.getSignCounter();
	}

	/**
	 * Assertion의 전체 길이를 리턴한다.
	 * 
	 * @return Assertion의 전체 길이
	 */
	public int getTotalSize() {
		return regAssertion.getRegCounter();
	}

	/**
	 * attestation type을 리턴한다.
	 * 
	 * @return attestation type
	 */
	public short getAttestationType() {
		return regAssertion.getPublicKeyAlgAndEncoding();
	}

	/**
	 * keyProtection type을 리턴한다.
	 * 
	 * @return keyProtection type
	 */
	public short getKeyProtection() {
		return regAssertion.getSignatureAlgAndEncoding();
	}

	/**
	 * X.509 attestation certificate의 base64 string을 리턴한다.
	 * 
	 * @return base64 string
	 */
	public String getEncodedAttestation() {
		return Base64URLHelper.encodeUrlToString(regAssertion.getPublicKey());
	}

	/**
	 * X.509 attestation certificate chain in JSON을 리턴한다.
	 * 
	 * @return JSON string
	 */
	public String getAttestationCertificateChainJson() {
		// The certificates keep the decoder's order in the JSON array.
		byte[][] certificates = regAssertion.getCertificates();
		AttestationCertificateChain chain = new AttestationCertificateChain(certificates);
		return chain.toJson();
	}

	/**
	 * X.509 인증서의 바이트 array 배열을 리턴한다.
	 * 
	 * @return byte array 배열
	 */
	public byte[][] getAttestationCertificates() {
		return regAssertion.getCertificates();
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
	 * @param exts
	 *            : extensions
	 */
	public void setExtensions(Extension[] exts) {
		this.exts = exts;
	}

	/**
	 * FCHHash 을 설정한다.
	 * 
	 * @param fchHash
	 *            : a hash value of fch
	 */
	public void setFchHash(byte[] fchHash) {
		this.fchHash = fchHash;
	}

	/**
	 * 객체를JSON string to으로 변환한다.
	 * 
	 * @return JSON string
	 */
	@Override
	public String toJson() {
		// regAssertion and fchHash are transient and are left out. The parsed form travels only as
		// the base64url assertion string.
		return GJson.gson.toJson(this);
	}

	/**
	 * JSON string에서 registration assertion 값을 읽어 설정한다.
	 * 
	 * @param json
	 *            JSON string
	 * @throws InvalidException
	 *             JSON string이 잘못되어 있을 경우 발생
	 */
	@Override
	public void fromJson(String json) throws InvalidException {
		// Copies only the four JSON fields. regAssertion is not rebuilt, so parseAssertion must be
		// called again after this.
		AuthenticatorRegistrationAssertion response = GJson.gson.fromJson(json, getClass());
		setAssertionScheme(response.getAssertionScheme());
		setAssertion(response.getAssertion());
		setTcDisplayPNGCharacteristics(response.getTcDisplayPNGCharacteristics());
		setExtensions(response.getExtensions());
	}
}
