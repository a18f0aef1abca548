package com.dalleria.oms.asm.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.RegisterIn;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.auth.db.AuthDataStore;

/** The stages of an ASM Register request: a Handler whose messages are the stage numbers. */
public abstract class ASMRegProc extends Handler {

    protected int mCurrentStage;
    protected final String mRequest;
    protected ASMRequest<RegisterIn> mASMRequest;
    protected AuthenticatorInfo2 mSelectedAuthenticator;
    protected ASMProcessorActivity mActivity;
    protected final AsmDbHelper mASMDbHelper;
    protected final AuthDataStore mAuthDbHelper;
    protected short mASMResponseCode;
    protected String mASMResponseMessage;

    public ASMRegProc(ASMProcessorActivity act, String request, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper) {
        super(Looper.getMainLooper());
        mActivity = act;
        mRequest = request;
        mASMDbHelper = asmDbHelper;
        mAuthDbHelper = authDbHelper;
    }

    /** Parses the request message; null when it is no Register request. */
    protected ASMRequest<RegisterIn> createRegisterRequest() {
        try {
            ASMRequest<RegisterIn> request = ASMRequest.parse(mRequest, new TypeToken<ASMRequest<RegisterIn>>() {}.getType());
            if (request == null || request.getArgs() == null || request.getAuthenticatorIndex() == null) {
                return null;
            }
            return request;
        } catch (Exception e) {
            return null;
        }
    }
}
