/*
 * Holds the pattern module's fixed error message texts, some in English and some written as
 * Unicode escapes, plus a static XOR routine. The routine returns a string of the same length as
 * its input, with each character XORed with one of two keys.
 */
package com.priretec.lockmodule.core;

/**
 * 패턴 모듈 에러 메시지 상수 및 XOR 문자열 디코딩
 */
public class PatternMessages {

    // 뒤에서부터 두 글자씩, 끝 글자는 0x76, 그 앞 글자는 9와 XOR 한다
    public static String decodeString(String str) {
        final int KEY_1 = 9;
        final int KEY_2 = 0x76;
        // A null input throws NullPointerException here.
        char[] c = new char[str.length()];

        // The key depends on distance from the end, not from the start: for length 3, indexes 2,
        // 1, 0 use KEY_2, KEY_1, KEY_2; for length 4, indexes 3, 2, 1, 0 use KEY_2, KEY_1, KEY_2,
        // KEY_1. Since XOR undoes itself, applying the routine twice gives back the input.
        for (int i=str.length() - 1; i>=0; i--) {
            c[i] = (char) (str.charAt(i) ^ KEY_2);
            // The pre-decrement takes the second character of each pair inside one loop pass; when
            // the length is odd, index 0 is the last one handled, and this exits before reading
            // index -1.
            if (--i < 0) {
                break;
            } else {
                c[i] = (char) (str.charAt(i) ^ KEY_1);
            }
        }
        return new String(c);
    }

    // 에러 메시지
    public static final String FILE_LOAD_FAILED = "\ud30c\uc77c \ub85c\ub529\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4";
    public static final String DECRYPT_PATTERN_FAILED = "failed to Decrypt Pattern";
    public static final String CREATE_SR_FAILED = "failed to create SR";
    public static final String BASE64_DECODE_FAILED = "failed to Base64 Decoding";
    public static final String INTERNAL_ERROR = "\ub0b4\ubd80 \uc624\ub958\uc785\ub2c8\ub2e4";
    public static final String ENCRYPT_FAILED = "failed to Encrypt";
    public static final String FILE_SAVE_FAILED = "\ud30c\uc77c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4";
    public static final String CREATE_KEY_STORE_FAILED = "failed to create craete Key Store Instance";
    public static final String DECRYPT_FAILED = "failed to Decrypt";
    public static final String CREATE_KEY_FAILED = "failed to create KEY";
    public static final String DATA_FILE_MISSING = "\ub370\uc774\ud130 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4";
    public static final String INSERT_DATA_FAILED = "failed to Insert Data";
    public static final String DELETE_DATA_FAILED = "failed to Delete Data";
    public static final String ENCRYPT_PATTERN_FAILED = "failed to Encrypt Pattern";
    public static final String NO_KEY_VALUE = "no Key Value";
    public static final String DATA_NOT_REGISTERED = "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4";
    public static final String GENERATE_DB_TABLE_FAILED = "filaed to generate DB Table";
    public static final String NO_REGISTERED_DATA = "no Registered Data";
    public static final String BASE64_ENCODE_FAILED = "failed to Base64 Encoding";
    public static final String CLOSE_SQL_FAILED = "failed to Close SQL";
    public static final String DELETE_KEY_FAILED = "failed to delete KEY";
    public static final String OPEN_SQL_FAILED = "failed to Open SQL";
    public static final String CREATE_HASH_FAILED = "failed to create HASH";
}
