package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.context.JobListContext;
import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;
import com.priretec.fido.client.process.UAFClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 요청 하나의 처리: 서버 trId 로 UAF 요청을 받아(processUafRequest) UAF client 에 넘기고,
 * UAF 응답을 서버에 보내(processUafResponse) 그 결과를 앱에 돌려준다.
 */
class ProcessController {
    private static final String TAG = "ProcessController";

    /** 서버 통신 오류 */
    static final int ERROR_SERVER = 6006;
    /** UAF client 결과의 what */
    private static final int MSG_UAF_RESULT = 20000;
    private static final String COMMAND_UAF_RESPONSE = "uafResponse";

    private final Context context;
    private final String requestKey;
    private final int option;
    private String trId;
    /** UAF 응답을 서버에 보냈음 (다음 서버 응답이 최종 결과) */
    private boolean responseSent = false;
    private boolean closed = false;

    private final OPHandler serverHandler = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            onServerReply(msg.getData());
        }
    };

    private final OPHandler uafHandler = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            onUafResult(msg.getData());
        }
    };

    ProcessController(Context context, String requestKey, int option) {
        this.context = context;
        this.requestKey = requestKey;
        this.option = option;
    }

    /** 서버에 trId 의 업무(UAF 요청)를 묻는다 */
    void start(String trId) {
        this.trId = trId;
        SdkConfig.setTrId(trId);

        JobListContext job = new JobListContext();
        job.setTrId(trId);
        job.setDeviceMac(SdkConfig.getMacAddress(context));
        job.setPackageNm(SdkConfig.getSdkPackageName());

        RaonHttpRequest.response(context, ResponseUrlProvider.getUafRequestUrl(), job.getCommand(), job.toJSON(), serverHandler);
    }

    private void onServerReply(Bundle reply) {
        if (closed) {
            return;
        }
        Bundle result = OnePassManager.toResultBundle(reply);
        int code = result.getInt(OnePassManager.RESULT_CODE);
        if (code != OnePassManager.RESULT_OK) {
            finish(result);
            return;
        }
        try {
            JSONObject resultData = new JSONObject(result.getString(OnePassManager.RESULT_DATA));
            if (responseSent) {
                result.remove(OnePassManager.RESULT_DATA);
                result.putString(OnePassManager.RESULT_JWT, resultData.optString(OnePassManager.RESULT_JWT));
                result.putString(OnePassManager.RESULT_SESSIONKEY, resultData.optString(OnePassManager.RESULT_SESSIONKEY));
                finish(result);
            } else {
                startUafClient(resultData.getString("uafRequest"));
            }
        } catch (JSONException e) {
            finish(error(ERROR_SERVER, e.getMessage()));
        }
    }

    /** UAF 요청 메시지를 UAF client 에 넘긴다 */
    private void startUafClient(String uafRequest) {
        SdkConfig.setRequestData(uafRequest);

        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        intent.putExtra("message", uafRequest);
        intent.putExtra("channelBindings", "{}");

        UAFClient client = UAFClient.getInstance();
        client.setResponseHandler(uafHandler, MSG_UAF_RESULT);
        client.start(context, intent);
    }

    /** UAF client 결과: 성공이면 UAF 응답을 서버에 보낸다 */
    private void onUafResult(Bundle bundle) {
        if (closed) {
            return;
        }
        short errorCode = bundle.getShort("errorCode");
        if (errorCode != 0 || bundle.getInt("resultCode") != Activity.RESULT_OK) {
            finish(error(errorCode, bundle.getString("message")));
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("command", COMMAND_UAF_RESPONSE);
            body.put("trId", trId);
            body.put(COMMAND_UAF_RESPONSE, bundle.getString("message"));
            responseSent = true;
            RaonHttpRequest.response(context, ResponseUrlProvider.getUafResponseUrl(), COMMAND_UAF_RESPONSE, body.toString(), serverHandler);
        } catch (JSONException e) {
            finish(error(ERROR_SERVER, e.getMessage()));
        }
    }

    private static Bundle error(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(OnePassManager.RESULT_CODE, code);
        bundle.putString(OnePassManager.RESULT_MSG, message);
        return bundle;
    }

    private void finish(Bundle result) {
        OnePassLogger.i(TAG, "finish", requestKey + " " + result);
        closed = true;
        SdkConfig.setRequestData(null);
        OnePassManager.ResponseToApp(requestKey, result);
    }

    /** 앱이 background 로 갔음 (처리는 계속된다) */
    void onBackground() {
        OnePassLogger.i(TAG, "onBackground", requestKey + " option " + option);
    }

    void close() {
        closed = true;
    }
}
