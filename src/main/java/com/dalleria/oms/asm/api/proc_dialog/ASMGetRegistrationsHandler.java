package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.GetRegistrationsOut;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.db.AuthRecord;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** An ASM GetRegistrations request (message 1): the keys registered through this ASM at one authenticator, by application. */
public class ASMGetRegistrationsHandler extends Handler {

    private final ASMProcessorActivity mActivity;
    private final String mRequest;
    private final AsmDbHelper mASMDbHelper;
    private Context m_context;

    public ASMGetRegistrationsHandler(ASMProcessorActivity act, String request, AsmDbHelper asmDbHelper) {
        super(Looper.getMainLooper());
        mActivity = act;
        mRequest = request;
        mASMDbHelper = asmDbHelper;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /** The registrations of an authenticator; null when the request names none. */
    private GetRegistrationsOut findRegistrations() {
        ASMRequest<Object> request;
        try {
            request = ASMRequest.parse(mRequest);
        } catch (Exception e) {
            return null;
        }
        if (request == null || request.getAuthenticatorIndex() == null) {
            return null;
        }
        AuthenticatorInfo2 authenticator = mASMDbHelper.getAuthenticator(request.getAuthenticatorIndex());
        if (authenticator == null) {
            return null;
        }
        Map<String, ArrayList<String>> keysByApp = new LinkedHashMap<>();
        for (AuthRecord record : mASMDbHelper.getRecords()) {
            if (authenticator.getAaid().equals(record.getUserName())) {
                keysByApp.computeIfAbsent(record.getDeviceId(), app -> new ArrayList<>()).add(record.getAppId());
            }
        }
        ArrayList<AppRegistration> appRegs = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> entry : keysByApp.entrySet()) {
            appRegs.add(new AppRegistration(entry.getKey(), entry.getValue().toArray(new String[0])));
        }
        GetRegistrationsOut out = new GetRegistrationsOut();
        out.setAppRegs(appRegs.toArray(new AppRegistration[0]));
        return out;
    }

    /** The ASM response message: status 0 with the registrations, or 1. */
    private String createResponse() {
        GetRegistrationsOut out = findRegistrations();
        ASMResponse response = new ASMResponse();
        response.setStatusCode((short) (out == null ? 1 : 0));
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(response).getAsJsonObject();
        if (out != null) {
            json.add("responseData", gson.toJsonTree(out));
        }
        return json.toString();
    }

    /** Answers at once: the response message in the returned intent's "message". */
    public Intent getRegistrations(Intent request) {
        return new Intent().putExtra("message", createResponse());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Bundle responseBundle = new Bundle();
        responseBundle.putString("message", createResponse());
        if (mActivity != null) {
            mActivity.responseToFidoClient(responseBundle, Activity.RESULT_OK);
        }
    }
}
