/*
 * Registers this installation as a device with the server and routes the app according to the
 * stored registration state. checkDeviceStatus takes the state that getDeviceStatus derives from
 * UserConfig, then either lets startup continue, moves to a request or status page, shows a
 * closing alert, or starts registration. makeDevice works on a background AsyncTask: it first
 * obtains a push token when push is enabled, then posts the device request. The reply's ReqNo or
 * DeviceID is saved to UserConfig, bundled local files are copied after a storage permission
 * check, and endMakeDevice ends the flow. Progress and errors go through the FSPProgressStatus
 * given to the constructor, whose activity is used for every page move, dialog and permission
 * request.
 */
package com.sz.fspmobile.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.AsyncHttpRequestTask;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.pns.R;

import java.util.ArrayList;

import kr.ac.caldania.kmobile.utils.TokenAttributes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FspDevice {
    private final Context context;
    /**
     * Credentials given to makeDevice, kept in fields so sendRequest can read them on the
     * background thread; both stay null when makeDevice is called without arguments.
     */
    private String userId = null;
    private String pwd = null;
    private final FSPProgressStatus fspProgressStatus;

    /**
     * Throws IllegalArgumentException when the progress status has no activity, because the page
     * moves, alerts, Play services check and permission request in this class all use that
     * activity.
     */
    public FspDevice(Context context, FSPProgressStatus fspProgressStatus) {
        this.fspProgressStatus = fspProgressStatus;
        this.context = context;
        Log.i("NewFspDevice", "New Fsp Device Call");
        if (fspProgressStatus.getActivity() == null) {
            throw new IllegalArgumentException("Activity(null) must be specified.");
        }
    }

    /**
     * Returns true only for OK; every other state starts a page move, an alert or registration and
     * returns false, so the caller must not continue its own startup.
     */
    public boolean checkDeviceStatus() {
        Logger logger = Logger.getLogger();
        DeviceStatus status = getDeviceStatus();
        if (status == DeviceStatus.REQUEST) {
            AppHelper.moveToDeviceRequestStatusPage(this.fspProgressStatus.getActivity());
            return false;
        } else if (status == DeviceStatus.REJECT) {
            DialogHelper.alertAndClose(this.fspProgressStatus.getActivity(), logger.getMessage("FMSVC00021"));
            return false;
        } else if (status == DeviceStatus.INVALID) {
            DialogHelper.alertAndClose(this.fspProgressStatus.getActivity(), logger.getMessage("FMSVC00021"));
            return false;
        } else if (status == DeviceStatus.OK) {
            return true;
        } else {
            // Reached only for NEW, the one state without its own branch: registration either
            // starts at once with the simple intro or the user is sent to the request page.
            if (AppConfig.getSharedInstance().isUseIntroSimple()) {
                this.makeDevice();
            } else {
                AppHelper.moveToDeviceRequestPage(this.fspProgressStatus.getActivity());
            }

            return false;
        }
    }

    /**
     * The order of tests matters: empty status plus empty device ID is NEW, a REJECT status wins
     * even without a request number, and a missing request number otherwise gives INVALID. For
     * example a status other than REJECT or REQUEST, request number "7" and device ID "D1" pass
     * every test and give OK, while the same values with an empty device ID give INVALID.
     */
    public static DeviceStatus getDeviceStatus() {
        UserConfig config = UserConfig.getSharedInstance();
        String status = config.getDeviceStatus();
        String reqNo = config.getDeviceRequestNo();
        String deviceNo = config.getDeviceID();
        if (status.equals("") && deviceNo.equals("")) {
            return DeviceStatus.NEW;
        } else if (status.equals(DeviceStatus.REJECT.getValue())) {
            return DeviceStatus.REJECT;
        } else if (reqNo.equals("")) {
            return DeviceStatus.INVALID;
        } else if (status.equals(DeviceStatus.REQUEST.getValue())) {
            return DeviceStatus.REQUEST;
        } else {
            return deviceNo.equals("") ? DeviceStatus.INVALID : DeviceStatus.OK;
        }
    }

    /**
     * Delegates with both credentials null, which only passes the check in makeDevice(String,
     * String) when the configured auth type is set and differs from "U".
     */
    public void makeDevice() {
        String s = null;
        this.makeDevice(s, s);
    }

    public void makeDevice(String userId, String password) {
        this.userId = userId;
        this.pwd = password;
        final AppConfig config = AppConfig.getSharedInstance();
        String deviceAuthType = config.getDeviceAuthType();
        // A null auth type counts as "U": user ID and password are then required, and a missing
        // one throws before any progress is reported.
        if (deviceAuthType == null || deviceAuthType.equals("U")) {
            if (AppDataUtility.isNull(userId)) {
                throw new IllegalArgumentException("UserID must be specified.");
            }

            if (AppDataUtility.isNull(this.pwd)) {
                throw new IllegalArgumentException("Password must be specified.");
            }
        }

        // Progress starts on the caller's thread before the background work; after this the
        // outcome arrives through finishMakeDevice, error or a page move.
        this.fspProgressStatus.startMakeDevice();
        (new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... params) {
                // The push token step runs first on the same background thread, so any token it
                // stores in UserConfig is already there when sendRequest runs.
                if (config.isAppUsePush()) {
                    FspDevice.this.makePushToken();
                }

                FspDevice.this.sendRequest();
                return null;
            }
        }).execute(new String[]{""});
    }

    /**
     * Picks the token source by push version: "F" asks TokenAttributes, while "P" reuses the
     * stored token only when it is non-empty and was saved under the current app version. Any
     * other version reports failure through endMakePushToken(null). An empty "F" token or a stale
     * "P" token changes nothing.
     */
    protected void makePushToken() {
        AppConfig config = AppConfig.getSharedInstance();
        String token;
        if (config.getPushVersion().equals("F")) {
            token = TokenAttributes.getToken(this.context);
            if (token != null && token.length() > 0) {
                this.endMakePushToken(token);
            }
        } else if (config.getPushVersion().equals("P")) {
            // Without usable Play services the "P" path stops here and reports nothing.
            if (!this.checkPlayServices()) {
                return;
            }

            UserConfig uconfig = UserConfig.getSharedInstance();
            token = uconfig.getC2dmID();
            String version = config.getAppVersion();
            String tokenVersion = uconfig.getPushTokenAppVersion();
            if (!token.equals("") && version.equals(tokenVersion)) {
                this.endMakePushToken(token);
            }
        } else {
            this.endMakePushToken(null);
        }

    }

    /**
     * Runs the token refresh off the main thread; unlike makeDevice it reports no progress.
     */
    public void updatePushToken() {
        (new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... params) {
                FspDevice.this.internalUpdatePushToken();
                return null;
            }
        }).execute(new String[]{""});
    }

    /**
     * Does nothing when push is off. For "P" it only writes a debug line when the stored token is
     * empty or belongs to another app version. For "F" a non-empty token goes through
     * endMakePushToken, which saves it and sends it to the server.
     */
    protected void internalUpdatePushToken() {
        AppConfig config = AppConfig.getSharedInstance();
        if (config.isAppUsePush()) {
            String token;
            if (config.getPushVersion().equals("P")) {
                if (this.checkPlayServices()) {
                    UserConfig uconfig = UserConfig.getSharedInstance();
                    token = uconfig.getC2dmID();
                    String version = config.getAppVersion();
                    String tokenVersion = uconfig.getPushTokenAppVersion();
                    if (token.equals("") || !version.equals(tokenVersion)) {
                        Logger.getLogger().debug("##GCM인 경우 앱 버전이 변경되어 재발급 요청을 합니다.##");
                    }
                }
            } else if (config.getPushVersion().equals("F")) {
                token = TokenAttributes.getToken(this.context);
                if (token != null && token.length() > 0) {
                    this.endMakePushToken(token);
                }
            }
        }

    }

    /**
     * Returns false only for a result other than 0, 2 and 18; 2 and 18 are accepted with a debug
     * line, so push setup goes on in those cases too.
     */
    private boolean checkPlayServices() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.fspProgressStatus.getActivity());
        if (code != 2 && code != 18) {
            if (code != 0) {
                Logger.getLogger().debug("### push service error code: : " + code);
                return false;
            } else {
                return true;
            }
        } else {
            Logger.getLogger().debug("### push service with  : " + code);
            return true;
        }
    }

    /**
     * A null token is logged as a failure and nothing is stored. Otherwise the token is saved
     * together with the current app version, the pair that makePushToken and
     * internalUpdatePushToken compare later, and then it is sent to the server.
     */
    protected void endMakePushToken(String token) {
        if (token == null) {
            Logger.getLogger().write("GCMPushTokenMake", 6, "Push Token make failed");
        } else {
            UserConfig config = UserConfig.getSharedInstance();
            config.setC2dmID(token);
            config.setPushTokenAppVersion(AppConfig.getSharedInstance().getAppVersion());
            this.updatePushToken(token);
        }
    }

    /**
     * Sends a tokenUpdate command to the start server URL only when a device ID exists. During
     * first registration there is none yet, so the token stays local and only a debug line is
     * written. The server's reply is only logged.
     */
    private void updatePushToken(final String token) {
        final Logger logger = Logger.getLogger();
        JSONObject data = new JSONObject();
        AppConfig config = AppConfig.getSharedInstance();
        UserConfig uconfig = UserConfig.getSharedInstance();
        if (uconfig.getDeviceID() != null && !uconfig.getDeviceID().equals("")) {
            String reqUrl = config.getStartServerURL();

            try {
                data.put("fsp_cmd", "tokenUpdate");
                data.put("ConnKey", config.getSiteKey());
                data.put("DeviceID", uconfig.getDeviceID());
                data.put("Token", token);
                data.put("Lang", config.getLang());
            } catch (JSONException e) {
            }

            ((new AsyncHttpRequestTask() {
                public void finish(ResultMessage retMessage) {
                    try {
                        logger.debug("## 푸시 토큰 수정 처리 결과 : " + retMessage.mMessageCode);
                    } catch (Exception e) {
                        logger.writeException("FCMInstanceIdService#updatePushToken", e);
                    }

                }
            })).execute(new Object[]{reqUrl, data});
        } else {
            logger.debug("## 디바이스 아이디가 없어서, 푸시 토큰을 서버에 반영하지 못했습니다.");
        }

    }

    /**
     * The password is encrypted with the user ID only when both are present, so registration
     * without credentials sends a null encrypted password. A failed encryption is reported through
     * fspProgressStatus and returns before any request is made.
     */
    private void sendRequest() {
        Logger logger = Logger.getLogger();
        String encPass = null;
        if (AppDataUtility.isNotNull(this.userId) && AppDataUtility.isNotNull(this.pwd)) {
            try {
                encPass = AESHelper.encrypt(this.userId, this.pwd);
            } catch (Exception e) {
                logger.write("#디바이스 아이디 생성을 위한 비밀번호 암호화 실패.", "ERROR", e);
                this.fspProgressStatus.error(2, "1", e.getMessage());
                return;
            }
        }

        AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
            // Runs when the device request completes. A non-empty ReqNo records a pending request,
            // and a non-empty DeviceID records the device with status OK. DeviceID is handled
            // second, so a reply carrying both ends in OK.
            public void finish(final AsyncHttpRequestTask.ResultMessage retMessage) {
                if (retMessage.mSuccess) {
                    String reqNo = HttpMessageHelper.getString(retMessage.mJson, "ReqNo");
                    if (!reqNo.equals("")) {
                        UserConfig userConfig = UserConfig.getSharedInstance();
                        userConfig.setDeviceRequestNo(reqNo);
                        userConfig.setDeviceStatus(DeviceStatus.REQUEST.getValue());
                    }

                    String deviceId = HttpMessageHelper.getString(retMessage.mJson, "DeviceID");
                    if (!deviceId.equals("")) {
                        UserConfig userConfig = UserConfig.getSharedInstance();
                        userConfig.setDeviceID(deviceId);
                        userConfig.setDeviceStatus(DeviceStatus.OK.getValue());
                        logger.write("FMACT00015", deviceId);
                    }

                    // After a successful reply, files listed in the bundled local file resource
                    // are copied only once write storage permission is granted. With no listed
                    // files, or with the permission denied, the flow goes straight to
                    // endMakeDevice.
                    LocalFileManager localFile = new LocalFileManager(FspDevice.this.fspProgressStatus.getActivity());
                    final JSONArray list = localFile.getFiles();
                    if (list != null && list.length() > 0) {
                        Activity context = FspDevice.this.fspProgressStatus.getActivity();
                        TedPermission.with(context).setPermissionListener(new PermissionListener() {
                            public void onPermissionGranted() {
                                // The handler is bound to the main looper, so the progress
                                // callbacks and endMakeDevice run on the main thread after the
                                // copy worker finishes.
                                localFile.start(FspDevice.this.new DefaultHandler(Looper.getMainLooper()), list);
                            }

                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                FspDevice.this.endMakeDevice();
                            }
                        }).setDeniedMessage(context.getString(R.string.fsp_file_permission)).setPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).check();
                    } else {
                        FspDevice.this.endMakeDevice();
                    }
                } else {
                    // A failed reply leaves UserConfig unchanged and passes the server's code and
                    // message to the progress status.
                    FspDevice.this.fspProgressStatus.error(2, retMessage.mMessageCode, retMessage.mMessage);
                }

            }
        };
        this.fspProgressStatus.getActivity();
        JSONObject message = HttpMessageHelper.getDeviceRequestMessage(this.userId, encPass);
        // The task receives the device request URL, the request JSON and two false flags, in that
        // order.
        task.execute(new Object[]{AppConfig.getSharedInstance().getDeviceRequestURL(), message, Boolean.valueOf(false), Boolean.valueOf(false)});
    }

    /**
     * With no stored device ID, for example when only a ReqNo came back, the user is sent to the
     * status page; otherwise the progress status is told that registration finished.
     */
    protected void endMakeDevice() {
        UserConfig config = UserConfig.getSharedInstance();
        if (AppDataUtility.isNull(config.getDeviceID())) {
            AppHelper.moveToDeviceRequestStatusPage(this.fspProgressStatus.getActivity());
        } else {
            this.fspProgressStatus.finishMakeDevice();
        }

    }

    /**
     * Turns the two messages sent by the LocalFileManager worker into progress callbacks: 63 comes
     * before copying and 64 after it, and 64 also ends the registration flow.
     */
    private class DefaultHandler extends Handler {
        public DefaultHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 63:
                    FspDevice.this.fspProgressStatus.startLocalFiles(0);
                    break;
                case 64:
                    FspDevice.this.fspProgressStatus.finishLocalFiles();
                    FspDevice.this.endMakeDevice();
                default:
            }
        }
    }
}
