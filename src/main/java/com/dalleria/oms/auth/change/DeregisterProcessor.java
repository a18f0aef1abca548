/*
 * Handles an authenticator deregistration command. deregister parses the TLV command, finds the
 * authenticator by user index and a challenge record by key handle, and requires the command's
 * signature to equal the stored one. It then removes the registration and, for authenticators
 * listed in ASMConst.aaidsInTee, the fingerprint keychain key. Every outcome is returned as TLV
 * bytes from DeregisterCmdResp, and encodeStatusCode builds the failure forms. deregisterWithTee
 * wraps deregister and also removes the key from a supplied TEE, but only when the result equals
 * the encoded success response. decodeString applies an alternating per-character XOR to a string.
 */
package com.dalleria.oms.auth.change;

import android.content.Context;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.auth.command.DeregisterCommand;
import com.dalleria.oms.auth.command.DeregisterCmdResp;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.ChallengeRecord;
import com.dalleria.oms.auth.db.AuthDataStore;

import java.util.Arrays;

/**
 * Holds no instance state, and both helpers are static, so the public entry points can be called
 * on any instance in any order.
 */
public class DeregisterProcessor {
    private static final String logTag = "Auth_Deregister";

    /**
     * @param aStatusCode 인증기 상태 정보.
     * @return 바이트 배열 형태의 인증기 상태 정보.
     */
    private static byte[] encodeStatusCode(short aStatusCode) {
        OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

        OnePassLogger.i(logTag, FailAuthContext.decode(""),
                new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(aStatusCode).toString());

        // Builds a response that carries only the given result code. If TLV encoding throws, the
        // error is logged and null is returned, so every caller that returns this value may pass a
        // null array back to its own caller.
        DeregisterCmdResp oAuthRegisterCmdResp = new DeregisterCmdResp();
        oAuthRegisterCmdResp.setResultCode(aStatusCode);

        byte[] oByteArr;
        try {
            oByteArr = oAuthRegisterCmdResp.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(logTag, FailAuthContext.decode(""), new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(e.getMessage()).toString());
            oByteArr = null;
        }

        OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

        return oByteArr;
    }

    /**
     * 디바이스 내 인증기의 인증정보 해지를 수행한다.
     *
     * @param aContext 안드로이드의 application context
     * @param aCmd     바이트 배열 형태의 인증정보 해지 명령
     * @return 바이트 배열 형태의 해지 결과
     */
    public byte[] deregister(Context aContext, byte[] aCmd) {
        OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

        OnePassLogger.i(logTag, FailAuthContext.decode(""),
                new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(ByteHelper.encode(aCmd)).toString());

        // 1. 해지 명령 파싱.
        DeregisterCommand oDeregisterCmd;
        // A command that fails TLV parsing is answered with 0x0001 before any store lookup, so
        // nothing is read or changed.
        try {
            oDeregisterCmd = DeregisterCommand.parse(aCmd);
        } catch (TlvException e) {
            byte[] oStatusCode = encodeStatusCode((short) 0x0001);

            OnePassLogger.e(logTag, FailAuthContext.decode(""),
                    new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());

            OnePassLogger.e(logTag, FailAuthContext.decode(""), new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(e.getMessage()).toString());

            OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

            return oStatusCode;
        }

        // 2. 인증기 정보 조회.

        AuthDataStore oAuthDataStore = AuthDataStore.getInstance(aContext);

        // The user index from the command selects the authenticator. If there is no record, the
        // result is 0x0001 and nothing is removed.
        AuthenticatorState oAuthenticator = oAuthDataStore.getAuthenticator(oDeregisterCmd.getUserIndex());

        if (oAuthenticator == null) { // 인증기 정보가 없는 경우.
            byte[] oStatusCode = encodeStatusCode((short) 0x0001);

            OnePassLogger.e(logTag, FailAuthContext.decode(""),
                    new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(oDeregisterCmd.getUserIndex()).append(
                            FailAuthContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());

            OnePassLogger.d(logTag, LocalFailCountContext.decode(""), FailAuthContext.decode(""));

            return oStatusCode;
        }

        // 3. 챌린지 정보 조회.

        ChallengeRecord oChallenge = oAuthDataStore.findChallenge(oAuthenticator.getChallenge(), oDeregisterCmd.getKeyHandle());

        // The challenge lookup is keyed on the authenticator's getChallenge bytes together with
        // the command's key handle. A missing record also yields 0x0001.
        if (oChallenge == null) { // 챌린지가 존재하지 않는 경우.
            byte[] oStatusCode = encodeStatusCode((short) 0x0001);

            OnePassLogger.e(logTag, LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, FailAuthContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());

            OnePassLogger.d(logTag, LocalFailCountContext.decode(""), FailAuthContext.decode(""));

            return oStatusCode;
        }

        // 4. 서명 비교.

        if (!Arrays.equals(oDeregisterCmd.getSignature(), oChallenge.getSignature())) { // 서명이 일치하지 않는 경우.
            // Arrays.equals compares the signatures byte by byte and treats two null arrays as
            // equal. A mismatch is the only case that returns 0x0002, and it is checked before
            // removal, so a wrong signature leaves the registration in place.
            byte[] oStatusCode = encodeStatusCode((short) 0x0002);

            OnePassLogger.e(logTag, LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, FailAuthContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());

            OnePassLogger.d(logTag, LocalFailCountContext.decode(""), FailAuthContext.decode(""));

            return oStatusCode;
        }

        // 5. 등록 정보를 삭제한다.

        if (!oAuthDataStore.removeAuthenticator(oAuthenticator.getChallenge(), oDeregisterCmd.getKeyHandle())) { // 삭제를 실패한 경우.
            // Removal uses the same challenge bytes and key handle as the lookup. If the store
            // reports failure, the call stops with 0x0001 before any keychain key is touched.
            byte[] oStatusCode = encodeStatusCode((short) 0x0001);

            OnePassLogger.e(logTag, LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, FailAuthContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());

            OnePassLogger.d(logTag, LocalFailCountContext.decode(""), FailAuthContext.decode(""));

            return oStatusCode;
        }

        // TEE 에 키를 두는 AAID 인 경우 지문 키체인에서도 키를 삭제한다.
        for (int nIndex = 0; nIndex < ASMConst.aaidsInTee.length; nIndex++) {
            // String.getBytes() uses the platform default charset, so each AAID is compared with
            // the stored challenge bytes in that encoding. On the first match the key handle's
            // fingerprint keychain key is removed and the scan stops; with no match, no keychain
            // call is made.
            byte[] aAAID = ASMConst.aaidsInTee[nIndex].getBytes();
            if (Arrays.equals(oAuthenticator.getChallenge(), aAAID)) {
                FingerKeyChain oFingerKeyChain = new FingerKeyChain();
                oFingerKeyChain.removeKey(oDeregisterCmd.getKeyHandle());
                break;
            }
        }

        // 등록 정보가 더 없을 때의 실패는 기록만 하고 해지는 계속 진행한다.
        if (oAuthDataStore.getRegistrationCount() == 0 && !oAuthDataStore.hasAaid(oAuthenticator.getChallenge())) {
            // This point is reached only when the registration count is zero and hasAaid is false
            // for the challenge bytes. The status is built only to be logged and is then
            // discarded.
            byte[] oStatusCode = encodeStatusCode((short) 0x0001);
            OnePassLogger.e(logTag, LocalFailCountContext.decode(""), new StringBuilder().insert(0, FailAuthContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());
        }

        // 6. 해지 결과 생성.

        DeregisterCmdResp oDeregisterCmdResp = new DeregisterCmdResp();
        // From here the only possible codes are 0x0000, or 0x0001 if encoding the success response
        // throws. By then the registration and any keychain key are already gone, so a 0x0001 here
        // does not mean the store is unchanged.
        oDeregisterCmdResp.setResultCode((short) 0x0000);

        byte[] oRespBytes;
        try {
            oRespBytes = oDeregisterCmdResp.toBytes();
        } catch (TlvException e) {
            byte[] oStatusCode = encodeStatusCode((short) 0x0001);

            OnePassLogger.e(logTag, LocalFailCountContext.decode(""),
                    new StringBuilder().insert(0, FailAuthContext.decode("")).append(ByteHelper.encode(oStatusCode)).toString());

            OnePassLogger.e(logTag, LocalFailCountContext.decode(""), new StringBuilder().insert(0, FailAuthContext.decode("")).append(e.getMessage()).toString());

            OnePassLogger.d(logTag, LocalFailCountContext.decode(""), FailAuthContext.decode(""));

            return oStatusCode;
        }

        OnePassLogger.i(logTag, LocalFailCountContext.decode(""),
                new StringBuilder().insert(0, FailAuthContext.decode("")).append(ByteHelper.encode(oRespBytes)).toString());

        OnePassLogger.d(logTag, LocalFailCountContext.decode(""), FailAuthContext.decode(""));

        return oRespBytes;
    }

    /**
     * Parses the command only to obtain the key handle, then passes the original bytes to
     * deregister, which parses them again. A parse failure returns 0x0001 without calling
     * deregister or touching the TEE.
     */
    public byte[] deregisterWithTee(Context aContext, byte[] aCmd, TEE aTEE) {
        OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

        DeregisterCommand oDereg;
        try {
            oDereg = DeregisterCommand.parse(aCmd);
        } catch (TlvException ex) {
            byte[] oFailCode = encodeStatusCode((short) 0x0001);

            OnePassLogger.e(logTag, FailAuthContext.decode(""),
                    new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(ByteHelper.encode(oFailCode)).toString());

            OnePassLogger.e(logTag, FailAuthContext.decode(""), new StringBuilder().insert(0, LocalFailCountContext.decode("")).append(ex.getMessage()).toString());

            OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

            return oFailCode;
        }

        // 일반 해지를 수행하고, 해지가 성공한 경우 TEE 에서 키 핸들에 해당하는 키를 삭제한다.
        byte[] oResult = deregister(aContext, aCmd);

        // Success is detected by comparing bytes with a freshly encoded 0x0000 response, so any
        // other code or a null result skips TEE removal. The TEE key is therefore removed only
        // after the store and fingerprint keychain changes have already happened.
        if (oResult != null && Arrays.equals(oResult, encodeStatusCode((short) 0x0000))) {
            aTEE.removeKey(oDereg.getKeyHandle());
        }

        OnePassLogger.d(logTag, FailAuthContext.decode(""), LocalFailCountContext.decode(""));

        return oResult;
    }

    // 문자열 끝에서부터 0x24, 0x1f 키를 번갈아 XOR 하여 복원한다.
    public static String decodeString(String encodeStr) {
        // Walks from the last character toward the first in pairs: the character at i is XORed
        // with '$' and the one before it with '\037'. With an odd length, index 0 is handled alone
        // with '$'. For length 3, index 2 gets '$', index 1 gets '\037' and index 0 gets '$'.
        int strLen = encodeStr.length();
        char[] ca = new char[strLen];

        for (int i = strLen - 1; i >= 0; i--) {

            ca[i] = (char) (encodeStr.charAt(i) ^ '$');
            // Stops before reading index -1 when the last pair has no partner.
            if (i - 1 < 0) break;
            ca[i - 1] = (char) (encodeStr.charAt(i - 1) ^ '\037');
            // This decrement plus the loop's own decrement moves i down by two per pass.
            i--;
        }
        return new String(ca);
    }

    /**
     * Returns exactly what decodeString returns.
     */
    public static String decode(String s) { return decodeString(s); }
}
