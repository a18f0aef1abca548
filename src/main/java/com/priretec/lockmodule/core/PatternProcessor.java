/*
 * Wraps a BioServerManager built from the given Context. It forwards registration, authentication,
 * deregistration, change, change verification, lock status and change confirmation requests to
 * that manager, logging each call through OnePassLogger. Every request method follows the same
 * path: a debug entry log, info logs for most of its arguments, the forwarded call, and in all but
 * authenticate a closing debug log. The one bioServer instance is created in the constructor and
 * shared by all methods, and setResultHandler hands a Handler straight to it. No method returns a
 * value or checks its arguments, so every outcome is left to BioServerManager.
 */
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

    /**
     * Created once in the constructor and never reassigned in this class; every request method
     * calls through it, so any state it keeps is shared across calls.
     */
    private BioServerManager bioServer;

    /**
     * The two debug logs bracket the manager's construction, so if that constructor throws, only
     * the first of them appears.
     */
    public PatternProcessor(Context context) {
        prefix = "";
        OnePassLogger.d(TAG, "PatternProcessor", CoreStrings.decode(""));

        bioServer = new BioServerManager(context);
        OnePassLogger.d(TAG, "PatternProcessor", LockStrings.decode(""));
    }

    /**
     * Passes the Handler through unchanged with no null check.
     */
    public void setResultHandler(Handler handler) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        bioServer.setResultHandler(handler);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    /**
     * bioData is forwarded but never written to the log, while the other four arguments each get
     * an info line. String concatenation turns a null deviceId, keyId or trId into the text null
     * rather than throwing.
     */
    public void register(String bioData, String deviceId, String keyId, String trId, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + keyId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + trId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);

        bioServer.regist(bioData, deviceId, keyId, trId, serviceCode);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    /**
     * Same shape as register, with ssid also logged and forwarded. Unlike the other request
     * methods, it writes no closing debug log after the forwarded call.
     */
    public void authenticate(String bioData, String deviceId, String keyId, String trId, String ssid, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + keyId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + trId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + ssid);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);
        bioServer.authenticate(bioData, deviceId, keyId, trId, ssid, serviceCode);
    }

    public void deregister(String deviceId, String keyId, String trId, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + keyId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + trId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);

        // deregist takes an array of key ids, so the single key is wrapped in a one-element array.
        // A null keyId becomes an array holding one null entry, not a null array.
        String[] keyIds = {keyId};

        bioServer.deregist(deviceId, keyIds, trId, serviceCode);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }


    /**
     * Neither perBioData nor bioData is appended to a log line; the two info lines after keyId
     * carry no argument value. All eight arguments are forwarded in the order received, keyId
     * first.
     */
    public void change(String keyId, String perBioData, String bioData, String deviceId, String trId, String siteId, String svcId, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + keyId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + trId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + siteId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + svcId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);

        bioServer.change(keyId, perBioData, bioData, deviceId, trId, siteId, svcId, serviceCode);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    /**
     * The parameter order starts with deviceId, unlike change, which starts with keyId, so callers
     * must match each signature exactly. bioData is logged without its value.
     */
    public void changeVerify(String deviceId, String keyId, String bioData, String trId, String siteId, String svcId, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + keyId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + trId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + siteId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + svcId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);

        // The argument between svcId and serviceCode is a fixed literal, so callers of this method
        // cannot set it.
        bioServer.changeVerify(deviceId, keyId, bioData, trId, siteId, svcId, "", serviceCode);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    /**
     * All five arguments are logged with their values and forwarded in the order received, keyId
     * first and deviceId fourth.
     */
    public void checkLockStatus(String keyId, String siteId, String svcId, String deviceId, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + keyId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + siteId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + svcId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);
        bioServer.checkLockStatus(keyId, siteId, svcId, deviceId, serviceCode);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

    /**
     * Takes only trId and serviceCode, logs both and forwards them unchanged.
     */
    public void changeConfirm(String trId, int serviceCode) {
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + trId);
        OnePassLogger.i(TAG, CoreStrings.decode(""), LockStrings.decode("") + serviceCode);

        bioServer.changeConfirm(trId, serviceCode);
        OnePassLogger.d(TAG, CoreStrings.decode(""), LockStrings.decode(""));
    }

}
