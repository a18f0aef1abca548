package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.command.AuthenticateOut;
import com.dalleria.oms.asm.command.AuthenticateResponse;
import com.dalleria.oms.asm.command.Transaction;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.db.AuthRecord;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.auth.change.AuthSigner;
import com.dalleria.oms.auth.command.SignCmd;
import com.dalleria.oms.auth.command.SignCmdResponse;
import com.dalleria.oms.auth.db.AuthDataStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The stages of an ASM Authenticate request: 1 request and authenticator, 2 user verification (dialog of the
 * authenticator), 4 its answer, 5 the authenticator's Sign command, 10 the response to the FIDO client.
 */
public class ASMAuthenticateHandler extends Handler {
    private final ASMProcessorActivity mActivity;
    private final String mRequest;
    private final AsmDbHelper mASMDbHelper;
    private final AuthDataStore mAuthDbHelper;
    private Context m_context;
    private AdditionalInfoContext m_AdditionalInfoContext;

    private int mCurrentStage;
    private ASMRequest<AuthenticateIn> mASMRequest;
    private AuthenticatorInfo2 mSelectedAuthenticator;
    private ASMAccessDlgHelper m_dlgHelper;
    private ASMAccessDlgSDKHelper m_dlgSDKHelper;
    private boolean mIsAsmOwnAuthenticator;
    private boolean mIsTEEAuthenticatorSelected;
    private Bundle mAddInfo;
    private byte[] mUVToken;
    private byte[] mWrapKey;
    private AuthenticateOut mAuthenticateOut;
    private short mASMResponseCode = 1;
    private String mASMResponseMessage;

    public ASMAuthenticateHandler(ASMProcessorActivity act, String request, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper) {
        super(Looper.getMainLooper());
        mActivity = act;
        mRequest = request;
        mASMDbHelper = asmDbHelper;
        mAuthDbHelper = authDbHelper;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public void setAdditionalInfo(AdditionalInfoContext additionalInfoCtx) {
        m_AdditionalInfoContext = additionalInfoCtx;
    }

    public int getCurrentStage() {
        return mCurrentStage;
    }

    public void release() {
        if (m_dlgSDKHelper != null) {
            m_dlgSDKHelper.release();
        }
        m_context = null;
    }

    public void startStage() {
        Message msg = new Message();
        msg.what = 1;
        handleMessage(msg);
    }

    private void fail(short code) {
        mASMResponseCode = code;
        sendEmptyMessage(10);
    }

    private ASMAccessDlgHelper createDlgHelper(String aaid) {
        for (String id : ASMConst.aaidsInTee) {
            if (id.equals(aaid)) {
                mIsTEEAuthenticatorSelected = true;
                return new ASMAccessOSFingerTeeDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            }
        }
        switch (aaid) {
            case "0012#0020": case "0012#0021": case "0012#0023":
                return new ASMAccessOSFingerDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            case "0012#0002": case "0012#0003": case "0012#0004":
                return new ASMAccessPinDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            case "0012#0022":
                return new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this, 1, m_AdditionalInfoContext, mASMRequest.getArgs().getAppID());
            case "0012#0070":
                return new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this, 2, m_AdditionalInfoContext, mASMRequest.getArgs().getAppID());
            default:
                return new ASMAccessSilentDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
        }
    }

    /** The failure flags of a verification answer (as ASMRegisterHandler.isErrorBundle); true when it failed. */
    private boolean isErrorBundle(Bundle result) {
        if (result.getBoolean("usercancel")) {
            fail((short) 3);
        } else if (result.getBoolean("licensefail")) {
            fail((short) 252);
        } else if (result.getBoolean("wrapfail")) {
            fail((short) 253);
        } else if (result.getBoolean("verifyfail")) {
            fail((short) 254);
        } else if (result.getBoolean("samsungfail")) {
            fail((short) (result.getShort("samsungfailcode") + 10000));
        } else if (result.getBoolean("internalerror")) {
            short code = result.getShort("internalerrorcode", (short) 0);
            mASMResponseMessage = result.getString("internalerrormessage");
            fail(code == 0 ? 1 : code);
        } else {
            return false;
        }
        return true;
    }

    /** The key handles of the requested keys, as registered through this ASM. */
    private byte[][] findKeyHandles(AuthenticateIn args) {
        ArrayList<byte[]> handles = new ArrayList<>();
        for (AuthRecord record : mASMDbHelper.getRecords()) {
            if (!mSelectedAuthenticator.getAaid().equals(record.getUserName()) || !args.getAppID().equals(record.getDeviceId())) {
                continue;
            }
            if (args.getKeyIDs() == null || args.getKeyIDs().length == 0) {
                handles.add(Base64URLHelper.decode(record.getToken()));
            } else {
                for (String keyId : args.getKeyIDs()) {
                    if (keyId.equals(record.getAppId())) {
                        handles.add(Base64URLHelper.decode(record.getToken()));
                    }
                }
            }
        }
        return handles.toArray(new byte[0][]);
    }

    private byte[] createSignCmd(AuthenticateIn args) throws TlvException {
        SignCmd cmd = new SignCmd();
        cmd.setType((byte) mASMRequest.getAuthenticatorIndex().shortValue());
        cmd.setHeader(args.getAppID().getBytes(StandardCharsets.UTF_8));
        cmd.setPayload(SecureRandomSource.hash(args.getFinalChallenge().getBytes(StandardCharsets.UTF_8)));
        Transaction[] transactions = args.getTransaction();
        if (transactions != null && transactions.length > 0) {
            cmd.setAttachment(Base64URLHelper.decode(transactions[0].getContent()));
        }
        cmd.setSignature(ASMUtility.generateKHAccessToken(args.getAppID().getBytes(),
                mASMDbHelper.getAsmToken(mSelectedAuthenticator.getAaid()),
                ASMUtility.getPersonaId(m_context), ASMUtility.getCallerID(m_context)));
        byte[][] keyHandles = findKeyHandles(args);
        if (keyHandles.length == 0) {
            throw new TlvException(2, args.getAppID());
        }
        cmd.setItems(keyHandles);
        cmd.setTrailer(mUVToken);
        return cmd.toBytes();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }
        switch (msg.what) {
            case 1: {
                mCurrentStage = 1;
                mAuthDbHelper.beginTransaction();
                mASMDbHelper.beginTransaction();
                try {
                    mASMRequest = ASMRequest.parse(mRequest, new TypeToken<ASMRequest<AuthenticateIn>>() {}.getType());
                } catch (Exception e) {
                    mASMRequest = null;
                }
                if (mASMRequest == null || mASMRequest.getArgs() == null || mASMRequest.getAuthenticatorIndex() == null) {
                    fail((short) 1);
                    return;
                }
                mSelectedAuthenticator = mASMDbHelper.getAuthenticator(mASMRequest.getAuthenticatorIndex());
                if (mSelectedAuthenticator == null) {
                    fail((short) 1);
                    return;
                }
                String aaid = mSelectedAuthenticator.getAaid();
                mAddInfo = new Bundle();
                mAddInfo.putString("aaid", aaid);
                if (m_AdditionalInfoContext != null) {
                    mAddInfo.putString("transaction_id", m_AdditionalInfoContext.getTrId());
                    mAddInfo.putString("device_id", m_AdditionalInfoContext.getDeviceId());
                    mAddInfo.putStringArray("onScreen", m_AdditionalInfoContext.getOnScreen());
                    mAddInfo.putString("site_id", m_AdditionalInfoContext.getSitdId());
                    mAddInfo.putString("userid", m_AdditionalInfoContext.getUserId());
                }
                mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(aaid);
                if (mIsAsmOwnAuthenticator) {
                    m_dlgHelper = createDlgHelper(aaid);
                    m_dlgHelper.setContext(m_context);
                    if (!m_dlgHelper.isEvaluate(mAddInfo)) {
                        fail((short) 239);
                        return;
                    }
                } else {
                    m_dlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(m_context, mASMDbHelper, mAuthDbHelper, this, aaid, mActivity);
                }
                sendEmptyMessage(2);
            } break;
            case 2:
                mCurrentStage = 2;
                if (mIsAsmOwnAuthenticator) {
                    m_dlgHelper.openAuthenticateInputDialog(mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                } else if (msg.getData().size() == 0) {
                    m_dlgSDKHelper.openRegDlg(msg.getData(), 5, mAddInfo);
                } else {
                    Message answer = obtainMessage(4);
                    answer.setData(msg.getData());
                    sendMessage(answer);
                }
                break;
            case 4: {
                mCurrentStage = 4;
                Bundle result = msg.getData();
                if (isErrorBundle(result)) {
                    return;
                }
                mUVToken = result.getByteArray("uvtoken");
                mWrapKey = result.getByteArray("wrap_key");
                if (mUVToken != null && !mASMDbHelper.setUVToken(mSelectedAuthenticator.getAaid(), mUVToken)) {
                    fail((short) 1);
                    return;
                }
                sendEmptyMessage(5);
            } break;
            case 5: {
                mCurrentStage = 5;
                try {
                    AuthSigner signer = new AuthSigner();
                    signer.setAdditionalInfo(m_AdditionalInfoContext);
                    byte[] cmd = createSignCmd(mASMRequest.getArgs());
                    byte[] response = mIsTEEAuthenticatorSelected
                            ? signer.signWithTee(m_context, cmd, FingerKeyChain.getInstance(), null)
                            : signer.sign(m_context, cmd, mWrapKey);
                    SignCmdResponse signResponse = SignCmdResponse.parse(response);
                    if (signResponse.getStatus() != 0) {
                        fail(signResponse.getStatus() == 2 ? 2 : (short) 1);
                        return;
                    }
                    mAuthenticateOut = new AuthenticateOut();
                    mAuthenticateOut.setAssertionScheme(mSelectedAuthenticator.getAssertionScheme());
                    mAuthenticateOut.setAssertion(Base64URLHelper.encode(signResponse.getRawPayload()));
                } catch (TlvException e) {
                    mASMResponseMessage = e.getMessage();
                    fail((short) (e.getErrorCode() == 2 ? 2 : 1));
                    return;
                }
                mASMResponseCode = 0;
                sendEmptyMessage(10);
            } break;
            case 10: {
                mCurrentStage = 10;
                AuthenticateResponse asmResponse = new AuthenticateResponse();
                asmResponse.setStatusCode(mASMResponseCode);
                if (mASMResponseCode == 0) {
                    asmResponse.setResponseData(mAuthenticateOut);
                    mAuthDbHelper.setTransactionSuccessful();
                    mASMDbHelper.setTransactionSuccessful();
                }
                mAuthDbHelper.endTransaction();
                mASMDbHelper.endTransaction();
                Bundle responseBundle = new Bundle();
                responseBundle.putString("message", asmResponse.toJson());
                if (mASMResponseMessage != null && !mASMResponseMessage.isEmpty()) {
                    responseBundle.putString("resultMsg", mASMResponseMessage);
                }
                if (mActivity != null) {
                    mActivity.responseToFidoClient(responseBundle, Activity.RESULT_OK);
                }
            } break;
        }
    }
}
