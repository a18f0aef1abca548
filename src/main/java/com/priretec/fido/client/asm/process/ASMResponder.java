/*
 * Turns the raw responses that ASMs send back into stored state and, once every expected answer is
 * in, into the result that goes back to the UAF client. Each handler parses the response text into
 * an ASMResponse and passes any nonzero status to throwOnError. GetInfo stores authenticator infos
 * on the ASM chosen by the handle, and GetRegistration stores app registrations on it. Register,
 * authenticate and deregister each count their responses and collect auth tokens in static fields.
 * When a count equals the matching ASMRequester send count, the handler builds the result bundle
 * and hands it to UAFClient.sendResult. The register and authenticate paths also reset
 * ASMRequester's send counts and this class's static state.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priretec.fido.client.asm.protocol.ASMResponse;
import com.priretec.fido.client.asm.protocol.AuthenticateOut;
import com.priretec.fido.client.asm.protocol.GetInfoOut;
import com.priretec.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.fido.client.asm.protocol.RegisterOut;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.protocol.RegistrationResponse;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.tokenmanager.TokenManagerText;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

import java.util.ArrayList;

public class ASMResponder {
    private static final String CLASS_NAME = "ASMResponder";
    /**
     * Registration assertions from each register response, kept in arrival order until the last
     * expected response arrives. They live in a static list, so they outlast a single call and are
     * emptied only by reset.
     */
    private static ArrayList<AuthenticatorRegistrationAssertion> regAssertion = new ArrayList<AuthenticatorRegistrationAssertion>();
    /**
     * Sign assertions from each authenticate response, gathered the same way as regAssertion and
     * cleared by reset.
     */
    private static ArrayList<AuthenticatorSignAssertion> authAssertion = new ArrayList<AuthenticatorSignAssertion>();

    /**
     * Auth tokens taken by addAuthToken from the intent of every register, authenticate or
     * deregister response. reset replaces this list with a new one instead of clearing it.
     */
    private static ArrayList<String> AUTH_TOKENS = new ArrayList<String>();

    /**
     * Number of responses received so far for each operation. The handlers compare these with
     * ASMRequester's send counts to spot the last response. Only reset sets them back to zero.
     */
    private static int regRecvCount = 0;
    private static int authRecvCount = 0;
    private static int deregRecvCount = 0;

    /**
     * The handle h carries the ASM index offset by 134217728. For example, h = 134217730 gives
     * index 2, and that ASM receives the infos. A failed status stops the call through
     * throwOnError before any ASM state changes. A success adds one to ASMManager.currentASMCount.
     */
    public static void handleGetInfo(Context ctx, int h, String res, boolean autoCancel) throws UAFException {
        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + h);
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + res);
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + autoCancel);

        // 핸들에서 ASM 인덱스를 구한다
        int index = h - 134217728;
        ASM asm = ASMManager.getAsmList().elementAt(index);

        ASMResponse asmResponse = new ASMResponse(AttestationCertificateChain.decode(""));
        asmResponse.parse(res);
        int cd = asmResponse.getStatusCode();
        // Error codes that throwOnError does not map, such as 4, return without an exception. For
        // those codes the method goes on down the normal path.
        if (cd != 0) {
            // onError 처리
            OnePassLogger.e(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            throwOnError(cd);
        }
        // 정상처리

        GetInfoOut out = (GetInfoOut) asmResponse.getResponseData();
        AuthenticatorInfo[] infos = out.getAuthenticators();
        // In strict mode an empty or null authenticator list is reported as UAFException(5). In
        // relaxed mode it fails only when autoCancel is set, ASMManager's info array is empty and
        // the list is empty. In every other relaxed case the list is passed on unchanged.
        if (SdkConfig.isRelaxedAsmCheck() == false) {
            if (infos == null || infos.length == 0) {
                OnePassLogger.e(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
                OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
                throw new UAFException(5);
            }
        } else {
            if (autoCancel == true) {
                String[] infoStrArray = ASMManager.getAsmInfoArray();
                if (infoStrArray.length <= 0) {
                    if (infos == null || infos.length == 0) {
                        OnePassLogger.e(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
                        OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
                        throw new UAFException(5);
                    }
                }
            }
        }

        // 설정된 AAID와 일치하는 인증기만 사용한다
        if (SdkConfig.getAllowedAaids() != null && SdkConfig.getAllowedAaids().length > 0) {
            AuthenticatorInfo[] infos2 = new AuthenticatorInfo[SdkConfig.getAllowedAaids().length];
            int cnt = 0;

            for (AuthenticatorInfo i : infos) {
                for (String j : SdkConfig.getAllowedAaids()) {
                    if (i.getAaid().equals(j)) {
                        infos2[cnt] = i;
                        cnt++;
                        break;
                    }
                }
            }

            OnePassLogger.i(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode("") + cnt);

            if (cnt > 0) {
                asm.setAuthenticatorInfos(infos2);
            } else {
                asm.setAuthenticatorInfos(infos);
            }
        } else {
            asm.setAuthenticatorInfos(infos);
        }

        // Counted only after the infos are stored, so a response that threw above is never
        // counted.
        ++ASMManager.currentASMCount;

        OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
    }

    /**
     * The handle packs the ASM index into bits 16 to 23 and a key into the low 16 bits, offset by
     * 32768. Example: h = 0x00028005 gives index 2 and key 32773 - 32768 = 5. The app
     * registrations are stored under that key on that ASM.
     */
    public static void handleGetRegistration(int h, String res) throws UAFException {
        OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
        OnePassLogger.i(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode("") + h);
        OnePassLogger.i(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode("") + res);

        // 핸들에서 ASM 인덱스와 키를 구한다
        int index = ((h >>> 16) & 0xFF);
        int key = ((h & 0xFFFF) - 32768);

        ASMResponse asmResponse = new ASMResponse(TokenManagerText.decode(""));
        asmResponse.parse(res);
        int cd = asmResponse.getStatusCode();
        if (cd != 0) {
            // 오류 처리
            OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            throwOnError(cd);
        }

        GetRegistrationOut out = (GetRegistrationOut) asmResponse.getResponseData();
        // Registrations are stored only when the response carries them. The counter below still
        // goes up, so every successful response is counted exactly once.
        if (out != null && out.getAppRegs() != null) {
            ASM asm = ASMManager.getAsmList().get(index);
            asm.setAppRegs(key, out.getAppRegs());
        }

        ++ASMManager.currentAppRegisterCount;

        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
    }

    /**
     * Passing the request intent's extras lets throwOnError add a failure count or a server
     * message to the exception. The final response triggers the combined RegistrationResponse;
     * earlier responses are only stored.
     */
    public static void handleRegister(Context ctx, String res, Intent i, boolean finishActivity) throws UAFException {
        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + res);
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + finishActivity);

        ASMResponse asmResponse = new ASMResponse(AttestationCertificateChain.decode(""));
        asmResponse.parse(res);

        int cd = asmResponse.getStatusCode();
        if (cd != 0) {
            OnePassLogger.e(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            throwOnError(cd,i.getExtras());
        }

        // RawResponse에서 인증기에서 응답한 정보를 Parsing한다.
        RegisterOut out = (RegisterOut) asmResponse.getResponseData();
        // 해당 정보를 AuthenticatorRegistrationAssertion으로 변환시킨다.
        AuthenticatorRegistrationAssertion ara = new AuthenticatorRegistrationAssertion();
        // The ASM's assertion and extensions are copied into the protocol object that goes into
        // the final response.
        ara.setAssertion(out.getAssertion());
        ara.setExtensions(out.getExts());

        // 변환된 정보를 저장한다.
        regAssertion.add(ara);
        ++regRecvCount;

        // The token is recorded before the completion check so that the last response's token is
        // also in the array that is sent.
        addAuthToken(i);

        // 등록에 대한 결과값 취합
        if (ASMRequester.getRegSendCount() == regRecvCount) {
            // 모든 인증기로 부터 응답을 받았다

            processFinalChallenge(i);

            RegistrationResponse rr = new RegistrationResponse();

            // FinalChallenge값을 넣어줘야한다.
            rr.setHeader(UAFProcessor.getRegistrationRequest().getHeader());
            rr.setFcParams(UAFProcessor.getFinalChallenge());
            
            // Assertions are added in the order their responses arrived, not the order the
            // requests were sent.
            for (int idx = 0; idx < regAssertion.size(); ++idx) {
                rr.addAssertion(regAssertion.get(idx));
            }

            // 작성한 RegistrationResponse를 UAFMessage에 추가한다
            UAFMessage um = new UAFMessage();
            um.setUafProtocolMessage(rr.toJson());

            // The result bundle holds the operation type, the serialized UAF message, error code
            // 0, a string copied from the request intent and the collected token array.
            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intent.putExtra("message", um.toJson());
            intent.putExtra("errorCode", (short) 0);
            intent.putExtra(TokenManagerText.decode(""), i.getStringExtra(AttestationCertificateChain.decode("")));

            String[] authToken = new String[AUTH_TOKENS.size()];
            authToken = AUTH_TOKENS.toArray(authToken);
            intent.putExtra(TokenManagerText.decode(""), authToken);

            // ASMRequester를 종료해야한다.
            ASMRequester.resetAllSendCounts();
            reset();

            // When finishActivity is true, ctx must be an Activity; any other Context makes the
            // cast throw ClassCastException.
            if (finishActivity == true) {
                ((Activity) ctx).finish();
            }
            UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_OK);
        }

        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
    }

    /**
     * Works the same way as handleRegister, but collects sign assertions, compares with the
     * authenticate send count and builds an AuthenticationResponse.
     */
    public static void handleAuthenticate(Context ctx, String res, Intent i, boolean finishActivity) throws UAFException {
        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + res);
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + finishActivity);

        ASMResponse asmResponse = new ASMResponse(AttestationCertificateChain.decode(""));
        asmResponse.parse(res);

        int cd = asmResponse.getStatusCode();
        // ASM Exception 처리
        if (cd != 0) {
            OnePassLogger.e(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            throwOnError(cd,i.getExtras());
        }

        AuthenticateOut out = (AuthenticateOut) asmResponse.getResponseData();
        AuthenticatorSignAssertion asa = new AuthenticatorSignAssertion();
        asa.setAssertion(out.getAssertion());
        asa.setExtensions(out.getExts());

        authAssertion.add(asa);
        ++authRecvCount;

        addAuthToken(i);

        // The last expected response triggers the combined response; earlier responses are only
        // stored.
        if (ASMRequester.getAuthSendCount() == authRecvCount) {
            processFinalChallenge(i);

            AuthenticationResponse ar = new AuthenticationResponse();

            // The header comes from the authentication request UAFProcessor is handling.
            ar.setHeader(UAFProcessor.getAuthenticationRequest().getHeader());
            ar.setFcParams(UAFProcessor.getFinalChallenge());

            for (int idx = 0; idx < authAssertion.size(); ++idx) {
                ar.addAssertion(authAssertion.get(idx));
            }

            // 작성한 AuthenticationResponse를 UAFMessage에 추가한다
            UAFMessage um = new UAFMessage();
            um.setUafProtocolMessage(ar.toJson());

            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intent.putExtra("message", um.toJson());
            intent.putExtra("errorCode", (short) 0);
            intent.putExtra(TokenManagerText.decode(""), i.getStringExtra(AttestationCertificateChain.decode("")));

            String[] authToken = new String[AUTH_TOKENS.size()];
            authToken = AUTH_TOKENS.toArray(authToken);
            intent.putExtra(TokenManagerText.decode(""), authToken);

            ASMRequester.resetAllSendCounts();
            reset();

            if (finishActivity == true) {
                ((Activity) ctx).finish();
            }
            UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_OK);
        }

        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
    }

    /**
     * A deregister response has no assertion to keep. Only the counter and the token list change,
     * and the final bundle carries no message extra.
     */
    public static void handleDeregister(Context ctx, String res, Intent i, boolean finishActivity) throws UAFException {
        OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
        OnePassLogger.i(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode("") + res);
        OnePassLogger.i(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode("") + finishActivity);

        ASMResponse asmResponse = new ASMResponse(null);
        asmResponse.parse(res);

        // Status 1 counts as success here, so it is counted like 0. Passed to throwOnError, it
        // would have become UAFException(255).
        int cd = asmResponse.getStatusCode();
        // ASM Exception 처리
        if (cd != 0
            // 상태 코드 1은 오류로 처리하지 않는다
            && cd != 1) {
            OnePassLogger.e(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            throwOnError(cd);
        }

        ++deregRecvCount;

        addAuthToken(i);

        // Completion is found by comparing with the deregister send count. When the counts differ,
        // the else branch logs both numbers.
        if (ASMRequester.getDeRegSendCount() == deregRecvCount) {
            OnePassLogger.i(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));

            processFinalChallenge(i);

            Intent intent = new Intent();
            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intent.putExtra("errorCode", (short) 0);
            intent.putExtra(TokenManagerText.decode(""), i.getStringExtra(AttestationCertificateChain.decode("")));

            String[] authToken = new String[AUTH_TOKENS.size()];
            authToken = AUTH_TOKENS.toArray(authToken);
            intent.putExtra(TokenManagerText.decode(""), authToken);

            if (finishActivity == true) {
                ((Activity) ctx).finish();
            }
            UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_OK);
        } else {
            OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + ASMRequester.getDeRegSendCount());
            OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + deregRecvCount);
        }

        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
    }

    // ASM 상태 코드를 UAFException으로 변환한다
    private static void throwOnError(int cd,Bundle extras) throws UAFException {
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + cd);
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode("") + extras);

        if (cd == 1) {
            throw new UAFException(255);
        } else if (cd == 2) {
            throw new UAFException(1);
        } else if (cd == 3) {
            throw new UAFException(3);
        } else if (cd == 254) {

            UAFException ex = new UAFException(241, AttestationCertificateChain.decode(""));

            // 실패한 횟수를 추가해줌
            if (extras != null) {
                ex.setFailedCount(extras.getString(TokenManagerText.decode("")));
            }

            throw ex;

        } else if (cd == 253) {
            String msg = AttestationCertificateChain.decode("");
            String serverDetailMsg = null;
            // With extras, the server's resultMsg is used, or a default string when that key is
            // missing. Without extras, the fixed message above is used.
            if (extras != null) {
                serverDetailMsg = extras.getString("resultMsg", TokenManagerText.decode(""));
            } else {
                serverDetailMsg = msg;
            }
            throw new UAFException(240, serverDetailMsg);
        } else if(cd == 239) {
            throw new UAFException(239, AttestationCertificateChain.decode(""));
        } else if(cd == 252) {
            throw new UAFException(242, TokenManagerText.decode(""));
        } else if(cd == 251) {
            throw new UAFException(243, AttestationCertificateChain.decode(""));
        } else if (cd >= 10000 && cd < 30000) {
            throw new UAFException(cd);
        } else if (cd < 0) {
            // With extras, the negated code carries the server's resultMsg; without them, it
            // carries only the code.
            if (extras != null) {
                String msg = extras.getString("resultMsg", TokenManagerText.decode(""));
                throw new UAFException(cd * -1, msg);
            } else {
                throw new UAFException(cd * -1);
            }
        }
    }

    /**
     * Without extras: code 254 carries no failure count, 253 uses the fixed message and negative
     * codes carry no message.
     */
    public static void throwOnError(int cd) throws UAFException {
        throwOnError(cd, null);
    }

    /**
     * Clears the assertions, the three receive counters and the token list of this class only.
     * ASMRequester's send counts are reset by their own call.
     */
    public static void reset() {
        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));

        regAssertion.clear();
        authAssertion.clear();
        deregRecvCount = 0;
        authRecvCount = 0;
        regRecvCount = 0;
        AUTH_TOKENS = new ArrayList<String>();

        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
    }

    /**
     * Clears SdkConfig's extras first, even when the intent is null. A final challenge found in
     * the intent's JSON result data replaces UAFProcessor's challenge only when it is non-null and
     * non-empty. In every other case the existing challenge stays.
     */
    private static void processFinalChallenge(Intent i) {
        OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
        SdkConfig.setExtras(null);

        if (i == null) {
            OnePassLogger.w(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            return;
        }

        // FinalChallenge 처리
        String resultData = i.getExtras().getString(TokenManagerText.decode(""));
        if (resultData == null) {
            OnePassLogger.w(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            return;
        }

        ResponseDataFromASMContext res = ResponseDataFromASMContext.fromJSON(resultData);
        String challenge = res.getFinalchallenge();
        if (challenge != null && !challenge.isEmpty()) {
            OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            UAFProcessor.setFinalChallenge(challenge);
        }

        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
    }

    /**
     * Returns before touching SdkConfig when the intent is null. Otherwise it clears SdkConfig's
     * extras, reads the JSON result data and appends its auth token when one is present. Missing
     * data or a null token adds nothing, so the array can hold fewer tokens than there were
     * responses.
     */
    private static void addAuthToken(Intent i) {
        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));

        if (i == null) {
            OnePassLogger.w(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            return;
        }

        SdkConfig.setExtras(null);
        if (i == null) {
            OnePassLogger.w(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.decode(""), TokenManagerText.decode(""));
            return;
        }

        // AuthToken 처리
        String resultData = i.getExtras().getString(AttestationCertificateChain.decode(""));
        if (resultData == null) {
            OnePassLogger.w(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
            return;
        }

        // Recreates the list if it is null, so the add below has a list to write to.
        if (AUTH_TOKENS == null) {
            AUTH_TOKENS = new ArrayList<String>();
        }

        ResponseDataFromASMContext res = ResponseDataFromASMContext.fromJSON(resultData);
        final String token = res.getAuthToken();
        if (token != null) {
            AUTH_TOKENS.add(token);
        }

        OnePassLogger.d(CLASS_NAME, TokenManagerText.decode(""), AttestationCertificateChain.decode(""));
    }
}
