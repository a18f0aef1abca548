package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Handler;

import com.priretec.lockmodule.LockStrings;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.bioserver.BioServerManager;

// Log texts are kept encoded and decoded at runtime through CoreStrings and LockStrings.
public class PatternProcessor {
    private static final String TAG = "PatternProcessor";
    private final String prefix;

    private BioServerManager bioServer;

    public PatternProcessor(Context context) {
        prefix = "";
        OnePassLogger.d(TAG, "PatternProcessor", CoreStrings.decode(""));

        bioServer = new BioServerManager(context);
        OnePassLogger.d(TAG, "PatternProcessor", LockStrings.decode(""));
    }

    public void setResultHandler(Handler handler) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        bioServer.setResultHandler(handler);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    public void register(String userId, String deviceId, String fidoServerVersion, String fidoRegRequestBody, int fidoRegType) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoServerVersion);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoRegRequestBody);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoRegType);

        bioServer.regist(userId, deviceId, fidoServerVersion, fidoRegRequestBody, fidoRegType);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    public void authenticate(String userId, String deviceId, String transactionId, String authData, String dataSign, int fidoAuthType) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + transactionId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + authData);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + dataSign);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoAuthType);
        bioServer.authenticate(userId, deviceId, transactionId, authData, dataSign, fidoAuthType);
    }

    public void deregister(String userId, String deviceId, String fidoServerVersion, int fidoType) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoServerVersion);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoType);

        String[] fidoTypeList = {deviceId};

        bioServer.deregist(userId, fidoTypeList, fidoServerVersion, fidoType);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }


    public void change(String userId, String deviceId, String transactionId, String authData, String dataSign, String fidoAuthType, String fidoData, int fidoDataType) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + transactionId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + authData);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + dataSign);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoAuthType);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoData);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoDataType);

        bioServer.change(userId, deviceId, transactionId, authData, dataSign, fidoAuthType, fidoData, fidoDataType);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    public void changeVerify(String userId, String deviceId, String transactionId, String authData, String fidoAuthType, String fidoData, int fidoDataType) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + transactionId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + authData);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoAuthType);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoData);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoDataType);

        bioServer.changeVerify(userId, deviceId, transactionId, authData, fidoAuthType, fidoData, "", fidoDataType);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    public void checkLockStatus(String userId, String deviceId, String fidoServerVersion, String fidoAuthRequestBody, int fidoServerPort) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoServerVersion);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoAuthRequestBody);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoServerPort);
        bioServer.checkLockStatus(userId, deviceId, fidoServerVersion, fidoAuthRequestBody, fidoServerPort);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    public void changeConfirm(String userId, int fidoAuthType) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + userId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + fidoAuthType);

        bioServer.changeConfirm(userId, fidoAuthType);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

}
