/*
 * Turns incoming push messages into system notifications and badge updates. onMessage shows a
 * message without an ID as a plain local notification. A message with an ID is recorded in the
 * local store and given a badge count, then either handed to onSilentMessage or forwarded to a
 * visible FSPActivity and shown. Both showing methods take IDs from the inherited NOTI_ID counter,
 * and cancelNotification clears the range from CURR_NOTI_ID up to it.
 */
package kr.ac.caldania.kmobile.fsp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sz.fspmobile.ActivityStatus;
import com.sz.fspmobile.base.FSPActivity;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.db.PushMessageMgr;
import com.sz.fspmobile.push.PushMessageNotification;
import com.sz.fspmobile.push.PushUtility;

import kr.ac.caldania.kmobile.R;

public class KnuPushNotificationManager extends PushMessageNotification {
    private static final String TAG = KnuPushNotificationManager.class.getSimpleName();

    @Override
    public void onMessage(String messageID, String message, String sendUserName, Bundle otherData) {
        Log.d(TAG, "pns notification : " + messageID);
        Log.d(TAG, "pns notification : " + message);
        Log.d(TAG, "pns notification : " + sendUserName);

        // Null or empty IDs skip the config check, the local store and all badge logic.
        if(messageID == null || messageID.equals("")) {
            // PNS가 아닌 알림을 처리한다.
            sendNotification(otherData);
            return;
        }

        FSPConfig fspConfig = FSPConfig.getInstance();
        if(fspConfig == null) {
            return;
        }

        if(useLocal) {
            // A -2 result from the local store ends handling, so that message gets no badge change
            // and no notification.
            if(pushMsgDb.insertByNotification(messageID) == -2) {
                return;
            }
        }

        // count starts as the server badge and is replaced by the stored count only when local
        // storage and client badge counting are both on. Example: server badge 3, useLocal true,
        // useClientBadgeCount false gives count 3. A negative server badge leaves the stored count
        // untouched.
        int serverCount = PushUtility.getBadgeCount(otherData);
        int count = serverCount;

        if(serverCount >= 0 && useLocal) {
            PushMessageMgr.updateNewPushCount(serverCount);
        }

        if(useLocal && useClientBadgeCount) {
            count = PushMessageMgr.getNewPushCount();
        }

        // Silent pushes stop here, with no activity callback, badge update or notification.
        if(PushUtility.isSilentPush(otherData)) {
            // Silent PUSH 처리
            onSilentMessage(messageID, message, sendUserName, count, otherData);
        } else {
            // The foreground screen is told only when app init is done and the current activity is
            // a VISIBLE FSPActivity. The notification below is shown either way.
            if(fspConfig.isCompletedInitApp()) {
                Activity activity = fspConfig.getCurrentActivity();
                if(activity != null && activity instanceof FSPActivity) {
                    if(((FSPActivity)activity).getStatus() == ActivityStatus.VISIBLE) {
                        ((FSPActivity)activity).onPushMessage(messageID, count, otherData);
                    }
                }
            }

            if(count >= 0) {
                Log.d(TAG, "pns notification" + messageID);
                // The badge is set from serverCount even when count came from the local store.
                updateBadgeCount(serverCount, messageID, otherData);
            }

            if(count > 0) {
                Log.d(TAG, "pns notification" + messageID);
                // messageID가 있는 보통 푸시시 통지센터의 fsp 아이콘의 기본 로컬 알림을 삭제한다.
                notificationMgr.cancel(UNREAD_NOTI_ID);
            }

            showNotification(messageID, message, sendUserName, count, otherData);

        }
    }

    /**
     * The text comes from the bundle's "msg" key, not the message argument, and the number comes
     * from its "badge" key, defaulting to "0". A badge that is not an integer, such as "3a",
     * throws NumberFormatException, which is caught and logged, so nothing is posted.
     */
    @Override
    protected void showNotification(String messageID, String message, String sendUserName, int count, Bundle otherData) {
        try {
            Intent intent = new Intent(context, notificationActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PUSH_MSG_ID", messageID);
            intent.putExtra("PUSH_DATA", otherData);

            String msg = PushUtility.getString(otherData, "msg");
            String badgeCount = PushUtility.getString(otherData, "badge");
            if (badgeCount == null) badgeCount = "0";

            int badgeCnt = Integer.parseInt(badgeCount);

            Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fsp_icon);

            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(context, createNotificationChannel())
                    .setSmallIcon( R.mipmap.noti_small)
                    .setLargeIcon(appIcon)
                    .setColor(Color.TRANSPARENT)
                    .setContentTitle(context.getString(R.string.fsp_appName))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setNumber(badgeCnt);

            PendingIntent pendingIntent;
            // From API 31 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there. Older versions get the same intent without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Every call uses request code 0 and the same component, so Android hands back one
                // shared PendingIntent and FLAG_UPDATE_CURRENT replaces its extras. Tapping an
                // older notification therefore delivers the latest PUSH_MSG_ID and PUSH_DATA.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);

            // NOTI_ID advances after posting unless single-notification mode is on. In that mode
            // each new notification replaces the last one under the same ID.
            notificationMgr.notify(NOTI_ID, builder.build());
            if(!isUseSingleNotification()) {
                NOTI_ID++;
            }

        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int cancelNotification(Context context) {

        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int cnt = 0;
        // The range is inclusive at both ends. With CURR_NOTI_ID 3 and NOTI_ID 6, IDs 3, 4, 5 and
        // 6 are cancelled and 4 is returned, so the count is of IDs tried, not of notifications
        // that existed.
        for(int i = CURR_NOTI_ID; i <= NOTI_ID; ++i) {
            cnt++;
            notificationMgr.cancel(i);
        }

        // The next call starts from this same ID, so it is cancelled again then.
        CURR_NOTI_ID = NOTI_ID;

        // The unread notification is also cancelled but is not counted.
        notificationMgr.cancel(UNREAD_NOTI_ID);

        return cnt;
    }

    /**
     * PNS를 사용하지 않는 경우 로컬 알림 처리
     */
    private void sendNotification(Bundle otherData){
        // Unlike showNotification, no PUSH_MSG_ID extra is set, and only the bundle travels with
        // the tap.
        Intent intent = new Intent(context, notificationActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PUSH_DATA", otherData);

        String title = PushUtility.getString(otherData, "title");
        Log.d("MyWebMainFrameActivity", "title"+title);

        Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fsp_icon);

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, createNotificationChannel())
                .setSmallIcon( R.mipmap.noti_small)
                .setLargeIcon(appIcon)
                .setColor(Color.TRANSPARENT)
                .setContentTitle(context.getString(R.string.fsp_appName))
                .setContentText(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_VIBRATE);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_ONE_SHOT, absent in showNotification, lets this PendingIntent be sent only
            // once.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pendingIntent);

        // This shares the NOTI_ID counter with showNotification, so both kinds of notification
        // fall in the range that cancelNotification clears.
        notificationMgr.notify(NOTI_ID, builder.build());
        if(!isUseSingleNotification()) {
            NOTI_ID++;
        }
    }
}
