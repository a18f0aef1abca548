package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWKeystore;

import java.util.Arrays;

/**
 * (한글) 이 클래스는 네이티브 라이브러리에 접근하기 위한 인터페이스입니다.
 * 본 라이브러리의 CC모드 설정에 접근할 수 있습니다.
 * The KSCrypto class provides an interface to access the native library.
 * You can also access the cc mode setting of the native library.
 *
 * The KSCrypto class exposes hashing, MAC(HMAC), symmetric encryption, asymmetric encryption and signing,
 * and RSA key generation from the native shared library as API.
 */
final public class KSCrypto implements KSCryptoConst {
    public static byte[] pubkeySeq = null;
    public static byte[] prikeySeq = null;

    /**
     * 이 메서드는 본 라이브러리의 해쉬 알고리즘을 사용하여 단일 메시지를 해싱할 수 있습니다.
     * This methods can hash a single message using the hash algorithm of this libraries
     *
     * @param message
     *            (한글) 해싱 할 메시지 (The message to hash)
     * @param hash_algo
     *            (한글) 해시 알고리즘 (The hash algorithm)
     * @return
     *        (한글) 생성된 해시값 (Generated hashing value)
     * @throws RSKSWException
     *        (한글) 입력 파라미터 에러, 내부 CSP 함수 호출 에러 (Input parameter error, internal CSP function calling error)
     */
    public static byte[] hash(byte[] message, int hash_algo) throws RSKSWException {
        if (message != null && message.length != 0) {
            byte[] tmpBuf = new byte[1024];
            int value = KSNative.getInstance().hash(tmpBuf, message, message.length, hash_algo);
            if (value <= 0) {
                throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
            } else {
                byte[] out = new byte[value];
                System.arraycopy(tmpBuf, 0, out, 0, value);
                return out;
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * 이 메서드는 입려받은 메시지를 MAC 알고리즘을 이용해 생성실 수 있습니다.
     * This methods can generate a MAC for a given message using the MAC algorithm.
     *
     * @param key
     *            (한글) MAC 생성을 위한 키 (The key for MAC generation)
     * @param message
     *            (한글) MAC를 생성할 메시지 (The message to create the MAC)
     * @param hmac_algo
     *            (한글) 알고리즘 (algorithm)
     * @return
     *        (한글) 생성된 MAC (The generated MAC)
     * @throws RSKSWException
     *        (한글) 입력 파라미터 예러, 내부 CSP 함수 호출 에러 (Input parameter error, internal CSP function call error)
     */
    public static byte[] hmac(byte[] key, byte[] message, int hmac_algo) throws RSKSWException {
        if ((key != null) && (key.length != 0)) {
            if ((message != null) && (message.length != 0)) {
                byte[] tmpBuf = new byte[1024];
                int value = KSNative.getInstance().hmac(tmpBuf, key, key.length, message, message.length, hmac_algo);
                if (value <= 0){
                    throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
                } else {
                    byte[] out = new byte[value];
                    System.arraycopy(tmpBuf, 0, out, 0, value);
                    return out;
                }
            } else {
                throw new RSKSWException(-8002);
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * 이 메서드는 CC보안성검증관련 내부에러 메시지를 출력할 수 있습니다.
     * This method can output internal error message of CC security verification.
     *
     * @param result_code
     *            (한글) 에러 코드 (Error Code)
     * @return
     *        (한글) 에러 메시지 반환 (Error message return)
     */
    public static String getCmvpErrorMsg(int result_code){
        String message = KSHmacSha.anyValidIdentifierName("");
        switch (result_code){
            case -2501: message = KSHmacSha.anyValidIdentifierName(""); break;
            case -6062: message = RSKSWKeystore.anyValidIdentifierName(""); break;
            case -6114: message = RSKSWKeystore.anyValidIdentifierName(""); break;
            case -6066: message = KSHmacSha.anyValidIdentifierName(""); break;
            case -2511: message = RSKSWKeystore.anyValidIdentifierName(""); break;
            case -6069: message = KSHmacSha.anyValidIdentifierName(""); break;
        }
        return message;
    }

    /**
     * 이 메서드는 MAC 키와 알고리즘을 통해 MAC 생성을 위한 기본 정보를 초기 세팅 합니다.
     * [hmacUpdate] & [hmacFinal] 함수 사용 전에 호출해야 합니다.
     * This method initializes the basic information for MAC generation using the key and algorithm.
     * It must be called before [hmacUpdate] & [hmacFinal].
     *
     * @param key
     *            (한글) MAC 생성을 위한 키 (The key for MAC generation)
     * @param hmac_algo
     *            (한글) 알고리즘 (algorithm)
     */
    public static void hmacInit(byte[] key, int hmac_algo) throws RSKSWException {
        if(key != null && key.length != 0){
            int value = KSNative.getInstance().hmac_init(key,key.length,hmac_algo);
            if(value < 0){
                throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * (한글) 이 메서드는 인자값으로 입력된 요청길이만큼 난수를 생성하는 메서드입니다.
     * This method generates a random number as much as the request length entered as an argument value.
     *
     * @param reqlength
     *            (한글) 요청길이
     * @return
     *        (한글) 난수 바이트 배열 값
     * @throws RSKSWException
     *        (한글) 입력 파라미터 에러, 내부 CSP 함수 호출 에러 (Input parameter error, internal CSP function call error)
     */
    public static byte[] generateRandom(int reqlength) throws RSKSWException {
        if(reqlength > 0) {
            byte[] tempbuf = new byte[reqlength];
            int value = KSNative.getInstance().getRandom(tempbuf, reqlength);
            if (value < 0) {
                throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
            } else {
                return tempbuf;
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * 이 메서드는 [hmacInit]/[hmacUpdate]로 누적된 메시지의 MAC을 최종 생성하여 반환합니다.
     * This method finishes the MAC started with [hmacInit] and returns the generated MAC.
     *
     * @return
     *        (한글) 생성된 MAC (The generated MAC)
     * @throws RSKSWException
     *        (한글) 내부 CSP 함수 호출 에러, MAC처리 에러 (Internal CSP function call error, MAC processing error)
     */
    public static byte[] hmacFinal() throws RSKSWException {
        byte[] tmpBuf = new byte[1024];
        int value = KSNative.getInstance().hmac_final(tmpBuf);
        if (value <= 0){
            throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
        } else {
            byte[] out = new byte[value];
            System.arraycopy(tmpBuf, 0, out, 0, value);
            return out;
        }
    }

    /**
     * 이 메서드는 [hmacInit]으로 시작된 MAC 계산에 메시지를 추가합니다. 결과값은 반환하지 않으며 [hmacFinal]로 얻습니다.
     * This method feeds a message part into the MAC started with [hmacInit].
     * Nothing is returned; the MAC is obtained with [hmacFinal].
     *
     * @param message
     *            (한글) MAC 생성을 위한 메시지 (Message for MAC generation)
     * @throws RSKSWException
     *        (한글) 입력 파라미터 에러, 내부 CSP 함수 호출 에러, MAC 처리 에러 (Input parameter error, internal CSP function call error, MAC processing error)
     */
    public static void hmacUpdate(byte[] message) throws RSKSWException{
        if (message != null && message.length != 0){
            int value = KSNative.getInstance().hmac_update(message, message.length);
            if(value < 0){
                throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * (한글) 이 메서드는 [hashInit]/[hashUpdate]로 누적된 메시지의 Hash를 최종 생성하여 반환합니다.
     * This method finishes the hash started with [hashInit] and returns the generated hash.
     *
     * @return
     *        (한글) 생성된 Hash (Generated Hash)
     * @throws RSKSWException
     *        (한글) 내부 CSP 함수 호출 에러, Hash 처리 에러 (Internal CSP function calling error, Hash processing error)
     */
    public static byte[] hashFinal() throws RSKSWException {
        byte[] tmpBuf = new byte[1024];
        int value = KSNative.getInstance().hash_final(tmpBuf);
        if (value <= 0){
            throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
        } else {
            byte[] out = new byte[value];
            System.arraycopy(tmpBuf, 0, out, 0, value);
            return out;
        }
    }

    /**
     * 이 메서드는 대칭키 알고리즘을 이용해 입력 값을 암호화합니다.
     * This method encrypts the input using a symmetric key algorithm.
     *
     * @param input
     *            (한글) 암호화를 위한 입력 값 (Input value for encryption)
     * @param key_buffer
     *            (한글) 암호화 키 (Encryption key)
     * @param iv_buff
     *            (한글) 초기화 벡터 (Initialization vector)
     * @param sym_algo
     *            (한글) 알고리즘 선택 (Algorithm selection)
     * @param padd_mode
     *            (한글) 패딩 옵션 (Padding Options)
     * @param block_mode
     *            (한글) 블럭 모드 (Block mode)
     * @return
     *        (한글) 암호화된 값 (Encrypted values)
     * @throws RSKSWException
     *        (한글) 입력 파라미터 에러, 내부 CSP 함수 호출 에러 (Input parameter error, internal CSP function call error)
     */
    public static byte[] symEncrypt(byte[] input, byte[] key_buffer, byte[] iv_buff, int sym_algo, int padd_mode, int block_mode) throws RSKSWException {
        if ((input != null && input.length != 0) && (key_buffer != null && key_buffer.length != 0) && (iv_buff != null && iv_buff.length != 0)){
            byte[] tmpBuf = new byte[input.length + 256];
            int value = KSNative.getInstance().sym_encrypt(tmpBuf, input, input.length, key_buffer, key_buffer.length, iv_buff, iv_buff.length , sym_algo, padd_mode,  block_mode);
            if (value <= 0){
                throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
            } else {
                byte[] out = new byte[value];
                System.arraycopy(tmpBuf, 0, out, 0, value);
                return out;
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * (한글) 이 메서드는 Hash 계산을 초기화 합니다.
     * [hashUpdate] & [hashFinal] 함수 사용 전에 호출해야 합니다.
     * This method initializes a hash computation.
     * It must be called before [hashUpdate] & [hashFinal].
     *
     * @param hash_algo
     *            (한글) hashalgo
     */
    public static void hashInit(int hash_algo) throws RSKSWException {
        int value = KSNative.getInstance().hash_init(hash_algo);
        if (value < 0 ){
            throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
        }
    }

    /**
     * (한글) 이 메서드는 Native 라이브러리의 CC Operation Mode 상태를 변경합니다.
     * This method changes the CC Operation Mode state of the native library.
     *
     * @param result_code
     *            (한글) 설정할 상태 값 (State to set)
     * @throws RSKSWException
     *        (한글) 입력 파라미터 에러 (Input Parameter Error)
     */
    public static void changeCmvpState(int result_code) throws RSKSWException {
        if(KSNative.getInstance().changeState(result_code) <  0){
            throw new RSKSWException(-8002);
        }
    }

    /**
     * (한글) 이 메서드는 현재 CC Operation Mode을 확인할 수 있습니다.
     * This method can check the current CC Operation Mode.
     *
     * @return
     *        (한글) 상태 값
     */
    public static int getCmvpState(){
        return KSNative.getInstance().getState();
    }

    /**
     * (한글) 이 메서드는 [hashInit]으로 시작된 Hash 계산에 메시지를 추가합니다.
     * [hashUpdate]는 생성된 Hash값을 리턴 값으로 반환하지는 않습니다.
     * This method feeds a message part into the hash started with [hashInit].
     * [hashUpdate] does not return the generated Hash value.
     *
     * @param message
     *            (한글) update data
     * @throws RSKSWException
     *        (한글) 입력 파라미터 에러, 내부 CSP 함수 호출 에러, Hash 처리 에러 (Input parameter error, internal CSP function calling error, Hash processing error)
     */
    public static void hashUpdate(byte[] message) throws RSKSWException {
        if (message != null && message.length != 0){
            int value = KSNative.getInstance().hash_update(message, message.length);
            if(value < 0){
                throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    private static String describeError(int errorCode) {
        return KSHmacSha.anyValidIdentifierName("")
                + getCmvpErrorMsg(errorCode)
                + RSKSWKeystore.anyValidIdentifierName("")
                + errorCode
                + KSHmacSha.anyValidIdentifierName("");
    }

    /**
     * (한글) 이 메서드는 입력받은 암호문을 비대칭키 알고리즘으로 복호화합니다.
     * This method decrypts the input using an asymmetric algorithm.
     *
     * @param input
     *            (한글) 암호문 (Encrypted input)
     * @param key
     *            (한글) 복호화 키 (Decryption key)
     * @param asym_algo
     *            (한글) 알고리즘 (algorithm)
     */
    public static byte[] decode(byte[] input, byte[] key, int asym_algo) throws RSKSWException {
        if (input != null && input.length != 0){
            if(key != null && key.length != 0){
                byte[] tmpBuf = new byte[2048];
                int value = KSNative.getInstance().asym_decrypt(tmpBuf, input, input.length, key, key.length,  asym_algo);
                if(value < 0){
                    throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
                } else {
                    byte[] out = new byte[value];
                    System.arraycopy(tmpBuf, 0, out, 0, value);
                    return out;
                }
            } else {
                throw new RSKSWException(-8002);
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    /**
     * (한글) 이 메서드는 입력받은 메시지를 개인키로 서명합니다.
     * This method signs the message with the private key.
     *
     * @param message
     *            (한글) 서명할 메시지 (The message to sign)
     * @param prikey
     *            (한글) 개인키 (Private key)
     * @param hash_algo
     *            (한글) hash_algo
     * @param sign_algo
     *            (한글) sign_algo
     */
    public static byte[] sign(byte[] message, byte[] prikey, int hash_algo, int sign_algo) throws RSKSWException {
        if (message != null && message.length != 0){
            if(prikey != null && prikey.length != 0){
                byte[] tmpBuf = new byte[2048];
                int value = KSNative.getInstance().asym_sign(tmpBuf, message, message.length,prikey, prikey.length, hash_algo, sign_algo);
                if( value < 0 ){
                    throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
                }
                byte[] out = new byte[value];
                System.arraycopy(tmpBuf, 0, out, 0, value);
                return out;
            } else {
                throw new RSKSWException(-8002);
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    public static byte[] symDecrypt(byte[] input, byte[] key_buffer, byte[] iv_buff, int sym_algo, int pad_mode, int block_mode) throws RSKSWException {
        if (input != null && input.length != 0 &&
                key_buffer != null && key_buffer.length != 0 &&
                iv_buff != null && iv_buff.length != 0) {

            byte[] tmpBuf = new byte[input.length + 256];
            int value = KSNative.getInstance().sym_decrypt(tmpBuf, input, input.length, key_buffer, key_buffer.length, iv_buff, iv_buff.length, sym_algo, pad_mode, block_mode);
            if (value <= 0 ){
                throw new RSKSWException( value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value) );
            }
            byte[] out = new byte[value];
            System.arraycopy(tmpBuf, 0, out, 0, value);
            Arrays.fill(tmpBuf, (byte) 0x00);
            return out;
        } else {
            throw new RSKSWException(-8002);
        }
    }

    public static byte[] kcdsaSign(byte[] input, byte[] para, byte[] prikey, byte[] keydiv, int hashAlgo, int blockMode) throws RSKSWException {
        if ((input != null && input.length != 0) && (para != null && para.length != 0) && (prikey != null && prikey.length != 0) && (keydiv != null && keydiv.length != 0)) {
            byte[] temp = new byte[2048];
            int value = KSNative.getInstance().asym_sign_kcdsa(temp, input, input.length, para, para.length, prikey, prikey.length, keydiv, keydiv.length, hashAlgo, blockMode);
            if (value < 0) {
                throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
            } else {
                byte[] out = new byte[value];
                System.arraycopy(temp, 0, out, 0, value);
                return out;
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    public static boolean verify(byte[] input, byte[] sign, byte[] pubkey, int sym_algo, int block_mode) throws RSKSWException {
        if (input != null && input.length != 0
                && sign != null && sign.length != 0
                && pubkey != null && pubkey.length != 0) {
            int value = KSNative.getInstance().asym_verify(input, input.length, sign, sign.length, pubkey, pubkey.length, sym_algo, block_mode);
            // these codes mean the signature did not verify, not that the call failed
            if (value != -3033 && value != -3041 && value != -5001) {
                if (value < 0) {
                    throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            throw new RSKSWException(KSHmacSha.anyValidIdentifierName(""));
        }
    }

    public static boolean kcdsaVerify(byte[] input, byte[] sign, byte[] kcdsa_para, byte[] pubkey, int hashAlgo, int blockMode) throws RSKSWException {
        if ((input != null && input.length != 0) && (sign != null && sign.length != 0) && (kcdsa_para != null && kcdsa_para.length != 0) && (pubkey != null && pubkey.length != 0)) {
            int value = KSNative.getInstance().asym_verify_kcdsa(input, input.length, sign, sign.length, kcdsa_para, kcdsa_para.length, pubkey, pubkey.length, hashAlgo, blockMode);
            if (value != -3033 && value != -3041 && value != -5001) {
                if (value < 0) {
                    throw new RSKSWException(value, RSKSWKeystore.anyValidIdentifierName("") + describeError(value));
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            throw new RSKSWException(-8002);
        }
    }

    public static boolean checkKeyPairRSA(byte[] pri_key, byte[] pub_key) throws RSKSWException {
        if (!(pri_key != null && pri_key.length != 0)) {
            throw new RSKSWException(-8002);
        } else if (!(pub_key != null && pub_key.length != 0)) {
            throw new RSKSWException(-8002);
        } else {
            return KSNative.getInstance().checkKeyPairRSA(pri_key, pri_key.length, pub_key, pub_key.length) >= 0;
        }
    }

    public static byte[] encode(byte[] input, byte[] key, int asym_algo) throws RSKSWException {
        if (!(input != null && input.length != 0)) {
            throw new RSKSWException(RSKSWKeystore.anyValidIdentifierName(""));
        } else if (!(key != null && key.length != 0)) {
            throw new RSKSWException(RSKSWKeystore.anyValidIdentifierName(""));
        } else {
            byte[] tmpBuf = new byte[2048];
            int value = KSNative.getInstance().asym_encrypt(tmpBuf, input, input.length, key, key.length, asym_algo);
            if (value >= 0) {
                byte[] out = new byte[value];
                System.arraycopy(tmpBuf, 0, out, 0, value);
                return out;
            } else {
                throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
            }
        }
    }

    public static void generateKeyPairRSA(int nBits) throws RSKSWException {
        if (nBits == 1024 || nBits == 2048) {
            byte[] pub_tmpBuf = new byte[2048];
            byte[] pri_tmpBuf = new byte[2048];

            // receives the public and private key lengths
            int[] keyLength = new int[2];

            int value = KSNative.getInstance().generateKeyPairRSA(pub_tmpBuf, pri_tmpBuf, keyLength, nBits);
            if (value >= 0) {
                pubkeySeq = new byte[keyLength[0]];
                prikeySeq = new byte[keyLength[1]];
                System.arraycopy(pub_tmpBuf, 0, pubkeySeq, 0, pubkeySeq.length);
                System.arraycopy(pri_tmpBuf, 0, prikeySeq, 0, prikeySeq.length);
            } else {
                throw new RSKSWException(value, KSHmacSha.anyValidIdentifierName("") + describeError(value));
            }
        } else {
            throw new RSKSWException(RSKSWKeystore.anyValidIdentifierName(""));
        }
    }

    public static byte[] getGenPubKey() {
        return pubkeySeq;
    }

    public static byte[] getGenPriKey() {
        return prikeySeq;
    }
}
