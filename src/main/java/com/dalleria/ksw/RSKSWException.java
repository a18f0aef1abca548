/*
 * An exception carrying an integer error code drawn from a table of negative constants, grouped
 * into families by hundreds (for example -87xx for CMP and -88xx for CHE and QRRELAY). getMessage
 * prefers a text message passed to a constructor. Without one, it asks the translator from
 * RSKSWUtils for text keyed on errorCode. For codes outside a fixed list it then scans this
 * class's declared fields by reflection and may substitute a field name. xorChars is the shared
 * string decoder used when building that text, and the static aliases below it forward to it.
 */
package com.dalleria.ksw;

import com.dalleria.crypto.KSHex;

import java.lang.reflect.Field;

public class RSKSWException extends Exception {
    /**
     * A size limit, not an error code. It sits among the codes, so the reflective field scan in
     * getMessage visits it like any other field.
     */
    public static final int CERT_SIZE_MAX = 2048;
    public static final int MAX_PATH_LEN = 64;
    /**
     * Root of the code space: every error constant in this class lies between -8000 and -8999.
     * RSKSW_SUCCESS (0) lies outside that range.
     */
    public static final int RSKSW_ERR = -8000;
    public static final int RSKSW_ERR_ANDROID = -8950;
    public static final int RSKSW_ERR_ANDROID_PERM_DENIAL = -8951;
    public static final int RSKSW_ERR_ASN1 = -8210;
    public static final int RSKSW_ERR_ASN1_BAD_DATA = -8212;
    public static final int RSKSW_ERR_ASN1_BAD_LENGTH = -8211;
    public static final int RSKSW_ERR_ASYM = -8350;
    public static final int RSKSW_ERR_BASE64_DECODE_FAIL = -8903;
    public static final int RSKSW_ERR_BASE64_ENCODE_FAIL = -8902;
    public static final int RSKSW_ERR_BASE64_INVALID_FORMAT = -8901;
    public static final int RSKSW_ERR_BIO_E1_IS_NULL = -8071;
    public static final int RSKSW_ERR_BIO_FAIL_TO_DELETE_E1 = -8073;
    public static final int RSKSW_ERR_BIO_FAIL_TO_SAVE_E1 = -8072;
    public static final int RSKSW_ERR_BIO_GET_RAND_FAIL = -8074;
    public static final int RSKSW_ERR_BIO_INVALID_E1 = -8075;
    public static final int RSKSW_ERR_BIO_NONEXIST_KEYTYPE = -8078;
    public static final int RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE = -8076;
    public static final int RSKSW_ERR_BIO_SHOULD_LEFT_1KEY = -8077;
    public static final int RSKSW_ERR_BIO_SHOULD_LEFT_DEFAULT_KEY = -8079;
    public static final int RSKSW_ERR_BUFFER_OVERFLOW = -8008;
    public static final int RSKSW_ERR_CHANGE_PASSWORD_FAILED = -8502;
    public static final int RSKSW_ERR_CHE = -8800;
    public static final int RSKSW_ERR_CHE_BAD_MAC = -8805;
    public static final int RSKSW_ERR_CHE_CACERT_EXPIRED = -8803;
    public static final int RSKSW_ERR_CHE_CHAINVERIFY_FAIL = -8806;
    public static final int RSKSW_ERR_CHE_GETSID_FAILED = -8815;
    public static final int RSKSW_ERR_CHE_INVALID_FORMAT = -8820;
    public static final int RSKSW_ERR_CHE_INVALID_IV = -8813;
    public static final int RSKSW_ERR_CHE_INVALID_KEY = -8812;
    public static final int RSKSW_ERR_CHE_INVALID_MAC = -8814;
    public static final int RSKSW_ERR_CHE_INVALID_SERVERCERT = -8801;
    public static final int RSKSW_ERR_CHE_INVALID_SID = -8811;
    public static final int RSKSW_ERR_CHE_SERVERCERT_EXPIRED = -8802;
    public static final int RSKSW_ERR_CHE_SERVERCERT_UPDATE = -8804;
    /**
     * Base of the CMP family. IS_RSKSW_CMP_ERR treats only the values strictly between this base
     * and RSKSW_ERR_CHE (-8800) as CMP errors, so -8701 through -8799 qualify and the base itself
     * does not.
     */
    public static final int RSKSW_ERR_CMP = -8700;
    public static final int RSKSW_ERR_CMP_BLOCKDECRYPT_FAIL = -8731;
    public static final int RSKSW_ERR_CMP_BLOCKENCRYPT_FAIL = -8730;
    public static final int RSKSW_ERR_CMP_CACERTOPEN_FAIL = -8724;
    public static final int RSKSW_ERR_CMP_CIPHERFINAL_FAIL = -8734;
    public static final int RSKSW_ERR_CMP_CIPHERINIT_FAIL = -8732;
    public static final int RSKSW_ERR_CMP_CIPHERUPDATE_FAIL = -8733;
    public static final int RSKSW_ERR_CMP_CLNTNONCE_MISMATCH = -8706;
    public static final int RSKSW_ERR_CMP_CONNECT_FAIL = -8714;
    public static final int RSKSW_ERR_CMP_DESCBC_FAIL = -8727;
    public static final int RSKSW_ERR_CMP_EME_ENCRYPT_FAIL = -8721;
    public static final int RSKSW_ERR_CMP_ERRBUF_OVERFLOW = -8702;
    public static final int RSKSW_ERR_CMP_INVALID_CERTMEM = -8709;
    public static final int RSKSW_ERR_CMP_INVALID_CERTREQID = -8710;
    public static final int RSKSW_ERR_CMP_INVALID_CONTEXT = -8708;
    public static final int RSKSW_ERR_CMP_INVALID_LENGTH = -8704;
    public static final int RSKSW_ERR_CMP_INVALID_OPTMSG = -8728;
    public static final int RSKSW_ERR_CMP_INVALID_OPTVAL = -8729;
    public static final int RSKSW_ERR_CMP_INVALID_STATUS = -8713;
    public static final int RSKSW_ERR_CMP_INVALID_TAG = -8703;
    public static final int RSKSW_ERR_CMP_INVALID_TYPE = -8701;
    public static final int RSKSW_ERR_CMP_KEYGENERATE_FAIL = -8717;
    public static final int RSKSW_ERR_CMP_MSG_NOT_SUPPORTED = -8711;
    public static final int RSKSW_ERR_CMP_NONEXIST_KMCERT = -8753;
    public static final int RSKSW_ERR_CMP_NONEXIST_KMKEY = -8754;
    public static final int RSKSW_ERR_CMP_NONEXIST_USERCERT = -8751;
    public static final int RSKSW_ERR_CMP_NONEXIST_USERKEY = -8752;
    public static final int RSKSW_ERR_CMP_PKIERROR = -8799;
    public static final int RSKSW_ERR_CMP_PRIKEYDECODE_FAIL = -8725;
    public static final int RSKSW_ERR_CMP_PRIKEYENCODE_FAIL = -8720;
    public static final int RSKSW_ERR_CMP_PUBKEYDECODE_FAIL = -8719;
    public static final int RSKSW_ERR_CMP_PUBKEYENCODE_FAIL = -8718;
    public static final int RSKSW_ERR_CMP_RECV_FAIL = -8716;
    public static final int RSKSW_ERR_CMP_SEND_FAIL = -8715;
    public static final int RSKSW_ERR_CMP_SIGN_FAIL = -8726;
    public static final int RSKSW_ERR_CMP_SIGN_FAILED = -8705;
    public static final int RSKSW_ERR_CMP_SRVRNONCE_MISMATCH = -8707;
    public static final int RSKSW_ERR_CMP_TBSCERTDECODE_FAIL = -8722;
    public static final int RSKSW_ERR_CMP_USERCERTOPEN_FAIL = -8723;
    public static final int RSKSW_ERR_CRL_VERIFY_FAILED = -8505;
    public static final int RSKSW_ERR_CRYPTO_FILE_NOT_EXIST = -8004;
    public static final int RSKSW_ERR_DELETE_CERT_FAILED = -8052;
    public static final int RSKSW_ERR_DELETE_KEY_FAILED = -8053;
    public static final int RSKSW_ERR_DER = -8200;
    public static final int RSKSW_ERR_DER_INVALID_LENGTH = -8202;
    public static final int RSKSW_ERR_DER_INVALID_TAG = -8201;
    public static final int RSKSW_ERR_ENVELOPE_FAILED = -8352;
    public static final int RSKSW_ERR_EXECUTE_CRYPTO_FAILED = -8025;
    public static final int RSKSW_ERR_FM = -8860;
    public static final int RSKSW_ERR_FM_DECRYPT_FAIL = -8867;
    public static final int RSKSW_ERR_FM_EMPTY_FILE = -8869;
    public static final int RSKSW_ERR_FM_ENCRYPT_FAIL = -8866;
    public static final int RSKSW_ERR_FM_FILE_IO_FAIL = -8868;
    public static final int RSKSW_ERR_FM_FILE_NOTFOUND = -8862;
    public static final int RSKSW_ERR_FM_FILE_READ_FAIL = -8861;
    public static final int RSKSW_ERR_FM_WRONG_HASH = -8865;
    public static final int RSKSW_ERR_FM_WRONG_HEADER_LENGTH = -8863;
    public static final int RSKSW_ERR_FM_WRONG_HEADER_TYPE = -8864;
    public static final int RSKSW_ERR_GETLIBPATH_FAILED = -8005;
    public static final int RSKSW_ERR_GET_CERTLIST_FAILED = -8062;
    public static final int RSKSW_ERR_GET_PHONENUM_FAILED = -8061;
    public static final int RSKSW_ERR_GET_RANDOM_FAILED = -8506;
    public static final int RSKSW_ERR_GET_UNIQUE_ID_FAILED = -8003;
    public static final int RSKSW_ERR_GET_VIDRANDOM_FAILED = -8503;
    public static final int RSKSW_ERR_HEX_DECODE_FAIL = -8906;
    public static final int RSKSW_ERR_HEX_ENCODE_FAIL = -8905;
    public static final int RSKSW_ERR_HEX_INVALID_FORMAT = -8904;
    public static final int RSKSW_ERR_ICRP = -8840;
    public static final int RSKSW_ERR_ICRP_EXPORT_FAIL_TO_DECRYPT = -8849;
    public static final int RSKSW_ERR_ICRP_EXPORT_INVALID_CERT = -8845;
    public static final int RSKSW_ERR_ICRP_EXPORT_INVALID_KEY = -8846;
    public static final int RSKSW_ERR_ICRP_EXPORT_INVALID_KMCERT = -8847;
    public static final int RSKSW_ERR_ICRP_EXPORT_INVALID_KMKEY = -8848;
    public static final int RSKSW_ERR_ICRP_IMPORT_INVALID_CERT = -8841;
    public static final int RSKSW_ERR_ICRP_IMPORT_INVALID_KEY = -8842;
    public static final int RSKSW_ERR_ICRP_IMPORT_INVALID_KMCERT = -8843;
    public static final int RSKSW_ERR_ICRP_IMPORT_INVALID_KMKEY = -8844;
    public static final int RSKSW_ERR_INVALID_CERT = -8041;
    public static final int RSKSW_ERR_INVALID_INPUT = -8002;
    public static final int RSKSW_ERR_INVALID_KEY = -8042;
    public static final int RSKSW_ERR_INVALID_PASSWORD = -8501;
    public static final int RSKSW_ERR_INVALID_RSSECDATA = -8921;
    public static final int RSKSW_ERR_IO = -8009;
    public static final int RSKSW_ERR_KCDSA_INVALID_INPUT = -8362;
    public static final int RSKSW_ERR_KCDSA_INVALID_KEYPAIR = -8364;
    public static final int RSKSW_ERR_KCDSA_INVALID_PARAM = -8361;
    public static final int RSKSW_ERR_KCDSA_INVALID_PUBKEY = -8363;
    public static final int RSKSW_ERR_KCDSA_INVALID_SIGNATURE = -8365;
    public static final int RSKSW_ERR_LIBPATH_TOO_LONG = -8006;
    public static final int RSKSW_ERR_LICENSE_CHECK_FAILED = -8010;
    public static final int RSKSW_ERR_LICENSE_DBLCHECK_FAILED = -8011;
    public static final int RSKSW_ERR_LICENSE_NOTALLOWED_FUNC = -8013;
    public static final int RSKSW_ERR_LICENSE_WRONG_OPTIONS = -8012;
    public static final int RSKSW_ERR_LOAD_CRYPTO_FAILED = -8021;
    public static final int RSKSW_ERR_LOAD_KSWJNI_FAILED = -8022;
    public static final int RSKSW_ERR_MALLOC_FAILED = -8001;
    public static final int RSKSW_ERR_MTRANKEY_DECRYPT_FAILED = -8923;
    public static final int RSKSW_ERR_MTRANKEY_RANDOM_IS_NULL = -8922;
    public static final int RSKSW_ERR_PKCS1 = -8100;
    public static final int RSKSW_ERR_PKCS10 = -8180;
    public static final int RSKSW_ERR_PKCS10_INVALID_INPUT = -8181;
    public static final int RSKSW_ERR_PKCS10_INVALID_OPTVAL = -8182;
    public static final int RSKSW_ERR_PKCS10_NOT_SUPPORTED_OID = -8185;
    public static final int RSKSW_ERR_PKCS10_OID_NOT_EXIST = -8184;
    public static final int RSKSW_ERR_PKCS10_WRONG_KEY_SIZE = -8183;
    public static final int RSKSW_ERR_PKCS1_TOO_LARGE_INTEGER = -8101;
    public static final int RSKSW_ERR_PKCS1_WRONG_KEY_TYPE = -8102;
    public static final int RSKSW_ERR_PKCS5 = -8120;
    public static final int RSKSW_ERR_PKCS5_INVALID_DERTYPE = -8122;
    public static final int RSKSW_ERR_PKCS5_INVALID_PADDING = -8123;
    public static final int RSKSW_ERR_PKCS5_NOT_SUPPORTED_ALGID = -8121;
    public static final int RSKSW_ERR_PKCS7 = -8140;
    public static final int RSKSW_ERR_PKCS7_INVALID_CERT = -8142;
    public static final int RSKSW_ERR_PKCS7_NOT_SUPPORTED_ALGID = -8141;
    public static final int RSKSW_ERR_PKCS8 = -8160;
    public static final int RSKSW_ERR_PKCS8_NOT_SUPPORTED_OID = -8161;
    public static final int RSKSW_ERR_PKCS8_OID_NOT_EXIST = -8162;
    public static final int RSKSW_ERR_PWD_NO_ALPHABET = -8912;
    public static final int RSKSW_ERR_PWD_NO_NUMERIC = -8913;
    public static final int RSKSW_ERR_PWD_NO_SPECIAL_CHAR = -8914;
    public static final int RSKSW_ERR_PWD_SAME_OLD_N_NEW = -8910;
    public static final int RSKSW_ERR_PWD_SHORT_LENGTH = -8911;
    public static final int RSKSW_ERR_PWD_UNAVAILABLE_CHAR = -8915;
    /**
     * Holds -8820, the same value as RSKSW_ERR_CHE_INVALID_FORMAT. getMessage keys only on the
     * integer, so both codes produce the same message text.
     */
    public static final int RSKSW_ERR_QRRELAY = -8820;
    public static final int RSKSW_ERR_QRRELAY_BACK_TO_PREV_STATE = -8824;
    public static final int RSKSW_ERR_QRRELAY_CAMERA_NOTEXIST = -8822;
    public static final int RSKSW_ERR_QRRELAY_FAILTOCOMM = -8825;
    public static final int RSKSW_ERR_QRRELAY_GET_KEYSTORE_FAILED = -8836;
    public static final int RSKSW_ERR_QRRELAY_NOT_SUPPORTED_ENCODING = -8835;
    public static final int RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE = -8837;
    public static final int RSKSW_ERR_QRRELAY_NOT_TRUSTED_SVR = -8829;
    public static final int RSKSW_ERR_QRRELAY_TIMEOUT = -8828;
    public static final int RSKSW_ERR_QRRELAY_WRONG_CACERT = -8830;
    public static final int RSKSW_ERR_QRRELAY_WRONG_DOMAIN = -8827;
    public static final int RSKSW_ERR_QRRELAY_WRONG_QRCODE = -8823;
    public static final int RSKSW_ERR_QRRELAY_WRONG_SVRCERT = -8826;
    public static final int RSKSW_ERR_SAVE_CERT_FAILED = -8051;
    public static final int RSKSW_ERR_SELFTEST_CRYPTO_FAILED = -8023;
    public static final int RSKSW_ERR_SELFTEST_FAILED = -8007;
    public static final int RSKSW_ERR_SELFTEST_KSWJNI_FAILED = -8024;
    public static final int RSKSW_ERR_SELF_VERIFY_FAILED = -8504;
    public static final int RSKSW_ERR_SIGN_FAILED = -8351;
    public static final int RSKSW_ERR_SOCK_BUFFER_OVERFLOW = -8040;
    public static final int RSKSW_ERR_SOCK_CONNECT_FAILED = -8033;
    public static final int RSKSW_ERR_SOCK_CREATE_FAILED = -8032;
    public static final int RSKSW_ERR_SOCK_GETADDR_FAILED = -8031;
    public static final int RSKSW_ERR_SOCK_GETSOCKOPT_FAILED = -8035;
    public static final int RSKSW_ERR_SOCK_RECV_FAILED = -8038;
    public static final int RSKSW_ERR_SOCK_SELECT_FAILED = -8036;
    public static final int RSKSW_ERR_SOCK_SEND_FAILED = -8039;
    public static final int RSKSW_ERR_SOCK_SETFD_FAILED = -8037;
    public static final int RSKSW_ERR_SOCK_TIMEOUT = -8034;
    public static final int RSKSW_ERR_SYM = -8300;
    public static final int RSKSW_ERR_SYM_DEC_FAILED = -8301;
    public static final int RSKSW_ERR_SYM_WRONG_PADDING = -8302;
    public static final int RSKSW_ERR_UPDATE_CERT_FAILED = -8054;
    public static final int RSKSW_ERR_UTIL = -8900;
    public static final int RSKSW_ERR_UTIL_NOT_SUPPORTED_ENCODING = -8907;
    public static final int RSKSW_ERR_WRAP = -8500;
    public static final int RSKSW_ERR_X509 = -8220;
    public static final int RSKSW_ERR_X509_DECODE_ERROR = -8226;
    public static final int RSKSW_ERR_X509_INVALID_INPUT = -8223;
    public static final int RSKSW_ERR_X509_UNSUPPORTED_CERT = -8225;
    /**
     * Also the value errorCode keeps when a constructor without an int argument is used, because
     * an int field starts at 0.
     */
    public static final int RSKSW_SUCCESS = 0;
    private static final long ONE = 1;
    /**
     * Starts as the empty string rather than null. A length of zero sends getMessage to the
     * code-based text, while null sends it to Throwable's own message.
     */
    private String message = "";
    /**
     * Public and mutable, so callers can change the code after construction. getMessage reads it
     * on every call.
     */
    public int errorCode;

    /**
     * Leaves errorCode at 0 and message empty, so getMessage builds its text for code 0 through
     * the default branch.
     */
    public RSKSWException() {
    }

    /**
     * Stores the text both in Throwable and in the local field. If str is null, message becomes
     * null and getMessage falls back to super.getMessage().
     */
    public RSKSWException(String str) {
        super(str);
        this.message = str;
    }

    /**
     * Leaves message empty and errorCode at 0. getMessage therefore never returns the cause's text
     * and builds code-based text instead.
     */
    public RSKSWException(Throwable th) {
        super(th);
    }

    public RSKSWException(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The given text wins over the code in getMessage, unless str is empty. In that case the
     * code-based text is built as if only errorCode had been given.
     */
    public RSKSWException(int errorCode, String str) {
        super(str);
        this.message = str;
        this.errorCode = errorCode;
    }

    /**
     * Worked cases: -8753 gives true, while -8700 and -8800 give false because both bounds are
     * exclusive. A positive or zero code is never a CMP error.
     */
    public static final boolean IS_RSKSW_CMP_ERR(int errorCode) {
        return errorCode < RSKSW_ERR_CMP && errorCode > RSKSW_ERR_CHE;
    }

    @Override
    public String getMessage() {
        // Three-way choice on the stored text: null defers to Throwable, non-empty is returned as
        // is, and empty falls through to the code-based switch.
        String msg = this.message;
        if (msg == null) {
            return super.getMessage();
        }
        if (msg.length() > 0) {
            return this.message;
        }
        StringBuilder sb;
        // The listed codes take the translator's text directly. Every other code goes through the
        // reflective field scan first, which may replace the translator's text with a field name.
        switch (this.errorCode) {
            case RSKSW_ERR_CMP_CONNECT_FAIL:
            case RSKSW_ERR_PKCS7_NOT_SUPPORTED_ALGID:
            case RSKSW_ERR_BUFFER_OVERFLOW:
            case RSKSW_ERR:
            case RSKSW_ERR_ENVELOPE_FAILED:
            case RSKSW_ERR_SIGN_FAILED:
            case RSKSW_ERR_DELETE_KEY_FAILED:
            case RSKSW_ERR_DELETE_CERT_FAILED:
            case RSKSW_ERR_PWD_UNAVAILABLE_CHAR:
            case RSKSW_ERR_PWD_NO_SPECIAL_CHAR:
            case RSKSW_ERR_PWD_NO_NUMERIC:
            case RSKSW_ERR_PWD_NO_ALPHABET:
            case RSKSW_ERR_PWD_SHORT_LENGTH:
            case RSKSW_ERR_GET_RANDOM_FAILED:
            case RSKSW_ERR_CRL_VERIFY_FAILED:
            case RSKSW_ERR_SELF_VERIFY_FAILED:
            case RSKSW_ERR_GET_VIDRANDOM_FAILED:
            case RSKSW_ERR_CHANGE_PASSWORD_FAILED:
            case RSKSW_ERR_INVALID_PASSWORD:
                sb = new StringBuilder();
                // Inserting at index 0 of an empty builder places the translated text first. The
                // decoded separator, the numeric code and the decoded suffix are then appended
                // after it.
                sb.insert(0, RSKSWUtils.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode));
                sb.append(KSHex.decodeString(""));
                sb.append(String.valueOf(this.errorCode));
                sb.append(xorChars(""));
                return sb.toString();
            default:
                // The translator result is the fallback. It is kept when no field passes the check
                // below.
                String errorText = RSKSWUtils.getTranslator().TranslateKSExceptionErrorMessage(this.errorCode);
                // getDeclaredFields returns the static constants together with the instance fields
                // message and errorCode. A static field's getInt ignores the instance passed to
                // it.
                for (Field field : RSKSWException.class.getDeclaredFields()) {
                    if (field != null) {
                        try {
                            // Both parts must hold: the decoded name must equal the field's name,
                            // and the field's int value must equal errorCode. For a non-int field
                            // such as message, getInt throws IllegalArgumentException, which is
                            // swallowed so the scan moves on to the next field.
                            if (xorChars("").equals(field.getName()) && field.getInt(this) == this.errorCode) {
                                // The field name replaces the translated text. The break keeps the
                                // first matching field in declaration order.
                                errorText = field.getName();
                                break;
                            }
                        } catch (IllegalArgumentException unused) {
                        } catch (IllegalAccessException unused2) {
                        }
                    }
                }
                // The output is assembled in the same order as in the listed-code branch, starting
                // from whichever text the scan left in errorText.
                sb = new StringBuilder();
                sb.insert(0, errorText);
                sb.append(KSHex.decodeString(""));
                sb.append(String.valueOf(this.errorCode));
                sb.append(xorChars(""));
                return sb.toString();
        }
    }

    // Decodes a string by XOR-ing its characters from the end, alternating two keys.
    public static String xorChars(String str) {
        // The output has exactly the input's length, and every slot is written by the loop below.
        char[] cArr = new char[str.length()];
        // Walks backward two characters per pass. The outer decrement and the inner one each
        // consume one position.
        for (int length = str.length() - 1; length >= 0; length--) {
            // The last character and every second one before it take the first key. For a length
            // of 5, indexes 4, 2 and 0 use 0x1e, and indexes 3 and 1 use 0xb.
            cArr[length] = (char) (str.charAt(length) ^ 0x1e);
            length--;
            // Stops an odd-length input from reading index -1 after its first character has been
            // handled.
            if (length < 0) {
                break;
            }
            cArr[length] = (char) (str.charAt(length) ^ 0xb);
        }
        return new String(cArr);
    }

    // the callers name this decoder so
    public static String anyValidIdentifierName(String s) { return xorChars(s); }
    /**
     * Each of these aliases returns exactly what xorChars returns for the same argument, so a
     * change to xorChars changes all of them together.
     */
    public static String decode(String s) { return xorChars(s); }
    public static String decodeString(String s) { return xorChars(s); }
    public static String decodeText(String s) { return xorChars(s); }
    public static String ofMapImpl(String s) { return xorChars(s); }
}
