/*
 * Sends one text message to each comma-separated number after the SEND_SMS permission is granted,
 * optionally showing a toast and reporting the outcome. execute passes the first argument object
 * to checkSend, which starts the asynchronous permission check and at once returns NO_RESULT with
 * the callback kept open. On grant, send() does the work and reports through sendAsyncResult; on
 * denial nothing is sent or reported. When status is wanted, a broadcast receiver counts
 * sent-confirmations in the shared currentSendCount field and reports once, after the last
 * message.
 */
package com.sz.fspmobile.api;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.util.AppDataUtility;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsApi extends BaseFSPApi {

    public SmsApi() { }

    private BroadcastReceiver broadcastReceiver = null;
    /**
     * Action of the broadcast each sent message fires; the receiver registered in send() filters
     * on it.
     */
    private final String SENT = "SMS_SENT";

    @Override
    public FSPResult execute(String action, JSONArray args, String callbackId) {

        if (action.equals("send")) {
            try {
                JSONObject obj = args.getJSONObject(0);
                return checkSend(obj, callbackId);
            } catch (JSONException e) {
                return new FSPResult(ErrorCode.JSON_ERROR);
            }
        }

        return new FSPResult(ErrorCode.INVALID_METHOD);
    }

    protected FSPResult checkSend(final JSONObject args, final String callbackId) {
        checkPremission(args, callbackId);

        // The real outcome is delivered later, so this result only keeps the callback alive.
        FSPResult result = new FSPResult(ErrorCode.NO_RESULT);
        result.setKeepCallback(true);
        return result;
    }

    /**
     * Counter shared between send() and its receiver; send() resets it to zero before each batch.
     */
    private int currentSendCount = 0;
    protected FSPResult send(JSONObject args, String callbackId) throws JSONException {
        currentSendCount = 0;

        // 01. 전송 번호
        String callNo = args.getString("callNo"); // 전화번호목록 ("," 구분으로 목록표시)
        String msg = args.getString("msg"); // 전송 메시지

        boolean viewStatus = false; // 전송 상태 Toast 표시 여부
        currentSendCount = 0;
        // The optional viewStatus key is matched case-insensitively, so "ViewStatus" also turns on
        // the toasts.
        JSONArray keys = args.names();
        for (int i=0; i<keys.length(); i++) {
            if (keys.getString(i).equalsIgnoreCase("viewStatus")) {
                viewStatus = args.getBoolean(keys.getString(i));
            }
        }

        final Activity activity = getActivity();
        final String vStr = viewStatus ? "Y" : "N";
        boolean callback = AppDataUtility.isNotNull(callbackId);

        int totCount;
        PendingIntent pi;
        FSPResult result;
        // StringTokenizer skips empty entries: "111,,222" gives two recipients, and an empty
        // callNo gives zero.
        StringTokenizer st = new StringTokenizer(callNo, ",");
        totCount = st.countTokens();

        // A sent-confirmation broadcast is used only when someone will see the result. With no
        // recipients, or with neither toast nor callback wanted, the else branch reports success
        // up front.
        if (totCount > 0 && (viewStatus || callback)) {
            // 전송 콜백용
            pi = PendingIntent.getBroadcast(activity, 0, new Intent(SENT), 0);

                // Number of confirmations to wait for, one per recipient.
                final int messageCount = totCount;

                broadcastReceiver = new BroadcastReceiver() {
                    // Keeps the first failure code seen, so a later success cannot hide it.
                    private int sendResultCode = Activity.RESULT_OK;

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        currentSendCount++;
                        if (getResultCode() != Activity.RESULT_OK && sendResultCode == Activity.RESULT_OK) {
                            sendResultCode = getResultCode();
                        }
                        // Earlier confirmations are only counted. For three recipients the first
                        // two return here and the third reports; if the second failed with
                        // RADIO_OFF, the third reports ERROR_RADIO_OFF.
                        if (messageCount != currentSendCount) {
                            return;
                        }

                        // Codes not listed below produce neither toast nor callback, but the
                        // receiver is still unregistered.
                        switch (sendResultCode) {
                            case Activity.RESULT_OK:
                                if (vStr.equals("Y")) {
                                    Toast.makeText(activity, "sms sent.", Toast.LENGTH_SHORT).show();
                                }
                                if (callback) {
                                    FSPResult r = new FSPResult(ErrorCode.OK);
                                    sendAsyncResult(callbackId, r);
                                }
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                if (vStr.equals("Y")) {
                                    Toast.makeText(activity, "ERROR_GENERIC_FAILURE", Toast.LENGTH_SHORT).show();
                                }
                                if (callback) {
                                    FSPResult r = new FSPResult(ErrorCode.ERROR, "ERROR_GENERIC_FAILURE");
                                    sendAsyncResult(callbackId, r);
                                }
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                if (vStr.equals("Y")) {
                                    Toast.makeText(activity, "ERROR_RADIO_OFF", Toast.LENGTH_SHORT).show();
                                }
                                if (callback) {
                                    FSPResult r = new FSPResult(ErrorCode.ERROR, "ERROR_RADIO_OFF");
                                    sendAsyncResult(callbackId, r);
                                }
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                if (vStr.equals("Y")) {
                                    Toast.makeText(activity, "ERROR_NULL_PDU", Toast.LENGTH_SHORT).show();
                                }
                                if (callback) {
                                    FSPResult r = new FSPResult(ErrorCode.ERROR, "ERROR_NULL_PDU");
                                    sendAsyncResult(callbackId, r);
                                }
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                if (vStr.equals("Y")) {
                                    Toast.makeText(activity, "ERROR_NO_SERVICE", Toast.LENGTH_SHORT).show();
                                }
                                if (callback) {
                                    FSPResult r = new FSPResult(ErrorCode.ERROR, "ERROR_NO_SERVICE");
                                    sendAsyncResult(callbackId, r);
                                }
                                break;
                        }

                        // Unregistering after the final report means this receiver reacts to one
                        // batch only.
                        activity.unregisterReceiver(this);
                    }
                };
            activity.registerReceiver(broadcastReceiver, new IntentFilter(SENT));
            result = new FSPResult(ErrorCode.NO_RESULT, String.valueOf(true));
            result.setKeepCallback(true);
        }
        else {
            // With no status wanted, the PendingIntent targets this activity's own class and is
            // passed as the sent intent. Success is reported before any message goes out, even
            // when there are no recipients.
            pi = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), 0);
            result = new FSPResult(ErrorCode.OK, String.valueOf(true));
            if (callback) {
                sendAsyncResult(callbackId, result);
            }
        }

        SmsManager smsMgr = SmsManager.getDefault();
        for (int i=0; i<totCount; i++) {
            // No delivery intent is passed, so only the sent step is confirmed.
            smsMgr.sendTextMessage(st.nextToken(), null, msg, pi, null);
        }

        return result;
    }

    protected void checkPremission(JSONObject json, String callbackId) {
        // TedPermission runs the listener after its check; on grant, send() runs with the original
        // arguments.
        TedPermission.with(getActivity())
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            // send()'s returned result is discarded here; the caller hears back
                            // only through sendAsyncResult.
                            send(json, callbackId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed argument object, such as one missing callNo or msg, is
                            // reported as JSON_ERROR if a callback exists.
                            if (AppDataUtility.isNotNull(callbackId)) {
                                sendAsyncResult(callbackId, new FSPResult(ErrorCode.JSON_ERROR));
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                .setPermissions(Manifest.permission.SEND_SMS)
                .check();
    }
}
