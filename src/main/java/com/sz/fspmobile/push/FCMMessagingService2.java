package com.sz.fspmobile.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.interfaces.MyPushNotificationManager;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.receiver.DevicePolicyReceiver;

import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 * Firebase 서비스 클래스를 사용할 경우, 이 클래스에서 onMessageReceived 메소드를 구현한다.
 * Firebase FirebaseMessagingService 서비스 클래스를 상속받아서 구현한다.
 * 이때, manifest.xml 파일에 Service 를 등록해야 한다.
 */
public class FCMMessagingService2 extends FirebaseMessagingService {
	
	private MyPushNotificationManager pushMgr = null;
	private final Logger logger = Logger.getLogger();

	public FCMMessagingService2() {
		super();
		pushMgr = AppConfig.getSharedInstance().getPushNotificationManager();
	}
	
	// 토큰이 만들어 질 때, 호출되는 콜백 메소드
	@Override
	public void onNewToken(String token) {
		pushMgr.onRegistered(getApplicationContext(), token);
	}
	
	// 메시지를 받았을 때 호출되는 콜백 메소드
    // Firebase 에서 전달받은 data 속성 내부에, JSON 문자열로 Push 메시지가 전달된다.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		sendNotification(data);
    }
    
    // 조건에 따라서, 서버에서 Push(FCM) 방식으로 전달된 메시지를 별도로 처리한다.
    private void sendNotification(Map data) {
    	
    	String messageID = (String)data.get(PushUtility.COL_MESSAGE_ID);
    	String msg = (String)data.get(PushUtility.COL_MESSAGE);
    	String userNm = (String)data.get(PushUtility.COL_SEND_USER_NM);
    	
    	// Concatenating with "" turns a missing "data" entry into the text "null". Parsing that
    	// fails, so the top-level messageID, msg and userNm are kept.
    	String dataStr = "" + data.get("data");
		JSONObject dt = null;
		try {
			dt = new JSONObject(dataStr);
			// The fields are replaced in order. If "msg" is absent or not a string, messageID has
			// already been taken from the JSON while msg and userNm keep their top-level values.
			messageID = (String)dt.get("messageID");
			msg = (String)dt.get("msg");
			userNm = (String)dt.get("userNm");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Codes are matched on the msg taken from the JSON when it parsed, otherwise on the
		// top-level one.
		if (msg != null) {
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
    	
    	if (pushMgr == null) {
    		logger.write("", new String[]{messageID, msg, userNm});
    	} else {
        	// The raw FCM map is passed on, not the parsed JSON. Any other JSON fields are not
        	// handed to pushMgr.
        	pushMgr.onMessage(messageID, msg, userNm, data);
    	}
    }

}
