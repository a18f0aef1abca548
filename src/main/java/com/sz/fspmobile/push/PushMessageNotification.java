package com.sz.fspmobile.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.sz.fspmobile.ActivityStatus;
import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.activity.PushNotificationActivity;
import com.sz.fspmobile.base.FSPActivity;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.db.PushMessageMgr;
import com.sz.fspmobile.interfaces.MyPushNotificationManager;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 * Firebase 를 사용하는 Push 기능을 처리하기 위한 클래스다.
 * 다음과 같은 메소드를 재정의해서 처리 로직을 추가할 수 있다.
 * 
 * - onMessage(messageID, message, sendUserName, otherData) : Push 메시지를 받았을 때
 * - onSilentMessage(messageID, message, sendUserName, count, otherData) : 사일런트 푸시 메시지를 받았을 때
 * - showNotification(messageID, message, sendUserName, count, otherData) : 노티피케이션을 출력할 때
 * - showToast(activity, messageID, message, sendUserName, count, otherData) : 앱 화면이 표시되고 있을 때
 * 
 * 푸시 메시지의 데이터에는 messageID 가 전달되어야 한다.
 * 
 * - 사일런트 푸시(silent 속성이 1) 인 경우, onSilentMessage 가 호출된다.
 * - 앱이 초기화되지 않았다면, 노티피케이션을 출력한다.
 * - 현재 액티비티가 표시되고 있다면, onPushMessage 또는 showToast 로 처리된다.
 * </pre>
 */
public class PushMessageNotification implements MyPushNotificationManager
{
	// Push 뱃지 노티를 식별하기 위한 ID 값
	public static final int UNREAD_NOTI_ID = 99800;
	
	// 내부적으로 푸시 메시지 히스토리 정보를 처리하기 위해서, sqlite 디비를 사용하고 있다.
	protected PushMessageMgr pushMsgDb = null;
	
	/**
	 * The next notification ID. Together with CURR_NOTI_ID it bounds the range [CURR_NOTI_ID,
	 * NOTI_ID] that cancelNotification clears. It starts above UNREAD_NOTI_ID, so the two never
	 * collide.
	 */
	public int NOTI_ID = 99900;

	public int CURR_NOTI_ID = 99900;
	
	// 푸시 메시지를 받았을 때, 상단에 잠시 출력되는 텍스트를 지정해야 한다.
	protected String tickerText = "메시지가 왔습니다.";
	
	// Status Bar 에 notification 이 추가된 경우, 노티피케이션 텍스트를 설정해야 한다.
	protected String mNotiText = "신규 메시지 (%d)";
	
	// 로컬 DB 에 저장된 잔류 메시지 갯수를 뱃지 카운트로 사용할지 여부
	protected boolean useClientBadgeCount = false;
	
	// notification 에 대한 액티비티를 지정해야 한다.
	protected Class notificationActivity = PushNotificationActivity.class;
	
	// Push 메시지 저장 및 핸들링을 위한 API
	protected PushMessageApi pushMessageApi = null;
	
	protected Application context;
	
	protected NotificationManager notificationMgr;
	
	protected boolean useLocal = false;
	
	protected UserConfig userConfig;
	
	/**
	 * 
	 * @param context
	 */
	public PushMessageNotification(Application context) 
	{		
		this.context = context;
		notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		tickerText = context.getString(R.string.fsp_push_ticker_text);
		mNotiText = context.getString(R.string.fsp_push_notification_text);
		userConfig = UserConfig.getSharedInstance();
		
		// Both flags accept "true" or "y" in any case. Any other value leaves them false.
		String usePushCountFlag = context.getString(R.string.fsp_usePushCount);
		if(usePushCountFlag != null && (usePushCountFlag.equalsIgnoreCase("true") || usePushCountFlag.equalsIgnoreCase("y"))) {
			useClientBadgeCount = true;
		}
		
		String useDb = context.getString(R.string.fsp_usePushLocalStore);
		if(useDb != null && (useDb.equalsIgnoreCase("true") || useDb.equalsIgnoreCase("y"))) {
			useLocal = true;
		}
		
		// pushMsgDb is set only when useLocal is true. Every DB access below is guarded by
		// useLocal.
		if(useLocal) {
			pushMsgDb = PushMessageMgr.getSharedInstance();
		}
		
		pushMessageApi = new PushMessageApi(context);
	}
	
	public PushMessageNotification() {
		this(FSPConfig.getInstance().getApplication());
	}
	
	/**
	 * FCM 등으로부터 Push Message 가 왔을 경우 호출된다.
	 *
	 * @param messageID
	 * @param message
	 * @param sendUserName
	 * @param otherData
	 */
	@Override
	public void onMessage(String messageID, String message, String sendUserName, Map otherData)
	{
		// Every value is stored as a string. A null value is kept as a key mapped to null, so it
		// stays distinct from an empty string.
		Bundle bundle = new Bundle();
		if(otherData != null) {
			// 데이터 코드 값 중 null일 때와 ''일 때의 구분 추가
			Iterator<String> keys = otherData.keySet().iterator();
			while(keys != null && keys.hasNext()) {
				String key = keys.next();
				Object tmp = otherData.get(key);
				if(tmp == null) {
					bundle.putString(key, null);
				} else {
					bundle.putString(key, tmp.toString());
				}
			}
		}
		
		// Receive time is reported before the duplicate check in the Bundle overload, so a
		// repeated messageID is still reported.
		pushMessageApi.updateReceivePush(messageID, bundle);
		onMessage(messageID, message, sendUserName, bundle);
	}

	/**
	 * <pre>
	 * Push 메시지를 수신했을 때 호출된다. 
	 * </pre>
	 * @param messageID
	 * @param message
	 * @param sendUserName
	 * @param otherData
	 */
	@Override
	public void onMessage(String messageID, String message, String sendUserName, Bundle otherData) {
		
		// Without a messageID nothing happens, since the local store removes duplicates by this
		// ID.
		if(messageID == null || messageID.equals("")) {
			return;
		}
		
		FSPConfig fspConfig = FSPConfig.getInstance();
		if(fspConfig == null) {	
			return;
		}

		if(useLocal) {
			// 수신 이력 저장 (UNIQUE 검사: messageID -> 중복된 경우, 처리 안함)
			long returnValue = pushMsgDb.insertByNotification(messageID);
			// "-2"가 중복인 경우
			if(returnValue == -2L) {
				return;
			}
		}
		
		// 뱃지 데이터 추출 및 실제 수신 갯수 계산
		int serverCount = PushUtility.getBadgeCount(otherData);
		// serverCount is -1 when the badge is absent or not numeric. In that case nothing is
		// written to the DB and the icon badge is left alone, unless the local count replaces it.
		int count = serverCount;
		if(serverCount >= 0 && useLocal) {
			// 기존에 갖고 있는 정확한 잔류 메시지 계산을 위해서 DB에 업데이트.
			PushMessageMgr.updateNewPushCount(serverCount);
		}
		if(useLocal && useClientBadgeCount) {
			count = PushMessageMgr.getNewPushCount();
		}

		// 서버에서 전달된 뱃지 카운트로 앱 아이콘 뱃지를 갱신한다.
		if(count >= 0) {
			updateBadgeCount(serverCount, messageID, otherData);
		}
		
		// silent 속성이 설정되어 있다면, 메시지의 notification 처리를 하지 않는다.
		if(PushUtility.isSilentPush(otherData)) {
			onSilentMessage(messageID, message, sendUserName, count, otherData);
			return;
		} 
		if (fspConfig.isCompletedInitApp() == true) {
			Activity activity = fspConfig.getCurrentActivity(); 
			// A visible FSPActivity that returns true from onPushMessage consumes the message. If
			// it returns false, the BaseActivity branch is still tried.
			if (activity != null) {
				// FSPActivity 가 표시되고 있고, onPushMessage 에서 처리되었다면 종료한다.
				if (activity instanceof FSPActivity && 
					((FSPActivity)activity).getStatus() == ActivityStatus.VISIBLE &&
					((FSPActivity)activity).onPushMessage(messageID, count, otherData)) 
			    {
					return;
			    	
			    } else if (activity instanceof BaseActivity) {
			    	final BaseActivity baseActivity = (BaseActivity)activity;
			    	AppHelper.setPushCount(count);
			    	
			    	if(baseActivity.getStatus() == ActivityStatus.VISIBLE) {
			    		showToast(activity, messageID, message, sendUserName, count, otherData);
			    		return;
			    	}
			    }
			}
		} 
		// 그 외의 경우에는 기본적으로 노티피케이션을 표시한다.
		showNotification(messageID, message, sendUserName, count, otherData);
	}
	
	protected void updateBadgeCount(int count, String messageId, Bundle data) {
		PushUtility.showBadgeCountInAppIconOld(context, count);
	}
	
	/**
	 * <pre>
	 * 푸시 메시지에 대한 노티피케이션을 표시한다. 기본 방식은 상태 바에 notification message 객체를 생성하는 방식이다.
	 * </pre>
	 * @param notiTitle 노티 타이틀
	 * @param notiMessage 노티 내용
	 * @param count 읽지 않은 메시지 갯수
	 * @param intent 노티피케이션이 선택되었을 때, 오픈할 액티비티 인텐트
	 */
	protected void showNotification(String notiTitle, String notiMessage, int count, Intent intent) {
		
		// A null intent shows nothing. getNotificationIntent may return null.
		if (intent == null)
			return;
		
		// Instantiate a Builder object.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel())
				.setSmallIcon(R.drawable.fsp_icon)
				.setContentTitle(notiTitle)
				.setContentText(notiMessage)
				.setAutoCancel(true);
		
		// Notification Instance에 Count 설정
		if (count > 0)
			builder.setNumber(count);

		// Creates the PendingIntent
		PendingIntent notificationPendingIntent = null;
		
		// From Android 12 (S) a PendingIntent must declare its mutability. FLAG_IMMUTABLE is
		// accepted only from API 23, hence the version split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			notificationPendingIntent = PendingIntent.getActivity(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else{
			// Request code 0 is shared by every notification. A distinct PendingIntent per message
			// relies on the timestamp action set in showNotification(..., Bundle).
			notificationPendingIntent = PendingIntent.getActivity(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// Puts the PendingIntent into the notification builder
		builder.setContentIntent(notificationPendingIntent);
        
        // On Android O and later the channel's settings decide sound and vibration, so these
        // defaults matter only on older versions.
        if (userConfig.isUsePushSound() && userConfig.isUsePushVibration())
        	builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        else if (userConfig.isUsePushSound())
        	builder.setDefaults(Notification.DEFAULT_SOUND);
        else if (userConfig.isUsePushVibration())
        	builder.setDefaults(Notification.DEFAULT_VIBRATE);
        
        Notification notification = builder.build();
       
        // 노티피케이션을 출력한다.
        notificationMgr.notify(NOTI_ID, notification);
        
        // 앞으로 생성될 Notification ID를 변경.
        if (!isUseSingleNotification())
        	NOTI_ID++;
	}
	
	/**
	 * <pre>
	 * true 를 리턴하면 같은 Notification ID 로 노티를 출력하고,
	 * false 를 리턴하면 노티마다 Notification ID 를 증가시킨다.
	 * </pre>
	 */
	protected boolean isUseSingleNotification() {
		// Returning true keeps NOTI_ID at 99900. Each notification then replaces the previous one,
		// and cancelNotification cancels that one ID.
		return true;
	}
	
	/**
	 * <pre>
	 * notification title 을 생성한다. 기본적으로 "(읽지 않은메시지 수)[(보낸사람)] " 와 같은 포맷의 문자열을 
	 * 생성한다.
	 * </pre>
	 * @param messageId
	 * @param message
	 * @param sendUserName
	 * @param count
	 * @param otherData
	 * @return
	 */
	protected String getNotificationTitle(String messageId, String message, String sendUserName, int count, Bundle otherData) {
		// For example, format "신규 메시지 (%d)", count 3 and sender "A" give "신규 메시지 (3)[A] ". Without
		// a sender the trailing bracket part is omitted.
		StringBuffer buf = new StringBuffer();
		String notiTitle = String.format(mNotiText, count);
		buf.append(notiTitle);
		if (sendUserName != null && !sendUserName.equals("")) {
			buf.append("[");
			buf.append(sendUserName);
			buf.append("] ");
		}
		return buf.toString();
	}
	
	/**
	 * <pre>
	 * notification title 아래에 표시되는 내용을 구성하는 메소드다. 기본 값은 
	 * 푸시 메시지 원본을 그대로 리턴하도록 설정되어 있다.
	 * </pre>
	 * @param messageId
	 * @param message
	 * @param sendUserName
	 * @param count
	 * @param otherData
	 * @return
	 */
	protected String getNotificationMessage(String messageId, String message, String sendUserName, int count, Bundle otherData) {
		return message;
	}

	/**
	 * <pre>
	 * 출력된 notification 들과 뱃지 노티를 취소하고, 취소한 notification 갯수를 리턴한다.
	 * </pre>
	 * @param context
	 * @return
	 */
	@Override
	public int cancelNotification(Context context)
	{
		// The count covers only the ID range, not UNREAD_NOTI_ID. Cancelling an ID with nothing
		// shown still counts.
		NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int cnt = 0;
        for (int i = CURR_NOTI_ID; i <= NOTI_ID; i++) {
        	cnt++;
   			notificationMgr.cancel(i);
        }
        // The next call starts from the current NOTI_ID.
        CURR_NOTI_ID = NOTI_ID;
        notificationMgr.cancel(UNREAD_NOTI_ID);
        return cnt;
	}

	private Intent getNotificationIntent(Context context) 
	{
		return AppConfig.getSharedInstance().getMyAppConfig().getPushMessagePageIntent(context);
	}

	@Override
	public void onError(Context context, String errorMessage) {
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		final UserConfig config = UserConfig.getSharedInstance();
		// The token is saved locally before the server call, which may skip the upload when no
		// device ID exists yet.
		config.setC2dmID(registrationId);
		config.setPushTokenAppVersion(AppConfig.getSharedInstance().getAppVersion());

		Logger.getLogger().debug("## push token change");
		pushMessageApi.updatePushToken(registrationId);
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
	}

	/**
	 * <pre>사일런트 푸시가 설정되어 있을 때, 호출된다.</pre>
	 */
	protected void onSilentMessage(String messageID, String message, String sendUserName, int count, Bundle otherData) {
		
	}
	
	/**
	 * <pre>
	 * 사일런트 푸시가 비 설정되어 있을 때(일반적인 푸시메시지 호출 모드), 호출된다. 
	 * </pre>
	 */
	protected void showNotification(String messageID, String message, String sendUserName, int count, Bundle otherData) {
		Intent intent = new Intent(this.context, notificationActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PUSH_MSG_ID", messageID);
        intent.putExtra("PUSH_DATA", otherData);
        // A unique action keeps PendingIntents for different messages from matching each other.
        // FLAG_UPDATE_CURRENT would otherwise overwrite earlier extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
       
        String notiTitle = getNotificationTitle(messageID, message, sendUserName, count, otherData);
        String notiMessage = getNotificationMessage(messageID, message, sendUserName, count, otherData);
        showNotification(notiTitle, notiMessage, count, intent);
	}
	
	/**
	 * <pre>
	 * 푸시메시지를 받았을 때, 현재 앱이 화면을 표시하고 있을 때 호출된다. 
	 * 기본적으로 노티피케이션을 출력한다.
	 * </pre>
	 */
	protected void showToast(Activity activity, String messageID, String message, String sendUserName, int count, Bundle otherData) {
		showNotification(messageID, message, sendUserName, count, otherData);
	}
	
	protected String createNotificationChannel() {
		String channelId = getChannelID();
		// Below O the channel ID is null, which NotificationCompat.Builder accepts there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = getNotificationChannel(context, NotificationManager.IMPORTANCE_DEFAULT);
			if(notificationChannel == null) {
				return channelId;
			}
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Lights, vibration and lockscreen settings take effect only when the channel is first
			// created. Android ignores them for an existing channel.
			notificationChannel.enableLights(true);
			int color = context.getResources().getColor(R.color.fsp_push_channel_lightColor, null);
			notificationChannel.setLightColor(color);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(notificationChannel);
			
			return channelId;
		} else {
			return null;
		}
	}
	
	public static String getChannelID() {
		// The site key prefix gives each site its own channel IDs.
		return AppConfig.getSharedInstance().getSiteKey() + "notiChannel";
	}
	
	public static String getBadgeChannelID() {
		return AppConfig.getSharedInstance().getSiteKey() + "badgeChannel";
	}
	
	/**
	 * 
	 * @param context
	 * @param importLevel
	 * @param channelID
	 * @return
	 */
	public static NotificationChannel getNotificationChannel(Context context, int importLevel, String channelID) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = channelID;
			if(channelId == null)
				channelId = getChannelID();
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// 푸시 채널이 설정되어 있는지 확인해 본다.
			NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
			// An existing channel is returned as is. importLevel is used only when a new channel
			// is created.
			if(notificationChannel != null) {
				return notificationChannel;
			}
			
			notificationChannel = new NotificationChannel(channelId, AppConfig.getSharedInstance().getAppName(), importLevel);
			notificationChannel.setDescription(context.getString(R.string.fsp_push_channel_desc));
			return notificationChannel;
		}
		return null;
	}
	
	/**
	 * 
	 * @param context
	 * @param importLevel
	 * @return
	 */
	public static NotificationChannel getNotificationChannel(Context context, int importLevel) {
		return getNotificationChannel(context, importLevel, null);
	}
	
}
