/*
 * Saves and checks reusable passcodes through OPHistoryDBHelper. The passcode bytes are never
 * passed on raw: both paths hex-encode their SHA-256 and pass that with the order number, server
 * URL, user and device identifiers. A check can therefore match only what updatePasscode stored
 * for identical passcode bytes. One helper is built per manager from the given Context.
 */
package com.dalleria.common.history;

import android.content.Context;

import com.dalleria.common.StringTable;
import com.dalleria.common.constant.OPAuthnrResultCode;
import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;

public class OPHistoryManager {
    private static final String TAG = "HistoryManager";
    private OPHistoryDBHelper dbHelper = null;

    public OPHistoryManager(Context context) {
        dbHelper = new OPHistoryDBHelper(context);
    }

    public boolean isEnableReUsePassCode(String orderNumber, String serverURL, String userId, String deviceId, byte[] password) {
        OnePassLogger.i(TAG, OPAuthnrResultCode.unscrambleString(""), StringTable.unscrambleString(""));
        return dbHelper.isEnableSelect(orderNumber, serverURL, userId, deviceId, sha256Hex(password));
    }

    /**
     * The hashed passcode is inserted first. udpateInfo is then called with the same four
     * identifiers but no hash, to set the period.
     */
    public void updatePasscode(String orderNumber, String serverURL, String userId, String deviceId, byte[] password, int period) {
        OnePassLogger.i(TAG, StringTable.unscrambleString(""), OPAuthnrResultCode.unscrambleString(""));
        dbHelper.insert(orderNumber, serverURL, userId, deviceId, sha256Hex(password));
        dbHelper.udpateInfo(orderNumber, serverURL, userId, deviceId, period);
    }

    // Hex-encoded SHA-256 of the given bytes, or null if hashing fails
    private String sha256Hex(byte[] data) {
        try {
            return OPByteUtils.byteArrayToHexString(OPSha256.digest(data));
        } catch (OPException e) {
            OnePassLogger.e(TAG, OPAuthnrResultCode.unscrambleString(""), "");
            return null;
        }
    }
}
