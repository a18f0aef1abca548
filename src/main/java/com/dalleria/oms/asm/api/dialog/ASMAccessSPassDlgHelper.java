/*
 * Connects an authenticator processor activity to the external biometric screen
 * SPassManagerActivitry for the setup, register, authenticate and deregister flows. Each dialog
 * method is called twice. With empty extras it launches the screen, passing the verify type, job,
 * app id and additional info. With the returned extras it turns the result code into a Message for
 * the flow's handler. On success, the returned bytes go through getRealWrapKey and then
 * getRealPassCode, and the recovered pass code is compared with the one stored for the key id.
 * Register overwrites a differing stored code, while authenticate and deregister clear it and
 * report a wrap failure.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.rsa.SecureRandomSource;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.utility.crypto.CipherEngine;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.RegistrationData;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.db.KeyInfoReader;
import com.dalleria.oms.auth.change.UvTokenProvider;

import java.util.Arrays;

/**
 * Dialog helper for the biometric path. It reuses the inherited context, activity, handler,
 * database helpers and wrong-passcode counter, and adds the verify type, job and app id fixed at
 * construction.
 */
public class ASMAccessSPassDlgHelper extends ASMAccessDlgHelper {
    private static final String CLASS_NAME = "ASMAccessSPassDlgHelper";

    //삼성패스 입력창으로 전송할 필드 정의
    public static final String VERIFY_TYPE = "veriyType"; //생체정보 식별자(1: 지문 2: 홍채 )
    /**
     * Used only by openSetupDialog, which stores the string "reg" under the key "reg" as both key
     * and value, marking the launch as a registration setup.
     */
    public static final String REG_TYPE = "reg"; //등록인지 인증인지 판별
    public static final String ADDIDTIONAL_INFO = "additionalInfo";
    /**
     * Added to a launch intent only when mAppId is neither null nor blank after trimming.
     */
    public static final String APPID_TYPE = "appid"; //인증 또는 등록하고자하는 appid
    /**
     * Written by the register, authenticate and deregister launches with a per-flow value;
     * openSetupDialog writes REG_TYPE instead.
     */
    public static final String SERVICE_TYPE = "serviceType"; // 등록인지 인증인지 전달
    /**
     * Added to a launch intent only when mJob is neither null nor blank after trimming.
     */
    public static final String JOB_TYPE = "job"; //등록인지 인증 , 인증 후 제거하는 명령어 수행 타입 판별




    /**
     * Selects the biometric: 1 is fingerprint and 2 is iris, going by the branches in
     * isEnrollment. Any other value makes isEnrollment return false. The value is also forwarded
     * unchanged in every launch intent.
     */
    public int mVerifyType;
    /**
     * Created once per helper in the constructor and used only for the evaluate and enrollment
     * checks. The dialogs themselves are launched by class reference, not through this instance.
     */
    private SPassManagerActivitry mPassManafer;
    /**
     * Stays null unless the additional info supplies a non-null job type.
     */
    private String mJob = null;
    /**
     * Stored exactly as passed, so it may be null or blank; the launch code checks for both before
     * forwarding it.
     */
    private String mAppId = null;
    /**
     * May be null. When it is not null, each launch serializes it with toJSON under the key
     * "additionalinfo".
     */
    private AdditionalInfoContext mAdditailnalInfo;



    /**
     * Instantiates a new asm access s pass dlg helper.
     */
    public ASMAccessSPassDlgHelper(ASMProcessorActivity activity, AsmDbHelper asmDbHelper,
                                   AuthDataStore authDbHelper,
                                   Handler handler,
                                   int vrifyType,
                                   AdditionalInfoContext additailnalInfo,
                                   String appId) {
        // The parent constructor must run first; it supplies m_context, m_activity, m_handler and
        // m_authDbHelper, which every method below relies on.
        super(activity,asmDbHelper,authDbHelper,handler);
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, AuthenticatorState.decode(""));
        OnePassLogger.i(CLASS_NAME, CLASS_NAME, KeyInfoReader.xorDecode("")+vrifyType);
        OnePassLogger.i(CLASS_NAME, CLASS_NAME, AuthenticatorState.decode("")+appId);

        // Not validated here, so a value other than 1 or 2 is accepted and only shows its effect
        // later in isEnrollment.
        mVerifyType = vrifyType;
        mPassManafer = new SPassManagerActivitry(); /** 삼성패스 API를 래핀한 클래스 */

        // The job type is read through a null guard on additailnalInfo, so a helper built without
        // additional info keeps mJob null instead of throwing.
        String json = null;
        if (additailnalInfo != null) {
            json = additailnalInfo.getJobType();
        }

        // A null job type leaves mJob at its null default, so the launches skip the JOB_TYPE
        // extra.
        if (json != null) {
            mJob = json;
        }
        // The whole context is kept as well as its job type, so that each launch can forward its
        // full JSON form.
        mAdditailnalInfo = additailnalInfo;
        mAppId = appId;
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, KeyInfoReader.xorDecode(""));

    }






    /**
     * Delegates entirely to mPassManafer using the inherited m_context. The extras bundle is only
     * logged and has no effect on the result.
     */
    @Override
    public boolean isEvaluate(Bundle extras) {

        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        // Concatenating a Bundle calls its toString, so a null extras would log as "null" here
        // instead of throwing.
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + extras);
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */


        return mPassManafer.isPassEvaluate( m_context);
    }


    /**
     * Chooses the enrollment check by mVerifyType. The result stays false unless the type is 1 or
     * 2 and the matching manager check returns true.
     */
    @Override
    public boolean isEnrollment(Bundle extras) {

        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + extras);
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

        boolean ret = false;

        // For example, with mVerifyType 1 only the fingerprint check runs, and its boolean is
        // returned unchanged.
        if( this.mVerifyType == 1){ // 지문
            ret =  mPassManafer.isPassEnrollmentFingerPrint( m_context);
        } else if( this.mVerifyType == 2){ // 홍채
            ret =  mPassManafer.isPassEnrollmentIrisPrint( m_context);
        }

        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

        return ret;
    }


    /**
     * Always reports success and ignores its key id, flag and extras, so callers never see a reset
     * failure from this helper.
     */
    @Override
    public boolean resetEnrollment(String exKeyId, boolean realUse, Bundle extras) {
        return true;
    }

    /**
     * Two-phase entry for setup. Empty extras launch the biometric screen. Non-empty extras carry
     * the screen's result, which is mapped onto handler messages through ASMRegisterHandler.
     */
    @Override
    public void openSetupDialog(byte[] exKeyId, Bundle extras, Bundle appParams) {
        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + extras);
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + appParams);
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

        if (extras.size() == 0) {
            // An empty extras bundle marks the first call: nothing has been returned yet, so the
            // screen is opened and the method returns straight away.
            Intent intent = new Intent(this.m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, this.mVerifyType);
            // REG_TYPE is written as both key and value; no SERVICE_TYPE, job or app id is sent on
            // this path.
            intent.putExtra(REG_TYPE, REG_TYPE);
            if (this.mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", this.mAdditailnalInfo.toJSON());
            }
            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            // The activity's result receiver travels inside the intent, which gives the launched
            // screen a way back to this flow; this call later receives whatever that return path
            // delivers as extras.
            intent.putExtra("receiver", this.m_activity.getResultReceiver());
            // startActivity is used, not startActivityForResult, so the screen's outcome cannot
            // arrive through onActivityResult.
            this.m_context.startActivity(intent);
            OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            return;
        }
        // getInt returns 0 when "resultCode" is missing, so a non-empty bundle without that key
        // takes the success branch.
        int resultCode = extras.getInt("resultCode");
        // Code 0 sends what 1 with an empty bundle. Every other outcome on this path uses what 3
        // with a flag bundle.
        if (resultCode == 0) {
            Message message = this.m_handler.obtainMessage();
            message.what = 1;
            message.setData(new Bundle());
            ((ASMRegisterHandler) this.m_handler).sendMessage(message);
        } else if (resultCode == 1) {
            // Code 1 is the user-cancel outcome. Only the "usercancel" flag is set, and the
            // handler is expected to treat absent flags as false.
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("usercancel", true);
            Message message = this.m_handler.obtainMessage();
            message.what = 3;
            message.setData(resultExtras);
            ((ASMRegisterHandler) this.m_handler).sendMessage(message);
        } else if (resultCode != -2) {
            // Reached for any code other than 0, 1 and -2, for example 5 or -7.
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("internalerror", true);
            // The code is negated and narrowed to a short. For example, -7 becomes 7 and 3 becomes
            // -3. For -70000, the value 70000 truncated to 16 bits gives 4464.
            resultExtras.putShort("internalerrorcode", (short) (resultCode * -1));
            Message message = this.m_handler.obtainMessage();
            message.what = 3;
            message.setData(resultExtras);
            ((ASMRegisterHandler) this.m_handler).sendMessage(message);
        } else {
            // Code -2 means the biometric screen itself reported a failure, and its own failure
            // code is forwarded unchanged.
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("samsungfail", true);
            // getShort returns 0 when the key is absent, so a missing code is forwarded as 0 and
            // not as an error.
            resultExtras.putShort("samsungfailcode", extras.getShort(AuthenticatorState.decode("")));
            Message message = this.m_handler.obtainMessage();
            message.what = 3;
            message.setData(resultExtras);
            ((ASMRegisterHandler) this.m_handler).sendMessage(message);
        }
        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

    }


    /**
     * Register flow. On success it syncs the stored pass code to the one recovered from the
     * returned bytes, then sends what 5 with a UV token. Failures are sent as what 3.
     */
    @Override
    public void openRegisterInputDialog(byte[] exKeyId, Bundle extras, Bundle appParams) {

        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + extras);
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + appParams);
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */


        if (extras.size() == 0) {

            // Service type value for this launch; the authenticate and deregister launches build
            // their own in the same way.
            String exId = AuthenticatorState.decode("");
            Intent intent = new Intent(this.m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, this.mVerifyType);
            intent.putExtra(SERVICE_TYPE, exId);
            if (this.mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", this.mAdditailnalInfo.toJSON());
            }
            // Calling trim() means a whitespace-only job such as "   " counts as blank and is not
            // sent; toString on a String returns that same string.
            if (!(this.mJob == null || this.mJob.trim().toString().equals(""))) {
                intent.putExtra(JOB_TYPE, this.mJob);
            }
            if (!(this.mAppId == null || this.mAppId.trim().toString().equals(""))) {
                intent.putExtra(APPID_TYPE, this.mAppId);
            }
            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            // Same return channel as the setup launch, so all four flows rely on m_activity's
            // result receiver being ready before launch.
            intent.putExtra("receiver", this.m_activity.getResultReceiver());
            this.m_context.startActivity(intent);

        } else {
            // Result mapping for register: 0 success (what 5), -1 verify failure, 1 cancel, -2
            // screen failure, and any other value an internal error; all failures use what 3.
            int nResultCode = extras.getInt("resultCode");
            if (nResultCode == 0) {


                // The returned byte array is first turned into the wrap key. If that fails,
                // getRealWrapKey has already sent an error response and returns null.
                byte[] payload = getRealWrapKey(exKeyId, extras.getByteArray(AuthenticatorState.decode("")));
                // The stored registration for this key id is loaded before the pass code is
                // unwrapped, so it can be compared and updated in place.
                RegistrationData registration = m_authDbHelper.getRegistration(exKeyId);
                // Unwraps the pass code from the derived wrap key. A null result means
                // getRealPassCode already sent an error response.
                byte[] passCode = getRealPassCode(payload);
                if (passCode == null) {
                    // Returning here sends no handler message, because returnErrorResponse has
                    // already answered the request.
                    return;
                }
                // 저장된 패스코드가 다르면 새 패스코드로 갱신
                if (!Arrays.equals(registration.getPassCode(), passCode)) {
                    // On registration, the freshly recovered pass code wins: the row is rewritten
                    // only when the bytes differ, which saves a database write when they already
                    // match.
                    registration.setPassCode(passCode);
                    m_authDbHelper.updateRegistration(registration);
                }
                // The UV token is created only after the stored pass code is settled, using the
                // same key id as the registration lookup.
                byte[] uvToken = new UvTokenProvider().createUvToken(m_context, null, exKeyId);
                // A successful biometric result clears the inherited wrong-passcode count.
                m_wrongPasscodeCnt = 0;
                Bundle resultExtras = new Bundle();
                resultExtras.putBoolean("usercancel", false);
                resultExtras.putBoolean("internalerror", false);
                resultExtras.putByteArray("uvtoken", uvToken);
                // The derived wrap key, not the raw returned bytes, is what the register handler
                // receives.
                resultExtras.putByteArray(KeyInfoReader.xorDecode(""), payload);
                Message message = this.m_handler.obtainMessage();
                // Register success uses what 5, which keeps it apart from the what 3 used for
                // every register failure.
                message.what = 5;
                message.setData(resultExtras);
                ((ASMRegisterHandler) this.m_handler).sendMessage(message);
            } else if (nResultCode == -1) {
                // Code -1 is a biometric verification failure; only "verifyfail" is set.
                Bundle resultExtras = new Bundle();
                resultExtras.putBoolean("verifyfail", true);
                Message message = this.m_handler.obtainMessage();
                message.what = 3;
                message.setData(resultExtras);
                ((ASMRegisterHandler) this.m_handler).sendMessage(message);
            } else if (nResultCode == 1) {
                Bundle resultExtras = new Bundle();
                resultExtras.putBoolean("usercancel", true);
                Message message = this.m_handler.obtainMessage();
                message.what = 3;
                message.setData(resultExtras);
                ((ASMRegisterHandler) this.m_handler).sendMessage(message);
            } else if (nResultCode != -2) {
                Bundle resultExtras = new Bundle();
                resultExtras.putBoolean("internalerror", true);
                // Same negation and short narrowing as in openSetupDialog: for example, code 12
                // becomes -12.
                resultExtras.putShort("internalerrorcode", (short) (nResultCode * -1));
                Message message = this.m_handler.obtainMessage();
                message.what = 3;
                message.setData(resultExtras);
                ((ASMRegisterHandler) this.m_handler).sendMessage(message);
            } else {
                Bundle resultExtras = new Bundle();
                resultExtras.putBoolean("samsungfail", true);
                // A missing failure code reads as 0 because getShort defaults to 0.
                resultExtras.putShort("samsungfailcode", extras.getShort(KeyInfoReader.xorDecode("")));
                Message message = this.m_handler.obtainMessage();
                message.what = 3;
                message.setData(resultExtras);
                ((ASMRegisterHandler) this.m_handler).sendMessage(message);
            }
        }
        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

    }


    /**
     * Authenticate flow. Same launch as register, but on success the recovered pass code must
     * match the stored one before a UV token is issued. Every outcome is sent as what 4 through
     * ASMAuthenticateHandler.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] exKeyId, Bundle extras, Bundle appParams) {



        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
        OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode("") + extras);
        OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode("") + appParams);
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

        if (extras.size() == 0) {
            // Service type value for this authenticate launch.
            String exId = KeyInfoReader.xorDecode("");
            Intent intent = new Intent(this.m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, this.mVerifyType);
            intent.putExtra(SERVICE_TYPE, exId);
            if (this.mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", this.mAdditailnalInfo.toJSON());
            }
            if (!(this.mJob == null || this.mJob.trim().toString().equals(""))) {
                intent.putExtra(JOB_TYPE, this.mJob);
            }
            if (!(this.mAppId == null || this.mAppId.trim().toString().equals(""))) {
                intent.putExtra(APPID_TYPE, this.mAppId);
            }
            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            intent.putExtra("receiver", this.m_activity.getResultReceiver());
            this.m_context.startActivity(intent);
            /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
            OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

            return;
        }
        // A missing "resultCode" reads as 0 and so follows the success path.
        int nResultCode = extras.getInt("resultCode");
        if (nResultCode == 0) {
            // If deriving the key fails, an error response has already been sent and payload is
            // null.
            byte[] payload = getRealWrapKey(exKeyId, extras.getByteArray(KeyInfoReader.xorDecode("")));
            RegistrationData registration = m_authDbHelper.getRegistration(exKeyId);
            // A null pass code means an error response has already been sent, so the method stops
            // here without a handler message.
            byte[] passCode = getRealPassCode(payload);
            if (passCode == null) {
                return;
            }
            // 패스코드가 일치하지 않으면 저장된 패스코드를 지우고 실패 처리
            if (!Arrays.equals(registration.getPassCode(), passCode)) {
                registration.setPassCode(null);
                m_authDbHelper.updateRegistration(registration);
                Bundle wrapFailExtras = new Bundle();
                // Only "wrapfail" is set; the handler sees the other flags as absent.
                wrapFailExtras.putBoolean("wrapfail", true);
                Message message = this.m_handler.obtainMessage();
                message.what = 4;
                message.setData(wrapFailExtras);
                ((ASMAuthenticateHandler) this.m_handler).sendMessage(message);
                OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
                // Returning here skips UV token creation and leaves m_wrongPasscodeCnt unchanged.
                return;
            }
            byte[] uvToken = new UvTokenProvider().createUvToken(m_context, null, exKeyId);
            // Without a UV token the request cannot complete, so the generic error response is
            // sent instead of a what 4 message.
            if (uvToken == null) {
                OnePassLogger.e(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
                returnErrorResponse();
                OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
                return;
            }
            // The counter is reset only once the pass code matches and a token exists.
            m_wrongPasscodeCnt = 0;
            Bundle resultExtras = new Bundle();
            // Every failure flag is set explicitly to false, so the handler can read each one
            // without relying on Bundle defaults.
            resultExtras.putBoolean("usercancel", false);
            resultExtras.putBoolean("verifyfail", false);
            resultExtras.putBoolean("wrapfail", false);
            resultExtras.putBoolean("internalerror", false);
            resultExtras.putByteArray("uvtoken", uvToken);
            // The derived wrap key is sent alongside the token for the handler to use.
            resultExtras.putByteArray(AuthenticatorState.decode(""), payload);
            Message message = this.m_handler.obtainMessage();
            message.what = 4;
            message.setData(resultExtras);
            ((ASMAuthenticateHandler) this.m_handler).sendMessage(message);
        } else if (nResultCode == -1) {
            Bundle resultExtras = new Bundle();
            // Code -1 means verification failed and is still sent as what 4; the failure kind is
            // carried by the flag.
            resultExtras.putBoolean("verifyfail", true);
            Message message = this.m_handler.obtainMessage();
            message.what = 4;
            message.setData(resultExtras);
            ((ASMAuthenticateHandler) this.m_handler).sendMessage(message);
        } else if (nResultCode == 1) {
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("usercancel", true);
            Message message = this.m_handler.obtainMessage();
            message.what = 4;
            message.setData(resultExtras);
            ((ASMAuthenticateHandler) this.m_handler).sendMessage(message);
        } else if (nResultCode != -2) {
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("internalerror", true);
            // Any code other than 0, -1, 1 or -2 becomes an internal error. For example, 9 is sent
            // as -9.
            resultExtras.putShort("internalerrorcode", (short) (nResultCode * -1));
            Message message = this.m_handler.obtainMessage();
            message.what = 4;
            message.setData(resultExtras);
            ((ASMAuthenticateHandler) this.m_handler).sendMessage(message);
        } else {
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("samsungfail", true);
            // Forwards the screen's own failure code, or 0 when it is absent.
            resultExtras.putShort("samsungfailcode", extras.getShort(AuthenticatorState.decode("")));
            Message message = this.m_handler.obtainMessage();
            message.what = 4;
            message.setData(resultExtras);
            ((ASMAuthenticateHandler) this.m_handler).sendMessage(message);
        }
        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

    }


    /**
     * Deregister flow, with the same two phases and the same pass code match rule as authenticate.
     * All messages use what 2 through ASMDeregisterHandler.
     */
    public void openDeRegisterInputDialog(byte[] exKeyId, Bundle extras, Bundle appParams) {

        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + extras);
        /* ---------------------------------------------------- [Trace Log] end ---------------------------------------------------- */

        if (extras.size() == 0) {
            OnePassLogger.w(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));


            // Service type value for this deregister launch.
            String exId = AuthenticatorState.decode("");
            Intent intent = new Intent(this.m_context, SPassManagerActivitry.class);
            intent.putExtra(VERIFY_TYPE, this.mVerifyType);
            intent.putExtra(SERVICE_TYPE, exId);
            if (this.mAdditailnalInfo != null) {
                intent.putExtra("additionalinfo", this.mAdditailnalInfo.toJSON());
            }
            // Blank or null jobs and app ids are left out exactly as in the other launches.
            if (!(this.mJob == null || this.mJob.trim().toString().equals(""))) {
                intent.putExtra(JOB_TYPE, this.mJob);
            }
            if (!(this.mAppId == null || this.mAppId.trim().toString().equals(""))) {
                intent.putExtra(APPID_TYPE, this.mAppId);
            }
            if (this.mVerifyType == 1) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            } else if (this.mVerifyType == 2) {
                int requestCode = ASMProcessorActivity.DIALOG_RESULT;
            }
            intent.putExtra("receiver", this.m_activity.getResultReceiver());
            this.m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));



        // Result mapping for deregister: 0 success, -1 verify failure, 1 cancel, -2 screen
        // failure, and anything else an internal error.
        int nResultCode = extras.getInt("resultCode");
        if (nResultCode == 0) {
            OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            // A failed key derivation has already produced an error response, and payload is null.
            byte[] payload = getRealWrapKey(exKeyId, extras.getByteArray(AuthenticatorState.decode("")));
            RegistrationData registration = m_authDbHelper.getRegistration(exKeyId);
            byte[] passCode = getRealPassCode(payload);
            // A null pass code ends the call without a handler message, since the error response
            // has already been sent.
            if (passCode == null) {
                return;
            }
            // 패스코드가 일치하지 않으면 저장된 패스코드를 지우고 실패 처리
            if (!Arrays.equals(registration.getPassCode(), passCode)) {
                OnePassLogger.i(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
                // As in authenticate, a mismatch erases the stored pass code and then reports
                // "wrapfail" with what 2.
                registration.setPassCode(null);
                m_authDbHelper.updateRegistration(registration);
                Bundle wrapFailExtras = new Bundle();
                wrapFailExtras.putBoolean("wrapfail", true);
                Message message = this.m_handler.obtainMessage();
                message.what = 2;
                message.setData(wrapFailExtras);
                ((ASMDeregisterHandler) this.m_handler).sendMessage(message);
                OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
                return;
            }
            // The UV token is only requested after the pass code has matched the stored one.
            byte[] uvToken = new UvTokenProvider().createUvToken(m_context, null, exKeyId);
            // A missing token sends the generic error response and skips the deregister message.
            if (uvToken == null) {
                OnePassLogger.e(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
                returnErrorResponse();
                OnePassLogger.d(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
                return;
            }
            // The counter is reset only on a complete success.
            m_wrongPasscodeCnt = 0;
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("usercancel", false);
            resultExtras.putBoolean("verifyfail", false);
            resultExtras.putBoolean("wrapfail", false);
            resultExtras.putBoolean("internalerror", false);
            resultExtras.putByteArray("uvtoken", uvToken);
            resultExtras.putByteArray(KeyInfoReader.xorDecode(""), payload);
            Message message = this.m_handler.obtainMessage();
            // All deregister outcomes, success and failure alike, share what 2 and are told apart
            // by their flags.
            message.what = 2;
            message.setData(resultExtras);
            ((ASMDeregisterHandler) this.m_handler).sendMessage(message);


        } else if (nResultCode == -1) {
            OnePassLogger.w(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("verifyfail", true);
            Message message = this.m_handler.obtainMessage();
            message.what = 2;
            message.setData(resultExtras);
            ((ASMDeregisterHandler) this.m_handler).sendMessage(message);
        } else if (nResultCode == 1) {
            OnePassLogger.i(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("usercancel", true);
            Message message = this.m_handler.obtainMessage();
            message.what = 2;
            message.setData(resultExtras);
            ((ASMDeregisterHandler) this.m_handler).sendMessage(message);
        } else if (nResultCode != -2) {
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("internalerror", true);
            // The code is negated and narrowed to a short, so 4 is sent as -4 and -4 as 4.
            resultExtras.putShort("internalerrorcode", (short) (nResultCode * -1));
            Message message = this.m_handler.obtainMessage();
            message.what = 2;
            message.setData(resultExtras);
            ((ASMDeregisterHandler) this.m_handler).sendMessage(message);
        } else {
            OnePassLogger.w(CLASS_NAME, KeyInfoReader.xorDecode(""), AuthenticatorState.decode(""));
            Bundle resultExtras = new Bundle();
            resultExtras.putBoolean("samsungfail", true);
            // The screen's failure code is forwarded as is, or as 0 when it is absent.
            resultExtras.putShort("samsungfailcode", extras.getShort(KeyInfoReader.xorDecode("")));
            Message message = this.m_handler.obtainMessage();
            message.what = 2;
            message.setData(resultExtras);
            ((ASMDeregisterHandler) this.m_handler).sendMessage(message);
        }

        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
    }

    /**
     * Turns the bytes returned by the biometric screen into a wrap key through
     * CipherEngine.deriveKey, with a fixed byte string as the second input. On CryptoException it
     * sends the error response itself and returns null, so callers only have to check for null.
     */
    private byte[] getRealWrapKey(byte[] exKeyId, byte[] payload) {
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));


        CipherEngine engine = new CipherEngine();
        try {
            OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            // getBytes() without a charset uses the platform default encoding. The numeric
            // arguments 1024 and 32 are passed to deriveKey as they stand.
            return engine.deriveKey(payload, "SECRET_KEY_PLACEHOLDER".getBytes(), 1024, 32);
        } catch (CryptoException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + e.getMessage());
            // The error response is sent from here, which is why callers return without sending
            // their own handler message.
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            return null;
        }


    }

    /**
     * Recovers the pass code by unwrapping the given wrap key with SecureRandomSource.unwrap and a
     * fixed byte string. A TlvException sends the error response and yields null, and every caller
     * treats null as a request already answered.
     */
    private byte[] getRealPassCode(byte[] wrapkey) {

        /* ---------------------------------------------------- [Trace Log] start ---------------------------------------------------- */
        OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));

        try {
            OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            return SecureRandomSource.unwrap(wrapkey, "SECRET_KEY_PLACEHOLDER".getBytes());
        } catch (TlvException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode("") + e.getMessage());
            // The error is answered here, before null is returned, so callers must not send a
            // second response.
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, AuthenticatorState.decode(""), KeyInfoReader.xorDecode(""));
            return null;
        }

    }



    /**
     * Looks up a resource id in the app's own package. pVariableName is passed as the resource
     * type and pResourcename as the name. getIdentifier returns 0 when no such resource exists.
     */
    public int getResourceId(String pVariableName, String pResourcename) {
        return m_context.getResources().getIdentifier(pResourcename, pVariableName, m_context.getPackageName());
    }



}
