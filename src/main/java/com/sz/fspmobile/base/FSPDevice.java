package com.sz.fspmobile.base;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.AsyncHttpRequestTask;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 아이디를 지급받는 기능<br>
 * 디바이스 등록이 되지 않았을 경우, 디바이스 요청을 하는 기능 제공(makeDevice())<br>
 * 디바이스 아이디 발급을 위해 사용자 비밀번호는 암호화하여 전송<br>
 * FCM 메시지 수신을 위한 토큰을 요청하는 기능 제공
 * 
 */
public class FSPDevice {
	
	/** 사용자 아이디 저장(임시로 메모리 저장) */
	private String userId = null;
	
	/** 사용자 비밀번호 저장(임시로 메모리 저장) */
	private String pwd = null;
	
	/** 디바이스 생성 상태 코드 정보를 주입받을 인터페이스 */
	private FSPProgressStatus fspProgressStatus = null;
	
	/**
	 * Activity 정보는 필수 정보
	 * @param fspProgressStatus 디바이스 생성 상태 정보를 주입받을 인터페이스 
	 */
	public FSPDevice(FSPProgressStatus fspProgressStatus) {
		this.fspProgressStatus = fspProgressStatus;

		if (fspProgressStatus.getActivity() == null) {
			throw new IllegalArgumentException("Activity(null) must be specified.");
		}
	}

	/**
	 * 디바이스 상태 체크 : 단말 상태 정보가 "정상"인 경우에만 true 반환
	 * @return 단말 상태 체크 성공여부
	 */
	public boolean checkDeviceStatus() {
		Logger logger = Logger.getLogger();

		DeviceStatus deviceStatus = getDeviceStatus();
		
		// Only OK returns true. REQUEST opens the status page, REJECT and INVALID show an alert
		// and fall through to false, and NEW starts registration and also returns false.
		if (deviceStatus == DeviceStatus.REQUEST) {
			AppHelper.moveToDeviceRequestStatusPage(this.fspProgressStatus.getActivity());
			
			return false;
		} else if (deviceStatus == DeviceStatus.REJECT) {
			DialogHelper.alertAndClose(this.fspProgressStatus.getActivity(), logger.getMessage("FMSVC00021"));
		} else if (deviceStatus == DeviceStatus.INVALID) {
			DialogHelper.alertAndClose(this.fspProgressStatus.getActivity(), logger.getMessage("FMSVC00021"));
		} else if (deviceStatus == DeviceStatus.OK) {
			return true;
		} else {
			// The simple intro registers right away without credentials, so the auth type must not
			// be "U" or null here, or makeDevice throws.
			if (AppConfig.getSharedInstance().isUseIntroSimple()) {
				makeDevice();
			} else {
				AppHelper.moveToDeviceRequestPage(this.fspProgressStatus.getActivity());
			}
		}
		
		return false;
	}

	/**
	 * 현재 디바이스 등록 상태 확인.
	 * 
	 * @return "미등록", "승인대기", "거절", "비정상", "정상" 상태 코드
	 */
	public static DeviceStatus getDeviceStatus() {
		UserConfig config = UserConfig.getSharedInstance();
		
		// 단말정보 관련된 모든 데이터가 없으면 "미등록" 단말 상태
		String deviceStatus = config.getDeviceStatus();
		String deviceReqNo = config.getDeviceRequestNo();
		String deviceNo = config.getDeviceID();
		
		// The order of checks matters. NEW needs both status and device ID empty, and REJECT is
		// tested before the request number, so a rejected device with no request number still
		// reports REJECT. For example, status "", request number "" and device ID "X" gives
		// INVALID, not NEW.
		if (deviceStatus.equals("") && deviceNo.equals("")) {
			return DeviceStatus.NEW;
		}
		
		// 단말 상태 정보가 "거절"인 경우
		if (deviceStatus.equals(DeviceStatus.REJECT.getValue())) {
			return DeviceStatus.REJECT;
		}
		
		// 단말 요청번호가 없으면 "비정상" 단말 상태
		if (deviceReqNo.equals("")) {
			return DeviceStatus.INVALID;
		}
		
		// 단말 상태 정보가 "승인대기"인 경우
		if (deviceStatus.equals(DeviceStatus.REQUEST.getValue())) {
			return DeviceStatus.REQUEST;
		}
		
		// 단말 고유번호가 없으면 "비정상" 단말 상태
		if (deviceNo.equals("")) {
			return DeviceStatus.INVALID;
		}
		
		return DeviceStatus.OK;
	}

	/**
	 * 디바이스 아이디를 SFP에 요청하는 기능 : 기본 "기기 아이디" 방식에서 사용
	 */
	public void makeDevice() {
		this.makeDevice(null, null);
	}

	/**
	 * 디바이스 아이디를 SFP에 요청하는 기능 : "아이디/비밀번호" 인증 방식에서 디바이스 생성시 사용
	 * @param userId 아이디 정보
	 * @param password 패스워드 정보
	 */
	public void makeDevice(final String userId, final String password) {
		this.userId = userId;
		this.pwd = password;

		final AppConfig config = AppConfig.getSharedInstance();
		String deviceType = config.getDeviceAuthType();

		// A null auth type is treated like "U", so both user ID and password are required. Other
		// types accept the no-argument makeDevice().
		if (deviceType == null || deviceType.equals("U")) {
			if (AppDataUtility.isNull(userId)) {
				throw new IllegalArgumentException("UserID must be specified.");
			}
			if (AppDataUtility.isNull(pwd)) {
				throw new IllegalArgumentException("Password must be specified.");
			}
		}

		// This runs on the calling thread before the background work starts. The token and device
		// request follow on the task thread.
		this.fspProgressStatus.startMakeDevice();

		AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				// The push token is made before the device request. On a first registration there
				// is no device ID yet, so endMakePushToken stores the token but updatePushToken
				// skips sending it to the server.
				if (config.isAppUsePush()) {
					makePushToken();
				}

				sendRequest();

				return null;
			}
		};

		asyncTask.execute("");
	}

	/**
	 * FCM(Firebase Cloud Messaging) 메시지를 수신하기 위한 토큰 정보 요청
	 */
	protected void makePushToken() {
		AppConfig config = AppConfig.getSharedInstance();
		
		// "F" asks Firebase for a token. "P" reuses the stored token only if it was saved under
		// the current app version. Any other value is logged as a failed token.
		if (config.getPushVersion().equals("F")) {
			final String token = FirebaseInstanceId.getInstance().getToken();
			
			if (token == null || token.length() <= 0) {
				return;
			}
			
			// 생성한 토큰정보를 서버에 등록
			endMakePushToken(token);
		} else if (config.getPushVersion().equals("P")) {
			if (!checkPlayServices()) {
				return;
			}
			
			UserConfig userConfig = UserConfig.getSharedInstance();
			String token = userConfig.getC2dmID();
			String appVersion = config.getAppVersion();
			String pushVersion = userConfig.getPushTokenAppVersion();

			if (!token.equals("") && appVersion.equals(pushVersion)) {
				endMakePushToken(token);
			}
		} else {
			endMakePushToken(null);
		}
	}

	/**
	 * 푸시토큰 업데이트를 백그라운드에서 실행
	 */
	public void updatePushToken() {
		AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				internalUpdatePushToken();

				return null;
			}
		};

		// Execute task
		asyncTask.execute("");
	}

	/**
	 * 푸시 방식에 따라 푸시토큰을 확인하고 서버에 반영
	 */
	protected void internalUpdatePushToken() {
		AppConfig config = AppConfig.getSharedInstance();
		
		if (config.isAppUsePush()) {
			if (config.getPushVersion().equals("P")) {
				if (!checkPlayServices()) {
					return;
				} else {
					UserConfig userConfig = UserConfig.getSharedInstance();
					String token = userConfig.getC2dmID();
					String appVersion = config.getAppVersion();
					String pushVersion = userConfig.getPushTokenAppVersion();
					
					if (token.equals("") || !appVersion.equals(pushVersion)) {
						Logger.getLogger().debug("##GCM인 경우 앱 버전이 변경되어 재발급 요청을 합니다.##");
					}
				}
			} else if (config.getPushVersion().equals("F")) {
				String token = FirebaseInstanceId.getInstance().getToken();
				if (token != null && token.length() > 0) {
					endMakePushToken(token);
				}
			}
		}
	}

	/**
	 * 디바이스가 구글 플레이 서비스를 사용할 수 있는지 확인
	 * 
	 * @return 구글 플레이 서비스 사용성 여부
	 */
	private boolean checkPlayServices() {
		final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				this.fspProgressStatus.getActivity());

		// Update-required and updating results still count as available. Only other non-success
		// codes return false.
		if (resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED && resultCode != ConnectionResult.SERVICE_UPDATING) {
			if (resultCode != ConnectionResult.SUCCESS) {
				Logger.getLogger().debug("### push service error code: : " + resultCode);

				return false;
			}

			return true;
		}

		Logger.getLogger().debug("### push service with  : " + resultCode);

		return true;
	}

	/** 단말에 푸시토큰을 생성하는 기능이 종료되었을 때 처리 */
	protected void endMakePushToken(String token) {
		if (token == null) {
			Logger.getLogger().write("GCMPushTokenMake", Log.ERROR, "Push Token make failed");
		} else {
			UserConfig config = UserConfig.getSharedInstance();
			config.setC2dmID(token);
			// The app version saved here is what the "P" branch compares against, so a new app
			// version makes the stored token stale.
			config.setPushTokenAppVersion(AppConfig.getSharedInstance().getAppVersion());

			// SFP 서버로 토큰정보 전송 : 푸시토큰 등록 요청
			updatePushToken(token);
		}
	}

	/**
	 * 수신한 푸시토큰을 SFP에 전송하는 기능 : SFP로 푸시토큰 업데이트 요청
	 * 
	 * @param token
	 *            : 토큰 정보
	 */
	private void updatePushToken(final String token) {
		final Logger logger = Logger.getLogger();
		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		UserConfig userConfig = UserConfig.getSharedInstance();

		// 단말 고유정보 체크
		if (userConfig.getDeviceID() == null || userConfig.getDeviceID().equals("")) {
			logger.debug("## 디바이스 아이디가 없어서, 푸시 토큰을 서버에 반영하지 못했습니다.");
			return;
		}

		String requestUrl = appConfig.getStartServerURL();

		try {
			message.put("fsp_cmd", "tokenUpdate");
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("DeviceID", userConfig.getDeviceID());
			message.put("Token", token);
			message.put("Lang", appConfig.getLang());
		} catch (JSONException je) {
			;
		}

		// SFP에 푸시 토큰변경을 요청
		AsyncHttpRequestTask requestTask = new AsyncHttpRequestTask() {
			@Override
			public void finish(AsyncHttpRequestTask.ResultMessage result) {
				try {
					logger.debug("## 푸시 토큰 수정 처리 결과 : " + result.mMessageCode);
				} catch (Exception e) {
					logger.writeException("FCMInstanceIdService#updatePushToken", e);
				}
			}
		};

		requestTask.execute(requestUrl, message);
	}

	/**
	 * SFP 서버에 디바이스 아이디 요청을 하는 기능
	 */
	private void sendRequest() {
		final Logger logger = Logger.getLogger();

		String cryptoPassword = null;
		// The password is encrypted only when both user ID and password are present. Otherwise the
		// request goes out with a null password.
		if (AppDataUtility.isNotNull(this.userId)) {

			try {
				if (AppDataUtility.isNotNull(this.pwd)) {
					cryptoPassword = AESHelper.encrypt(this.userId, this.pwd);
				}
			} catch (Exception e) {
				// If encryption fails, the error is reported and no request is sent.
				// finishMakeDevice is never called in that case.
				logger.write("#디바이스 아이디 생성을 위한 비밀번호 암호화 실패.", "ERROR", e);
				this.fspProgressStatus.error(FSPProgressStatus.PROCESS_DEVICE, FSPProgressStatus.ERROR_CRYPTO_PWD, e.getMessage());
				return;
			}
		}

		AsyncHttpRequestTask requestTask = new AsyncHttpRequestTask() {
			@Override
			public void finish(AsyncHttpRequestTask.ResultMessage result) {
				if (result.mSuccess) {
					// 요청번호 업데이트
					String reqNo = HttpMessageHelper.getString(result.mJson, "ReqNo");
					// An empty ReqNo leaves the stored request number and status unchanged.
					if (!reqNo.equals("")) {
						UserConfig userConfig = UserConfig.getSharedInstance();
						userConfig.setDeviceRequestNo(reqNo);
						userConfig.setDeviceStatus(DeviceStatus.REQUEST.getValue());
					}

					// 디바이스 아이디 업데이트
					String deviceId = HttpMessageHelper.getString(result.mJson, "DeviceID");
					// DeviceID is handled after ReqNo, so when both arrive the status ends as OK.
					if (!deviceId.equals("")) {
						UserConfig userConfig = UserConfig.getSharedInstance();
						userConfig.setDeviceID(deviceId);
						userConfig.setDeviceStatus(DeviceStatus.OK.getValue());

						logger.write("FMACT00015", deviceId);
					}

					final LocalFileManager localFile = new LocalFileManager(fspProgressStatus.getActivity());

					final JSONArray list = localFile.getFiles();

					// Local files are copied only after write storage permission is granted. If it
					// is denied, the copy is skipped but registration still completes.
					if (list != null && list.length() > 0) {
						Activity context = fspProgressStatus.getActivity();
						PermissionListener listener = new PermissionListener() {
									@Override
									public void onPermissionGranted() {
										// The handler uses the main looper, so the progress
										// callbacks and endMakeDevice run on the UI thread.
										localFile.start(new DefaultHandler(Looper.getMainLooper()), list);
									}
				
									@Override
									public void onPermissionDenied(ArrayList<String> deniedPermissions) {
										endMakeDevice();
									}
								};
			
						TedPermission.with(context)
								.setPermissionListener(listener)
				                .setDeniedMessage(context.getString(R.string.fsp_file_permission))
				                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.check();
					} else {
						endMakeDevice();
					}
				} else {
					// 에러 처리
					fspProgressStatus.error(FSPProgressStatus.PROCESS_DEVICE, result.mMessageCode, result.mMessage);
				}
			}
		};

		fspProgressStatus.getActivity();
		String sendPwd = cryptoPassword;
		
		// SFP 디바이스 요청을 위한 Http Request Body 생성.
		JSONObject deviceRequestMessage = HttpMessageHelper.getDeviceRequestMessage(this.userId, sendPwd);

		// [설정] 디바이스 생성 URL
		String reqUrl = AppConfig.getSharedInstance().getDeviceRequestURL();

		requestTask.execute(reqUrl, deviceRequestMessage, false, false);
	}

	/** 디바이스 생성이 완료된 경우 처리 */
	protected void endMakeDevice() {
		UserConfig userConfig = UserConfig.getSharedInstance();
		
		// With only a request number and no device ID, the device is waiting for approval, so the
		// status page is shown instead of finishing.
		if (AppDataUtility.isNull(userConfig.getDeviceID())) {
			AppHelper.moveToDeviceRequestStatusPage(this.fspProgressStatus.getActivity());
		} else {
			this.fspProgressStatus.finishMakeDevice();
		}
	}
		
	private class DefaultHandler extends Handler {
		/**
		 * Constructor
		 * 
		 * @param looper Message Looper
		 */
		public DefaultHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			// 63: 로컬 파일 처리 시작, 64: 로컬 파일 처리 완료
			switch (msg.what) {
			case 63:
				// The count passed is always 0, whatever the length of the file list.
				fspProgressStatus.startLocalFiles(0);
			
				break;
			case 64:
				fspProgressStatus.finishLocalFiles();
				
				endMakeDevice();
				
				break;
			}
		}
	}
}
