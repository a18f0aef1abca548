/*
 * Encrypts outgoing data for a session channel and checks and decrypts the replies. getInstance
 * builds one shared object, but only when the native library reports a non-negative encrypt state.
 * setSid creates a random key, IV and HMAC key for a session ID and stores them through the shared
 * sidManager. encrypt puts those values in front of the payload and wraps the whole buffer in a
 * CMS envelope for the server certificate. decrypt parses a framed reply, verifies its HMAC with
 * the stored HMAC key, then decrypts with KSSeed CBC using the stored key and IV. Callers must set
 * the server certificate and a 20-character SID before encrypt, and the SID's parameters must
 * exist before decrypt.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.util.Base64;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSEnv;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSRand;
import com.dalleria.crypto.KSSeed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public final class RSKSWChannelEncrypt {
	
	/****************************************************************
		Public Constants
	 ****************************************************************/
	public static final int RSKSW_CHE_ENCODING_BASE64 = 1;
	
	/****************************************************************
		Private Constants
	 ****************************************************************/
	private final int digestLength = 20;					// 구분자 길이 byte
	/**
	 * The decrypt frame starts with a digestLength-byte field followed by this big-endian length
	 * field, so any valid input holds at least 24 bytes.
	 */
	private final int lengthFieldSize = 4;					// data 길이 필드 크기 byte
	
	/**
	 * concatParts copies this many IV bytes, so the stored IV must be at least this long.
	 */
	private final int ivLength = 16;						// iv 길이 byte	
	private final int blockSize = 16;						// seed blockSize byte
	/**
	 * The trailing HMAC in a decrypt frame is this many bytes and comes straight after the data.
	 */
	private final int macLength = 20;						// hmac 값 길이 byte
	
	private final int paddingLength = 8;					// padding 사이즈 
	
	/****************************************************************
		Private Static Variables
	 ****************************************************************/
	
	private static RSKSWChannelEncrypt instance = null;
	
	/**
	 * Static but assigned in the private constructor, so it stays null until getInstance first
	 * succeeds.
	 */
	private static RSKSWSidManager sidManager = null;
	
	/****************************************************************
		Private Variables
	 ****************************************************************/
	private byte[]	serverCert 	= null;
	private Context context 	= null;
	/**
	 * Starts empty, so encrypt rejects every call until setSid stores a 20-character value.
	 */
	private String  sid			= "";
	
	public static synchronized RSKSWChannelEncrypt getInstance(Context context) {
		if (instance == null) {
			try {
				RSKSWLibrary.getInstance(context);
				// A negative state is turned into an exception, which the catch below logs, so
				// callers get null back instead of an object.
				int state = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_ENCRYPT);
		        if(state < 0)
		        {
		            throw new RSKSWException(state);
		        }
		           
				// Built only on the first successful call; later calls ignore their context
				// argument and return this same object.
				instance = new RSKSWChannelEncrypt(context);
			} catch (RSKSWException e) {
				instance = null;
				RSKSWLog.printStackTrace(e);
			}
		} 
		return instance;
	}
	
	public String getSid() {
		return sid;
	}
	
	/**
	 * SID를 설정하고 해당 SID의 암호화 파라미터를 새로 생성한다.
	 * @param sid
	 */
	public void setSid(String sid) {
		// Setting the current SID again keeps its existing parameters rather than generating new
		// ones.
		if (sid == null || sid.equals(this.sid))	{
			return;
		}
		
		// The field changes before the parameters are generated, so if KSRand fails the SID stays
		// set without new parameters, and encrypt then fails unless earlier ones exist.
		this.sid = sid;

		// 암호화에 사용할 key, iv, hmac key 생성
		KSRand rand = new KSRand();
		byte[] ks = null, iv = null, hk = null, mac = null;
		try {
			ks  	= rand.getRand(16); 							//ks  
			iv  	= rand.getRand(16); 							//iv
			hk 		= rand.getRand(20);								//hk
			mac 	= new byte[8];									//mac
			//sid, ks, iv, hk, mac
			sidManager.setEncParams(sid, ks, iv, hk, mac);
		} catch (RSKSWException e) {
			RSKSWLog.printStackTrace(e);
		}
	}
	
	public void setIsOaep(boolean isOaep) {
		RSKSWCertManager.getInstance(context).setIsOaep(isOaep);
	}
	
	public void setServerCert(byte[] certBin){
		serverCert = certBin;
	}
	
	/**
	 * Constructor.
	 * @param context
	 */
	private RSKSWChannelEncrypt(Context context) throws RSKSWException{
		sidManager = RSKSWSidManager.getInstance(context);
	    this.context = context;
	}
	
	
	public static int getLibraryState(Context context){
		RSKSWLibrary.getInstance(context);
		return RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_ENCRYPT);
	}

	public String generateSid(String sessionKey) throws RSKSWException{
		// Ten random bytes encoded as uppercase hex give 20 characters, which is exactly the SID
		// length encrypt requires.
		return this.randomHex(10);
	}

	public boolean isOaep(){
		return RSKSWCertManager.getInstance(context).isOaep();
	}
	
	//'***************************************************************************
	//' 데이터를 암호화한다.
	//'
	//' @param 	input는 암호화할 데이터를 byte배열로 전달받는다.
	//' @param 	flags가 0보다 크면 결과를 Base64로 인코딩한다.
	//' @return 	CMS로 봉투화된 암호문을 byte배열로 반환한다.
	//'***************************************************************************
	public synchronized byte[] encrypt(byte[] input, int flags) throws RSKSWException{
		// if null
		if (serverCert == null)	{
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SERVERCERT);
		}
		
		// SID 길이 검사
		if( this.sid == null || this.sid.equals("") || this.sid.length() != 20){
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SID);
		}
		
		// sid
		byte[] sid	= null;
		byte[] ks = null, iv = null, hk = null, mac = null; 

		// The list is expected in setSid's order, so index 0 is the SID bytes, 1 the key, 2 the
		// IV, 3 the HMAC key and 4 the mac bytes.
		ArrayList<byte[]> params = sidManager.getEncParams(this.sid);
		
		if(params == null || params.isEmpty()) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SID);
		}
		
		sid  = params.get(0);
		ks   = params.get(1);
		iv   = params.get(2);
		hk   = params.get(3);
		mac  = params.get(4);
		
		// sid, ks, iv, hk, mac, data
		byte[] plainText 	= concatParts(sid, ks, iv, hk, mac, input);
		byte[] enc 			= null;
		
		// 서버인증서로 CMS 봉투화하여 암호화함.
		try{
			// Only the holder of the server certificate's private key can open the envelope and
			// learn the session key, IV and HMAC key.
			enc	= KSEnv.cmsEnv(plainText, this.serverCert);
		}catch (RSKSWException e) {
			throw e;
		}
				
		// Any positive flags value selects Base64 output; zero or a negative value returns the raw
		// envelope bytes.
		if( flags > 0 ){
			try{
				return KSBase64.encode(enc);
			}catch (Exception e) {
				throw new RSKSWException(RSKSWException.RSKSW_ERR_BASE64_ENCODE_FAIL);
			}
		}		
		return enc;
	}
	
	//'***************************************************************************
	//' 서버 인증서 블럭을 검증
	//'***************************************************************************
	public static int chainVerify(byte[] certBlk, byte[] caCert){
		
	    // 기본 루트 인증서.
	    if (caCert == null)
	    	caCert = new byte[]{48, -126, 4, 30, 48, -126, 3, 6, -96, 3, 2, 1, 2, 2, 9, 0, -73, 12, 52, 74, 117, -76, -10,
                    32, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 11, 5, 0, 48, 103, 49, 11, 48, 9, 6, 3, 85, 4,
                    6, 19, 2, 75, 82, 49, 29, 48, 27, 6, 3, 85, 4, 10, 19, 20, 82, 97, 111, 110, 83, 101, 99, 117, 114,
                    101, 32, 67, 111, 46, 44, 32, 76, 116, 100, 46, 49, 26, 48, 24, 6, 3, 85, 4, 11, 19, 17, 81, 117,
                    97, 108, 105, 116, 121, 32, 65, 115, 115, 117, 114, 97, 110, 99, 101, 49, 29, 48, 27, 6, 3, 85, 4,
                    3, 19, 20, 82, 97, 111, 110, 83, 101, 99, 117, 114, 101, 32, 67, 111, 46, 44, 32, 76, 116, 100, 46,
                    48, 30, 23, 13, 49, 51, 48, 50, 48, 55, 48, 57, 48, 54, 50, 53, 90, 23, 13, 52, 51, 48, 49, 51, 49,
                    48, 57, 48, 54, 50, 53, 90, 48, 103, 49, 11, 48, 9, 6, 3, 85, 4, 6, 19, 2, 75, 82, 49, 29, 48, 27,
                    6, 3, 85, 4, 10, 19, 20, 82, 97, 111, 110, 83, 101, 99, 117, 114, 101, 32, 67, 111, 46, 44, 32, 76,
                    116, 100, 46, 49, 26, 48, 24, 6, 3, 85, 4, 11, 19, 17, 81, 117, 97, 108, 105, 116, 121, 32, 65, 115,
                    115, 117, 114, 97, 110, 99, 101, 49, 29, 48, 27, 6, 3, 85, 4, 3, 19, 20, 82, 97, 111, 110, 83, 101,
                    99, 117, 114, 101, 32, 67, 111, 46, 44, 32, 76, 116, 100, 46, 48, -126, 1, 34, 48, 13, 6, 9, 42,
                    -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3, -126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -86, 7,
                    67, 44, 82, -32, 34, -18, -107, -107, -103, 21, -102, 9, 46, -28, 1, -89, 45, -55, -61, 32, -122,
                    99, -116, -19, 24, -116, 110, 101, -14, 30, 102, -83, 92, -106, -21, -76, -23, 77, -84, 97, -4, 94,
                    94, 31, 118, 64, -119, -113, 37, 4, -37, -51, -67, -51, 12, -66, -107, 50, 118, 59, 117, 40, -36,
                    -39, -5, -52, -83, -2, -35, 73, -67, -100, 52, 23, 55, 107, 90, -91, -87, -101, -74, 19, -105, -77,
                    70, -121, -114, 116, 66, -74, -30, -52, 57, 35, -27, 3, 29, 58, -93, 76, -121, 63, 89, -50, 25, -91,
                    123, -123, -10, 61, 63, 34, 99, 33, 88, 125, 46, 79, -24, 22, -98, 64, -5, 11, 34, -45, 8, -112, -8,
                    -125, 76, 14, -71, -65, -21, 22, 107, -94, -127, 24, -17, -12, -53, 50, 113, 56, -65, -23, -21, -7,
                    -54, 72, 127, 120, 82, -82, -14, 53, -128, 100, -14, -112, 91, 70, 11, 45, -117, 123, 88, 110, -87,
                    -92, -54, -112, 79, 74, -48, 33, 127, 73, -33, 10, -67, -26, -29, -23, 31, -116, -122, 88, -98, 13,
                    120, -116, 101, 118, 67, -5, -22, 81, -103, -34, 28, 2, 97, -128, -102, 113, -89, -31, -121, 73, 51,
                    40, 117, -23, 48, -100, 112, -8, -45, -21, 66, -92, 50, -1, 56, -72, -43, 99, 92, 27, -25, 106, -65,
                    25, -105, 52, 80, 74, 2, 33, -62, -99, 74, -111, 24, -116, 18, -77, 27, 85, 96, -89, 2, 3, 1, 0, 1,
                    -93, -127, -52, 48, -127, -55, 48, 29, 6, 3, 85, 29, 14, 4, 22, 4, 20, -4, -56, 12, -84, 42, 43,
                    -125, -62, -110, 86, -113, -24, -54, -72, 97, 119, 106, -16, -57, 50, 48, -127, -103, 6, 3, 85, 29,
                    35, 4, -127, -111, 48, -127, -114, -128, 20, -4, -56, 12, -84, 42, 43, -125, -62, -110, 86, -113,
                    -24, -54, -72, 97, 119, 106, -16, -57, 50, -95, 107, -92, 105, 48, 103, 49, 11, 48, 9, 6, 3, 85, 4,
                    6, 19, 2, 75, 82, 49, 29, 48, 27, 6, 3, 85, 4, 10, 19, 20, 82, 97, 111, 110, 83, 101, 99, 117, 114,
                    101, 32, 67, 111, 46, 44, 32, 76, 116, 100, 46, 49, 26, 48, 24, 6, 3, 85, 4, 11, 19, 17, 81, 117,
                    97, 108, 105, 116, 121, 32, 65, 115, 115, 117, 114, 97, 110, 99, 101, 49, 29, 48, 27, 6, 3, 85, 4,
                    3, 19, 20, 82, 97, 111, 110, 83, 101, 99, 117, 114, 101, 32, 67, 111, 46, 44, 32, 76, 116, 100, 46,
                    -126, 9, 0, -73, 12, 52, 74, 117, -76, -10, 32, 48, 12, 6, 3, 85, 29, 19, 4, 5, 48, 3, 1, 1, -1, 48,
                    13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 11, 5, 0, 3, -126, 1, 1, 0, 112, 81, -108, 64, 120, -98,
                    -17, -32, 31, 5, 69, 71, 58, -101, 20, -23, 104, 71, -74, -127, -45, 18, 26, 48, 60, -92, 49, 107,
                    104, -67, 113, -44, 65, -60, -26, -104, 108, -104, 66, 125, 27, 49, 102, -122, 84, 32, -5, 74, 4,
                    97, -44, 88, -84, 125, -56, -119, -52, -77, -5, 127, -61, -120, -27, -2, -21, 3, 107, 98, 5, -112,
                    -11, 60, 27, 75, 49, 78, -52, -54, -47, -120, 98, 85, 127, -127, -57, -42, 61, -71, -22, 5, 91, 10,
                    14, 109, 121, 0, 69, 42, 31, -74, 90, -124, -23, -69, -98, -98, 29, -28, 90, -4, -18, -67, 91, -113,
                    102, -38, 93, 3, -54, 72, -41, 125, -54, 56, 124, -11, -7, 122, 46, -40, 86, 44, 68, 17, 96, -94,
                    -80, -124, -10, 0, 3, -12, 36, 120, 29, -111, 19, -45, 31, -74, 107, -114, 92, -98, -116, -99, -116,
                    -78, -57, -100, 68, 100, -83, -88, 126, -84, 43, 68, 27, -61, -103, 95, -49, -113, 7, 66, 75, 24,
                    101, -94, 34, 85, 20, 122, -23, -14, 82, -113, 10, -58, 114, -64, -99, -17, -12, -125, -23, -71,
                    -40, -32, 5, 14, -46, 90, -88, 67, 112, -13, 104, -39, -40, -122, 7, 103, 80, -37, -99, -96, -33,
                    -94, -75, 31, -69, -73, 105, 63, 87, -123, -83, -9, 48, 84, 23, 77, 49, 3, -51, 80, -31, 105, 124,
                    -38, 26, 78, -41, -23, 63, 111, -37, -105, 108, 59, 35, -102, 44, 10};

	    // Passes explicit lengths, so certBlk must be non-null here; the default root certificate
	    // is used only when caCert is null.
	    return KSNative.getInstance().KSVerifyChain(certBlk, certBlk.length, caCert, caCert.length);
	}
	
	//'***************************************************************************
	//' client_buf의 버퍼크기를 설정한다.
	//'***************************************************************************
	public static void setBufSize(int datalen) {
		KSEnv.setBufSize(datalen);
	}
	
	
	// 서버인증서 반환
	public byte[] getServerCert(){
		return this.serverCert;
	}
	
	/**
	 * sid, ks, iv, hk, mac, data 를 붙여서 하나의 byte로 리턴함.
	 * @param sid
	 * @param ks
	 * @param iv
	 * @param hk
	 * @param mac
	 * @param data
	 * @return
	 */
	private byte[] concatParts(byte[] sid, byte[] ks, byte[] iv, byte[] hk, byte[] mac, byte[] data) {
		byte[] all = new byte[sid.length + ks.length + iv.length + hk.length + mac.length + data.length];
		System.arraycopy(sid, 0, all, 0, sid.length);
		System.arraycopy(ks, 0, all, sid.length, ks.length);
		// The copy length comes from ivLength, not iv.length, so this offset and the following
		// ones assume a 16-byte IV.
		System.arraycopy(iv, 0, all, sid.length + ks.length, ivLength);
		System.arraycopy(hk, 0, all, sid.length + ks.length + iv.length, hk.length);
		System.arraycopy(mac, 0, all, sid.length + ks.length + iv.length + hk.length, mac.length);
		System.arraycopy(data, 0, all, sid.length + ks.length + iv.length + hk.length + mac.length, data.length);
		return all;
	}
	
	
	//'***************************************************************************
	//' 암호화된 데이터를 복호화한다.
	//'
	//' @param 	input는 복호화할 데이터를 byte배열로 전달받는다.
	//' @param 	flags가 0보다 크면 input을 Base64 디코딩한 후 복호화한다.
	//' @return 	복호화된 값을 byte배열로 반환한다.
	//'***************************************************************************
	public synchronized byte[] decrypt(byte[] input, int flags) throws RSKSWException{
		// input
		if (input == null || input.length == 0){
			throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
		}
		
		// Decoding runs before the length checks, so the minimum size below applies to the decoded
		// bytes.
		if( flags > 0 ){
			try{
				input = Base64.decode(input, Base64.DEFAULT);
			}catch (Exception e) {
				throw new RSKSWException(RSKSWException.RSKSW_ERR_BASE64_DECODE_FAIL);
			}
		}
		
		// Ensures the digest field and the length field can be read before any copy from input.
		if (input.length < digestLength + lengthFieldSize) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_FORMAT);
		}
		
		byte[] buf;
		int offset = 0;
		
		byte[] hash 	= new byte[digestLength];					// 구분자1 (20byte)
		byte[] datalen 	= new byte[lengthFieldSize];				// 데이터길이 필드 (4byte)
		buf = hash;
		System.arraycopy(input, offset, buf, 0, buf.length);
		offset += buf.length;
		
		buf = datalen;
		System.arraycopy(input, offset, buf, 0, buf.length);
		offset += buf.length;
		
		// Read as a big-endian signed int; for example bytes 00 00 01 02 give 258.
		int dataLength = bytesToInt(datalen);
		// A value is rejected when it is negative or leaves fewer than macLength bytes for the
		// trailing MAC; a 100-byte input allows at most 100 - 24 - 20 = 56 data bytes.
		if(dataLength < 0 || dataLength > input.length - offset - macLength)
		{
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_FORMAT);
		}

		// Asks for a collection only when the buffer about to be allocated is larger than the
		// heap's current free memory; the allocation still goes ahead afterwards.
		if(dataLength > Runtime.getRuntime().freeMemory()) {
			System.gc();
		}
		
		byte[] data = new byte[dataLength];
		buf = data;
		System.arraycopy(input, offset, buf, 0, buf.length);
		offset += buf.length;
		
		// Reads parameters for the SID currently set on this object, not for any SID carried
		// inside the frame.
		ArrayList<byte[]> params = sidManager.getEncParams(sid);
		
		if(params == null || params.isEmpty()) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_INVALID_SID);
		}
		
		// HMAC 비교
		boolean isMacEqual = verifyMac(input, params.get(3), dataLength);
		if (!isMacEqual) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_CHE_BAD_MAC);
		}
		
		KSSeed seedObj = new KSSeed();
		byte[] ks = params.get(1);
		byte[] iv = params.get(2);
	
		// seed 복호화
		byte[] tempDec = seedObj.CBCDecrypt(data, ks, iv);

		// padding 삭제
		int n = 0xff & tempDec[tempDec.length - 1];
		for (int i = 0; i < n; ++i) {
			int v = 0xff & tempDec[tempDec.length - 1 - i];
			if (v != n)	{
				throw new RSKSWException(RSKSWException.RSKSW_ERR_SYM_WRONG_PADDING);
			}
		}
		byte[] dec = new byte[tempDec.length - n];
		System.arraycopy(tempDec, 0, dec, 0, dec.length);
		// The padded plaintext copy is zeroed once the unpadded result has been copied out, so it
		// does not stay in memory.
		Arrays.fill(tempDec, (byte)0);
		
		return dec;
	}
	
	// HMAC 검증
	private boolean verifyMac(byte[] input, byte[] hk, int datalen) throws RSKSWException	{
		// The MAC covers the digest field, the length field and the data, which is input's first
		// 24 + datalen bytes.
		byte[] src = new byte[digestLength + lengthFieldSize + datalen];
		System.arraycopy(input, 0, src, 0, src.length);
		
		byte[] srcMAC = computeHmac(hk, src);
		byte[] inputMac = new byte[macLength];
		// The received MAC sits right after the data; decrypt's length check guarantees those
		// macLength bytes exist.
		System.arraycopy(input, digestLength + lengthFieldSize + datalen, inputMac, 0, inputMac.length);
		
		// MessageDigest.isEqual compares the two arrays as whole values rather than stopping at
		// the first differing byte.
		return MessageDigest.isEqual(srcMAC, inputMac);
	}	
	// HMAC 생성
	private byte[] computeHmac(byte[] key, byte[] input) throws RSKSWException {
		KSHmacSha hmacSha1 = new KSHmacSha();
		byte[] enc = null;
		try {
			enc = hmacSha1.hmacSha(input, key);
		} 
		catch (RSKSWException e) {
			throw e;
		}
		return enc;
	}
	
	// 배열로 랜덤값생성
	private String randomHex(int len) throws RSKSWException{
		KSRand r       = new KSRand();		
		byte[] byteArr = r.getRand(len);
		return KSHex.encodeUpper(byteArr);
	}
	
	public void reset() {
		// Delegates the clearing of stored parameters to the sidManager; this object's sid field
		// and server certificate are left unchanged.
		sidManager.reset();
	}
	
	private final int bytesToInt(byte[] bytes) {
        // Only the first byte is left unmasked, so its sign carries into the result; for example a
        // leading byte of 0x80 or above gives a negative length, which decrypt rejects.
        return (bytes[0] << 24) + ((bytes[1] & 0xFF) << 16) + ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
    }
}
