package com.sz.fspmobile.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.sz.fspmobile.R;
import com.sz.fspmobile.util.ActivityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PushUtility 
{
	// 메시지 구분 변수
	public static final String COL_BADGE = "badge"; // 읽지 않은 메시지 카운트 (badge)
	public static final String COL_MESSAGE_TYPE = "msgType";
	public static final String COL_MESSAGE_ID = "messageID";
	public static final String COL_LONG_MESSAGE = "m";
	public static final String COL_MESSAGE = "msg";
	public static final String COL_SEND_USER_NM = "userNm";
	public static final String COL_SILENT = "silent"; 

	public static boolean isSilentPush(Bundle data) {
		// Only the exact string "1" marks a silent push. "true", "0" or an empty value do not.
		if(data.get(COL_SILENT) == null) {
			return false;
		} else if(data.getString(COL_SILENT).equals("1")) {
			return true;
		} 
		return false;
	}
	
	/**
	 * <pre>서버에서 잔류 메시지 카운트에 대한 값을 넘긴 경우, 해당 값을 처리한다.</pre>
	 */
	public static int getBadgeCount(Bundle data) {
		// Returns -1 when the badge is absent or not an integer, e.g. "12" gives 12 and "12a"
		// gives -1. Callers treat a negative value as "no count".
		if(data.get(COL_BADGE) == null) {
			return -1;
		} else {
			try {
				return Integer.parseInt(data.getString(COL_BADGE));
			} catch(NumberFormatException e) {
				return -1;
			}
		}
	}
	
	public static String getMessageType(Bundle data) {
		return PushUtility.getString(data, COL_MESSAGE_TYPE);
	}
	
	public static String getMessageID(Bundle data) {
		return PushUtility.getString(data, COL_MESSAGE_ID);
	}
	
	/**
	 * <pre>서버에서 메시지에 대한 값을 넘긴 경우, 해당 값을 처리한다.</pre>
	 * @param data
	 * @return
	 */
	public static String getMessage(Bundle data) {
		return PushUtility.getString(data, COL_MESSAGE);
	}

	public static String getSendUserName(Bundle data) {
		return PushUtility.getString(data, COL_SEND_USER_NM);
	}
	
	/**
	 * <pre>URL 인코딩된 값을 UTF-8 로 디코딩해서 리턴한다.</pre>
	 * @param data
	 * @param name
	 * @return
	 */
	public static String getString(Bundle data, String name) {
		// Values are URL-decoded as UTF-8, e.g. "a%20b" gives "a b" and "+" becomes a space. A
		// missing key returns null.
		String value = data.getString(name);
		if (value != null) {
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException ue) {
			} catch (IllegalArgumentException ie) {
			}
		}
		return value;
	}
	
	public static void showBadgeCountInAppIconOld(Context context, int count) {
		// Without a launcher activity no broadcast is sent. The intent is a launcher badge
		// convention, and launchers that do not listen ignore it.
		String className = ActivityUtil.getLauncherClassName(context);
		if (className == null) {
			return;
		}
		
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", className);
		
		context.sendBroadcast(intent);
	}
	
	public static void showBadgeCountInAppIcon(Context context, int count) {
		// 기존 방식으로 뱃지 카운트를 붙힌다.
		PushUtility.showBadgeCountInAppIconOld(context, count);

		// O 버전 이후에 Notification Channel 을 활용하여, 별도의 서비스 알림 형태로 노티를 출력한다.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = PushMessageNotification.getNotificationChannel(context, NotificationManager.IMPORTANCE_LOW, PushMessageNotification.getBadgeChannelID());
			
			// A count of zero or less removes the badge notification. The channel is created only
			// when a badge is shown.
			if(count <= 0) {
				notificationManager.cancel(PushMessageNotification.UNREAD_NOTI_ID);
			} else {
				notificationManager.createNotificationChannel(notificationChannel);

				// This equals PushMessageNotification's initial NOTI_ID, so showing a badge
				// removes the default message notification.
				int notiId = 99900;
				notificationManager.cancel(notiId);
				String noReadFormat = context.getString(R.string.fsp_push_channel_noread);
				// The count is passed as a string, so the resource format must use %s, not %d.
				String msg = String.format(noReadFormat, String.valueOf(count));
				Notification notification = new NotificationCompat.Builder(context, PushMessageNotification.getBadgeChannelID())
						.setContentText(msg)
						.setSmallIcon(R.drawable.fsp_icon)
						.setAutoCancel(true)
						.setNumber(count)
						.build();
				notificationManager.notify(PushMessageNotification.UNREAD_NOTI_ID, notification);
			}
		}
	}
	
}
