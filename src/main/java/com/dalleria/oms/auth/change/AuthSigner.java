/*
 * Implements the authenticator side of a signing command: it parses a TLV request, checks the
 * authenticator state and the registration, unwraps the supplied key handles to find the ones
 * matching the requested id, and returns a serialized SignCmdResponse. With exactly one match it
 * builds an AuthenticatorRecord, signs it with a private key restored from the handle's key blob
 * or with a TEE, and then advances and stores the challenge counter. With several matches it
 * returns the candidates instead of signing. Depending on the job type in the
 * AdditionalInfoContext, it can also produce per-item certificate signatures or a chained double
 * signature, and keeps them in fields that the getters expose. setAdditionalInfo must run before
 * sign or signWithTee, because both signing paths read the job type and multi-data signing reuses
 * the context stored by the entry point.
 */
package com.dalleria.oms.auth.change;

import android.content.Context;
import android.util.Base64;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.FileHelper;
import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.tlv.AuthenticatorRecord;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.touchen.onepass.sdk.context.MultiSignDataContext;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.StringCodec;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.command.SignCmdResponse;
import com.dalleria.oms.auth.command.SignCmd;
import com.dalleria.oms.auth.utility.crypto.Base64Encoder;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.ChallengeRecord;
import com.dalleria.oms.auth.db.RegistrationData;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.touchen.onepass.biocertmanager.OPPrivateCertManager;
import com.dalleria.touchen.onepass.biocertmanager.util.OPCertManagerUtil;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps per-call results in instance fields, so one instance carries the output of its latest
 * signing call. The fields are not cleared between calls, so a later call that skips multi-data or
 * double signing leaves the earlier values in place for the getters.
 */
public class AuthSigner {
    private static final String LOG_TAG = "Auth_Sign";
    /**
     * Set by sign and signWithTee and later handed to OPPrivateCertManager in signMultiData; it is
     * null until one of those entry points has run.
     */
    private Context context;
    /**
     * Filled by signMultiData with one entry per MultiSignDataContext, in the same order as the
     * input items.
     */
    private ResponseMultiSignDataContext[] signedContexts;
    /**
     * Assigned from the Base64URL public key of the matching certificate entry, both inside
     * findPublicKey and by its caller in signMessage.
     */
    private byte[] publicKey = null;
    /**
     * firstSignature and finalSignature are written only by doubleSign: the first is over the
     * public key bytes, and the second is over those bytes followed by the first signature.
     */
    private byte[] firstSignature;
    private byte[] finalSignature;
    /**
     * Supplies the job type, plus the certificate, issue and multi-sign data that findPublicKey
     * and signMultiData look up by authenticator id.
     */
    private AdditionalInfoContext additionalInfo;

    public AuthSigner() {
    }

    /**
     * KeyHandle 정보를 이용해서 메시지 서명
     */
    private SignCmdResponse signMessage(SignCmd message, AuthDataStore authDBManager, AuthenticatorState authenticatorState, RawKeyHandle keyHandle)
            throws TlvException {
        // Builds and signs the authenticator record for one matched key handle, using a private
        // key restored from the handle's key blob. Handled failures return a response with status
        // 1 instead of throwing, while TlvExceptions from the certificate steps propagate to the
        // caller.
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));


        SignCmdResponse response = new SignCmdResponse();

        // 인증기 정보 획득
        ChallengeRecord challenge = authDBManager.getChallengeRecord(authenticatorState.getChallenge(), keyHandle.getTag());
        // The challenge record is keyed by the state's challenge value together with the key
        // handle's tag. Without it there is no counter to sign, so the method stops with status 1.
        if (challenge == null) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

            response.setStatus((short) 1);

            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return response;
        }

        // Tail에 들어갈 정보 설정 및 serialize
        // Tail(Signed Object)에 들어갈 정보를 설정하고, serialize 한다.
        AuthenticatorRecord authenticatorRecord = new AuthenticatorRecord();
        // The record takes its id from the state's challenge and its algorithm from getKeyLength;
        // the version and the signing key length both come from getProtocol further down.
        authenticatorRecord.setAuthenticatorId(authenticatorState.getChallenge());
        authenticatorRecord.setAlgorithm(authenticatorState.getKeyLength());
        byte[] attestationData;

        // An attachment switches the record to the attestation flag and stores the converted
        // attestation. A conversion failure aborts with status 1 before any key is used.
        if (message.getAttachment() == null) { // Attestation 자료가 없을 경우
            authenticatorRecord.setFlags(Tags.FLAG_NO_ATTESTATION); // Attestation 플래그 설정
            authenticatorRecord.setAttestation((byte[]) null);
        } else {
            authenticatorRecord.setFlags(Tags.FLAG_ATTESTATION); // Attestation 플래그 설정

            try {
                attestationData = SecureRandomSource.toAttestation(message.getAttachment());
            } catch (TlvException e) {
                OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
                OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
                response.setStatus((short) 1);
                OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
                return response;
            }
            authenticatorRecord.setAttestation(attestationData);
        }
        authenticatorRecord.setVersion(authenticatorState.getProtocol());

        // keyHandle 생성
        byte[] keyHandleData = new byte[20];
        // The record's key handle is 20 fresh random bytes on every call, not the matched handle.
        // A failure of the random source aborts with status 1.
        try {
            SecureRandomSource.nextBytes(keyHandleData);
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            response.setStatus((short) 1);
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return response;
        }
        authenticatorRecord.setKeyHandle(keyHandleData);

        // 클라이언트의 DATA를 인증기 데이터에 포함
        authenticatorRecord.setPublicKeyData(message.getPayload());

        // 논스를 인증기 데이터에 포함
        authenticatorRecord.setNonce(keyHandle.getTag());

        // 인증기에 저장된 카운트 업 값
        authenticatorRecord.setCounter(challenge.getCounter());
        // 확장 메시지 서명
        byte[] preSign2ExtensionData = null;
        // Everything set so far is serialized: the payload as public key data, the handle's tag as
        // nonce, and the stored counter. The signature over those bytes then becomes the record's
        // extension data, so it is computed before any extension data is present.
        short extKeyLen = 0;
        PrivateKey priKey = null;
        try {
            preSign2ExtensionData = authenticatorRecord.serialize();
            // The protocol value is reused as the key length for restoring and using the private
            // key, and signMultiData later checks it against 3 and 4.
            extKeyLen = authenticatorState.getProtocol();

            OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

            // priKey is kept after this block so the job-type branches below can sign again with
            // the same key.
            priKey = SecureRandomSource.toPrivateKey(keyHandle.getKeyBlob(), extKeyLen);
            preSign2ExtensionData = SecureRandomSource.sign(priKey, preSign2ExtensionData, extKeyLen);

            OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
            response.setStatus((short) 1);
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return response;
        }

        // 인증기 데이터에 확장 데이터 저장
        authenticatorRecord.setExtensionData(preSign2ExtensionData);

        // The job type selects extra work: one value triggers multi-data certificate signing,
        // another triggers the double signature over the certificate public key, and any other
        // value adds nothing. Both extra steps run only when ASMUtility reports the authenticator
        // id, read as a String, as a private-certificate authenticator.
        OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + additionalInfo.getJobType());

        if (StringCodec.decode("").equals(additionalInfo.getJobType())) {
            // 전자서명이 가능한 인증기인지 체크
            if (ASMUtility.isPrivateCertAuthnr(new String(authenticatorState.getChallenge()))) {
                // Passing a null TEE makes signMultiData sign each item with priKey.
                signMultiData(priKey, extKeyLen, authenticatorState.getChallenge(), null);
            }
        } else if (Extension.xorString("").equals(additionalInfo.getJobType())) {

            if (ASMUtility.isPrivateCertAuthnr(new String(authenticatorState.getChallenge()))) {
                // findPublicKey both returns and stores the key, and doubleSign uses it for both
                // data arguments. The first signature therefore covers the public key, and the
                // final one covers the public key followed by that signature. Exceptions here
                // escape before the counter is advanced.
                publicKey = findPublicKey(authenticatorState.getChallenge());
                doubleSign(priKey, publicKey, priKey, publicKey);
            }
        }
        // Status 0 and the tail are set before the counter is persisted, so the signed record
        // carries the pre-increment value: a stored 5 is signed into the record and 6 is written
        // back. If the update fails the status becomes 1, but the tail stays attached.
        response.setStatus((short) 0);
        response.setTail(authenticatorRecord);

        // 카운트 업
        challenge.setCounter(challenge.getCounter() + 1);

        // DB에 저장
        if (!authDBManager.updateChallengeRecord(challenge)) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + challenge.toString());

            response.setStatus((short) 1);
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return response;
        }

        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
        return response;
    }

    /**
     * TEE(Trustzone)영역 KeyHandle 정보를 이용해서 메시지 서명
     */
    private SignCmdResponse signMessageWithTee(SignCmd message, AuthDataStore authDBManager, AuthenticatorState authenticatorState,
                                               RawKeyHandle keyHandle, TEE tee) throws TlvException {
        // Builds the same record as signMessage, except that signing goes to the TEE for the key
        // handle's tag and a serialization failure throws instead of returning status 1.
        OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
        SignCmdResponse response = new SignCmdResponse();

        // 인증기 정보 획득
        ChallengeRecord challenge = authDBManager.getChallengeRecord(authenticatorState.getChallenge(), keyHandle.getTag());
        if (challenge == null) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));

            response.setStatus((short) 1);

            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return response;
        }

        // Tail에 들어갈 정보 설정 및 serialize
        // Tail(Signed Object)에 들어갈 정보를 설정하고, serialize 한다.
        AuthenticatorRecord authenticatorRecord = new AuthenticatorRecord();
        authenticatorRecord.setAuthenticatorId(authenticatorState.getChallenge());
        authenticatorRecord.setAlgorithm(authenticatorState.getKeyLength());
        byte[] attestationData;

        if (message.getAttachment() == null) { // Attestation 자료가 없을 경우
            authenticatorRecord.setFlags(Tags.FLAG_NO_ATTESTATION); // Attestation 플래그 설정
            authenticatorRecord.setAttestation((byte[]) null);
        } else {
            authenticatorRecord.setFlags(Tags.FLAG_ATTESTATION); // Attestation 플래그 설정

            try {
                attestationData = SecureRandomSource.toAttestation(message.getAttachment());
            } catch (TlvException e) {
                OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
                response.setStatus((short) 1);
                OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
                return response;
            }
            authenticatorRecord.setAttestation(attestationData);
        }
        authenticatorRecord.setVersion(authenticatorState.getProtocol());

        // keyHandle 생성
        byte[] keyHandleData = new byte[20];
        try {
            SecureRandomSource.nextBytes(keyHandleData);
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            response.setStatus((short) 1);
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return response;
        }
        authenticatorRecord.setKeyHandle(keyHandleData);

        // 클라이언트의 DATA를 인증기 데이터에 포함
        authenticatorRecord.setPublicKeyData(message.getPayload());

        // 논스를 인증기 데이터에 포함
        authenticatorRecord.setNonce(keyHandle.getTag());

        // 인증기에 저장된 카운트 업 값
        authenticatorRecord.setCounter(challenge.getCounter());

        // 확장 메시지 서명
        byte[] tempSign2ExtensionData = authenticatorRecord.serialize();
        // Here extKeyLen plays no part in the TEE signature; it is only passed on to
        // signMultiData.
        short extKeyLen = authenticatorState.getProtocol();
        // tee 로직
        if (Arrays.equals(authenticatorState.getChallenge(), "".getBytes())) {
            // For the one authenticator id this comparison selects, the TEE is first prepared with
            // the key handle's tag. Every other id goes straight to tee.Sign without that
            // preparation.
            tee.readyToSign(keyHandle.getTag());
            tempSign2ExtensionData = tee.Sign(tempSign2ExtensionData);
        } else {
            tempSign2ExtensionData = tee.Sign(tempSign2ExtensionData);
        }

        // The logged public key is fetched from the TEE by the same tag, so the TEE must hold a
        // key for that tag at this point.
        OnePassLogger.i(LOG_TAG, Extension.xorString(""),
                StringCodec.decode("") + Base64Encoder.encode(tee.getPublicKey(keyHandle.getTag()).getEncoded()));
        OnePassLogger.i(LOG_TAG, Extension.xorString(""),
                StringCodec.decode("") + Base64Encoder.encode(tempSign2ExtensionData));

        // 인증기 데이터에 확장 데이터 저장
        authenticatorRecord.setExtensionData(tempSign2ExtensionData);
        OnePassLogger.i(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + additionalInfo.getJobType());

        // Only one job-type check exists on this path. A match on a private-certificate
        // authenticator runs signMultiData with a null private key, so each item is signed by the
        // TEE, and no double signature is produced.
        if (Extension.xorString("").equals(additionalInfo.getJobType()) &&
                ASMUtility.isPrivateCertAuthnr(new String(authenticatorState.getChallenge()))) {
            signMultiData(null, extKeyLen, authenticatorState.getChallenge(), tee);
        }

        // As in signMessage, the signed record holds the pre-increment counter and the incremented
        // value is persisted afterwards; a failed update turns the status to 1.
        response.setStatus((short) 0);
        response.setTail(authenticatorRecord);

        // 카운트 업
        challenge.setCounter(challenge.getCounter() + 1);

        // DB에 저장
        if (!authDBManager.updateChallengeRecord(challenge)) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + challenge.toString());

            response.setStatus((short) 1);
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return response;
        }

        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
        return response;
    }

    /**
     * 데이터 파일로 저장
     *
     * @param signedObject 저장할 서명 객체
     * @param logPath      저장 경로
     */
    private static void dumpSignedData(AuthenticatorRecord signedObject,
                                       String logPath) {
        // Writes the fully serialized record twice under the same path prefix, once as raw bytes
        // and once as Base64URL text in UTF-8, each with its own suffix. A serialization failure
        // is logged and nothing is written.
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

        byte[] tempSignedData;

        try {
            tempSignedData = signedObject.serializeWithData();
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return;
        }

        FileHelper.writeBytes(tempSignedData, logPath
                + StringCodec.decode(""));
        FileHelper.writeText(
                Base64URLHelper.toText(tempSignedData),
                logPath + Extension.xorString(""), "UTF-8");

        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
    }

    /**
     * RP 오류응답코드를 이용해서 Response 메시지 생성
     *
     * @param code   RP 오류응답코드
     * @return 오류 응답 메시지
     */
    private static byte[] buildErrorResponse(short code) {

        // Wraps a bare status code in an otherwise empty SignCmdResponse. sign passes 1 for parse,
        // lookup and serialization failures, 2 for a registration mismatch and 8 when no key
        // handle matches; signWithTee passes 1 when nothing matches.
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
        OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + code);
        SignCmdResponse response = new SignCmdResponse();
        response.setStatus(code);
        byte[] result = null;
        try {
            // If the response itself cannot be serialized, the error is only logged and null is
            // returned, so the public entry points may hand back null.
            result = response.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
        }
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
        return result;
    }

    /**
     * key 확인
     */
    private KeyMatchResult selectMatchingKeys(byte[] encryptedKey, byte[][] keyHandles, byte[] inputKeyHandleId) {

        // Unwraps every key handle with the given key and keeps those whose id equals the
        // requested id. Handles that fail to unwrap, either as null or with a TlvException, are
        // logged and skipped, so one bad entry does not abort the search.
        OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));

        RawKeyHandle singleKeyHandle;
        int numMatches = 0;
        // An empty keyHandles array yields no matches and therefore null.
        int numberOfKeys = keyHandles.length;
        List<RawKeyHandle> keyHandleList = new ArrayList<>();
        List<UserNameKeyHandle> userNameKeyHandleList = new ArrayList<>();

        for (int i = 0; i < numberOfKeys; ++i) {
            try {

                //인증기 데이터 복호화
                singleKeyHandle = RawKeyHandle.unwrap(encryptedKey, keyHandles[i]);
                if (singleKeyHandle == null)
                    OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
                else if (Arrays.equals(singleKeyHandle.getKeyHandleId(), inputKeyHandleId)) {// keyHandle이 일치하는지 확인

                    // The two lists grow together, so index i in the key-handle array and in the
                    // user-name array describe the same input handle. The name entry pairs the
                    // unwrapped nonce with the still-wrapped handle bytes.
                    keyHandleList.add(singleKeyHandle);
                    //User이름과 KeyHandle으로 구성된 객체 생성
                    UserNameKeyHandle userNameKeyHandle = new UserNameKeyHandle(singleKeyHandle.getNonce(), keyHandles[i]);
                    userNameKeyHandleList.add(userNameKeyHandle);
                    ++numMatches;
                }
            }
            /* 인증기 데이터 복호화 에러 처리 */
            catch (TlvException e) {
                OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + e.getMessage());
            }
        }

        // No match returns null rather than an empty result. Example: of three handles, one fails
        // to unwrap and two carry another id.
        if (numMatches <= 0) {
            //일치하는 RawKeyHandle이 없으면 null 리턴
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return null;
        }
        //객체 배열 생성
        RawKeyHandle[] ret = new RawKeyHandle[numMatches];
        keyHandleList.toArray(ret);
        UserNameKeyHandle[] usernameRet = new UserNameKeyHandle[numMatches];
        userNameKeyHandleList.toArray(usernameRet);
        //객체 배열 포함한 결과 값
        KeyMatchResult result = new KeyMatchResult();
        // With two matches out of three inputs, both arrays have length 2 and keep the input
        // order.
        result.setKeyHandles(ret);
        result.setUserNameKeyHandles(usernameRet);
        OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
        return result;
    }

    /**
     * 서명 메인 메소드
     *
     * @param context   Context
     * @param inputData 클라이언트 입력 데이터
     * @param keyData   키 정보
     * @return 서명 출력 데이터
     * @throws TlvException 처리 중 오류
     */
    public byte[] sign(Context context, byte[] inputData, byte[] keyData)
            throws TlvException {

        // Entry point for the software-key path: it parses the request, checks state and
        // registration, finds matching key handles and returns the serialized response bytes. Most
        // failures come back as an error response rather than an exception.
        OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
        OnePassLogger.i(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + ByteHelper.encode(inputData));
        SignCmd message = null;
        SignCmdResponse response = null;
        byte[] responseMessage = null;
        try {
            //입력데이터 파싱
            message = SignCmd.parse(inputData);
        } catch (TlvException e) {
            //입력데이터 파싱 오류시 오류 응답코드가 포함된 응답 메시지 생성
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + e.getMessage());
            OnePassLogger
                    .e(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return responseMessage;
        }
        response = new SignCmdResponse();
        // Stored before any signing so that signMultiData can build its certificate manager from
        // this context.
        this.context = context;
        //DB 관리 객체 생성 및 인증기 상태 정보 획득
        AuthDataStore authDBManager = AuthDataStore.getInstance(context);
        // The request's type selects the authenticator state, whose challenge then selects the
        // registration data.
        AuthenticatorState authenticatorState = authDBManager.getAuthenticatorState(message.getType());
        if (authenticatorState == null) {
            //인증기 상태 정보가 null이면 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + message.getType() + Extension.xorString("")
                            + ByteHelper.encode(responseMessage));
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        //RP와 맺어진 인증기 데이터 획득
        RegistrationData registrationData = authDBManager.getRegistrationData(authenticatorState.getChallenge());
        if (registrationData == null) {
            //인증기 데이터가 null이면 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        // The registration must match the request payload; a mismatch is answered with code 2
        // before any key handle is unwrapped.
        if (!RegistrationMatcher.matches(registrationData,
                message.getPayload())) {
            //등록 정보와 요청이 일치하지 않으면 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 2);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        //입력 데이터에 포함된 KeyHandle 목록 획득
        byte[][] keyHandles = message.getItems();
        //인증기로 사용될 수 있는 keyHandle 리스트 생성
        KeyMatchResult result;
        // A caller-supplied key overrides the authenticator's stored encryption key for
        // unwrapping. The request's signature field carries the key handle id to match.
        if (keyData != null) {
            result = selectMatchingKeys(keyData, keyHandles, message.getSignature());
        } else {
            result = selectMatchingKeys(authenticatorState.getEncryptionKey(), keyHandles, message.getSignature());
        }
        // selectMatchingKeys returns null when nothing matches, which is answered with code 8.
        if (result == null) {
            //keyHandle이 일치하는지 확인 불가능할경우 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 8);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        RawKeyHandle[] foundKeys = result.getKeyHandles();
        int foundKeysLength = foundKeys.length;

        if (foundKeysLength == 0) {
            //keyHandle이 일치하는지 확인 불가능할경우 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 2);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        // Exactly one match is signed immediately. Two or more return status 0 with the candidate
        // list and no signature, so the counter stays unchanged.
        if (foundKeysLength == 1) {
            //keyHandle이 일치하는 인증기 데이터가 1개 일 경우 서명후 응답 메시지 생성.
            response = signMessage(message, authDBManager, authenticatorState, foundKeys[0]);
        } else if (foundKeysLength >= 2) {
            //keyHandle이 일치하는 인증기 데이터가 2개 이상 일 경우
            //선택가능한 keyHandle 리스트 추가
            UserNameKeyHandle[] userNameKeyHandle = result.getUserNameKeyHandles();
            response.setStatus((short) 0);
            response.setEntries(userNameKeyHandle);
        }
        // A serialization failure replaces the whole response with a code-1 error. A normal
        // response may already carry status 1 from signMessage, and that only changes which log
        // line runs below.
        try {
            //리턴 파라미터로 넣을 byte[] 생성
            responseMessage = response.toBytes();
        } catch (TlvException e) {
            //리턴 파라미터 생성시 오류 발생
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
            OnePassLogger
                    .e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        //응답 코드에 따라 다른 로그 출력
        if (response.getStatus() == 0) {
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
        } else {
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
        }
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
        return responseMessage;
    }

    /**
     * 서명 메인 메소드
     *
     * @param context   Context
     * @param inputData 클라이언트 입력 데이터
     * @param ts        TEE 서비스
     * @param keyData   키 정보
     * @return 서명 출력 데이터
     * @throws TlvException 처리 중 오류
     */
    public byte[] signWithTee(Context context, byte[] inputData, TEE ts, byte[][] keyData)
            throws TlvException {
        // TEE variant of sign. It skips the registration-payload check, unwraps with a newly
        // allocated 16-byte array instead of the stored encryption key, and uses keyData only as a
        // one-slot output for the matched tag.
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
        OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                + ByteHelper
                .encode(inputData));

        SignCmd message = null;
        SignCmdResponse response = null;
        byte[] responseMessage = null;
        try {
            //입력데이터 파싱
            message = SignCmd.parse(inputData);
        } catch (TlvException e) {
            //입력데이터 파싱 오류시 오류 응답코드가 포함된 응답 메시지 생성
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return responseMessage;
        }
        response = new SignCmdResponse();
        this.context = context;
        //DB 관리 객체 생성 및 인증기 상태 정보 획득
        AuthDataStore authDBManager = AuthDataStore.getInstance(context);
        AuthenticatorState authenticatorState = authDBManager.getAuthenticatorState(message.getType());
        if (authenticatorState == null) {
            //인증기 상태 정보가 null이면 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("")
                            + message.getType() + StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return responseMessage;
        }
        //RP와 맺어진 인증기 데이터 획득
        RegistrationData registrationData = authDBManager.getRegistrationData(authenticatorState.getChallenge());
        if (registrationData == null) {
            //인증기 데이터가 null이면 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return responseMessage;
        }
        //입력 데이터에 포함된 KeyHandle 목록 획득
        byte[][] keyHandles = message.getItems();

        byte[] tmpEncodeKey = new byte[16];
        //인증기로 사용될 수 있는 keyHandle 리스트 생성
        KeyMatchResult result = selectMatchingKeys(tmpEncodeKey, keyHandles, message.getSignature());
        // Unlike sign, a missing match is answered here with code 1.
        if (result == null) {
            //keyHandle이 일치하는지 확인 불가능할경우 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return responseMessage;
        }
        RawKeyHandle[] foundKeys = result.getKeyHandles();
        int foundKeysLength = foundKeys.length;

        if (foundKeysLength == 0) {
            //keyHandle이 일치하는지 확인 불가능할경우 오류 응답 메시지 생성하여 리턴
            responseMessage = buildErrorResponse((short) 2);
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return responseMessage;
        }
        if (foundKeysLength == 1) {
            //keyHandle이 일치하는 인증기 데이터가 1개 일 경우 서명후 응답 메시지 생성.

            //keyData[0]이 비어 있으면 tag를 복사해 두고 null 리턴
            if (keyData[0] == null) {
                // When keyData[0] is empty, the matched tag is copied into it and null is returned
                // without signing or touching the counter. A null result therefore means the tag
                // was handed back, not an error response, and keyData must have at least one slot.
                keyData[0] = new byte[foundKeys[0].getTag().length];
                System.arraycopy(foundKeys[0].getTag(), 0, keyData[0], 0, foundKeys[0].getTag().length);
                OnePassLogger.w(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
                OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
                return null;
            }
            // When keyData[0] is already filled, its contents are not read; signing uses the
            // matched handle and the TEE.
            response = signMessageWithTee(message, authDBManager, authenticatorState, foundKeys[0], ts);
            // For user-verify values 3 and 4, this only checks that the TEE holds a public key for
            // the tag and logs an error if it does not. The response is left as signMessageWithTee
            // built it.
            if (authenticatorState.getUserVerify() == 4 || authenticatorState.getUserVerify() == 3) {
                if (ts.getPublicKey(foundKeys[0].getTag()) != null) {
                    ts.getPublicKey(foundKeys[0].getTag()).getEncoded();
                } else {
                    OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
                }
            }

        } else if (foundKeysLength >= 2) {
            //keyHandle이 일치하는 인증기 데이터가 2개 이상 일 경우
            //선택가능한 keyHandle 리스트 추가
            UserNameKeyHandle[] userNameKeyHandle = result.getUserNameKeyHandles();
            // Several matches return the candidate list with status 0, as in sign, and keyData is
            // left untouched.
            response.setStatus((short) 0);
            response.setEntries(userNameKeyHandle);
        }
        try {
            //리턴 파라미터로 넣을 byte[] 생성
            responseMessage = response.toBytes();
        } catch (TlvException e) {
            //리턴 파라미터 생성시 오류 발생
            responseMessage = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            return responseMessage;
        }
        //응답 코드에 따라 다른 로그 출력
        if (response.getStatus() == 0) {
            OnePassLogger.i(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
        } else {
            OnePassLogger.i(LOG_TAG, Extension.xorString(""), StringCodec.decode("")
                            + ByteHelper
                            .encode(responseMessage));
        }
        OnePassLogger.d(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
        return responseMessage;
    }

    /**
     * Must be called before sign or signWithTee, since signMessage and signMessageWithTee read the
     * job type from this object without a null check.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Looks up the certificate entry whose AAID string bytes equal the authenticator id, checks
     * its status and that issue info is present, then decodes its Base64URL public key. Each
     * failed check throws a TlvException: 6099 for missing cert info, 6067 for no matching entry,
     * the entry's own status code for a bad status, and 6090 for missing issue info.
     */
    private byte[] findPublicKey(byte[] aaid) throws TlvException {
        AdditionalCertInfoContext tempCertInfo = null;

        if (additionalInfo == null || additionalInfo.getCertInfoContext() == null) {
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString(""));
            throw new TlvException(6099, StringCodec.decode(""));
        }

        AdditionalCertInfoContext[] certInfoList = additionalInfo.getCertInfoContext();

        for (AdditionalCertInfoContext certInfoContext : certInfoList) {
            // The first matching entry wins; later entries with the same AAID are ignored.
            if (Arrays.equals(certInfoContext.getAaid().getBytes(), aaid)) {
                tempCertInfo = certInfoContext;
                break;
            }
        }

        if (tempCertInfo == null) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            throw new TlvException(6067,
                    Extension.xorString(""));
        }

        // Any status other than the accepted value throws, and the status string itself is parsed
        // as the numeric error code.
        String bankStatusCode = tempCertInfo.getStatusCode();
        if (bankStatusCode.isEmpty() || !bankStatusCode.equals("")) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + bankStatusCode);

            throw new TlvException(Integer.valueOf(bankStatusCode), StringCodec.decode(""));
        }

        if (additionalInfo.getIssueInfoContext() == null) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            throw new TlvException(6090,
                    Extension.xorString(""));
        }

        byte[] result = OPBase64URLHelper.decode(tempCertInfo.getPublicKey());

        publicKey = result;

        return result;
    }

    /**
     * Produces a chained signature. The first is over firstTBS with firstPriKey; the second is
     * over secondTBS followed by that first signature, using the key passed as firstSndTBS. Any
     * failure, including the provider lookup, is rethrown as TlvException 6039.
     */
    private void doubleSign(PrivateKey firstPriKey, byte[] firstTBS, PrivateKey firstSndTBS, byte[] secondTBS)
            throws TlvException {
        OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

        try {
            byte[] sign = null;

            Signature signature = Signature.getInstance("", "");
            signature.initSign(firstPriKey);
            signature.update(firstTBS);
            sign = signature.sign();

            firstSignature = sign;

            // secondTBS 뒤에 첫 번째 서명값을 이어 붙여 두 번째 서명 대상 구성
            byte[] finalTbsFidoSignedData = new byte[secondTBS.length + firstSignature.length];

            // Example: a 65-byte secondTBS and a 71-byte first signature give a 136-byte buffer,
            // with the signature starting at offset 65.
            System.arraycopy(secondTBS, 0, finalTbsFidoSignedData, 0, secondTBS.length);
            System.arraycopy(firstSignature, 0, finalTbsFidoSignedData, secondTBS.length, firstSignature.length);

            // Calling initSign again on the same Signature object resets its state, so the first
            // update does not feed into the second signature.
            signature.initSign(firstSndTBS); // finalPriKey
            signature.update(finalTbsFidoSignedData);
            sign = signature.sign();

            // Each field is assigned only after its own sign call succeeds. If the second step
            // fails, firstSignature already holds the new value while finalSignature keeps the old
            // one.
            finalSignature = sign;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), e.toString());
            throw new TlvException(6039,
                    e.getMessage());
        }
    }

    /**
     * Signs every multi-sign item with the certificate for the given authenticator id, using
     * priKey when ts is null and the TEE otherwise, and stores one Base64 result per item in
     * signedContexts. Ids not listed in ASMConst.aaidsPrivAuthnr return at once and leave
     * signedContexts as before.
     */
    private void signMultiData(PrivateKey priKey, short extKeyLen, byte[] aaid, TEE ts)
            throws TlvException {
        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

        // 추가 개인인인증서비스 대상 체크
        boolean isTargetPrivateCert = false;

        for (String aaidPrivAuthnr : ASMConst.aaidsPrivAuthnr) {
            if (Arrays.equals(aaidPrivAuthnr.getBytes(), aaid)) {
                isTargetPrivateCert = true;
                break;
            }
        }

        if (!isTargetPrivateCert) {
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));
            return;
        }


        // The cert-info checks mirror findPublicKey, with the same 6099 and 6067 codes and the
        // same status check.
        if (additionalInfo == null || additionalInfo.getCertInfoContext() == null) {
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString(""));
            throw new TlvException(6099, StringCodec.decode(""));
        }
        // A null TEE is only logged, after which the per-item code signs with priKey. Callers must
        // therefore supply either a private key or a TEE.
        if (ts == null) {
            OnePassLogger.i(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
        }
        AdditionalCertInfoContext[] certInfoList = additionalInfo.getCertInfoContext();
        AdditionalCertInfoContext tempCertInfo = null;

        for (AdditionalCertInfoContext certInfoContext : certInfoList) {
            if (Arrays.equals(certInfoContext.getAaid().getBytes(), aaid)) {
                tempCertInfo = certInfoContext;
                break;
            }
        }

        if (tempCertInfo == null) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            throw new TlvException(6067,
                    Extension.xorString(""));
        }

        String bankStatusCode = tempCertInfo.getStatusCode();

        if (bankStatusCode.isEmpty() || !bankStatusCode.equals("")) {
            OnePassLogger.e(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + bankStatusCode);
            throw new TlvException(Integer.valueOf(bankStatusCode), StringCodec.decode(""));
        }

        // The certificate is standard Base64 without line wraps, unlike the Base64URL public key
        // in findPublicKey; a null decode result is reported as 6067.
        byte[] certificate = Base64.decode(tempCertInfo.getCertificate(), Base64.NO_WRAP);

        if (certificate == null) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""), StringCodec.decode(""));
            throw new TlvException(6067,
                    Extension.xorString(""));
        }

        OnePassLogger.printHex(LOG_TAG, StringCodec.decode(""), "certificate", certificate);

        // At least one multi-sign item is required; otherwise 6098 is thrown before the result
        // array is replaced.
        if (additionalInfo.getMultiSignData() == null || additionalInfo.getMultiSignData().length <= 0) {
            OnePassLogger.e(LOG_TAG, Extension.xorString(""),
                    StringCodec.decode(""));
            throw new TlvException(6098,
                    Extension.xorString(""));
        }

        OnePassLogger.d(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

        // PKI Interface 관리 클래스
        OPPrivateCertManager mgr = new OPPrivateCertManager(this.context);

        // The array is sized to the item count and filled through idx in input order. Because
        // every earlier check throws before this line, a failed check keeps the previous array,
        // while a failure inside the loop leaves a new, partly filled one.
        signedContexts = new ResponseMultiSignDataContext[additionalInfo.getMultiSignData().length];

        int idx = 0;

        // 서명 유형이 어느 분기에도 맞지 않으면 이전 서명값이 그대로 쓰인다
        byte[] p7SignedData = null;

        for (MultiSignDataContext multiSignDataContext : additionalInfo.getMultiSignData()) {
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString("") + multiSignDataContext.toString());

            String signType = multiSignDataContext.getSignType();
            String tranType = multiSignDataContext.getTranType();
            byte[] signReqDtToByte = multiSignDataContext.getSignReqDtToByte();
            byte[] tranDataToByte = multiSignDataContext.getTranDataToByte();

            try {
                // In this sign type, the signature over the authenticated attributes is itself the
                // item's result, with no further wrapping.
                if ("".equals(signType)) {
                    OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

                    // This branch passes the raw transaction data and a null second argument,
                    // whereas the PDF branch below passes null and the decoded hash.
                    byte[] tbo = OPCertManagerUtil.getAthenticatedAttributes(tranDataToByte, null, certificate, signReqDtToByte);

                    OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString("") + Base64Encoder.encode(tbo));
                    OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                            Extension.xorString("") + Base64Encoder.encode(OPSha256.digest(tbo)));

                    if (ts == null) {
                        p7SignedData = SecureRandomSource.sign(priKey, tbo, extKeyLen);
                    } else {
                        p7SignedData = ts.Sign(tbo);
                    }

                } else if ("".equals(signType)) {
                    OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                            Extension.xorString("") + tranType);
                    // For the other sign type, a matching transaction type treats the transaction
                    // data as a Base64 hash and wraps the signature with pdfSignFromP1Sign. Any
                    // other transaction type builds attributes from the raw data and wraps them
                    // with p7SignFromP1Sign.
                    if ("".equalsIgnoreCase(tranType)) {
                        OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

                        byte[] hashValue = Base64Encoder.decode(tranDataToByte);
                        byte[] tbo = OPCertManagerUtil.getAthenticatedAttributes(null, hashValue, certificate, signReqDtToByte);
                        byte[] signature = null;

                        if (ts == null) {
                            signature = SecureRandomSource.sign(priKey, tbo, extKeyLen);
                        } else {
                            signature = ts.Sign(tbo);
                        }

                        // The last argument is true only when the key length is 3 or 4.
                        p7SignedData = mgr.pdfSignFromP1Sign(signature, hashValue, certificate, signReqDtToByte, extKeyLen == 3 || extKeyLen == 4);
                        OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                                Extension.xorString("") + Base64Encoder.encode(p7SignedData));
                    } else {
                        OnePassLogger.i(LOG_TAG, StringCodec.decode(""), Extension.xorString(""));

                        byte[] tbo = OPCertManagerUtil.getAthenticatedAttributes(tranDataToByte, null, certificate, signReqDtToByte);
                        byte[] signature = null;

                        if (ts == null) {
                            signature = SecureRandomSource.sign(priKey, tbo, extKeyLen);
                        } else {
                            signature = ts.Sign(tbo);
                        }

                        p7SignedData = mgr.p7SignFromP1Sign(signature, tranDataToByte, certificate, signReqDtToByte, extKeyLen == 3 || extKeyLen == 4);
                    }
                }
            } catch (OPException e) {
                // OPException codes carry over unchanged into TlvException, and the exception ends
                // the loop for all remaining items.
                throw new TlvException(e.getCode(), e.getMessage());
            }

            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString("") + signType);
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString("") + tranType);
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString("") + Base64Encoder.encode(tranDataToByte));
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString("") + Base64Encoder.encode(certificate));
            OnePassLogger.i(LOG_TAG, StringCodec.decode(""),
                    Extension.xorString("") + Base64Encoder.encode(p7SignedData));

            // 서명값 전달 위한 Context 생성
            ResponseMultiSignDataContext responseMultiSignDataContext = new ResponseMultiSignDataContext();

            // Each response echoes the request's id, sign type and transaction type, with the
            // result Base64-encoded without line wraps.
            responseMultiSignDataContext.setSignReqId(multiSignDataContext.getSignReqId());
            responseMultiSignDataContext.setSignType(signType);
            responseMultiSignDataContext.setTranType(tranType);

            responseMultiSignDataContext.setSignedData(Base64.encodeToString(p7SignedData, Base64.NO_WRAP));

            signedContexts[idx++] = responseMultiSignDataContext;
        }
    }

    /**
     * These getters return the fields as they are, so they reflect the latest call that set them
     * and are null before any such call.
     */
    public ResponseMultiSignDataContext[] getSignedContexts() {
        return signedContexts;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getFirstSignature() {
        return firstSignature;
    }

    public byte[] getFinalSignature() {
        return finalSignature;
    }
}
