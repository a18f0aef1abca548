/*
 * Keeps a single shared holder of NFC foreground-dispatch state so that NDEF tags scanned while
 * one activity is in front are delivered to that same activity and passed on to an NfcApi as JSON.
 * getSharedInstance(NfcApi) creates the holder and binds the api. start checks that NFC is present
 * and on, enables dispatch and stores the callback name. The activity then hands each delivered
 * intent to canUseData, which turns the URI and text records of every NDEF message into a
 * JSONArray of Type/Data objects for NfcApi.onScanData. stop disables dispatch and clears the
 * adapter, activity and running flag that start set.
 */
package com.sz.fspmobile.api.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;

import com.sz.fspmobile.api.NfcApi;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.DialogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcListener {
    /**
     * One instance for the process, created lazily by the one-argument getSharedInstance.
     */
    private static NfcListener sharedInstance;

    private boolean mRunning = false;

    private NfcAdapter mAdapter;

    private NfcApi nfcApi = null;

    private String nfcCallbackName = null;

    private Activity mActivity = null;

    private NfcListener() {
        this.mRunning = false;
    }

    /**
     * Returns null until the one-argument overload has run at least once.
     */
    public static NfcListener getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Creates the instance on the first call; every call replaces the stored NfcApi, so scan data
     * goes to the api passed most recently.
     */
    public static NfcListener getSharedInstance(NfcApi nfcApi) {
        if (sharedInstance == null) {
            sharedInstance = new NfcListener();
        }
        sharedInstance.nfcApi = nfcApi;
        return sharedInstance;
    }

    @SuppressLint("NewApi")
    public boolean start(final Activity activity, String callbackName) {
        // While already running this returns true at once, so a second start keeps the first
        // activity and callback name.
        if (this.mRunning) return true;
        this.mActivity = activity;
        this.mRunning = true;

        // If NFC cannot be used, the flag is reset and false is returned; canUseNfc may already
        // have shown a dialog.
        if (!canUseNfc(activity)) {
            this.mRunning = false;
        } else {
            this.mAdapter = NfcAdapter.getDefaultAdapter(activity);
            // 기본옵션으로 nfc 스캔시 현재의 spec을 띄우기 위한 옵션.
            Intent targetIntent = new Intent(activity, activity.getClass());
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, targetIntent, 0);
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

            try {
                ndef.addDataType("*/*"); // 모든 데이터 처리 가능
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new RuntimeException("fail", e);
            }

            String[][] mTechLists;
            IntentFilter[] mFilters;
            mFilters = new IntentFilter[]{ndef};
            // Only NfcF is named in the tech list; NDEF tags are matched by the filter above.
            mTechLists = new String[][]{new String[]{NfcF.class.getName()}};
            // spec 실행 중 nfc스캔시 현재 spec을 계속 띄우기 위해 옵션 설정.
            mAdapter.enableForegroundDispatch(activity, pendingIntent, mFilters, mTechLists);

            // Stored only after dispatch is enabled; canUseData sends nothing while this is null
            // or empty.
            this.nfcCallbackName = callbackName;
        }
        return this.mRunning;

    }

    /**
     * Returns true at once when a stored adapter is enabled; otherwise asks isUse, and on false
     * shows a confirm dialog whose OK button opens the NFC settings screen.
     */
    private boolean canUseNfc(final Activity activity) {

        if (mAdapter != null && mAdapter.isEnabled()) {
            return true;
        }

        Logger logger = Logger.getLogger();

        if (!isUse(activity)) {
            String message = logger.getMessage("FMAPI00011");
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is dismissed before leaving for settings.
                    moveNfcSettingActivity(activity);
                }
            };

            DialogHelper.confirm(activity, message, okListener);
            // Returns without waiting for the user's choice, so start has to be called again after
            // NFC is switched on.
            return false;
        }

        return true;
    }

    /**
     * Fields are cleared even when dispatch was never enabled, so a repeated call only resets
     * state; the NfcApi and callback name are kept.
     */
    @SuppressLint("NewApi")
    public void stop() {
        // nfc 값을 읽지 않게 만드는 코드
        if (mRunning && mAdapter != null && mActivity != null)
            mAdapter.disableForegroundDispatch(this.mActivity);

        this.mAdapter = null;
        this.mActivity = null;
        this.mRunning = false;
    }

    @SuppressLint("NewApi")
    public boolean isUse(final Activity activity) {
        NfcManager manager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
        NfcAdapter fnAdapter = manager.getDefaultAdapter();
        // True only when the device has a default adapter and it is enabled.
        return !(fnAdapter == null || !fnAdapter.isEnabled());
    }

    private void moveNfcSettingActivity(final Activity activity) {
        // GINGERBREAD_MR1 and later open the NFC settings screen; older versions open the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(intent);
        }
    }

    /**
     * The result depends only on whether the action is ACTION_NDEF_DISCOVERED, not on whether data
     * was delivered; onScanData is called once per NDEF message, in order.
     */
    public boolean canUseData(Intent intent) {
        final String action = intent.getAction();
        boolean isUse = action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            if (isUse && this.nfcApi != null && this.nfcCallbackName != null && !this.nfcCallbackName.equals("")) {
                Parcelable[] rawMsgs = intent
                        .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                // A matching intent with no message extra still returns true, with no callback.
                if (rawMsgs == null) return isUse;
                if (rawMsgs != null) {
                    NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                    for (int i = 0; i < rawMsgs.length; i++) {
                        msgs[i] = (NdefMessage) rawMsgs[i];
                        JSONArray data = getNdefData(msgs[i]);
                        this.nfcApi.onScanData(data, this.nfcCallbackName);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop; messages before the failing one have already been
            // delivered, and the action match is still returned.
            e.printStackTrace();
        }
        return isUse;
    }

    private static JSONArray getNdefData(NdefMessage message) {
        return getRecords(message.getRecords());
    }


    /**
     * URI is tested before text, so a record that passes both checks is reported as a URI; other
     * records are skipped, and the array may be empty.
     */
    private static JSONArray getRecords(NdefRecord[] record) {
        JSONArray jsonArray = new JSONArray();
        for (NdefRecord rec : record) {
            NfcParsedRecord parsedRecord = null;
            if (UriRecord.isUri(rec)) {
                parsedRecord = UriRecord.parse(rec);
            } else if (TextRecord.isText(rec)) {
                parsedRecord = TextRecord.parse(rec);
            }
            if (parsedRecord != null) {
                try {
                    JSONObject json = new JSONObject();
                    // Type carries getType(), which compares with NfcParsedRecord.TYPE_TEXT or
                    // TYPE_URI.
                    json.put("Type", parsedRecord.getType());
                    json.put("Data", parsedRecord.getData());
                    jsonArray.put(json);
                } catch (JSONException e) {
                    // A record that fails to serialize is dropped; the rest are still added.
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }
}
