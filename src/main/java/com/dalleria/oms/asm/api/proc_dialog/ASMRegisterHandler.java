/*
 * Runs one authenticator registration as a chain of numbered stages inside handleMessage, where
 * each stage stores its result in fields and posts the next stage number through sendEmptyMessage.
 * Stage 1 loads the request and the selected authenticator and picks either an in-app dialog
 * helper or an SDK dialog helper. Stages 2 to 5 collect the user-verification token from those
 * dialogs. Stages 6 to 9 build and run the register command and store the new record, and stage 12
 * can request a private certificate. Every path ends in stage 10, which commits or rolls back both
 * database transactions opened in stage 1 and returns the JSON response to the FIDO client through
 * the activity.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.TlvException;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;
import com.dalleria.oms.asm.api.ASMRegProc;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.command.RegisterOut;
import com.dalleria.oms.asm.command.RegisterResponse;
import com.dalleria.oms.asm.context.CustomChallengeContext;
import com.dalleria.oms.asm.context.CustomCmdsContext;
import com.dalleria.oms.asm.context.ExtensionContext;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.db.AuthRecord;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.util.ByteArrayLabels;
import com.dalleria.oms.auth.command.RegisterCommand;
import com.dalleria.oms.auth.command.RegisterCmdResp;
import com.dalleria.oms.auth.utility.crypto.SocketClient;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.db.PngHeaderReader;
import com.dalleria.oms.auth.change.AuthRegister;
import com.dalleria.touchen.onepass.biocertmanager.OPPrivateCertManager;
import com.dalleria.touchen.onepass.biocertmanager.callback.IOPResultCallback;
import com.dalleria.touchen.onepass.biocertmanager.util.OPCertManagerUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fields are filled stage by stage and read by later stages, so a stage relies on earlier stages
 * having run in order. setContext and, where used, setAdditionalInfo must be called before
 * startStage.
 */
public class ASMRegisterHandler extends ASMRegProc {
    private static final String CLASS_NAME = "ASMRegisterHandler";

    private Context m_context;

    /**
     * Only one of these two helpers is built in stage 1, chosen by mIsAsmOwnAuthenticator, and
     * later stages call only the matching one.
     */
    ASMAccessDlgHelper m_dlgHelper = null;
    ASMAccessDlgSDKHelper m_dlgSDKHelper = null;

    /**
     * Filled from the dialog result bundle in stage 3 or 5, saved against the AAID, and passed as
     * the command's extension data in stage 6.
     */
    byte[] mUVToken = null;
    /**
     * Serialized register command built in stage 6 and executed in stage 7.
     */
    byte[] mRegisterCommandTLV;
    /**
     * Raw response from the authenticator in stage 7, parsed into mRegisterResponse in stage 8.
     */
    byte[] mRegisterResponseTLV;
    RegisterCmdResp mRegisterResponse;
    /**
     * mFinalChallenge and mNewCustomChallenge are set only when a custom challenge is supplied in
     * stage 6; otherwise they stay null in the response data.
     */
    String mFinalChallenge;
    String mNewCustomChallenge;
    String mSelectedAaid;
    private RegisterOut mRegisterOut = null;
    /**
     * 32 random bytes made in stage 1, sent Base64URL-encoded to the dialogs as "key_id" and
     * passed raw to registerWithKeyPair in stage 7.
     */
    byte[] mTemporaryKeyId;
    /**
     * Taken from a dialog result bundle when present and filled with zeros once stage 7 has used
     * it.
     */
    byte[] mTemporaryWrapKey;

    /**
     * Parameters shared with every dialog call, filled in stage 1 from the authenticator state and
     * the additional info context.
     */
    private Bundle mAddInfo = null;
    AdditionalInfoContext m_AdditionalInfoContext;
    /**
     * mPrivCertificate comes from the issue callback, while mPrivPublicKey and mPrivPOPSign come
     * from registerWithKeyPair. All three go into the response data or the issue request.
     */
    private byte[] mPrivCertificate = null;
    private byte[] mPrivPublicKey = null;
    private byte[] mPrivPOPSign = null;
    /**
     * Set by checkPrivateCertSatus in stage 1 and read in stage 9 to choose stage 12 over stage
     * 10.
     */
    private boolean mCanIssuePrivateCert = false;

    /**
     * Detail code returned with every response. It stays 1 unless an exception or the issue path
     * overwrites it.
     */
    private int mDetailStatusCode = 1;

    /**
     * Captured from any incoming message bundle that carries the token key, and returned in the
     * response data under the load check in getRespAdditionanData.
     */
    private String AUTH_TOKEN;


    /**
     * True when ASMAccessDlgHelper.isPreDlgHelper accepts the AAID. It routes the flow through
     * m_dlgHelper instead of m_dlgSDKHelper.
     */
    boolean mIsAsmOwnAuthenticator;
    /**
     * Set only by createDlgHelper's TEE branch. It makes stage 4 skip the input dialog and stage 7
     * register through FingerKeyChain.
     */
    boolean mIsTEEAuthenticatorSelected;

    public ASMRegisterHandler(ASMProcessorActivity act, String reqID, AsmDbHelper asmDbHelper,
                              AuthDataStore authDbHelper) {
        super(act, reqID, asmDbHelper, authDbHelper);
        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", AuthenticatorInfo2.unmask(""));
        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", SocketClient.xorString(""));
    }

    /**
     * mCurrentStage is assigned at the top of each case, so this reports the last stage entered,
     * not the last one finished.
     */
    public int getCurrentStage(){
        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + mCurrentStage);
        return mCurrentStage;
    }

    /**
     * Builds the record stored in stage 9. It needs mRegisterResponse already parsed in stage 8
     * and m_context set. The certificate's key ID, Base64URL-encoded, goes into the appId column.
     */
    private AuthRecord createASMRegisterInfo() {
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
        AuthRecord asminfo = new AuthRecord();
        asminfo.setUserName(mSelectedAuthenticator.getAaid());
        asminfo.setDeviceId(mASMRequest.getArgs().getAppID());
        // The caller ID and persona ID both come from m_context, so a null context here fails the
        // insert in stage 9.
        asminfo.setSessionKey(Base64URLHelper.encode(ASMUtility.getCallerID(m_context)));
        asminfo.setTimestamp(System.currentTimeMillis());
        asminfo.setToken(Base64URLHelper.encode(mRegisterResponse.getExtraData()));

        byte[] login = mRegisterResponse.getCertificate().getKeyId();
        asminfo.setAppId(Base64URLHelper.encode(login));

        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + Base64URLHelper.encode(login));
        asminfo.setKeyHandle(Base64URLHelper.encode(ASMUtility.getPersonaId(m_context)));
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
        return asminfo;
    }

    /**
     * Derives the key-handle access token from four inputs: the request's app ID bytes, the ASM
     * token stored for this AAID, the persona ID and the caller ID. Stage 6 treats a null result
     * as failure with code 1.
     */
    private byte[] createKHAccessToken(String aaid) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + aaid);
        byte[] AccessToken = ASMUtility.generateKHAccessToken(mASMRequest.getArgs().getAppID().getBytes(),
                mASMDbHelper.getAsmToken(aaid),
                ASMUtility.getPersonaId(m_context),
                ASMUtility.getCallerID(m_context));
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        return AccessToken;
    }

    /**
     * Packs the hashed final challenge, the access token and the stored UV token into a
     * RegisterCommand and serializes it. It returns null on a TlvException, which stage 6 answers
     * with code 1.
     */
    private byte[] createRegisterCmdTLV(byte[] finalChallenge, byte[] AccessToken) {
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));

        byte[] asmRegCmdTLV = null;
        RegisterCommand regCmdObj = new RegisterCommand();
        // The authenticator index is narrowed to a byte, so indexes above 127 wrap. For example,
        // index 300 becomes 44.
        regCmdObj.setSubCommand((byte) this.mASMRequest.getAuthenticatorIndex().shortValue());
        // Request values go to the setters exactly as written: the app ID bytes go to setUserId,
        // the attestation type to setVersion, the access token to setPublicKey and the username
        // bytes to setAppId.
        regCmdObj.setUserId(this.mASMRequest.getArgs().getAppID().getBytes());
        regCmdObj.setVersion(this.mASMRequest.getArgs().getAttestationType());
        regCmdObj.setChallenge(finalChallenge);
        regCmdObj.setPublicKey(AccessToken);
        regCmdObj.setAppId(this.mASMRequest.getArgs().getUsername().getBytes());
        // mUVToken comes from stage 3 or 5, so this method is only meaningful after one of those
        // stages has run.
        regCmdObj.setExtensionData(this.mUVToken);

        try {
            asmRegCmdTLV = regCmdObj.serialize();

        } catch (TlvException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
        return asmRegCmdTLV;
    }

    /**
     * Builds the in-app dialog helper matching the AAID. The checks run top to bottom and the
     * first one that matches wins. When m_dlgHelper already exists, that helper is returned
     * unchanged.
     */
    private ASMAccessDlgHelper createDlgHelper(String aaid) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + aaid);

        if (m_dlgHelper == null) {
            if (aaid.contains("") || aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                return new ASMAccessOSFingerDlgHelper(this.mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            else if (aaid.contains("")) {
                // The only place the TEE flag is set, so the flag depends on this branch being
                // reached before any other check matches.
                mIsTEEAuthenticatorSelected = true;
                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                return new ASMAccessOSFingerTeeDlgHelper(this.mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            else if (aaid.contains("") || aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                return new ASMAccessPinDlgHelper(this.mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            else if (aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                // Both ASMAccessSPassDlgHelper branches pass the additional info context and the
                // app ID and differ only in the mode argument, 1 here and 2 in the next branch.
                return new ASMAccessSPassDlgHelper(this.mActivity, mASMDbHelper, mAuthDbHelper, this, 1, m_AdditionalInfoContext, mASMRequest.getArgs().getAppID());
            }
            else if (aaid.contains("")) {

                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                return new ASMAccessSPassDlgHelper(this.mActivity, mASMDbHelper, mAuthDbHelper, this, 2, m_AdditionalInfoContext, mASMRequest.getArgs().getAppID());
            }
            else if (aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                return new ASMAccessSilentDlgHelper(this.mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
            else {
                OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                // No matching AAID gives null, and stage 1 answers that with response code 1.
                return null;
            }
        } else {
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        }
        return m_dlgHelper;
    }

    /**
     * Unlike createDlgHelper, this returns null rather than the existing helper when
     * m_dlgSDKHelper is already set. Stage 1 treats null as failure with code 1.
     */
    private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + aaid);

        if (m_dlgSDKHelper == null) {
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

            return ASMAccessDlgSDKHelper.getInstance(m_context, mASMDbHelper, mAuthDbHelper, this, aaid, mActivity);
        } else {
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        }

        return null;
    }

    /**
     * Maps a non-zero command status to an ASM response code: 2 stays 2, 5 becomes 3, and any
     * other value is negated. For example, status 3 gives -3.
     */
    private short getASMErrorCode(Short regCmdStatus) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + regCmdStatus);
        if(regCmdStatus.shortValue() == 2){
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return 2;
        }else if(regCmdStatus.shortValue() == 5){
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return 3;
        }

        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        return (short) (regCmdStatus.shortValue() * (-1));
    }

    /**
     * Runs stage 1 by calling handleMessage directly, so the first stage runs on the caller's
     * thread and is not queued.
     */
    public void startStage() {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        Message msg = new Message();
        msg.what = 1;
        this.handleMessage(msg);
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

        // A message whose what is 0 re-enters the current stage.
        if (msg.what == 0)
            msg.what = this.mCurrentStage;

        Bundle msgBundle = msg.getData();
        // When the bundle carries the token key, it is kept in AUTH_TOKEN for the response that
        // stage 10 builds.
        if(msgBundle!=null) {
            if(msgBundle.getString(SocketClient.xorString(""))!=null) {
                AUTH_TOKEN = msgBundle.getString(AuthenticatorInfo2.unmask(""));
            }
        }


        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + msg.what);

        switch (msg.what) {
            // Stage 1 has no break. Every path below ends in return, and a new path without a
            // return would fall through into stage 2.
            case 1:
                this.mCurrentStage = 1;

                // Both transactions stay open until stage 10, which ends them on every path and
                // commits only when the response code is 0.
                mAuthDbHelper.beginTransaction();
                mASMDbHelper.beginTransaction();

                this.mASMRequest = createRegisterRequest();
                if (this.mASMRequest == null) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }

                short AuthenticatorIndex = this.mASMRequest.getAuthenticatorIndex();
                this.mSelectedAuthenticator = this.mASMDbHelper.getAuthenticator(AuthenticatorIndex);
                if (this.mSelectedAuthenticator == null) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }

                // On refusal, checkPrivateCertSatus has already set the error and posted stage 10,
                // so this only stops the stage.
                if(!checkPrivateCertSatus(this.mSelectedAuthenticator.getAaid())) {
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

                    return;
                }

                // The AAID decides which helper family drives the dialogs in stages 2, 4, 7 and
                // 11.
                mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(this.mSelectedAuthenticator.getAaid());
                this.mSelectedAaid = this.mSelectedAuthenticator.getAaid();

                if(mIsAsmOwnAuthenticator) {
                    this.m_dlgHelper = createDlgHelper(this.mSelectedAuthenticator.getAaid());
                    if (this.m_dlgHelper == null) {
                        this.mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        return;
                    }
                    this.m_dlgHelper.setContext(m_context);

                } else {
                    this.m_dlgSDKHelper = createDlgSDKHelper(this.mSelectedAuthenticator.getAaid());

                    if (this.m_dlgSDKHelper == null) {
                        this.mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        return;
                    }
                }

                // A new random key ID is made on every pass through stage 1 and replaces any
                // earlier one.
                if (this.mTemporaryKeyId != null)
                    this.mTemporaryKeyId = null;

                this.mTemporaryKeyId = new byte[32];
                try {
                    SecureRandomSource.generateRandom(mTemporaryKeyId);

                } catch (TlvException e) {
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }
                String keyId = Base64URLHelper.encode(this.mTemporaryKeyId);

                // The bundle is reused across passes, so keys from an earlier pass stay unless
                // they are overwritten here.
                if(mAddInfo == null) {
                    this.mAddInfo = new Bundle();
                }
                this.mAddInfo.putString("aaid", this.mSelectedAuthenticator.getAaid());
                this.mAddInfo.putString("key_id", keyId);
                AuthenticatorState authenticatorState = this.mAuthDbHelper.getAuthenticatorState(this.mSelectedAuthenticator.getAaid().getBytes());
                // getAuthenticatorState must return a state for this AAID, because its wrap key is
                // read without a null check.
                this.mAddInfo.putByteArray("wrap_key", authenticatorState.getWrapKey());
                // The transaction, device, screen, site, service and user fields are copied only
                // when setAdditionalInfo supplied a context.
                if(m_AdditionalInfoContext != null) {
                    this.mAddInfo.putString("transaction_id", this.m_AdditionalInfoContext.getTrId());
                    this.mAddInfo.putString("device_id", this.m_AdditionalInfoContext.getDeviceId());
                    this.mAddInfo.putStringArray("onScreen", this.m_AdditionalInfoContext.getOnScreen());
                    this.mAddInfo.putString("site_id", this.m_AdditionalInfoContext.getSitdId());
                    this.mAddInfo.putString("", this.m_AdditionalInfoContext.getSvcId());
                    this.mAddInfo.putString("userid", this.m_AdditionalInfoContext.getUserId());
                }
                // In-app routing: an evaluate failure ends with 239. Two listed AAIDs go straight
                // to setup (stage 2). One AAID, and any AAID that is not yet enrolled, first has
                // its enrollment reset and then goes to setup. An enrolled authenticator goes to
                // registration input (stage 4).
                if (mIsAsmOwnAuthenticator) {
                    if(!this.m_dlgHelper.isEvaluate(mAddInfo)) {
                        this.mASMResponseCode = 239;
                        sendEmptyMessage(10);
                        return;
                    }else if("".equals(this.mSelectedAuthenticator.getAaid()) || "".equals(this.mSelectedAuthenticator.getAaid())) {
                        sendEmptyMessage(2);
                        return;
                    } else if("".equals(this.mSelectedAuthenticator.getAaid())) {
                        this.m_dlgHelper.resetEnrollment(this.mSelectedAuthenticator.getAaid(), false, mAddInfo);
                        sendEmptyMessage(2);
                        return;
                    } else {
                        if(!this.m_dlgHelper.isEnrollment(mAddInfo)) {
                            this.m_dlgHelper.resetEnrollment(this.mSelectedAuthenticator.getAaid(), false, mAddInfo);
                            sendEmptyMessage(2);
                            return;
                        } else {
                            sendEmptyMessage(4);
                            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                            return;
                        }
                    }
                } else {
                    // SDK authenticators go to stage 11, which decides between resetting
                    // enrollment and opening setup.
                    sendEmptyMessage(11);
                    return;
                }

            case 2:
                this.mCurrentStage = 2;

                // An empty bundle marks the first entry into this stage. sendASMStatus only logs
                // the status.
                if(msg.getData().size() == 0) {
                    this.sendASMStatus(4);
                }
                if (mIsAsmOwnAuthenticator) {
                    this.m_dlgHelper.openSetupDialog(this.mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                } else {
                    this.m_dlgSDKHelper.openSetupDlg(msg.getData(), mAddInfo);
                }
                break;
            case 3:
            {
                this.mCurrentStage = 3;

                Bundle resultBundle = msg.getData();
                // Result flags are checked in a fixed order and the first true flag wins:
                // usercancel gives 3, licensefail 252, customkeyfail 239, wrapfail 253, verifyfail
                // 254, samsungfail 10000 plus its code, and internalerror its own code.
                if (resultBundle.getBoolean("usercancel")) {
                    this.mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }else if(resultBundle.getBoolean("licensefail")) {
                    this.mASMResponseCode = 252;
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }else if(resultBundle.getBoolean("customkeyfail")) {
                    this.mASMResponseCode = 239;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }else if(resultBundle.getBoolean("wrapfail")) {
                    this.mASMResponseCode = 253;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                } else if(resultBundle.getBoolean("verifyfail")) {
                    this.mASMResponseCode = 254;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }else if(resultBundle.getBoolean("samsungfail")) {
                    // The sum is cast to short, so a failure code of 5 gives 10005, and codes
                    // above 22767 wrap to negative values.
                    this.mASMResponseCode = (short) (resultBundle.getShort("samsungfailcode") + 10000);
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }else if (resultBundle.getBoolean("internalerror")) {
                    // A missing or zero internal error code falls back to 1, so the response never
                    // reports 0 (success) for an error.
                    this.mASMResponseCode = resultBundle.getShort("internalerrorcode", (short) 0);
                    if (this.mASMResponseCode == 0)
                        this.mASMResponseCode = 1;
                    this.mASMResponseMessage = resultBundle.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }
                // The wrap key is optional. Without it, any earlier value of mTemporaryWrapKey is
                // kept for stage 7.
                byte[] wrapKey = resultBundle.getByteArray(SocketClient.xorString(""));
                if (wrapKey != null)
                    this.mTemporaryWrapKey = wrapKey;

                this.mUVToken = resultBundle.getByteArray("uvtoken");
                // The UV token is saved against the AAID before the command is built. A failed
                // save ends the flow with code 1.
                if (!this.mASMDbHelper.setUVToken(this.mSelectedAuthenticator.getAaid(), this.mUVToken)) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
                    OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
                    return;
                }
                sendEmptyMessage(6);
            } break;
            case 4:
                this.mCurrentStage = 4;

                // The TEE path skips the input dialog and posts stage 5 with an empty bundle, so
                // stage 5 finds no wrap key and a null UV token.
                if (mIsTEEAuthenticatorSelected) {
                    sendEmptyMessage(5);
                } else {
                    if(msg.getData().size() == 0) {
                        this.sendASMStatus(4);
                    }
                    if (mIsAsmOwnAuthenticator) {
                        this.m_dlgHelper.openRegisterInputDialog(this.mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                    } else {
                        // The SDK dialog receives the stage number 5 along with the bundle and the
                        // shared parameters.
                        this.m_dlgSDKHelper.openRegDlg(msg.getData(), 5, mAddInfo);
                    }
                }
                break;
            case 5:
            {
                this.mCurrentStage = 5;

                Bundle resetBundle = msg.getData();
                // The wrap key is read before the error flags, so it is kept even when the stage
                // then ends in an error.
                byte[] resetWrapKey = resetBundle.getByteArray(AuthenticatorInfo2.unmask(""));
                if (resetWrapKey != null)
                    this.mTemporaryWrapKey = resetWrapKey;

                if (resetBundle.getBoolean("usercancel")) {
                    this.mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.w(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }else if (resetBundle.getBoolean("internalerror")) {
                    this.mASMResponseCode = resetBundle.getShort("internalerrorcode", (short) 0);
                    if (this.mASMResponseCode == 0)
                        this.mASMResponseCode = 1;
                    this.mASMResponseMessage = resetBundle.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }

                // Like stage 3, a failed save of the UV token ends the flow with code 1 before the
                // command is built.
                this.mUVToken = resetBundle.getByteArray("uvtoken");
                if (!this.mASMDbHelper.setUVToken(this.mSelectedAuthenticator.getAaid(), this.mUVToken)) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }
                sendEmptyMessage(6);
            } break;

            case 6: {
                this.mCurrentStage = 6;

                // The access token is built before the challenge, so a missing stored ASM token
                // stops the stage before any hashing.
                byte[] KHAccessToken = createKHAccessToken(this.mSelectedAuthenticator.getAaid());
                if (KHAccessToken == null) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }
                // making final challenge
                String customChallenge = null;
                if(this.m_AdditionalInfoContext != null) {
                    customChallenge = this.m_AdditionalInfoContext.getCustomChallenge();
                }

                String newFinalChallenge = null;
                ExtensionContext extension = null;

                // Without a custom challenge, the request's final challenge is used as is and
                // mFinalChallenge stays null.
                if(customChallenge == null) {
                    newFinalChallenge = mASMRequest.getArgs().getFinalChallenge();
                } else {

                    newFinalChallenge = mASMRequest.getArgs().getFinalChallenge();

                    // The custom challenge JSON gets an extension list wrapped in
                    // CustomCmdsContext and Base64 JSON. The extension carries a command and
                    // certificate only when the job type matches. The result is merged into the
                    // request's final challenge.
                    CustomChallengeContext customChallengeContext = CustomChallengeContext.fromJSON(customChallenge);
                    extension = new ExtensionContext();
                    String job_type = this.m_AdditionalInfoContext.getJobType();

                    OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("")+job_type);
                    if(SocketClient.xorString("").equalsIgnoreCase(job_type)) {
                        extension.setCommand(AuthenticatorInfo2.unmask(""));
                        extension.setCertificate(SPassManagerActivitry.CERTIFICATE);
                    }

                    CustomCmdsContext customCmdsContext = new CustomCmdsContext();
                    customCmdsContext.addCommand(extension.getObject());
                    customChallengeContext.setExtension(customCmdsContext.toJSONB64());
                    newFinalChallenge = ASMUtility.getNewFinalChallengeParmas(newFinalChallenge, customChallengeContext.getCustomChallenge());
                    // for result
                    this.mFinalChallenge = newFinalChallenge;
                    this.mNewCustomChallenge = customChallengeContext.toJSON();
                }

                // The hash, not the challenge text, goes into the command. A null hash ends the
                // flow with code 1.
                byte[] hashedFinalChallenge = hashFinalChallenge(newFinalChallenge);

                if (hashedFinalChallenge == null) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }

                this.mRegisterCommandTLV = createRegisterCmdTLV(hashedFinalChallenge, KHAccessToken);
                if (this.mRegisterCommandTLV == null) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }

                sendEmptyMessage(7);
            } break;

            case 7: {
                this.mCurrentStage = 7;

                Bundle resultBundle = msg.getData();

                AuthRegister authRegister = new AuthRegister();
                // TEE registration runs only when the bundle has no "resultCode". When that key is
                // present, this stage treats the command as already run.
                if (mIsTEEAuthenticatorSelected) {

                    if (!resultBundle.containsKey("resultCode")) {
                        this.sendASMStatus(4);

                        try {
                            // Errors keep the exception's code as the detail code and its message
                            // as the result message, while the response code is 1.
                            this.mRegisterResponseTLV = authRegister.registerWithTee(m_context, this.mRegisterCommandTLV, FingerKeyChain.getInstance());
                        } catch (TlvException e) {
                            OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                            OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + e.getMessage());
                            this.mDetailStatusCode = (short)e.getErrorCode();
                            this.mASMResponseCode = 1;
                            this.mASMResponseMessage = e.getMessage();
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                            return;
                        }
                        if (mRegisterResponseTLV == null) {
                            OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                            this.mASMResponseCode = 1;
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                            return;
                        }
                    }
                    // For in-app TEE authenticators, the last key from FingerKeyChain is handed to
                    // the input dialog as "keyId". The stage then returns without zeroing the wrap
                    // key or posting stage 8.
                    if (this.mIsAsmOwnAuthenticator) {
                        resultBundle.putByteArray("keyId", FingerKeyChain.getInstance().getLastKey());
                        OnePassLogger.printHex(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""), FingerKeyChain.getInstance().getLastKey());
                        this.m_dlgHelper.openRegisterInputDialog(this.mSelectedAuthenticator.getAaid().getBytes(), resultBundle, mAddInfo);
                        return;
                    }
                } else {
                    try {
                        // The key-pair path also keeps the encoded public key and the signature
                        // that stage 12 needs for certificate issuance.
                        this.mRegisterResponseTLV = authRegister.registerWithKeyPair(m_context, this.mRegisterCommandTLV, this.mTemporaryWrapKey, this.mTemporaryKeyId);
                        this.mPrivPublicKey = authRegister.getEncodedPublicKey();
                        this.mPrivPOPSign = authRegister.getSignature();

                    } catch (TlvException e) {
                        OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + e.getMessage());
                        this.mDetailStatusCode = (short)e.getErrorCode();
                        this.mASMResponseCode = 1;
                        this.mASMResponseMessage = e.getMessage();
                        sendEmptyMessage(10);
                        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        return;
                    }
                }

                // The wrap key is cleared as soon as the command has run, so it is not held any
                // longer than needed.
                if(this.mTemporaryWrapKey != null) {
                    Arrays.fill(this.mTemporaryWrapKey, (byte)0);
                }

                sendEmptyMessage(8);
            } break;

            case 8: {
                this.mCurrentStage = 8;

                // Only the TEE path checks the incoming bundle for error flags. isErrorBundle
                // posts stage 10 itself, so this stage just returns.
                if (mIsTEEAuthenticatorSelected) {

                    if (isErrorBundle(msg)) {
                        OnePassLogger.w(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                        return;
                    }

                }

                try {
                    // The response TLV comes from stage 7. A parse failure ends the flow with code
                    // 1.
                    this.mRegisterResponse = RegisterCmdResp.parse(this.mRegisterResponseTLV);

                } catch (TlvException e) {
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + e.getMessage());

                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;

                }

                // A non-zero authenticator status is mapped by getASMErrorCode, so for example
                // status 5 is reported as 3.
                if (this.mRegisterResponse.getStatus().shortValue() != 0) {
                    this.mASMResponseCode = getASMErrorCode(this.mRegisterResponse.getStatus());
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }
                sendEmptyMessage(9);
            } break;

            case 9: {
                this.mCurrentStage = 9;

                this.mRegisterOut = new RegisterOut();
                this.mRegisterOut.setAssertionScheme(this.mSelectedAuthenticator.getAssertionScheme());

                // The raw certificate bytes from the response become the Base64URL assertion in
                // RegisterOut.
                byte[] regrespCertBytes = this.mRegisterResponse.getRawCertificate();
                this.mRegisterOut.setAssertion(Base64URLHelper.encode(regrespCertBytes));

                // The record is inserted inside the transaction opened in stage 1, so it is
                // committed only if stage 10 sees code 0.
                AuthRecord recordInfo = createASMRegisterInfo();
                if (!this.mASMDbHelper.insertRecord(recordInfo)) {
                    this.mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
                    return;
                }
                // Debugging
                ArrayList<AuthRecord> infoArr = this.mASMDbHelper.getRecords();
                // Logs each stored record's session key by index. It has no effect on the result.
                for (int i = 0; i < infoArr.size(); i++) {

                    OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + i + SocketClient.xorString("") + infoArr.get(i).getSessionKey());
                }

                // Success is set here before stage 12 is chosen. The issue path overwrites the
                // code only on failure.
                this.mASMResponseCode = 0;
                if(mCanIssuePrivateCert) {
                    this.sendEmptyMessage(12);
                } else {
                    this.sendEmptyMessage(10);
                }
            } break;

            case 10: {
                this.mCurrentStage = 10;

                RegisterResponse asmResponse = new RegisterResponse();
                asmResponse.setStatusCode(this.mASMResponseCode);

                // Only a zero code attaches RegisterOut and marks both transactions successful.
                // Any other code rolls back the record and UV token writes when the transactions
                // end.
                if (this.mASMResponseCode == 0) {
                    asmResponse.setRegisterOut(this.mRegisterOut);
                    this.mAuthDbHelper.setTransactionSuccessful();
                    this.mASMDbHelper.setTransactionSuccessful();

                } else {
                    OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + this.mASMResponseCode);
                }

                // If ending a transaction throws, the stage returns without answering the client.
                try {
                    this.mAuthDbHelper.endTransaction();
                    this.mASMDbHelper.endTransaction();

                } catch(Exception e) {
                    OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
                    OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
                    return;
                }

                String response = asmResponse.toJSON();
                OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + response);
                Bundle responseBundle = new Bundle();
                responseBundle.putString("message", response);
                // The additional data is built after the transactions end, so it reflects the
                // challenge, token and certificate fields as they stand at this point.
                responseBundle.putString(AuthenticatorInfo2.unmask(""), getRespAdditionanData().toJSON());

                // resultMsg is added only for a non-empty message, which is set on the error
                // paths.
                if(this.mASMResponseMessage != null && !this.mASMResponseMessage.isEmpty()) {
                    responseBundle.putString("resultMsg", this.mASMResponseMessage);
                }

                responseBundle.putInt(SocketClient.xorString(""), this.mDetailStatusCode);

                // release sets mActivity to null, so a response posted after release is dropped.
                if (this.mActivity != null)
                    this.mActivity.responseToFidoClient(responseBundle, Activity.RESULT_OK);
            } break;

            case 11: {
                this.mCurrentStage = 11;

                // An AAID equal to any of the three listed values goes to setup (stage 2). Any
                // other AAID has its enrollment reset through the SDK helper with the incoming
                // bundle.
                if(!"".equals(this.mSelectedAuthenticator.getAaid()) && !"".equals(this.mSelectedAuthenticator.getAaid())
                        && !"".equals(this.mSelectedAuthenticator.getAaid())) {
                    this.m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                } else {
                    sendEmptyMessage(2);
                }
            }break;
            case 12: {
                this.mCurrentStage = 12;

                try {
                    // Issuance finishes asynchronously: the callback in requestIssue posts stage
                    // 10 later. Only a thrown exception posts stage 10 from here.
                    this.requestIssue(mPrivPublicKey);
                } catch (TlvException e) {
                    OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""),
                            SocketClient.xorString("") + e.toString());
                    this.mASMResponseCode = 1;
                    this.mDetailStatusCode = e.getErrorCode();
                    this.mASMResponseMessage = e.getMessage();
                    this.sendEmptyMessage(10);
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""),
                            SocketClient.xorString("") + e.toString());
                    this.mASMResponseCode = 1;
                    this.mDetailStatusCode = 6039;
                    this.mASMResponseMessage = e.getMessage();
                    this.sendEmptyMessage(10);
                }

            } break;
        }
    }

    /**
     * Reports whether a TEE result bundle carries an error flag. The flags are checked as
     * usercancel (3), verifyfail (254), wrapfail (253) and internalerror (its own code, or 1 if
     * zero). On the first match it sets the code, posts stage 10 and returns true. A bundle
     * without any flag returns false.
     */
    boolean isErrorBundle(Message msg) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

        Bundle msgBundle = msg.getData();
        if (msgBundle == null) {
            OnePassLogger.w(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return false;
        }
        if (msgBundle.getBoolean("usercancel")) {
            this.mASMResponseCode = 3;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return true;
        }
        else if (msgBundle.getBoolean("verifyfail")) {
            this.mASMResponseCode = 254;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return true;
        } else if (msgBundle.getBoolean("wrapfail")) {
            this.mASMResponseCode = 253;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return true;
        }else if (msgBundle.getBoolean("internalerror")) {
            // As in stages 3 and 5, a zero or missing code becomes 1 so the error is not reported
            // as success.
            this.mASMResponseCode = msgBundle.getShort("internalerrorcode", (short) 0);
            if (this.mASMResponseCode == 0)
                this.mASMResponseCode = 1;
            this.mASMResponseMessage = msgBundle.getString("internalerrormessage");
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            return true;
        }

        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        return false;
    }

    /**
     * Encodes the challenge as UTF-8 and hashes it with SecureRandomSource.hash. It returns null
     * if either step fails. The challenge must not be null, because getBytes is called on it
     * directly.
     */
    private byte[] hashFinalChallenge(String challenge) {
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + challenge);
        byte[] finalChallengeBytes;
        byte[] hashedFinalChallenge;

        try {
            finalChallengeBytes = challenge.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
            return null;
        }

        try {
            hashedFinalChallenge = SecureRandomSource.hash(finalChallengeBytes);

        } catch (TlvException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
        return hashedFinalChallenge;

    }

    /**
     * Must be called before stage 1, because checkPrivateCertSatus, the dialog parameters and the
     * custom challenge all read this context there.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfoCtx) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        m_AdditionalInfoContext = additionalInfoCtx;
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
    }


    /**
     * Drops the activity and context references and passes each held byte array to
     * OPByteUtils.initByteArray. Only the SDK helper gets an explicit release.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", AuthenticatorInfo2.unmask(""));

        this.mActivity = null;
        this.m_context = null;
        OPByteUtils.initByteArray(mRegisterCommandTLV);
        OPByteUtils.initByteArray(mRegisterResponseTLV);
        OPByteUtils.initByteArray(mPrivPublicKey);
        OPByteUtils.initByteArray(mPrivCertificate);
        OPByteUtils.initByteArray(mTemporaryKeyId);
        OPByteUtils.initByteArray(mTemporaryWrapKey);
        if(this.m_dlgSDKHelper != null) {
            this.m_dlgSDKHelper.release();
        }

        OnePassLogger.d(CLASS_NAME, "release", SocketClient.xorString(""));
    }

    /**
     * Only logs the status it receives. The stages call it with 4 when a dialog opens without
     * data.
     */
    public void sendASMStatus(int status) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask("") + status);


        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
    }

    /**
     * The context is used for caller and persona IDs, TEE and key-pair registration and
     * certificate issuance, so it must be set before stage 1.
     */
    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
        m_context = context;
        OnePassLogger.d(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
    }

    /**
     * Checks that a public key exists and that the issue info has the expected issue type,
     * throwing TlvException 6089, 6090 or 6091 otherwise. It then asks OPPrivateCertManager to
     * issue a certificate for the public key and the signature from stage 7.
     */
    private void requestIssue(byte[] publicKey) throws TlvException {
        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
        if(publicKey == null) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString(""));
            throw new TlvException(6089, AuthenticatorInfo2.unmask(""));
        }

        OPPrivateCertManager certificateManager = new OPPrivateCertManager(m_context);
        // m_AdditionalInfoContext is not null here, because mCanIssuePrivateCert, which leads to
        // stage 12, is set only after checkPrivateCertSatus has read this context.
        AdditionalIssueInfoContext certIssueInfoContext = this.m_AdditionalInfoContext.getIssueInfoContext();
        if(certIssueInfoContext == null) {
            OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            throw new TlvException(6090, SocketClient.xorString(""));
        } else if(!AuthenticatorInfo2.unmask("").equals(certIssueInfoContext.getIssueType())) {
            OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));
            throw new TlvException(6091, SocketClient.xorString(""));
        }

        // Any earlier certificate is passed to initByteArray before a new one is requested.
        OPByteUtils.initByteArray(mPrivCertificate);

        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + certIssueInfoContext.toString());
        certificateManager.issue(publicKey, mPrivPOPSign, certIssueInfoContext.getRlCode(), certIssueInfoContext.getAuthCode(), certIssueInfoContext.getRlAddress(), new IOPResultCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle resultData) {
                OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), ByteArrayLabels.decode(""));

                // Result 1200 with a non-empty certificate posts stage 10 with code 0 still in
                // place. Without a certificate, the detail code is 6092. Any other result code
                // becomes the detail code, with code 1.
                if(resultCode == 1200) {
                    OnePassLogger.i(CLASS_NAME, PngHeaderReader.xorDecode(""), ByteArrayLabels.decode("") + resultData.toString());

                    mPrivCertificate = resultData.getByteArray("certificate");
                    if(mPrivCertificate != null && mPrivCertificate.length > 0) {

                        sendEmptyMessage(10);

                    } else {
                        OnePassLogger.e(CLASS_NAME, PngHeaderReader.xorDecode(""), ByteArrayLabels.decode(""));
                        mASMResponseCode = 1;
                        mDetailStatusCode = 6092;
                        mASMResponseMessage = PngHeaderReader.xorDecode("");
                        sendEmptyMessage(10);
                    }
                } else {
                    mASMResponseCode = 1;
                    mDetailStatusCode = resultCode;
                    mASMResponseMessage = resultMessage;
                    sendEmptyMessage(10);
                }
            }
        });

    }

    /**
     * Collects the values returned beside the main response: the token (only when the ASMUtility
     * load check passes), the challenges from stage 6, and the certificate and public key when
     * present.
     */
    private ResponseDataFromASMContext getRespAdditionanData() {
        ResponseDataFromASMContext responseDataFromASMContext = new ResponseDataFromASMContext();
        if(ASMUtility.isLoadedSamsungPass()) {
            responseDataFromASMContext.setAuthToken(AUTH_TOKEN);
        }
        responseDataFromASMContext.setFinalchallenge(mFinalChallenge);
        responseDataFromASMContext.setNewcustomchallenge(mNewCustomChallenge);
        if(mPrivCertificate != null) {
            responseDataFromASMContext.setPrivateCertificate(mPrivCertificate);
        }
        if(mPrivPublicKey != null) {
            responseDataFromASMContext.setPrivatePublickey(mPrivPublicKey);
            try {
                // If building the sequence public-key info throws, the same object is returned
                // without that field.
                responseDataFromASMContext.setPrivateSequencePubkeyInfo(OPCertManagerUtil.getSequencePubkeyInfo(mPrivPublicKey));
            } catch (Exception e) {
                return responseDataFromASMContext;
            }
        }
        return responseDataFromASMContext;
    }

    private boolean canPrivateCertIssue(String aaid) {
        String job_type = m_AdditionalInfoContext.getJobType();
        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""),
                SocketClient.xorString("") + job_type);
        if(AuthenticatorInfo2.unmask("").equalsIgnoreCase(job_type)) {
            if(ASMUtility.isPrivateCertAuthnr(aaid)) return true;
            else return false;
        }

        return false;
    }

    /**
     * Returns false only after posting stage 10 with code 1 and detail 6097. That happens when the
     * job type and issue type both match but ASMUtility.isPrivateCertAuthnr rejects the AAID. Any
     * other job type, or a missing context, returns true without allowing issuance.
     */
    private boolean checkPrivateCertSatus(String aaid) {
        OnePassLogger.i(CLASS_NAME, SocketClient.xorString(""), AuthenticatorInfo2.unmask(""));

        this.mCanIssuePrivateCert = false;
        // check job_type
        String job_type = m_AdditionalInfoContext == null ? null : m_AdditionalInfoContext.getJobType();
        if (!SocketClient.xorString("").equalsIgnoreCase(job_type)) {
            return true;
        } else {
            OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + job_type);
            OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + aaid);

            // Without issue info, the method returns true and mCanIssuePrivateCert stays false, so
            // stage 9 goes straight to stage 10.
            AdditionalIssueInfoContext additionalIssueInfoContext = m_AdditionalInfoContext.getIssueInfoContext();
            if(additionalIssueInfoContext != null) {
                OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.unmask(""), SocketClient.xorString("") + additionalIssueInfoContext.getIssueType());
                if(AuthenticatorInfo2.unmask("").equals(additionalIssueInfoContext.getIssueType())) {
                    if(!ASMUtility.isPrivateCertAuthnr(aaid)) {
                        OnePassLogger.e(CLASS_NAME, SocketClient.xorString(""), aaid + AuthenticatorInfo2.unmask(""));
                        this.mASMResponseCode = 1;
                        this.mDetailStatusCode = 6097;
                        this.mASMResponseMessage = aaid + SocketClient.xorString("");
                        sendEmptyMessage(10);
                        return false;
                    }
                    // Issuance is allowed only when the job type, the issue type and the AAID
                    // check all pass.
                    this.mCanIssuePrivateCert = true;
                }
            }
        }

        return true;
    }

}
