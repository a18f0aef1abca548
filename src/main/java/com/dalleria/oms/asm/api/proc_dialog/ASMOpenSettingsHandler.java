package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.dalleria.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.OpenSettingsResponse;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.auth.db.AuthDataStore;

import java.util.Arrays;

/**
 * An ASM OpenSettings request: 1 finds the authenticator, 2 opens its setup dialog (a new PIN for the PIN
 * authenticators, the fingerprint dialog for the fingerprint ones), 3 takes the answer, 10 answers the FIDO client.
 */
public class ASMOpenSettingsHandler extends Handler {

    private final ASMProcessorActivity mActivity;
    private final String mRequest;
    private final AsmDbHelper mASMDbHelper;
    private Context m_context;
    private int mCurrentStage;
    private AuthenticatorInfo2 mAuthenticator;
    private ASMAccessDlgHelper m_dlgHelper;
    private short mASMResponseCode = 1;

    public ASMOpenSettingsHandler(ASMProcessorActivity act, String request, AsmDbHelper asmDbHelper) {
        super(Looper.getMainLooper());
        mActivity = act;
        mRequest = request;
        mASMDbHelper = asmDbHelper;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            msg.what = mCurrentStage;
        }
        switch (msg.what) {
            case 1: {
                mCurrentStage = 1;
                try {
                    ASMRequest<Object> request = ASMRequest.parse(mRequest);
                    mAuthenticator = mASMDbHelper.getAuthenticator(request.getAuthenticatorIndex());
                } catch (Exception e) {
                    mAuthenticator = null;
                }
                if (mAuthenticator == null || !ASMAccessDlgHelper.isPreDlgHelper(mAuthenticator.getAaid())) {
                    sendEmptyMessage(10);
                    return;
                }
                AuthDataStore authDbHelper = AuthDataStore.getInstance(m_context);
                m_dlgHelper = Arrays.asList("0012#0002", "0012#0003", "0012#0004").contains(mAuthenticator.getAaid())
                        ? new ASMAccessPinDlgHelper(mActivity, mASMDbHelper, authDbHelper, this)
                        : new ASMAccessOSFingerDlgHelper(mActivity, mASMDbHelper, authDbHelper, this);
                m_dlgHelper.setContext(m_context);
                sendEmptyMessage(2);
            } break;
            case 2:
                mCurrentStage = 2;
                m_dlgHelper.openSetupDialog(mAuthenticator.getAaid().getBytes(), msg.getData(), new Bundle());
                break;
            case 3: {
                mCurrentStage = 3;
                Bundle result = msg.getData();
                mASMResponseCode = (short) (result.getBoolean("usercancel") ? 3 : result.getByteArray("uvtoken") != null ? 0 : 1);
                sendEmptyMessage(10);
            } break;
            case 10: {
                mCurrentStage = 10;
                OpenSettingsResponse response = new OpenSettingsResponse();
                response.setStatusCode(mASMResponseCode);
                Bundle responseBundle = new Bundle();
                responseBundle.putString("message", response.toJson());
                if (mActivity != null) {
                    mActivity.responseToFidoClient(responseBundle, Activity.RESULT_OK);
                }
            } break;
        }
    }
}
