/*
 * Answers a get-info command with TLV bytes listing the registered authenticators. getInfo
 * verifies the request, getRegisteredInfos turns each AuthenticatorState from AuthDataStore into
 * an AuthMessage, and GetInfoCmdResp encodes the result with version 0x01 and status 0x0000. For
 * each message, fillAuthInfo copies the authenticator fields first; fillKeyInfo then uses the
 * header it set as the key for the response-data lookup. fillKeyInfo builds one KeyHandleBlock per
 * ResponseData, with that entry's extensions as ShortTriple entries. A failed request check or
 * final encoding returns the 0x0001 form from encodeFailureStatus, while lookup failures inside
 * the builders only leave entries unset.
 */
package com.dalleria.oms.auth.change;

import android.content.Context;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.store.SdCardReadWriter;
import com.dalleria.oms.asm.db.KeyMaterial;
import com.dalleria.oms.auth.command.GetInfoCommand;
import com.dalleria.oms.auth.command.KeyHandleBlock;
import com.dalleria.oms.auth.command.GetInfoCmdResp;
import com.dalleria.oms.auth.command.ShortTriple;
import com.dalleria.oms.auth.command.AuthMessage;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.ResponseData;
import com.dalleria.oms.auth.db.ExtensionData;
import com.dalleria.oms.auth.db.AuthDataStore;

/**
 * Holds no instance state. Every helper is static, and the store is obtained once per call in
 * getRegisteredInfos and passed down.
 */
public class GetInfoProcessor {
    private static final String logTag = "Auth_GetInfo";

    /**
     * 디바이스 내 등록된 유연 인증정보 리스트를 구성한다.
     *
     * @param aContext 안드로이드의 application context
     * @return 등록된 유연 인증정보들
     */
    private static AuthMessage[] getRegisteredInfos(Context aContext) {
        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        AuthDataStore oAuthDataStore = AuthDataStore.getInstance(aContext);

        // 1. 인증기 등록정보를 수집한다.

        AuthenticatorState[] oAuthenticators = oAuthDataStore.getAuthenticators();

        // A null authenticator list yields null rather than an empty array, and getInfo places
        // that null directly into the response entries. A zero-length list yields a zero-length
        // message array.
        if (oAuthenticators == null) { // 등록정보가 없는 경우.
            OnePassLogger.w(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            return null;
        }

        // 2. 유연 인증정보들을 구축한다.

        AuthMessage[] oAuthMessages = new AuthMessage[oAuthenticators.length];

        for (int i = 0; i < oAuthenticators.length; i++) {
            // Each message is filled in two steps whose order matters: fillKeyInfo reads the
            // header that fillAuthInfo sets from getChallenge. Swapping them would run the
            // response lookup before that header has been set.
            oAuthMessages[i] = new AuthMessage();

            // 인증기 정보 설정.

            fillAuthInfo(oAuthenticators[i], oAuthMessages[i]);

            // 키 핸들 정보 설정.

            fillKeyInfo(oAuthDataStore, oAuthMessages[i]);
        }

        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        return oAuthMessages;
    }

    /**
     * @return 바이트 배열 형태의 인증기 상태 정보.
     */
    private static byte[] encodeFailureStatus() {
        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        GetInfoCmdResp oGetInfoCmdResp = new GetInfoCmdResp();
        // Produces the single failure form used by getInfo: status 0x0001, with no version or
        // entries set. If encoding throws, the error is logged and null is returned, and getInfo
        // returns that null as-is.
        oGetInfoCmdResp.setStatus((short) 0x0001);

        byte[] oByteArr;
        try {
            oByteArr = oGetInfoCmdResp.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(e.getMessage()).toString());

            oByteArr = null;
        }

        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        return oByteArr;
    }

    /**
     * 인증기 정보를 구축한다.
     *
     * @param aAuthenticator 인증기 정보
     * @param aAuthMessage   유연 인증정보
     */
    private static void fillAuthInfo(AuthenticatorState aAuthenticator, AuthMessage aAuthMessage) {
        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        // Copies AuthenticatorState getters into AuthMessage setters. The header comes from
        // getChallenge, and fillKeyInfo later uses it as its lookup key.
        aAuthMessage.setVersion(aAuthenticator.getType());
        aAuthMessage.setHeader(aAuthenticator.getChallenge());
        aAuthMessage.setCode(aAuthenticator.getFlags());
        aAuthMessage.setMode(aAuthenticator.getTag());
        aAuthMessage.setTimestamp(aAuthenticator.getSignCounter());
        aAuthMessage.setCount(aAuthenticator.getVersion());
        aAuthMessage.setKind(aAuthenticator.getStatus());
        aAuthMessage.setFlags(aAuthenticator.getIndex());
        aAuthMessage.setStatus(aAuthenticator.getProtocol());
        aAuthMessage.setExtension(aAuthenticator.getAttestation());
        aAuthMessage.setStatus(Tags.STATUS);

        boolean bEnabled = aAuthenticator.isEnabled();
        boolean bVerified = aAuthenticator.isVerified();

        // The counters reflect two flags: enabled and verified gives {0x3E07, 0x3E08}, enabled
        // only gives {0x3E07}, and verified only gives {0x3E08}. With neither flag set,
        // setCounters is not called at all.
        if (bEnabled && bVerified) {
            aAuthMessage.setCounters(new Short[] {
                    (short) 0x3E07, (short) 0x3E08
            });
        } else if (bEnabled) {
            aAuthMessage.setCounters(new Short[] {(short) 0x3E07});
        } else if (bVerified) {
            aAuthMessage.setCounters(new Short[] {(short) 0x3E08});
        }

        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));
    }

    /**
     * 키 핸들 정보를 구축한다.
     *
     * @param aDataStore   인증기 정보가 저장된 데이터 저장소
     * @param aAuthMessage 유연 인증정보
     */
    private static void fillKeyInfo(AuthDataStore aDataStore, AuthMessage aAuthMessage) {
        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        // 1. 응답 정보를 조회한다.

        byte[] oRpId = aAuthMessage.getHeader();

        ResponseData[] oResponseDatas;
        // A TlvException from the lookup is logged and then treated the same as a null result.
        try {
            oResponseDatas = aDataStore.getResponseData(oRpId);
        } catch (TlvException e) {
            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(e.getMessage()).toString());

            oResponseDatas = null;
        }

        // Without response data the message gets no entries at all, not an empty array.
        if (oResponseDatas == null) { // 응답정보가 없는 경우.
            OnePassLogger.w(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            return;
        }

        // 2. 키 핸들 정보를 구축한다.

        KeyHandleBlock[] oKeyHandleBlocks = new KeyHandleBlock[oResponseDatas.length];

        for (int i = 0; i < oResponseDatas.length; i++) {
            oKeyHandleBlocks[i] = new KeyHandleBlock();

            // One KeyHandleBlock is built per ResponseData, in the order the store returns them.
            // The scalar fields are copied before the extensions are fetched, so a block keeps
            // them even if the extension lookup fails.
            oKeyHandleBlocks[i].setCounter(oResponseDatas[i].getSize());
            oKeyHandleBlocks[i].setTimestamp(oResponseDatas[i].getLength());
            oKeyHandleBlocks[i].setFlags(oResponseDatas[i].getKind());
            oKeyHandleBlocks[i].setMode(oResponseDatas[i].getReserved());
            oKeyHandleBlocks[i].setType(oResponseDatas[i].getScope());
            oKeyHandleBlocks[i].setStatus(oResponseDatas[i].getMark());
            oKeyHandleBlocks[i].setCode(oResponseDatas[i].getPriority());

            ExtensionData[] oExtensionDatas;
            try {
                // Extensions are looked up by the response's payload and offset. A failure here
                // affects only this block, which is left without entries while the loop moves on
                // to the next response.
                oExtensionDatas = aDataStore.getExtensions(oResponseDatas[i].getPayload(), oResponseDatas[i].getOffset());
            } catch (TlvException e) {
                OnePassLogger.e(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

                OnePassLogger.e(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(e.getMessage()).toString());

                oExtensionDatas = null;
            }

            if (oExtensionDatas != null) {
                ShortTriple[] oShortTriples = new ShortTriple[oExtensionDatas.length];

                for (int j = 0; j < oExtensionDatas.length; j++) {
                    oShortTriples[j] = new ShortTriple();

                    // Each ExtensionData becomes one ShortTriple, with height, width and depth
                    // mapped to major, minor and patch.
                    oShortTriples[j].setMajor(oExtensionDatas[j].getHeight());
                    oShortTriples[j].setMinor(oExtensionDatas[j].getWidth());
                    oShortTriples[j].setPatch(oExtensionDatas[j].getDepth());
                }

                oKeyHandleBlocks[i].setEntries(oShortTriples);
            }
        }

        // Entries are attached only after every block is built, so a zero-length response array
        // gives a zero-length entries array.
        aAuthMessage.setEntries(oKeyHandleBlocks);

        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));
    }

    /**
     * 디바이스 내 등록된 유연 인증정보를 조회한다.
     *
     * @param aContext    안드로이드의 application context
     * @param aCmdMessage 바이트 배열 형태의 조회 요청
     * @return 바이트 배열 형태의 등록된 유연 인증정보
     */
    public byte[] getInfo(Context aContext, byte[] aCmdMessage) {
        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        OnePassLogger.i(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(ByteHelper.encode(aCmdMessage)).toString());

        // 1. 요청을 검증한다.

        GetInfoCmdResp oGetInfoCmdResp = new GetInfoCmdResp();

        try {
            // Verification runs before any store access. A rejected request is answered by
            // encodeFailureStatus, which may be null, and the response object created above is
            // discarded.
            GetInfoCommand.verify(aCmdMessage);
        } catch (TlvException e) {
            byte[] oByteArr = encodeFailureStatus();

            OnePassLogger.i(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(ByteHelper.encode(oByteArr)).toString());

            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(e.getMessage()).toString());

            OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            return oByteArr;
        }

        // 2. 유연 인증정보를 수집한다.

        oGetInfoCmdResp.setVersion((byte) 0x01);
        // Entries are null when getAuthenticators returned null, and the status is still set to
        // 0x0000 in that case.
        oGetInfoCmdResp.setEntries(getRegisteredInfos(aContext));
        oGetInfoCmdResp.setStatus((short) 0x0000);

        // 3. 인증정보 조회 결과를 생성한다.

        byte[] oRespBytes;
        try {
            // If encoding the full response fails, the collected entries are dropped and the
            // caller receives the same 0x0001 form as for a bad request.
            oRespBytes = oGetInfoCmdResp.toBytes();
        } catch (TlvException e) {
            byte[] oByteArr = encodeFailureStatus();

            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(ByteHelper.encode(oByteArr)).toString());

            OnePassLogger.e(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(e.getMessage()).toString());

            OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

            return oByteArr;
        }

        OnePassLogger.i(logTag, SdCardReadWriter.decode(""), new StringBuilder().insert(0, KeyMaterial.decode("")).append(ByteHelper.encode(oRespBytes)).toString());

        OnePassLogger.d(logTag, SdCardReadWriter.decode(""), KeyMaterial.decode(""));

        return oRespBytes;
    }
}
