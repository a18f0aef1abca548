package com.sz.fspmobile.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.interfaces.MyPushNotificationManager;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.receiver.DevicePolicyReceiver;

import java.util.Map;

/**
 * <pre>
 * Firebase 서비스 클래스를 사용할 경우, 이 클래스에서 onMessageReceived 메소드를 구현한다.
 * Firebase FirebaseMessagingService 서비스 클래스를 상속받아서 구현한다.
 * 이때, manifest.xml 파일에 Service 를 등록해야 한다.
 */
public class FCMMessagingService extends FirebaseMessagingService {
	
	private MyPushNotificationManager pushMgr = null;
	private final Logger logger = Logger.getLogger();

	public FCMMessagingService() {
		super();
		pushMgr = AppConfig.getSharedInstance().getPushNotificationManager();
	}
	
	// 토큰이 만들어 질 때, 호출되는 콜백 메소드
	@Override
	public void onNewToken(String token) {
		pushMgr.onRegistered(getApplicationContext(), token);
	}
	
	// 메시지를 받았을 때 호출되는 콜백 메소드
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		sendNotification(data);
    }
    
    // 조건에 따라서, 서버에서 Push(FCM) 방식으로 전달된 메시지를 별도로 처리한다.
    private void sendNotification(Map data) {
    	// FCM data values are strings. A missing key gives null here, and a null msg goes straight
    	// to pushMgr.
    	String messageID = (String)data.get(PushUtility.COL_MESSAGE_ID);
    	String msg = (String)data.get(PushUtility.COL_MESSAGE);
    	String userNm = (String)data.get(PushUtility.COL_SEND_USER_NM);
		if (msg != null) {
			// Control codes are handled here and return early, so they never reach pushMgr and
			// never show a notification. equals codes must match exactly; startsWith codes may
			// carry extra text after the prefix, and the whole msg is passed on.
			if (msg.equals("__FM0002")) {
				DevicePolicyReceiver policy = new DevicePolicyReceiver();
				policy.destoryData(msg);
				return;
			} else if (msg.equals("__FM0003")) {
				DevicePolicyReceiver policy = new DevicePolicyReceiver();
				policy.wipeData(msg);
				return;
			} else if (msg.startsWith("__FM0001")) {
				DevicePolicyReceiver policy = new DevicePolicyReceiver();
				policy.lockFromAdmin(msg);
				return;
			} else if (msg.startsWith("__FM0004")) {
				DevicePolicyReceiver.changeLogLevel(msg);
				return;
			} else if (msg.equals("__FM0005")) {
				DevicePolicyReceiver.sendLog();
				return;
			} else if (msg.equals("__FM0006")) {
				DevicePolicyReceiver.sendInstallAppInfo();
				return;
			}
		}
    	
    	// pushMgr is looked up once, when the service is built. If it was null then, the message
    	// is only logged.
    	if (pushMgr == null) {
    		logger.write("", new String[]{messageID, msg, userNm});
    	} else {
        	pushMgr.onMessage(messageID, msg, userNm, data);
    	}
    }

}
