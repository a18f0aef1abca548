/*
 * Exposes NFC scanning through start, stop and isUse actions and forwards scanned data to the
 * caller. start hands the callback name to the shared NfcListener, and scan results come back
 * through onScanData as kept, JSON-flagged results. As a UIStatusChangedListener it also reacts to
 * status changes: STOP stops the listener, and NEWINTENT passes the new intent to it.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.nfc.NfcListener;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.api.spec.UIStatusChangedListener;

import org.json.JSONArray;

/**
 * NFC Common API Class
 */
public class NfcApi extends BaseFSPApi implements UIStatusChangedListener {
    /**
     * method Call
     * @param action String
     * @param args JSONArray
     * @param callbackName String
     * @return FSPResult
     */
    @Override
    public FSPResult execute(String action, JSONArray args, String callbackName) {
        try {
            FSPResult fspResult = null;
            if (action.equals("start")) {
                fspResult = this.start(callbackName);
            } else if (action.equals("stop")) {
                fspResult = this.stop();
            } else if (action.equals("isUse")) {
                fspResult = this.isUse();
            } else {
                fspResult = new FSPResult(ErrorCode.INVALID_METHOD);
            }
            return fspResult;
        } catch (Exception e) {
            logger.writeException("NfcApi", e);
            return new FSPResult(ErrorCode.ERROR, e.getMessage());
        }
    }
    
    /**
     * NFC Start
     * @param callbackId String
     * @return FSPResult
     * @throws Exception
     */
    protected FSPResult start(String callbackId)
        throws Exception {
        Activity activity = this.getActivity();
        NfcListener scanner = NfcListener.getSharedInstance(this);
        // A true result answers NO_RESULT with the callback kept, so later scans can be sent to
        // callbackId; false gives ERROR.
        boolean isOk = scanner.start(activity, callbackId);
        
        FSPResult fspResult = null;
        if (isOk == true) {
            fspResult = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
            fspResult.setKeepCallback(true);
        } else {
            fspResult = new FSPResult(FSPResult.ErrorCode.ERROR);
        }
        return fspResult;
    }
    
    /**
     * NFC Stop
     * @return FSPResult
     * @throws Exception
     */
    protected FSPResult stop() throws Exception {
        FSPResult fspResult = new FSPResult(ErrorCode.OK, String.valueOf(true));
        // A null listener is skipped, and the reply is OK with "true" either way.
        NfcListener scanner = NfcListener.getSharedInstance();
        if (scanner != null) {
            scanner.stop();
        }
        return fspResult;
    }
    
    /**
     * NFC Activation Status
     * @return FSPResult
     */
    protected FSPResult isUse() throws Exception {
        boolean isEnabled = false;
        
        Activity activity = getActivity();
        NfcManager manager = (NfcManager)activity.getSystemService(Context.NFC_SERVICE);
        // Devices without NFC hardware have no default adapter; a null adapter and a disabled one
        // both report "false".
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            isEnabled = true;
        }
        FSPResult fspResult = new FSPResult(ErrorCode.OK, String.valueOf(isEnabled));
        return fspResult;
    }
    
    /**
     * NFC Data Value
     * @param values JSONArray
     * @param callbackName String
     */
    public void onScanData(JSONArray values, String callbackName) {
        // Null scan data sends nothing, and the callback keeps waiting for the next scan.
        if (values == null) {
            return;
        }
        // The array is sent as JSON, and the callback is kept for further scans.
        FSPResult fspResult = new FSPResult(FSPResult.ErrorCode.OK, values);
        fspResult.setJsonObject(true);
        fspResult.setKeepCallback(true);
        this.sendAsyncResult(callbackName, fspResult);
    }

    /**
     * set callStatusChanged
     * @return true - called
     */
    @Override
    public boolean isCallOnStatusChanged() {
        return true;
    }
    
    /**
     * changed status event method.
     * @param status int
     * @param intent Intent
     */
    @Override
    public void onStatusChanged(int status, Intent intent) {
        // STOP ends scanning and NEWINTENT hands the received intent to the listener; other
        // statuses, or no listener, are ignored.
        if (status == STOP) {
            if (NfcListener.getSharedInstance() != null) {
                NfcListener.getSharedInstance().stop();
            }
        } else if (status == NEWINTENT) {
            if (NfcListener.getSharedInstance() != null) {
                NfcListener listener = NfcListener.getSharedInstance();
                listener.canUseData(intent);
            }
        }
    }
}
