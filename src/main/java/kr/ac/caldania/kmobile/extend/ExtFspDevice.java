/*
 * Registers this device with the server and reports progress to the given FSPProgressStatus. The
 * stored device status decides whether to open a request page, show an alert, allow the caller to
 * continue, or start registration. Registration runs in the background: it gets a push token when
 * push is enabled, posts a device request, and stores the returned request number and device ID.
 * It then copies local files after a storage permission check, if there are any, before finishing.
 * The status object's Activity is required, because every dialog, page move and permission check
 * uses it.
 */
package kr.ac.caldania.kmobile.extend;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.base.DeviceStatus;
import com.sz.fspmobile.base.FSPProgressStatus;
import com.sz.fspmobile.base.LocalFileManager;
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

import kr.ac.caldania.kmobile.R;
import kr.ac.caldania.kmobile.utils.TokenAttributes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtFspDevice {
	private final FSPProgressStatus fspProgressStatus;
	private final Context context;

	public ExtFspDevice(Context context, FSPProgressStatus fspProgressStatus) {
		this.fspProgressStatus = fspProgressStatus;
		this.context = context;
		// Fails at construction rather than later, when a dialog or page move would first need the
		// Activity.
		if (fspProgressStatus.getActivity() == null) {
			throw new IllegalArgumentException("Activity(null) must be specified.");
		}
	}

	/**
	 * Returns true only for OK. Every other state shows a page or alert, or starts registration,
	 * and returns false, so the caller must wait for the progress callbacks instead.
	 */
	public boolean checkDeviceStatus() {
		final Logger logger = Logger.getLogger();

		DeviceStatus deviceStatus = getDeviceStatus();
		if (deviceStatus == DeviceStatus.REQUEST) {
			AppHelper.moveToDeviceRequestStatusPage(fspProgressStatus.getActivity());
		} else if (deviceStatus == DeviceStatus.REJECT) {
			DialogHelper.alertAndClose(fspProgressStatus.getActivity(), logger.getMessage("FMSVC00021"));
		} else if (deviceStatus == DeviceStatus.INVALID) {
			DialogHelper.alertAndClose(fspProgressStatus.getActivity(), logger.getMessage("FMSVC00021"));
		} else if (deviceStatus == DeviceStatus.OK) {
			return true;
		} else {
			// check whether enabled Intro Simple
			if (AppConfig.getSharedInstance().isUseIntroSimple()) {
				// Calls makeDevice with no credentials, which throws IllegalArgumentException when
				// the auth type is null or "U".
				makeDevice();
			} else {
				AppHelper.moveToDeviceRequestPage(fspProgressStatus.getActivity());
			}
		}

		return false;
	}

	/**
	 * The order of checks matters. An empty status and device ID give NEW. A REJECT status wins
	 * even when a request number exists. A stored status with an empty request number gives
	 * INVALID before REQUEST is tested. For example, a REQUEST status with request number "12"
	 * gives REQUEST, while a status set to OK with a request number and device ID gives OK.
	 */
	public static DeviceStatus getDeviceStatus() {
		final UserConfig config = UserConfig.getSharedInstance();

		final String deviceStatus = config.getDeviceStatus();
		final String deviceReqNo = config.getDeviceRequestNo();
		final String deviceNo = config.getDeviceID();

		if (deviceStatus.equals("") && deviceNo.equals("")) {
			return DeviceStatus.NEW;
		} else if (deviceStatus.equals(DeviceStatus.REJECT.getValue())) {
			return DeviceStatus.REJECT;
		} else if (deviceReqNo.equals("")) {
			return DeviceStatus.INVALID;
		} else if (deviceStatus.equals(DeviceStatus.REQUEST.getValue())) {
			return DeviceStatus.REQUEST;
		} else if (deviceNo.equals("")) {
			return DeviceStatus.INVALID;
		}

		return DeviceStatus.OK;
	}

	public void makeDevice() {
		makeDevice(null, null);
	}
	/**
	 * Credentials kept for sendRequest, which reads them later on the background thread.
	 */
	private String userId = null;
	private String pwd = null;

	public void makeDevice(String userId, String password) {
		this.userId = userId;
		this.pwd = password;

		final AppConfig config = AppConfig.getSharedInstance();

		String deviceType = config.getDeviceAuthType();
		// Only a null or "U" auth type requires both credentials; any other type lets registration
		// go ahead with nulls.
		if(deviceType == null || deviceType.equals("U")) {
			if (AppDataUtility.isNull(userId)) {
				throw new IllegalArgumentException("UserID must be specified.");
			}
			if (AppDataUtility.isNull(pwd)) {
				throw new IllegalArgumentException("Password must be specified.");
			}
		}
		
		// Signals the start on the calling thread before any background work begins.
		fspProgressStatus.startMakeDevice();

		// The push token step finishes before sendRequest starts, since both run one after the
		// other in the same background task.
		new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
				if(config.isAppUsePush()) {
					makePushToken();
				}
                sendRequest();

                return null;
            }
        }.execute("");
	}


	/**
	 * With "F", the token comes from TokenAttributes and an empty one is ignored. With "P", the
	 * stored token is reused only if it was saved under the current app version. Any other value
	 * is logged as a failed token.
	 */
	protected void makePushToken() {
		final AppConfig config = AppConfig.getSharedInstance();

		if(config.getPushVersion().equals("F")) {
			String token = TokenAttributes.getToken(context);
			if (token != null && token.length() > 0) {
				endMakePushToken(token);
			}
		} else if(config.getPushVersion().equals("P")) {
			if (!checkPlayServices()) {
				return;
			}

			UserConfig userConfig = UserConfig.getSharedInstance();
			String token = userConfig.getC2dmID();
			String appVersion = config.getAppVersion() ;
			String pushVersion = userConfig.getPushTokenAppVersion() ;

			if (!token.equals("") && appVersion.equals(pushVersion)) {
				endMakePushToken(token);
			}
		}else {
			endMakePushToken(null);
		}
	}


	/**
	 * 푸시토큰을 갱신 합니다.
	 */
    public void updatePushToken() {
        // Runs the token refresh off the main thread so the intro screen is not blocked.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
				internalUpdatePushToken();
                return null;
            }
        }.execute("");
    }

	/**
	 * 내부 처리 메서드입니다.
	 */
	protected void internalUpdatePushToken() {
		final AppConfig config = AppConfig.getSharedInstance();

		if(config.isAppUsePush()){
			if(config.getPushVersion().equals("P")) {
				if (!checkPlayServices()) {
					return;
				}

				UserConfig userConfig = UserConfig.getSharedInstance();
				String token = userConfig.getC2dmID();
				String appVersion = config.getAppVersion() ;
				String pushVersion = userConfig.getPushTokenAppVersion() ;

				if (token.equals("") || !appVersion.equals(pushVersion)) {
					Logger.getLogger().debug("##GCM인 경우 앱 버전이 변경되어 재발급 요청을 합니다.##");
				}

			} else if(config.getPushVersion().equals("F")) {
				String token = TokenAttributes.getToken(context);
				if (token != null && token.length() > 0) {
					endMakePushToken(token);
				}
			}
		}
	}

	/**
	 * SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_UPDATING count as usable, so the method returns
	 * false only for any other non-SUCCESS code.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(fspProgressStatus.getActivity());
		if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
				resultCode == ConnectionResult.SERVICE_UPDATING) {
			Logger.getLogger().debug("### push service with  : " + resultCode);
			return true;

		} else {
			if (resultCode != ConnectionResult.SUCCESS) {
				Logger.getLogger().debug("### push service error code: : " + resultCode);
				return false;
			}

		}

		return true;
	}



	/**
	 * Saves the token together with the current app version, so the "P" checks reuse it until the
	 * app version changes.
	 */
	protected void endMakePushToken(String token) {
		if (token == null) {
			Logger.getLogger().write("GCMPushTokenMake", Log.ERROR, "Push Token make failed");
		} else {
			UserConfig config = UserConfig.getSharedInstance();
			config.setC2dmID(token);
			config.setPushTokenAppVersion(AppConfig.getSharedInstance().getAppVersion());
			updatePushToken(token);
		}
	}

    private void updatePushToken(String token) {
        final Logger logger = Logger.getLogger();

        JSONObject message = new JSONObject();
        AppConfig appConfig = AppConfig.getSharedInstance();
        UserConfig userConfig = UserConfig.getSharedInstance();

		// During first registration makePushToken runs before sendRequest, so with no stored
		// device ID the token is only saved locally and this branch is skipped.
		if(userConfig.getDeviceID() != null && !userConfig.getDeviceID().equals("")) {
			String requestUrl = appConfig.getStartServerURL();

			try {
				message.put("fsp_cmd", "tokenUpdate");
				message.put("ConnKey", appConfig.getSiteKey());
				message.put("DeviceID", userConfig.getDeviceID());
				message.put("Token", token);
				message.put("Lang", appConfig.getLang());
			} catch (JSONException e) {
			}

			// The server result is only logged; nothing else depends on it.
			AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
				@Override
				public void finish(ResultMessage result) {
					try {
						logger.debug("## 푸시 토큰 수정 처리 결과 : " + result.mMessageCode);
					}catch (Exception e) {
						logger.writeException("FCMInstanceIdService#updatePushToken", e);
					}
				}
			};
			task.execute(requestUrl, message);
		}else{
			logger.debug("## 디바이스 아이디가 없어서, 푸시 토큰을 서버에 반영하지 못했습니다.");
		}

    }

	/**
	 * Both credentials must be present for the password to be encrypted through AESHelper together
	 * with the user ID. Otherwise the request is sent with a null password. If encryption fails,
	 * error code 2 is reported and no request is made.
	 */
	private void sendRequest() {
		final Logger logger = Logger.getLogger();
		String enPwd = null;
		if(AppDataUtility.isNotNull(this.userId) && AppDataUtility.isNotNull(this.pwd)) {
			try {
				enPwd = AESHelper.encrypt(this.userId, this.pwd);
			} catch (Exception ex) {
				logger.write("#디바이스 아이디 생성을 위한 비밀번호 암호화 실패.", "ERROR", ex);
				fspProgressStatus.error(2, "1", ex.getMessage());
				return;
			}
		}

		AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
			@Override
			public void finish(ResultMessage result) {
				// The ReqNo step runs before the DeviceID step, so a response carrying both leaves
				// the status at OK.
				if (result.mSuccess) {
					String ReqNo = HttpMessageHelper.getString(result.mJson, "ReqNo");

					if (!ReqNo.equals("")) {
						UserConfig userConfig = UserConfig.getSharedInstance();
						userConfig.setDeviceRequestNo(ReqNo);
						userConfig.setDeviceStatus(DeviceStatus.REQUEST.getValue());
					}

					String deviceId = HttpMessageHelper.getString(result.mJson, "DeviceID");
					if (!deviceId.equals("")) {
						UserConfig userConfig = UserConfig.getSharedInstance();
						userConfig.setDeviceID(deviceId);
						userConfig.setDeviceStatus(DeviceStatus.OK.getValue());
						logger.write("FMACT00015", deviceId);
					}

					// With files present, storage permission is asked first. If it is granted,
					// copying reports through DefaultHandler, which calls endMakeDevice when done.
					// If it is denied, endMakeDevice runs at once and copying is skipped.
					LocalFileManager localFile = new LocalFileManager(fspProgressStatus.getActivity());
					final JSONArray list = localFile.getFiles();
					if (list != null && list.length() > 0) {
						Activity context = fspProgressStatus.getActivity();
						TedPermission.with(context)
								.setPermissionListener(new PermissionListener() {
									@Override public void onPermissionGranted() {
										localFile.start(new DefaultHandler(Looper.getMainLooper()), list);
									}

									@Override
									public void onPermissionDenied(ArrayList<String> deniedPermissions) {
										endMakeDevice();
									}
								})
								.setDeniedMessage(context.getString(R.string.fsp_file_permission))
								.setPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
								.check();
					} else {
						endMakeDevice();
					}
				} else {
					// Passes the server's code and message through under error type 2.
					fspProgressStatus.error(2, result.mMessageCode, result.mMessage);
				}
			}
		};
		fspProgressStatus.getActivity();
		JSONObject deviceRequestMessage = HttpMessageHelper.getDeviceRequestMessage(this.userId, enPwd);
		task.execute(AppConfig.getSharedInstance().getDeviceRequestURL(), deviceRequestMessage, false, false);
	}

	/**
	 * Bound to the main looper so the progress status is updated on the UI thread, whatever thread
	 * LocalFileManager posts from.
	 */
	private class DefaultHandler extends Handler {
		public DefaultHandler(Looper looper) {
			super(looper);
		}

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    		case 64: // 로컬파일 관련 완료
    			fspProgressStatus.finishLocalFiles();
    			endMakeDevice();
    			break;
    		case 63: // 로컬파일 관련 시작
    			fspProgressStatus.startLocalFiles(0);
    			break;
        	}
        }
	}

	/**
	 * A response that gave only a request number leaves the device ID empty, so the user is sent
	 * to the status page instead of finishing.
	 */
	protected void endMakeDevice() {
		UserConfig userConfig = UserConfig.getSharedInstance();
		if(AppDataUtility.isNull(userConfig.getDeviceID())) {
			AppHelper.moveToDeviceRequestStatusPage(fspProgressStatus.getActivity());
		} else {
			fspProgressStatus.finishMakeDevice();
		}
	}
}
