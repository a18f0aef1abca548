/*
 * Turns incoming handler messages with what codes 1000, 1001, 1002, 1003, 1004 and 1006 into
 * result messages posted to the owning LockManager's resultHandler. handleMessage reads an error
 * code, and for some codes a status JSON, from the message's data Bundle. It derives a success
 * flag, copies selected fields into a fresh Bundle and sends a new Message carrying the same what.
 * It shares state with LockManager: it reads patternHash, writes the static lastRequestSucceeded
 * and the localFailCount field, and calls sendPendingAuth. Any other what code is logged and
 * dropped.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;
import android.os.Message;

import com.priretec.lockmodule.LockStrings;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

class LockMessageHandler extends OPHandler {

    /**
     * Owner whose resultHandler receives every result message posted here, and whose fields this
     * handler reads and updates.
     */
    final LockManager lockManager;

    LockMessageHandler(LockManager lockManager) {
        this.lockManager = lockManager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
        Bundle bundle = msg.getData();
        String errorCode = bundle.getString("");
        String statusContextJson = bundle.getString(LockStrings.M(""));

        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + msg.what);
        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + errorCode);
        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + statusContextJson);

        boolean success = true;
        // Only the 1001, 1003 and 1006 branches assign allowCount.
        int allowCount = 0;
        // Any code other than "0000", including null, clears both success and the static
        // LockManager.lastRequestSucceeded. The one exception is what 1002 with a code equal to
        // the string tested in the else-if, which keeps success true. Example: what 1001 with a
        // null code gives success false.
        if ("0000".equals(errorCode)) {
            success = true;
        } else if (msg.what != 1002 || !"".equals(errorCode)) {
            LockManager.lastRequestSucceeded = false;
            success = false;
        }

        // A new Message and Bundle are built on every call, and nothing from msg is forwarded
        // except the fields copied below.
        Message message = new Message();
        Bundle result = new Bundle();
        switch (msg.what) {
            case 1000:
                OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                // The error code is forwarded only when it is non-empty, so a receiver must treat
                // a missing entry as no code.
                if (errorCode != null && !errorCode.isEmpty()) {
                    result.putString("", errorCode);
                }

                // Only the 1000 and 1001 results carry the LockManager's current patternHash.
                result.putByteArray("", this.lockManager.patternHash);
                result.putBoolean("", success);
                message.setData(result);
                message.what = 1000;
                this.lockManager.resultHandler.obtainMessage();
                // The result's what mirrors the incoming code, so the receiver can route it by the
                // same value.
                this.lockManager.resultHandler.sendMessage(message);
                break;
            case 1001:
                OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                if (errorCode != null && !errorCode.isEmpty()) {
                    result.putString("", errorCode);
                    // Only for this specific error code is the local fail counter reloaded from
                    // storage and lock-status detail added; other codes carry just the code
                    // itself.
                    if (errorCode.equals("")) {
                        LockManager manager = this.lockManager;
                        manager.localFailCount = manager.getStoredWrongCount();
                        // The status JSON is read again from the incoming bundle, and when it is
                        // absent no counts are added.
                        statusContextJson = bundle.getString(LockStrings.M(""));
                        if (statusContextJson != null) {
                            LockStatusContext lockStatusContext = LockStatusContext.fromJSON(statusContextJson);
                            // The allowed count is reported one higher than the stored one; for
                            // example, a getLocalFailAllowCnt() of 4 gives 5.
                            allowCount = lockStatusContext.getLocalFailAllowCnt() + 1;
                            int failCount = lockStatusContext.getLocalFailCnt();
                            int lockStatus = lockStatusContext.getLockStatus();

                            OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + allowCount);
                            OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + failCount);
                            OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + lockStatus);
                            result.putInt(LockStrings.M(""), allowCount);
                            result.putInt(LockStrings.M(""), failCount);
                            result.putInt(LockStrings.M(""), lockStatus);
                            // The parsed context is re-serialized with toJSON and forwarded
                            // alongside the three counts.
                            result.putString("", lockStatusContext.toJSON());
                        }
                    }
                }

                result.putByteArray("", this.lockManager.patternHash);
                result.putBoolean("", success);
                message.setData(result);
                message.what = 1001;
                this.lockManager.resultHandler.obtainMessage();
                this.lockManager.resultHandler.sendMessage(message);
                break;
            case 1002:
                OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                // This result carries only the optional code and the success flag.
                if (errorCode != null && !errorCode.isEmpty()) {
                    result.putString("", errorCode);
                }

                result.putBoolean("", success);
                message.setData(result);
                message.what = 1002;
                this.lockManager.resultHandler.obtainMessage();
                this.lockManager.resultHandler.sendMessage(message);
                break;
            case 1003:
                OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                // With a null or empty code, case 1003 posts nothing at all.
                if (errorCode != null && !errorCode.isEmpty()) {
                    // On "0000" the pending authentication is sent through LockManager and the
                    // method returns early, so no 1003 result is posted and the closing log line
                    // is skipped.
                    if (errorCode.equals("0000")) {
                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                        this.lockManager.sendPendingAuth();
                        OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                        return;
                    }

                    if (errorCode.equals("")) {
                        LockManager manager = this.lockManager;
                        manager.localFailCount = manager.getStoredWrongCount();
                        // Here the counts arrive as strings in the incoming bundle rather than as
                        // JSON, and Integer.valueOf throws NumberFormatException if any of them is
                        // missing or non-numeric. Example: "2" gives an allowCount of 3.
                        allowCount = Integer.valueOf(bundle.getString(LockStrings.M(""))) + 1;
                        int failCount = Integer.valueOf(bundle.getString(LockStrings.M("")));
                        int lockStatus = Integer.valueOf(bundle.getString(LockStrings.M("")));

                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + allowCount);
                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + failCount);
                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + lockStatus);
                        result.putInt(LockStrings.M(""), allowCount);
                        result.putInt(LockStrings.M(""), failCount);
                        result.putInt(LockStrings.M(""), lockStatus);
                    }

                    // For codes other than the one matched above, the result carries just the code
                    // and the success flag.
                    result.putString("", errorCode);
                    result.putBoolean("", success);
                    message.setData(result);
                    message.what = 1003;
                    this.lockManager.resultHandler.obtainMessage();
                    this.lockManager.resultHandler.sendMessage(message);
                }
                break;
            case 1004:
                OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                if (errorCode != null && !errorCode.isEmpty()) {
                    result.putString("", errorCode);
                }

                result.putBoolean("", success);
                message.setData(result);
                message.what = 1004;
                this.lockManager.resultHandler.obtainMessage();
                this.lockManager.resultHandler.sendMessage(message);
                break;
            case 1006:
                OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
                // Unlike 1001, any non-empty code other than "0000" adds status detail here, and
                // localFailCount is not reloaded.
                if (errorCode != null && !errorCode.isEmpty() && !errorCode.equals("0000")) {
                    result.putString("", errorCode);
                    statusContextJson = bundle.getString(LockStrings.M(""));
                    if (statusContextJson != null) {
                        LockStatusContext lockStatusContext = LockStatusContext.fromJSON(statusContextJson);
                        allowCount = lockStatusContext.getLocalFailAllowCnt() + 1;
                        int failCount = lockStatusContext.getLocalFailCnt();
                        int lockStatus = lockStatusContext.getLockStatus();

                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + allowCount);
                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + failCount);
                        OnePassLogger.i(LockStrings.M(""), LockStrings.M(""), LockStrings.M("") + lockStatus);
                        result.putInt(LockStrings.M(""), allowCount);
                        result.putInt(LockStrings.M(""), failCount);
                        result.putInt(LockStrings.M(""), lockStatus);
                        result.putString("", lockStatusContext.toJSON());
                    }
                }

                result.putBoolean("", success);
                message.setData(result);
                message.what = 1006;
                this.lockManager.resultHandler.obtainMessage();
                this.lockManager.resultHandler.sendMessage(message);
                break;
            // Other what values, 1005 among them, produce no result message.
            default:
                break;
        }

        OnePassLogger.d(LockStrings.M(""), LockStrings.M(""), LockStrings.M(""));
    }
}
