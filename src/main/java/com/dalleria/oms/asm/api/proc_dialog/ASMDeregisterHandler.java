/*
 * Runs one authenticator deregistration as a message-driven state machine on an Android Handler.
 * Each stage records its number, does its work, then posts the next stage with sendEmptyMessage,
 * and each failure found in stages 1 to 4 jumps to stage 5 with a status code. Stage 1 opens
 * transactions on both databases, parses the JSON request, looks up the authenticator and may hand
 * control to a dialog helper. Stage 2 checks dialog result flags and builds the command TLV, stage
 * 3 sends it, and stage 4 parses the reply and deletes the registration. Stage 5 commits only on
 * status 0 and returns JSON to the activity, and stage 6 repeats an SDK enrollment reset.
 * setContext and setAdditionalInfo belong before startStage, because the stages pass m_context and
 * m_additionalInfoContext on to helpers.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.rsa.StringTableA;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.TlvException;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.asm.command.DeregisterRequest;
import com.dalleria.oms.asm.command.DeregisterResponse;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.command.DeregisterCommand;
import com.dalleria.oms.auth.command.DeregisterCmdResp;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.change.DeregisterProcessor;

// 탈퇴 핸들러
public class ASMDeregisterHandler extends Handler {
   
    private static final String CLASS_NAME = "ASMDeregisterHandler";

    /* 단계 */
    /** 1. 탈퇴 시작 */
    public static final int Stage1_Start = 1;
    /** 2. 탈퇴 커맨드 생성 */
    public static final int Stage2_GenerateDeregisterCmd = 2;
    /** 3. 탈퇴 호출 */
    public static final int Stage3_CallDeregister = 3;
    /** 3. 탈퇴 호출 */
    public static final int Stage3_CallDeregister_OptionTask = 31;
    /** 4. 탈퇴 커맨드 응답 확인 */
    public static final int Stage4_CheckDeregisterCmdResp = 4;
    /** 5. 탈퇴 응답 반환 */
    public static final int Stage5_ReturnDeregisterResponse = 5;
    /** 6. 재등록 요청   */
    public static final int Stage6_ResetEnrollment = 6;

    /** 현재 단계 */
    int m_currentStage;
    /** 액티비티 */
    private ASMProcessorActivity m_activity;
    /** Payload */
    private String m_strRequest;

    /** Authenticator DB 관리자 */
    AsmDbHelper m_asmDbHelper;
    /** Auth DB 핸들러 */
    AuthDataStore m_authDbHelper;
    /** 컨텍스트 */
    private Context m_context;

    /** 탈퇴 요청  */
    DeregisterRequest m_request;
    /** 탈퇴 입력 객체 */
    DeregisterIn m_deregisterIn;

    /** 탈퇴 커맨드 TLV */
    byte[] m_deregisterCmdTLV;
    /** 탈퇴 응답 TLV */
    byte[] m_deregisterRespTLV;
    /** 인증기 */
    AuthenticatorInfo2 m_authenticator;
    /** 탈퇴 커맨드 응답 */
    DeregisterCmdResp m_deregisterResp;
    /** 상태 */
    private short m_statusCode;

    /** 인증기 추가정보 컨텍스트 */
    AdditionalInfoContext m_additionalInfoContext;

    /** 다이얼로그 helper */
    ASMAccessDlgSDKHelper m_dlgSDKHelper;
    /**
     * Dialog helper created in stage 1 for the two display-value checks; it is given this handler
     * and a mode of 1 or 2.
     */
    ASMAccessSPassDlgHelper mAsmAccessSPassDlgHelper;
    /**
     * Extra data for the SDK helper's resetEnrollment, created lazily in stage 1 and passed again
     * unchanged when stage 6 repeats the call.
     */
    private Bundle mAddInfo = null;

    /**
     * Auth token taken from an incoming message's data in handleMessage and attached to the stage
     * 5 response; getRespAdditionanData clears it after each use so it is not carried into a later
     * response.
     */
    private String AUTH_TOKEN;

    /**
     * Only stores the activity, the raw JSON request and both database helpers; parsing waits
     * until stage 1. The implicit Handler super constructor binds this handler to the creating
     * thread's Looper, so every posted stage runs on that thread.
     */
    public ASMDeregisterHandler(ASMProcessorActivity activity,String request,AsmDbHelper asmDbHelper,AuthDataStore authDbHelper)
    {
        OnePassLogger.d(CLASS_NAME, "ASMDeregisterHandler", DeregisterProcessor.decodeString(""));

        OnePassLogger.i(CLASS_NAME, "ASMDeregisterHandler",
                StringTableA.decodeString("")
                        + request
        );

        this.m_activity                 =   activity;
        this.m_strRequest               =   request;
        this.m_asmDbHelper              =   asmDbHelper;
        this.m_authDbHelper             =   authDbHelper;

        OnePassLogger.d(CLASS_NAME, "ASMDeregisterHandler", DeregisterProcessor.decodeString(""));
    }
    /**
     * 단계 가져오기
     * @return 단계 번호
     */
    public int getCurrentStage()
    {
        OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + m_currentStage);

        return m_currentStage;
    }
    /**
     * 탈퇴 시작
     */
    public void startStage()
    {
        OnePassLogger.d(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString(""));

        // Stage 1 is run by calling handleMessage directly instead of posting, so it executes
        // synchronously on the caller's thread; every later stage is queued.
        Message msg = new Message();
        msg.what = Stage1_Start;
        this.handleMessage(msg);

        OnePassLogger.d(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString(""));
    }

    @Override
    public void handleMessage(Message msg)
    {
        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        // A message whose what is 0 re-runs the current stage; for example, with m_currentStage at
        // 6, a bare message resumes stage 6.
        if(msg.what == 0)
        {
            msg.what = m_currentStage;
        }

        // A token found in the incoming data replaces AUTH_TOKEN until stage 5 uses it; messages
        // without one leave the earlier value in place.
        Bundle msgBundle = msg.getData();
        if(msgBundle != null && msgBundle.getString(StringTableA.decodeString("")) != null) {
            AUTH_TOKEN = msgBundle.getString(DeregisterProcessor.decodeString(""));
        }

        OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + msg.what);

        switch(msg.what)
        {
            case Stage1_Start :     // 1. 탈퇴 시작

                m_currentStage = Stage1_Start;

                // Auth DB 트랜잭션 시작
                m_authDbHelper.beginTransaction();
                // Authenticator DB 트랜잭션 시작
                m_asmDbHelper.beginTransaction();

                // 탈퇴 요청 생성
                m_request = createDeregisterRequest();
                // Parsing failed after both transactions were opened, so status 1 is routed
                // through stage 5, which ends them without marking them successful.
                if(m_request == null)
                {
                    m_statusCode = 1;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                // The parsed input supplies the app ID and key ID used by every later stage.
                m_deregisterIn = m_request.getDeregisterIn();

                short authIdx = m_request.getAuthenticatorIndex();

                m_authenticator = m_asmDbHelper.getAuthenticator(authIdx);

                // An authenticator index with no database record fails with status 1 before any
                // dialog is shown.
                if(m_asmDbHelper.getAuthenticator(authIdx) == null)
                {

                    m_statusCode = 1;

                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    break;
                }
                // For this display-value match a dialog helper in mode 1 opens the deregistration
                // input dialog and stage 1 stops here; stage 2 later reads result flags from the
                // data of whatever message arrives next.
                if("".equals(m_authenticator.getTcDisplay())) {
                    mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 1, m_additionalInfoContext, m_deregisterIn.getAppID());
                    mAsmAccessSPassDlgHelper.setContext(m_context);
                    mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getTcDisplay().getBytes(), msg.getData(), null);
                    break;
                }
                // Same dialog flow, with mode 2, for the second display-value match.
                if("".equals(m_authenticator.getTcDisplay())) {
                    mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 2, m_additionalInfoContext, m_deregisterIn.getAppID());
                    mAsmAccessSPassDlgHelper.setContext(m_context);
                    mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getTcDisplay().getBytes(), msg.getData(), null);
                    break;
                }
                // When this condition holds and the SDK helper is obtained, an enrollment reset is
                // requested and stage 1 ends; otherwise control falls through to posting stage 2.
                if(!"".equals(m_authenticator.getTcDisplay()) && !"".equals(m_authenticator.getTcDisplay())) {
                    if("".equals(m_authenticator.getTcDisplay()) || "".equals(m_authenticator.getTcDisplay())
                            || "".equals(m_authenticator.getTcDisplay()) || "".equals(m_authenticator.getTcDisplay())) {
                        m_dlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, m_authenticator.getTcDisplay(), m_activity);

                        if(m_dlgSDKHelper != null) {
                            OnePassLogger.i(CLASS_NAME,
                                    StringTableA.decodeString(""),
                                    DeregisterProcessor.decodeString(""));

                            // Stage 6 is recorded before the reset so that a later message with
                            // what 0 repeats the reset through stage 6.
                            m_currentStage = Stage6_ResetEnrollment;
                            if(mAddInfo == null) {
                                mAddInfo = new Bundle();
                            }
                            mAddInfo.putString("aaid", m_authenticator.getTcDisplay());
                            mAddInfo.putString("key_id", m_deregisterIn.getKeyID());

                            // Transaction and device IDs are added only when setAdditionalInfo
                            // supplied a context.
                            if(m_additionalInfoContext != null) {
                                mAddInfo.putString("transaction_id",m_additionalInfoContext.getTrId());
                                mAddInfo.putString("device_id",m_additionalInfoContext.getDeviceId());
                            }

                            m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);

                            OnePassLogger.d(CLASS_NAME,
                                    StringTableA.decodeString(""),  DeregisterProcessor.decodeString(""));
                            // Returns without posting stage 2; the flow continues only when
                            // another message reaches this handler.
                            return;
                        }
                    }
                } else {
                    // When the outer condition fails, a PIN dialog helper resets enrollment for
                    // this key ID with false as its second argument, and stage 1 then posts stage
                    // 2 at once without waiting.
                    ASMAccessDlgHelper pinDlgHelper = new ASMAccessPinDlgHelper( m_activity, m_asmDbHelper, m_authDbHelper, this);
                    pinDlgHelper.setContext(m_context);

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("key_id", m_deregisterIn.getKeyID());
                    pinDlgHelper.resetEnrollment(m_authenticator.getTcDisplay(), false, bundle1);
                }

                this.sendEmptyMessage(Stage2_GenerateDeregisterCmd);
                break;

            case Stage2_GenerateDeregisterCmd :     // 2. 탈퇴 커맨드 생성 요청


                m_currentStage = Stage2_GenerateDeregisterCmd;

                // A message posted with sendEmptyMessage carries an empty data bundle, so all four
                // flags read false and the flow goes on to build the command; only messages
                // carrying dialog results can set them. The first true flag, in the order checked,
                // decides the status.
                Bundle data = msg.getData();

                if(data.getBoolean("usercancel"))
                {
                    // 사용자 취소
                    m_statusCode = 3;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                else if(data.getBoolean("samsungfail"))
                {
                    // Samsung Pass 실패 코드에 10000 을 더해 반환
                    m_statusCode = (short) (data.getShort("samsungfailcode") + 10000);

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.w(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }
                else if(data.getBoolean("verifyfail"))
                {
                    // 생체 인증 실패
                    m_statusCode = 254;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.w(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }
                else if(data.getBoolean("wrapfail"))
                {
                    // 키 래핑 실패
                    m_statusCode = 253;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    return;
                }

                // Key handle access token 생성
                byte[] keyHandleAccessToken = createKHAccessToken(m_authenticator.getTcDisplay());
                if(keyHandleAccessToken == null)
                {
                    m_statusCode = 2;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.w(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                // 탈퇴 커맨드 TLV 생성
                m_deregisterCmdTLV = createDeregisterCmdTLV(keyHandleAccessToken);
                if(m_deregisterCmdTLV == null)
                {
                    m_statusCode = 1;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.w(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                // 다음 단계로
                this.sendEmptyMessage(Stage3_CallDeregister);

                break;

            case Stage3_CallDeregister :        // 3. 탈퇴 호출

                m_currentStage = Stage3_CallDeregister;

                // 탈퇴 커멘드 요청
                DeregisterProcessor proc = new DeregisterProcessor();
                // The deregister call runs synchronously on this handler's thread; its raw TLV
                // reply is kept for stage 4 to parse.
                m_deregisterRespTLV = proc.deregister(m_context, m_deregisterCmdTLV);

                this.sendEmptyMessage(Stage4_CheckDeregisterCmdResp);
                break;

            case Stage4_CheckDeregisterCmdResp :    // 4. 탈퇴 응답 확인

                m_currentStage = Stage4_CheckDeregisterCmdResp;

                // 커맨드 설정
                try {
                    // A malformed reply TLV maps to status 1.
                    m_deregisterResp = DeregisterCmdResp.parse(m_deregisterRespTLV);
                }
                catch (TlvException e)
                {
                    OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + e.getMessage());

                    m_statusCode = 1;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                // Any non-zero authenticator result code is reported as status 1; the
                // authenticator's own code is not passed on.
                if(m_deregisterResp.getResultCode() != 0)
                {
                    OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

                    m_statusCode = 1;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                // 관리자 DB에서 삭제
                if(!m_asmDbHelper.deleteRegistration(m_deregisterIn.getAppID(), m_deregisterIn.getKeyID()))
                {
                    OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

                    m_statusCode = 1;

                    // 탈퇴 응답 생성으로 이동
                    this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                // Status 0 is set only after both the authenticator reply and the registration
                // delete succeed; the delete stays uncommitted until stage 5 ends the
                // transactions.
                m_statusCode = 0;

                // 탈퇴 응답 생성으로 이동
                this.sendEmptyMessage(Stage5_ReturnDeregisterResponse);

                break;

            case Stage5_ReturnDeregisterResponse :  // 5. 탈퇴 응답
            {
                m_currentStage = Stage5_ReturnDeregisterResponse;

                // 응답 생성
                DeregisterResponse resp = new DeregisterResponse();
                resp.setStatusCode(m_statusCode);

                // 성공 시에만 트랜잭션 확정
                if (m_statusCode == 0) {
                    // Both helpers are marked in the same order in which stage 1 opened them.
                    m_authDbHelper.setTransactionSuccessful();
                    m_asmDbHelper.setTransactionSuccessful();
                }
                try {
                    // Ending the transactions keeps or discards the stage 4 delete; if an end call
                    // throws, stage 5 returns before any response is sent to the client.
                    m_authDbHelper.endTransaction();
                    m_asmDbHelper.endTransaction();
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + e.getMessage());
                    OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
                    return;
                }

                String resultJsonString = resp.toJSON();
                OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + resultJsonString);

                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("message", resultJsonString);
                // Building the additional data also clears AUTH_TOKEN.
                bundle.putString(StringTableA.decodeString(""), getRespAdditionanData().toJSON());

                result.putExtras(bundle);

                // The bundle goes to the activity with RESULT_OK whatever the status; the status
                // code inside the JSON message is what tells success from failure.
                m_activity.responseToFidoClient(bundle, Activity.RESULT_OK);

            }
            break;
            case Stage6_ResetEnrollment :
            {
                m_currentStage = Stage6_ResetEnrollment;

                // Repeats the SDK reset with the new message data and the stored mAddInfo; with no
                // SDK helper from stage 1 it fails with status 1.
                if(m_dlgSDKHelper != null) {

                    OnePassLogger.i(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString(""));

                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);

                }else{
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                }
                break;
            }
        }

        OnePassLogger.d(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString(""));
    }

    /**
     * 트랜잭션 id, 디바이스 id 등 추가 정보 설정
     *
     * @param info
     */
    public void setAdditionalInfo(AdditionalInfoContext info)
    {
        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        this.m_additionalInfoContext = info;

        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
    }

    public void release()
    {
        OnePassLogger.d(CLASS_NAME, "release", StringTableA.decodeString(""));

        // With the activity cleared, a stage 5 message handled afterwards cannot reach it, so
        // release belongs after stage 5 has replied.
        this.m_activity = null;
        this.m_context = null;

        if(m_dlgSDKHelper != null)
            m_dlgSDKHelper.release();

        OnePassLogger.d(CLASS_NAME, "release", DeregisterProcessor.decodeString(""));
    }
    /**
     * 컨텍스트 설정
     *
     * @param context
     */
    public void setContext(Context context)
    {
        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        this.m_context = context;

        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
    }

    /**
     * 탈퇴 요청 생성
     *
     * @return  탈퇴 요청, 실패시 null반환
     */
    private DeregisterRequest createDeregisterRequest() {

        OnePassLogger.d(CLASS_NAME,
                StringTableA.decodeString(""),
                DeregisterProcessor.decodeString(""));

        DeregisterRequest deregisterReq = null;

        // 탈퇴 요청 파싱
        try {
            // Any exception from parsing, not only JSON errors, is logged and turned into null,
            // which stage 1 reports as status 1.
            deregisterReq = DeregisterRequest.fromJSON(m_strRequest);
        }
        catch (Exception e)
        {
            OnePassLogger.e(CLASS_NAME,
                    StringTableA.decodeString(""),
                    DeregisterProcessor.decodeString("") + e.getMessage());

            OnePassLogger.d(CLASS_NAME,
                    StringTableA.decodeString(""),
                    DeregisterProcessor.decodeString(""));

            return null;
        }

        OnePassLogger.d(CLASS_NAME,
                StringTableA.decodeString(""),  DeregisterProcessor.decodeString(""));

        return deregisterReq;
    }

    /**
     * key handle access token 생성
     *
     * @return  key handle access token, 실패시 null반환
     */
    private byte[] createKHAccessToken(String aaid)
    {
        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + aaid);

        // Combines the app ID bytes, the ASM token stored for this aaid, and the persona and
        // caller IDs derived from m_context; relies on m_deregisterIn from stage 1 and on
        // setContext.
        byte[] kh = ASMUtility.generateKHAccessToken(m_deregisterIn.getAppID().getBytes(), m_asmDbHelper.getASMToken(aaid), ASMUtility.getPersonaId(m_context),
                ASMUtility.getCallerID(m_context));

        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        return kh;
    }

    /**
     * 탈퇴 커맨드 TLV 생성
     *
     * @param keyHandleAccessToken key handle access token
     * @return  탈퇴 커맨드 TLV, 실패시 null반환
     */
    private byte[] createDeregisterCmdTLV(byte[] keyHandleAccessToken)
    {
        // Builds the command from the authenticator index narrowed to a byte (only the low 8 bits
        // kept, so 3 stays 3 and 300 becomes 44), the app ID bytes as app data, the key ID decoded
        // from base64url as key handle, and the access token in the signature slot.
        OnePassLogger.d(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString(""));

        // 탈퇴 커맨드 생성
        DeregisterCommand deregisterCmd = new DeregisterCommand();

        // set user idx(인증기 고유번호)
        deregisterCmd.setUserIndex((byte) m_request.getAuthenticatorIndex().shortValue());

        // set app data
        deregisterCmd.setAppData(m_deregisterIn.getAppID().getBytes());

        // set key handle
        deregisterCmd.setKeyHandle(Base64URLHelper.decode(m_deregisterIn.getKeyID()));

        // set key handle access token
        deregisterCmd.setSignature(keyHandleAccessToken);

        // 커맨드를 TLV로 변경
        try
        {
            byte[] cmdTLV = deregisterCmd.serialize();

            OnePassLogger.d(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString(""));

            return cmdTLV;
        }
        catch (TlvException e)
        {
            OnePassLogger.e(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, DeregisterProcessor.decodeString(""), StringTableA
                    .decodeString(""));
            return null;
        }
    }
    /**
     * ASM 에러 코드 가져오기
     *
     * @param statusCode    에러 코드
     * @return  ASM 에러 코드
     */
    private short getASMErrorCode(Short statusCode)
    {
        // Maps a status to its ASM form: 2 is returned unchanged and every other value is negated,
        // so 1 becomes -1 and 0 stays 0; a null argument fails on unboxing.
        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + statusCode);

        // 2 는 그대로 반환, 그 외에는 부호를 바꿔 반환
        if(statusCode == 2)
        {
            OnePassLogger.e(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

            OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

            return 2;
        }

        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        // Negation happens in int before narrowing, so -32768 becomes 32768 and casts back to
        // -32768.
        return (short) (statusCode * -1);
    }
    /**
     * 재등록 요청
     * @param aaid aaid
     * @param keyId keyHandle
     */
    public static void ResetEnrollment(String aaid, String keyId )
    {
        // Static reset that needs no handler instance: for an aaid accepted by isPreDlgHelper it
        // builds a PIN dialog helper with null activity, databases and handler, then requests a
        // reset for keyId with false as the second argument; aaids rejected by isPreDlgHelper
        // cause no reset.
        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));

        OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + aaid);
        OnePassLogger.i(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString("") + keyId);

        if(ASMAccessDlgHelper.isPreDlgHelper(aaid))
        {
            ASMAccessDlgHelper proc = null;
            if(aaid.contains(""))
                proc = new ASMAccessPinDlgHelper(null, null, null,
                        null);

            // null 아니면 처리
            if(proc != null)
            {
                Bundle info = new Bundle();
                info.putString("key_id", keyId);
                proc.resetEnrollment(aaid, false, info);
            }
        }

        OnePassLogger.d(CLASS_NAME, StringTableA.decodeString(""), DeregisterProcessor.decodeString(""));
    }

    private ResponseDataFromASMContext getRespAdditionanData() {
        // Includes the auth token only when ASMUtility reports the pass module as loaded; the
        // token is cleared either way, so a response can only carry a token received since the
        // previous response.
        ResponseDataFromASMContext addContext = new ResponseDataFromASMContext();

        if(ASMUtility.isLoadedSamsungPass()) {
            addContext.setAuthToken(AUTH_TOKEN);
        }

        AUTH_TOKEN = null;

        return addContext;
    }

}
