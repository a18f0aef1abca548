/*
 * Processes a serialized registration command and returns a serialized registration response,
 * building a new key and a signed registration assertion for the authenticator that the command
 * selects. Both public entry points follow the same path: parse the command, load the
 * authenticator state and registration data from AuthDataStore, check the app ID and the command
 * version, create the key, build and sign a RegAssertion, wrap a key handle, serialize the
 * response, then persist the counter and a ChallengeRecord. registerWithKeyPair creates the key
 * pair in software, and registerWithTee asks a TEE to create a key under a random 32-byte alias.
 * Most failures become a status-only response from buildErrorResponse instead of an exception. For
 * private-certificate authenticators, the public key (and, in the key-pair path, a signature over
 * it) is left in the instance fields encodedPublicKey and signature for the caller to read
 * afterwards.
 */
package com.dalleria.oms.auth.change;

import android.content.Context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.FileHelper;
import com.priretec.fido.rsa.RsaKeyUtil;
import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.tlv.TlvParser2;
import com.priretec.fido.uaf.auth.assertion.RegAssertion;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.util.ByteArrayLabels;
import com.dalleria.oms.auth.command.RegisterCommand;
import com.dalleria.oms.auth.command.RegisterCmdResp;
import com.dalleria.oms.auth.utility.crypto.Base64Encoder;
import com.dalleria.oms.auth.utility.crypto.AesCipher;
import com.dalleria.oms.auth.utility.crypto.ParseException;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.ChallengeRecord;
import com.dalleria.oms.auth.db.RegistrationData;
import com.dalleria.oms.auth.db.AuthDataStore;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

public class AuthRegister {
    private static final String LOG_TAG                     = "Auth_Register";
    public static boolean       enabled                     = true;
    private final String label = "";

    /**
     * Output of the last registration call on this instance: the extracted public key bytes for
     * private-certificate authenticators, otherwise null. It is read through getEncodedPublicKey
     * after the call returns, so one instance should not be shared between concurrent
     * registrations.
     */
    public byte[] encodedPublicKey = null;
    /**
     * Signature over encodedPublicKey made with the new private key. Only registerWithKeyPair
     * writes it, so after registerWithTee it keeps whatever value an earlier call left.
     */
    public byte[] signature = null;
    /**
     * 인증기 등록 요청 처리
     *
     * @param context      Context
     * @param request      바이트배열로 직렬화된 등록 요청 명령
     * @param otpInfoCrypt 키 핸들 생성에 사용할 키 (null이면 인증기에 저장된 키 사용)
     * @param challenge    등록 레코드에 넣을 32바이트 값 (null이면 난수로 생성)
     * @return 직렬화된 등록 응답
     */
    public byte[] registerWithKeyPair(Context context, byte[] request, byte[] otpInfoCrypt, byte[] challenge) throws TlvException {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(request));

        RegisterCommand cmd;
        byte[] resp;

        // 요청 명령에 대한 파싱에러.
        try {
            // A malformed command is answered with a status-1 response instead of propagating the
            // TlvException to the caller.
            cmd = RegisterCommand.parse(request);
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        RegisterCmdResp response = new RegisterCmdResp();
        AuthenticatorState authenticatorState;
        RegistrationData registrationData;
        AuthDataStore authDataStore;

        // 요청 인증기 인덱스에 대한 인증기 데이터 검색
        authDataStore = AuthDataStore.getInstance(context);
        // The command's sub-command byte is used as the index that selects the stored
        // authenticator state.
        authenticatorState = authDataStore.getAuthenticator(cmd.getSubCommand().byteValue());

        // 요청에 대한 인증기가 없는 경우.
        if (authenticatorState == null) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + cmd.getSubCommand() + ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 인증기에 대한 등록데이터 검색
        registrationData = authDataStore.findRegistrationData(authenticatorState.getAaid());

        // 검색된 등록데이터가 없는경우.
        if (registrationData == null) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 요청 AppID가 등록데이터와 맞지 않는 경우.
        if (!AppIdValidator.isValid(registrationData, cmd.getAppId())) {
            // Status 2 is returned only when the app ID check against the stored registration data
            // fails.
            resp = buildErrorResponse((short) 2);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 요청 타입을 인증기가 허용하지 않는 경우
        if (!checkAuthStatus(cmd.getVersion().shortValue(), authenticatorState)) {
            // Status 7 is returned only from this version check. For example, version 15880 passes
            // only when the authenticator supports surrogate attestation.
            resp = buildErrorResponse((short) 7);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            return resp;
        }

        // 신규 키쌍 생성
        KeyPair keyPair = null;
        try {
            // The key pair algorithm comes from the authenticator's stored signature algorithm, so
            // the new key matches what the assertion later declares.
            keyPair = SecureRandomSource.generateKeyPair(authenticatorState.getSignatureAlgorithm());
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // The attestation certificates are loaded for every request, but buildRequestWithKeyPair
        // attaches them only in the version-15879 branch.
        byte[][] extensions = authDataStore.getAttestationCertificates(authenticatorState.getAaid());
        RegAssertion krr;
        try {
            // When the caller passes a null challenge, buildRequestWithKeyPair substitutes 32
            // random bytes, and that value becomes the assertion's key ID.
            krr = buildRequestWithKeyPair(cmd, authenticatorState, keyPair, extensions, challenge);
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // The key handle carries the command's getPublicKey value as its ID, the encoded new
        // private key as its blob, the app ID as its nonce and the assertion's key ID as its tag,
        // all wrapped together under one key.
        RawKeyHandle rawKeyHandle = new RawKeyHandle();
        rawKeyHandle.setKeyHandleId(cmd.getPublicKey());
        rawKeyHandle.setKeyBlob(keyPair.getPrivate().getEncoded());
        rawKeyHandle.setNonce(cmd.getAppId());
        rawKeyHandle.setTag(krr.getKeyId());

        byte[] keyHandle = null;
        try {
            // A non-null otpInfoCrypt takes precedence as the wrap key. Otherwise the
            // authenticator's stored wrap key is used.
            if (otpInfoCrypt != null)
                keyHandle = rawKeyHandle.wrap(otpInfoCrypt);
            else
                keyHandle = rawKeyHandle.wrap(authenticatorState.getWrapKey());
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // The signed assertion is serialized and then parsed back into a TLV structure, because
        // the response takes a parsed certificate element rather than raw bytes.
        response.setStatus((short) 0);
        response.setCertificate(new TlvParser2().parse(krr.toBytes()));
        response.setExtraData(keyHandle);

        try {
            // The response is serialized before anything is persisted, so a serialization failure
            // leaves the counter and the stored records unchanged.
            resp = response.toBytes();
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 카운터 갱신 또는 등록 레코드 저장 실패
        if (!storeAuthenticatorData(authDataStore, authenticatorState, cmd.getPublicKey(), krr.getKeyId())) {
            // This fails if either the counter update or the record save fails. The counter may
            // already be incremented when the record save fails.
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }
        // private인증기 일 경우 인증서 서명진행용 pk 세팅
        try {
            // The AAID bytes are turned into a String with the platform default charset before the
            // private-certificate check.
            if(ASMUtility.isPrivateCertAuthnr(new String(authenticatorState.getAaid()))){

                // Only the public key bytes extracted from the encoded key are kept, and signData
                // signs exactly those bytes with the matching private key.
                encodedPublicKey = RsaKeyUtil.extractPublicKeyBytes(keyPair.getPublic().getEncoded());
                signature = signData(encodedPublicKey, keyPair.getPrivate());
                OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + OPBase64URLHelper.encodeToString(keyPair.getPublic().getEncoded()));
            } else {
                encodedPublicKey = null;
            }

        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.toString());
            // This is the only path in this method that throws after the response is built. By
            // this point the counter and the ChallengeRecord have already been stored.
            throw new TlvException(6096, e.getMessage());
        }
        
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        return resp;
    }

    /**
     * Signs message with privateKey through java.security.Signature. Any exception from lookup,
     * init, update or sign is logged and rethrown as a TlvException.
     */
    private byte[] signData(byte[] message, PrivateKey privateKey) throws TlvException {
        try{
            Signature signature = Signature.getInstance("", "");
            signature.initSign(privateKey);
            signature.update(message);
            return signature.sign();
        }catch (Exception e){
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode("") , e.getMessage());
            throw new TlvException(ByteArrayLabels.decode(""));
        }
    }

    /**
     * TEE 키를 이용한 인증기 등록 요청 처리
     *
     * @param context Context
     * @param request 바이트배열로 직렬화된 등록 요청 명령
     * @param tee     키 생성 및 서명에 사용할 TEE
     * @return 직렬화된 등록 응답
     */
    public byte[] registerWithTee(Context context, byte[] request, TEE tee) throws TlvException {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(request));

        RegisterCommand cmd;
        byte[] resp;

        //요청 명령에 대한 파싱에러.
        try {
            // The parse, lookup, app ID and version checks below mirror registerWithKeyPair and
            // return the same status codes.
            cmd = RegisterCommand.parse(request);
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        RegisterCmdResp response = new RegisterCmdResp();
        AuthenticatorState authenticatorState;
        RegistrationData registrationData;
        AuthDataStore authDataStore;

        // 요청 인증기 인덱스에 대한 인증기 데이터 검색
        authDataStore = AuthDataStore.getInstance(context);
        authenticatorState = authDataStore.getAuthenticator(cmd.getSubCommand().byteValue());

        //요청에 대한 인증기가 없는 경우.
        if (authenticatorState == null) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + cmd.getSubCommand() + ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 인증기에 대한 등록데이터 검색
        registrationData = authDataStore.findRegistrationData(authenticatorState.getAaid());

        if (registrationData == null) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            return resp;
        }

        // 요청 AppID가 등록데이터와 맞지 않는 경우.
        if (!AppIdValidator.isValid(registrationData, cmd.getAppId())) {
            resp = buildErrorResponse((short) 2);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 요청 타입을 인증기가 허용하지 않는 경우
        if (!checkAuthStatus(cmd.getVersion().shortValue(), authenticatorState)) {
            resp = buildErrorResponse((short) 7);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 32바이트 난수 생성
        byte[] challenge = new byte[32];
        // These 32 random bytes serve two roles. They are the alias under which the TEE creates
        // and later looks up the key, and they become the assertion's key ID.
        try {
            SecureRandomSource.fillRandom(challenge);
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            // Unlike the other failures, a random-generation failure returns null instead of a
            // status response.
            return null;
        }


        try {
            // 신규 공개키 생성
            tee.createKey(challenge);
            if (!Arrays.equals(authenticatorState.getAaid(), "".getBytes())) {
                tee.readyToSign(challenge);
            }
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            // The TEE error code is rethrown with its sign flipped. For example, code 5 becomes -5
            // and code -3 becomes 3.
            throw new TlvException(e.getErrorCode() * -1, e.getMessage());
        }

        byte[][] extensions = authDataStore.getAttestationCertificates(authenticatorState.getAaid());
        RegAssertion krr;
        try {
            // buildRequestWithTee throws for any version other than 15879. A 15880 command that
            // passed checkAuthStatus therefore ends here with a status-1 response.
            krr = buildRequestWithTee(cmd, authenticatorState, extensions, tee, challenge);
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }


        // The private key stays inside the TEE, so the key handle blob is a one-byte array instead
        // of private key material.
        byte[] otpInfoCrypt = new byte[1];
        byte[] wnc = new byte[16];
        byte[] keyHandle = null;

        RawKeyHandle rawKeyHandle = new RawKeyHandle();
        rawKeyHandle.setKeyHandleId(cmd.getPublicKey());
        rawKeyHandle.setKeyBlob(otpInfoCrypt);
        rawKeyHandle.setNonce(cmd.getAppId());
        rawKeyHandle.setTag(krr.getKeyId());


        try {
            keyHandle = rawKeyHandle.wrap(wnc);
        } catch (TlvException e) {
            // A wrap failure is only logged. keyHandle then stays null and the response goes out
            // with null extra data.
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
        }

        response.setStatus((short) 0);
        response.setCertificate(new TlvParser2().parse(krr.toBytes()));
        response.setExtraData(keyHandle);

        try {
            resp = response.toBytes();
        } catch (TlvException e) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // 카운터 갱신 또는 등록 레코드 저장 실패
        if (!storeAuthenticatorData(authDataStore, authenticatorState, cmd.getPublicKey(), krr.getKeyId())) {
            resp = buildErrorResponse((short) 1);
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return resp;
        }

        // private인증기 일 경우 인증서 서명진행용 pk 세팅
        try {
            if(ASMUtility.isPrivateCertAuthnr(new String(authenticatorState.getAaid()))){
                // The public key is fetched again from the TEE by the same alias. This path sets
                // only encodedPublicKey and does not sign it.
                encodedPublicKey = RsaKeyUtil.extractPublicKeyBytes(tee.getPublicKey(challenge).getEncoded());
            } else {
                encodedPublicKey = null;
            }

        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.toString());
            throw new TlvException(6096, e.getMessage());
        }
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + ByteHelper.toHexString(resp));
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        return resp;
    }

    /**
     * Builds the registration assertion for a software key pair. It fills the header fields from
     * the authenticator state, sets the key ID and counters, encodes the public key, then signs
     * the assertion's signed data. Any failure is rethrown as a new TlvException.
     */
    private static RegAssertion buildRequestWithKeyPair(RegisterCommand cmd, AuthenticatorState authenticatorState, KeyPair keyPair, byte[][] bysA, byte[] challenge) throws TlvException {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));

        RegAssertion krr = new RegAssertion();
        krr.setAaid(authenticatorState.getAaid());
        krr.setVersion((short) 1);
        krr.setAuthenticationMode(Tags.TAG_UAF_KEY_REG_DATA);
        krr.setPublicKeyEncoding(authenticatorState.getPublicKeyEncoding());
        krr.setSignatureAlgorithm(authenticatorState.getSignatureAlgorithm());
        // The command's challenge value is stored as the final challenge hash exactly as received.
        krr.setFinalChallengeHash(cmd.getChallenge());

        // A null challenge is replaced by 32 fresh random bytes. A caller-supplied value is used
        // as the key ID unchanged, whatever its length.
        if (challenge == null) {
            challenge = new byte[32];
            try {
                SecureRandomSource.fillRandom(challenge);
            } catch (TlvException e) {
                OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
                OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                throw new TlvException(ByteArrayLabels.decode(""));
            }
        }
        krr.setKeyId(challenge);
        OnePassLogger.printHex(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""), challenge);

        // The sign counter uses the stored counter before storeAuthenticatorData increments it.
        // For example, a stored counter of 7 is signed as 7 and persisted as 8.
        krr.setSignCounter(authenticatorState.getCounter());
        krr.setRegCounter(0);

        byte[] encodedKeyPair;
        try {
            encodedKeyPair = SecureRandomSource.encodePublicKey(keyPair.getPublic(), authenticatorState.getPublicKeyEncoding(), authenticatorState.getSignatureAlgorithm());
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            throw new TlvException(ByteArrayLabels.decode(""));
        }

        krr.setPublicKey(encodedKeyPair);

        try {
            // The signed data is taken before the attestation flag, signature and certificates are
            // set, so those later fields are not part of what is signed.
            byte[] resp = krr.getSignedData();

            short ustAlg = authenticatorState.getSignatureAlgorithm();
            // Version 15879 signs with the authenticator's attestation key, which decryptKeyTable
            // decrypts from storage, and attaches the certificates. Any other version is signed
            // with the new key pair's own private key.
            if (cmd.getVersion().shortValue() == 15879) {
                krr.setFullAttestation(true);    //flag 설정

                // 복호화한 인증기 키로 서명
                byte[] enc = SecureRandomSource.sign(SecureRandomSource.loadPrivateKey(decryptKeyTable(authenticatorState.getEncryptedAttestationKey()), ustAlg), resp, ustAlg);
                OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.printHex(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""), enc);
                krr.setSignature(enc);

                krr.setAttestationCertificates(bysA);
            } else {
                krr.setFullAttestation(false);    //flag 설정
                // In this branch no certificates are attached, and the assertion is signed by the
                // key it registers.
                krr.setSignature(SecureRandomSource.sign(keyPair.getPrivate(), resp, ustAlg));
            }
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            // The original exception's message is logged but not carried into the rethrown
            // exception.
            throw new TlvException(ByteArrayLabels.decode(""));
        }


        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        return krr;
    }

    /**
     * Builds the registration assertion for a TEE-held key. The header and counters are set as in
     * buildRequestWithKeyPair, the key ID is the TEE alias, and the public key is read from the
     * TEE. Only version 15879 is accepted.
     */
    private static RegAssertion buildRequestWithTee(RegisterCommand cmd, AuthenticatorState authenticatorState, byte[][] bysA, TEE tee, byte[] challenge) throws TlvException {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));

        RegAssertion krr = new RegAssertion();
        krr.setAaid(authenticatorState.getAaid());
        krr.setVersion((short) 1);
        krr.setAuthenticationMode(Tags.TAG_UAF_KEY_REG_DATA);
        krr.setPublicKeyEncoding(authenticatorState.getPublicKeyEncoding());
        krr.setSignatureAlgorithm(authenticatorState.getSignatureAlgorithm());
        krr.setFinalChallengeHash(cmd.getChallenge());

        // The same bytes passed to tee.createKey are used as the key ID, which ties the stored
        // record to the TEE alias.
        krr.setKeyId(challenge);

        krr.setSignCounter(authenticatorState.getCounter());
        krr.setRegCounter(0);


        // A null public key from the TEE, for example when no key exists under this alias, aborts
        // the build with a TlvException.
        PublicKey publicKey = tee.getPublicKey(challenge);

        if (publicKey == null) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            throw new TlvException(ByteArrayLabels.decode(""));
        }

        byte[] encodedKeyPair;
        try {
            encodedKeyPair = SecureRandomSource.encodePublicKey(publicKey, authenticatorState.getPublicKeyEncoding(), authenticatorState.getSignatureAlgorithm());
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            throw new TlvException(ByteArrayLabels.decode(""));
        }

        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + Base64Encoder.encode(encodedKeyPair));
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + Base64Encoder.encode(publicKey.getEncoded()));
        OnePassLogger.printHex(LOG_TAG, encodedKeyPair);

        krr.setPublicKey(encodedKeyPair);

        try {
            byte[] resp = krr.getSignedData();

            short ustAlg = authenticatorState.getSignatureAlgorithm();
            // Only version 15879 is handled here. The new TEE key does not sign its own assertion;
            // the decrypted attestation key does.
            if (cmd.getVersion().shortValue() == 15879) {

                krr.setFullAttestation(true);    //flag 설정
                krr.setSignature(SecureRandomSource.sign(SecureRandomSource.loadPrivateKey(decryptKeyTable(authenticatorState.getEncryptedAttestationKey()), ustAlg), resp, ustAlg));
                krr.setAttestationCertificates(bysA);
            } else {
                OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                // This throw is caught by the surrounding catch, logged, and replaced by a new
                // TlvException.
                throw new TlvException(ByteArrayLabels.decode(""));
            }
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            throw new TlvException(ByteArrayLabels.decode(""));
        }

        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        return krr;
    }

    /**
     * Serializes the assertion and writes it twice under fileName plus a suffix, once as raw bytes
     * and once as Base64URL text in UTF-8. If serialization fails, it logs and returns without
     * writing either file.
     */
    private static void writeDebugDump(RegAssertion krr, String fileName) {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + fileName);

        byte[] pbs = null;
        try {
            pbs = krr.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return;
        }

        // 바이트 배열과 텍스트 형태로 각각 파일에 기록
        FileHelper.writeBytes(pbs, fileName + ByteArrayLabels.decode(""));
        FileHelper.writeText(Base64URLHelper.toText(pbs), fileName + ByteArrayLabels.decode(""), "UTF-8");

        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
    }

    /**
     * Builds a response that carries only the given status. If its serialization throws, the error
     * is logged and null is returned, so callers may pass null back to their own caller.
     */
    private static byte[] buildErrorResponse(short sw) {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + sw);

        RegisterCmdResp cmdResp = new RegisterCmdResp();
        byte[] resp = null;

        cmdResp.setStatus(sw);
        try {
            resp = cmdResp.toBytes();
        } catch (TlvException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));

        return resp;
    }

    /**
     * Decides from the command version whether the authenticator allows this registration. 15879
     * requires full-attestation support, 15880 requires surrogate-attestation support, and any
     * other value is refused.
     */
    private static boolean checkAuthStatus(short status, AuthenticatorState as) {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + status);
        // For example, version 15879 on an authenticator without full-attestation support returns
        // false, and the caller answers with status 7.
        if (status == 15879) {
            if (as.isFullAttestationSupported()) {
                OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                return true;
            } else {
                OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                return false;
            }
        } else if (status == 15880) {
            if (as.isSurrogateAttestationSupported()) {
                OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                return true;
            } else {
                OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
                return false;
            }
        } else {
            OnePassLogger.i(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return false;
        }
    }

    /**
     * Persists a successful registration in two steps. First it raises the authenticator counter
     * by one, then it saves a ChallengeRecord. It returns false at the first step that fails.
     */
    private static boolean storeAuthenticatorData(AuthDataStore authDataStore, AuthenticatorState as, byte[] keyHandle, byte[] publicKey) {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));

        // The new counter is the stored value plus one. For example, 7 becomes 8.
        if (!authDataStore.updateCounter(as.getAaid(), as.getCounter() + 1)) {
            OnePassLogger.w(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + as.getCounter());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return false;
        }


        // The record holds the AAID, the command's getPublicKey value passed in as keyHandle, the
        // assertion key ID passed in as publicKey, and a starting counter of 0.
        ChallengeRecord cr = new ChallengeRecord();
        cr.setAaid(as.getAaid());
        cr.setKhAccessToken(keyHandle);
        cr.setKeyId(publicKey);
        cr.setCounter(0);

        // If this save fails, the counter update above is not rolled back.
        if (!authDataStore.saveChallengeRecord(cr)) {
            OnePassLogger.w(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + cr.toString());


            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return false;
        }


        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));

        return true;
    }

    /**
     * Decrypts a stored attestation key. It parses the hex table into byte arrays, decrypts code
     * with the table entry at index 17 as the AES key, and removes trailing PKCS#7-style padding
     * when present. It returns null when a table entry is null or empty, or when decryption throws
     * ParseException.
     */
    public static byte[] decryptKeyTable(byte[] code) {
        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));

        String hexKey[] = {
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode(""),
                ByteArrayLabels.decode(""), ByteArrayLabels.decode("")
        };

        // The 32-byte rows allocated here are replaced by each parsed entry, so each row's length
        // follows its hex string.
        byte[][] decyptedKeyList = new byte[20][32];

        for (int i = 0; i < hexKey.length; i++) {
            // A single null or empty entry anywhere in the table makes the whole method return
            // null, even if entry 17 is usable.
            if (hexKey[i] == null || hexKey[i].length() == 0)
                return null;

            // Each pair of hex characters becomes one byte. For example, "0a1b" yields {0x0a,
            // 0x1b}, and an odd trailing character is ignored.
            byte[] bytes = new byte[hexKey[i].length() / 2];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) Integer.parseInt(hexKey[i].substring(j * 2, (j * 2) + 2), 16);
            }
            decyptedKeyList[i] = bytes;

        }

        byte[] decryptedBytes = null;
        AesCipher aes = new AesCipher();
        try {
            decryptedBytes = aes.decrypt(code, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, decyptedKeyList[17]);

            // PKCS#7 패딩이 남아 있으면 제거
            byte padSize = decryptedBytes[decryptedBytes.length - 1];
            // The last decrypted byte is read as the pad length. For example, a 32-byte result
            // ending in 03 03 03 is trimmed to 29 bytes.
            boolean necessaryToTrim = false;
            if (padSize != 0) {
                int offset = decryptedBytes.length - 1;
                // The loop checks the last padSize bytes. A mismatch resets the flag and stops the
                // loop, so nothing is trimmed. A last byte of 0x80 or above reads as negative, so
                // the loop never runs and nothing is trimmed.
                for (int i = offset; i > offset - padSize; i--) {
                    // 정상적인 패딩이면, 패딩의 길이만큼 동일한 값이 반복된다.
                    if (decryptedBytes[i] != padSize) {
                        necessaryToTrim = false;
                        break;
                    } else {
                        necessaryToTrim = true;
                    }
                }
            }
            // The trimmed copy keeps the first length minus padSize bytes.
            if (necessaryToTrim) {
                byte[] copy = new byte[decryptedBytes.length - padSize];
                System.arraycopy(decryptedBytes, 0, copy, 0, (decryptedBytes.length - padSize));
                decryptedBytes = copy;
            } else {
                // Without valid padding, the whole decrypted array is copied unchanged.
                byte[] copy = new byte[decryptedBytes.length];
                System.arraycopy(decryptedBytes, 0, copy, 0, (decryptedBytes.length));
                decryptedBytes = copy;
            }

        } catch (ParseException e) {
            OnePassLogger.e(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
            return null;
        }

        OnePassLogger.d(LOG_TAG, ByteArrayLabels.decode(""), ByteArrayLabels.decode(""));
        return decryptedBytes;

    }

    // 진법 범위 안의 숫자 하나를 소문자 문자로 변환, 범위를 벗어나면 '\0'
    private static char toDigit(int value, int radix) {
        // Digits below 10 map to '0' to '9' (value plus 48), and higher digits map to 'a' onward
        // (value plus 87). For example, 11 in radix 16 gives 98, which is 'b'. A value outside 0
        // to radix-1, or a radix outside 2 to 36, gives '\0'.
        if (value < radix && value >= 0) {
            if (radix >= 2 && radix <= 36) {
                if (value < 10) {
                    return (char) (value + 48);
                }
                return (char) (value + 87);
            }
            return '\0';
        }
        return '\0';
    }

    // C0/C1 제어 문자 여부
    private static boolean isControlChar(char c) {
        return c <= '\u009f' && (c <= '\u001f' || c >= '\u007f');
    }

    /**
     * These return the field references themselves, so the caller sees the arrays written by the
     * most recent register call on this instance.
     */
    public byte[] getEncodedPublicKey(){
        return encodedPublicKey;
    }
    public byte[] getSignature(){
        return signature;
    }
}
