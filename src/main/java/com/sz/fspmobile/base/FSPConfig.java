/*
 * Keeps one process-wide configuration object that holds the Application, the open activities,
 * disposable shared resources, the server and menu configuration and the screen-lock service
 * binder, and runs the startup sequence. Startup runs startConfig, then selectServerConfig (stored
 * offline config or an HTTP start request), then checkVersion, then either the login page or
 * selectMenu. The menu response starts the menu image download, and the DefaultHandler chains
 * image completion into downloadServerFile and file completion into finishAll on the current
 * FSPProgressStatus. createInstance must run before getInstance, addActivity or addResource return
 * or work on real state. remove and forceClose tear everything down and clear the singleton.
 */
package com.sz.fspmobile.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.ApiHelper;
import com.sz.fspmobile.api.base.ExtApiHelper;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.AsyncHttpRequestTask;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.net.WebKitProxyCookieManager;
import com.sz.fspmobile.push.PushUtility;
import com.sz.fspmobile.receiver.DevicePolicyReceiver;
import com.sz.fspmobile.service.ScreenLockService;
import com.sz.fspmobile.service.ScreenLockServiceBinder;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.fspmobile.util.JSONHelper;
import com.sz.fspmobile.util.RSAHelper;
import com.sz.fspmobile.util.ResourceHelper;
import com.sz.fspmobile.util.ThreadCrashHandler;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * FSP 컨피그 관리자 객체
 */
public class FSPConfig {
    
    /** FSPConfig 인스턴스 */
	private static FSPConfig instance = null;


    /** PUSH데이터 */
    private static Bundle pushData = null;

    /** 현재 작업 액티비티  */
    private ArrayList<Activity> currentActivityLists  = null;
    /**
     * Explicit current activity set by changeActivity; when non-null it takes precedence over the
     * last registered activity in getCurrentActivity.
     */
    private Activity currentActivity  = null;

    /**
     * Set once by createInstance and used to start services, terminate the app and build the
     * ResourceHelper.
     */
    private Application application = null;
    
    /** 공유 자원 리스트 */
    private LinkedList<Disposable> sharedResourceList = null;

    private Logger logger;

    /** 전체 메뉴 구성 정보 */
    private MenuConfig menuConfig;
    
    /** 업무서버 설정 정보 */
    private ServerConfig serverConfig;
    private ResourceHelper resourceHelper;
    private Handler handler;
    /**
     * One-shot flag raised by setMenuConfig and updateMenuConfig and consumed by
     * isChangeMenuConfig.
     */
    private boolean changeMenuConfig = false;
    
    /**
     * Cleared when selectServerConfig begins and set by completedInitApp or a non-null
     * setServerConfig; startScreenLockService does nothing while it is false.
     */
    private boolean initialized = false;
    
    /**
     * Guards selectServerConfig against overlapping start requests; it is set only just before the
     * HTTP request and cleared in the request callback or by completedInitApp.
     */
    private boolean running = false;

    /**
     * Non-null only after initScreenLockService has started the service; stopScreenLockService
     * resets it so the service can be started again.
     */
    private ScreenLockServiceBinder screenLockServiceBinder = null;

    /**
     * Created lazily by checkDevicePolicyReceiverActive, so isDevicePolicyAdminActive reports
     * false until that method has run.
     */
    protected DevicePolicyReceiver receiver = null;

    /**
     * Replaced by selectServerConfig and startAfterLogin; the handler and HTTP callbacks report
     * progress to whichever object is stored here at the time they run.
     */
    protected FSPProgressStatus fspProgressStatus = null;

    /**
     * Drives the download stages from messages sent by MenuImageDownloadManager and
     * ServerFileManager: the end of all menu images starts the server file download, and the end
     * of all files finishes the whole progress.
     */
    public class DefaultHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                // 서버 파일 전체 다운로드 시작
                case ServerFileManager.MSG_START_ALL_FILE:
                    // The total passed to the progress object is the number of entries in the
                    // server config file list.
                    FSPConfig.this.fspProgressStatus.startServerFiles(FSPConfig.this.getServerConfig().getFileLists().length());
                    break;
                // 서버 파일 한 건 다운로드 시작
                case ServerFileManager.MSG_START_FILE:
                    // File name and position are read from the message's data bundle under the
                    // keys "fileName" and "fileIndex".
                    String fileName = msg.getData().getString("fileName");
                    int fileIdx = msg.getData().getInt("fileIndex");
                    FSPConfig.this.fspProgressStatus.startServerFile(fileName, fileIdx);
                    break;
                // 서버 파일 다운로드 완료
                case ServerFileManager.MSG_END_ALL_FILE:
                    // This message is also sent directly by downloadServerFile when there are no
                    // files or storage permission is denied, so the progress always reaches
                    // finishAll from here.
                    FSPConfig.this.fspProgressStatus.finishServerFiles();
                    FSPConfig.this.fspProgressStatus.finishAll();
                    break;
                // 메뉴 이미지 한 건 완료
                case MenuImageDownloadManager.MSG_END_IMAGE:
                    FSPConfig.this.fspProgressStatus.finishMenuImage();
                    break;
                // 메뉴 이미지 전체 완료
                case MenuImageDownloadManager.MSG_END_ALL_IMAGE:
                    // Server files are requested only after the last menu image finishes, which
                    // keeps the two downloads in sequence.
                    FSPConfig.this.fspProgressStatus.finishMenuImages();
                    FSPConfig.this.downloadServerFile();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 생성자.
     */
    private FSPConfig() {
    }
    
    /**
     * FSPConfig 객체 생성
     * @param ctx
     * @return
     */
    public static FSPConfig createInstance(Application ctx){
        // Rejects a null context before any state is created.
        if (ctx == null) {
            throw new IllegalArgumentException("Invalid ApplicationContext argument");
        }

        // Only the first call, or the first call after remove, builds the object; later calls
        // return the existing instance and ignore ctx.
        if(instance == null) {
            instance = new FSPConfig();
            instance.application = ctx;

            //uncaught exception handler variable
            new ThreadCrashHandler(ctx);
            // These lists are created only here, so addResource and addActivity need
            // createInstance to have run first.
            instance.sharedResourceList = new LinkedList<Disposable>();
            instance.currentActivityLists = new ArrayList<Activity>();

            instance.logger = Logger.getLogger();
        }

        return instance;
    }

    /**
     * FSPConfig 객체 반환
     * @return
     */
    public static FSPConfig getInstance(){
        // Returns null before createInstance and after remove.
        return instance;
    }

    /**
     * PUSH bundel 데이터 설정
     * @param data
     */
    public static void setPushData(Bundle data) {
        // Push data is static, so it survives remove() and a new instance.
        pushData = data;
    }

    /**
     * PUSH 메세지 ID반환
     * @return
     */
    public static String getPushMessageID() {
        // Returns null when no push bundle is stored; otherwise the ID is extracted by
        // PushUtility.
        if (pushData == null) return null;
        return PushUtility.getMessageID(pushData);
    }

    /**
     * PUSH bundel 데이터 반환
     * @return
     */
    public static Bundle getPushData() {
        return pushData;
    }

    /**
     * PUSH bundel 데이터 삭제
     */
    public static void removePushData() {
        pushData = null;
    }

    /**
     * 쿠키 적용
     * 쿠키를 사용할 수 있는 환경을 설정한다.
     * @param context
     */
    public void applyCookie(Application context) {
        // Enables WebView cookie acceptance and, on API 9 and later, installs
        // WebKitProxyCookieManager as the default java.net CookieHandler so plain Java HTTP
        // connections use the same cookie handling; any failure is only printed.
        try {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    WebKitProxyCookieManager obj = new WebKitProxyCookieManager();
                    CookieHandler.setDefault(obj);
                } catch(Throwable e) {
                    e.printStackTrace();
                }
            } 
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 공유 자원 리스트에 자원 등록
     * ThreadCrashHandler uncaughtException() 이벤트에서 공유자원을 해제하기 위해 등록처리한다.
     * @param res - 자원 해제를 위한 Disposable 객체
     */
    public void addResource(Disposable res) {
        // Registered resources are disposed by removeResource, which the comment above ties to
        // crash handling.
        sharedResourceList.add(res);
    }
    
    /**
     * 공유 자원 해제
     */
    public void removeResource() {
        // uncaughtException 이벤트 처리를 위한 자원 해제(순환 처리)
        if (sharedResourceList != null && sharedResourceList.size() > 0) {
            
            // Each dispose runs in its own try so one failing resource does not stop the others;
            // null entries are skipped.
            for(Disposable res : sharedResourceList) {
                if(res != null) {
                    try {
                        res.dispose();
                    } catch (Exception e){}
                }
            }
            // The list is dropped after disposal, so a second call finds it null and does nothing.
            sharedResourceList = null;
        }
    }
    
    /**
     * 작업 액티비티 등록
     * @param activity
     */
    public void addActivity(Activity activity) {
        // Registration order matters because getCurrentActivity falls back to the most recently
        // added entry.
        currentActivityLists.add(activity);

    }
    
    /**
     * 작업 액티비티 삭제
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // Removes the first matching entry; an activity that was never added leaves the list
        // unchanged.
        currentActivityLists.remove(activity);
    }

    /**
     * Passing null restores the fallback to the last registered activity.
     */
    public void changeActivity(Activity activity) {
        currentActivity = activity;
    }
    
    /**
     * 작업 액티비티 반환
     * @return
     */
    public Activity getCurrentActivity() {
        // Example: with A then B registered and no explicit current activity, B is returned; with
        // an empty list, null is returned.
        if (currentActivity == null) {
            if (currentActivityLists.size() > 0) {
                return currentActivityLists.get(currentActivityLists.size() - 1);
            } else {
                return null;
            }    
        }

        return currentActivity;
    }

    /**
     * 열려 있는 Activity를 모두 닫는다.
     */
    private void removeAllActivity() {
        // Finishes activities from newest to oldest without removing them from the list; remove()
        // discards the list afterwards.
        for(int i=currentActivityLists.size() - 1; i>=0; i--) {
            Activity activity = currentActivityLists.get(i);
            activity.finish();
        }
    }

    /**
     * 열려져 있는 액티비티의 개수 반환
     * @return - 액티비티 개수를 반환한다.
     */
    public int getActivityCount() {
        return currentActivityLists.size();
    }

    /**
     * 설정정보 해제 처리
     * 각 설정 값에 대한 자원 해제 처리를 하고 Null 설정한다.
     */
    public void remove() {
        // The list is null after a previous remove(), so the null check makes a repeated teardown
        // skip the activity step.
        if (currentActivityLists != null) {
            removeAllActivity();
        }

        // 화면 잠금 처리
        stopScreenLockService();

        // The shared API helpers are looked up and disposed only when an instance exists.
        ApiHelper aip = ApiHelper.getSharedInstance(null);
        if (aip != null) {
            aip.dispose();
        }

        ExtApiHelper eaip = ExtApiHelper.getSharedInstance(null);
        if (eaip != null) {
            eaip.dispose();
        }

        if (menuConfig != null) {
            menuConfig.dispose();
        }

        if (serverConfig != null) {
            serverConfig.dispose();
        }

        // References are cleared after dispose so later getters return null until a new
        // configuration is loaded.
        menuConfig = null;
        serverConfig = null;
        
        currentActivity = null;
        currentActivityLists = null;
        // Dropping the handler makes getHandler build a fresh DefaultHandler on next use.
        handler = null;

        // 공유 자원 해제
        if(sharedResourceList != null) {
            removeResource();
        }

        if (resourceHelper != null) {
            resourceHelper.dispose();
        }

        // Clears the singleton, so getInstance returns null until createInstance is called again.
        instance = null;
    }
    
    /**
     * 어플리케이션 종료
     * onTerminate() 메서드를 통해 어플리케이션을 종료하며 
     * 내부 자원 해제를 위해 remove() 메서드도 호출하여 자원을 해제한다.
     */
    public void forceClose() {
        // Calls onTerminate, runs remove() so activities finish and helpers are disposed, asks the
        // ActivityManager to kill this package's background processes, and finally ends the JVM
        // with exit code 0.
        application.onTerminate();
        this.remove();
        
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);  

        am.killBackgroundProcesses(application.getPackageName());

        System.exit(0);  
    }

    /**
     * Reports false until a receiver exists, otherwise delegates to the receiver.
     */
    public boolean isDevicePolicyAdminActive() {
        if (receiver == null) {
            return false;
        } else {
            return receiver.isAdminActive();
        }
    }

     public boolean checkDevicePolicyReceiverActive(Activity activity) {
        // When the app is not configured for device administration, the check passes immediately.
        if (!AppConfig.getSharedInstance().isDeviceAdmin()) return true;

        if (receiver == null) {
            receiver = new DevicePolicyReceiver();
        }

        // Returns true below API 8 or when the receiver is already registered; otherwise it opens
        // the system add-admin screen with request code 2 and returns false, leaving the outcome
        // to the activity's result handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || receiver.isRegister()) {
            return true;
        }

         Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
         ComponentName className = new ComponentName(activity, DevicePolicyReceiver.class.getName());

         intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, className);
         intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.fsp_device_policy_explan));
         try {
             activity.startActivityForResult(intent, 2);
         } catch (Exception e) {
             e.printStackTrace();
         }

         return false;
    }

    public void onUnactivateDevicePolicy(final Activity activity) {
        // The positive button runs the admin check again, which re-opens the add-admin screen; the
        // negative button force-closes the app.
        DialogHelper.confirm2(activity, logger.getMessage("FMACT00020"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FSPConfig.this.checkDevicePolicyReceiverActive(activity);
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FSPConfig.this.forceClose();
            }
        });
    }

    /**
     * 설정 정보 처리
     * 서버환경 설정 정보를 설정한다.
     * @param fspProgressStatus - 진행 상태 처리 객체
     */
    public void startConfig(FSPProgressStatus fspProgressStatus){
        // Startup proceeds only when the device status is OK; otherwise nothing is requested and
        // no progress callback fires.
        DeviceStatus status = FSPDevice.getDeviceStatus();
        if (status != DeviceStatus.OK) {
            return;
        }
        selectServerConfig(fspProgressStatus);
    }
    
    /**
     * Select Server config from start url
     */
    void selectServerConfig(final FSPProgressStatus fspProgressStatus){
        // A second call while a start request is in flight is ignored.
        if (running) return;
        logger.write("FMSVC00010", "get server config");

        initialized = false;
        this.fspProgressStatus = fspProgressStatus;

        // 환경 설정 URL가져오기
        AppConfig appConfig = AppConfig.getSharedInstance();

        // Offline path: if offline mode is on and a stored offline config has a server root URL,
        // it is used without any network call and startup continues directly to the version check.
        ServerConfig tmpConfig = ServerConfig.makeOfflineServerConfig(FSPConfig.getInstance().getApplication());
        final boolean isOffline = AppConfig.getSharedInstance().isUseOffline();

        if (isOffline && tmpConfig != null && AppDataUtility.isNotNull(tmpConfig.getServerRootUrl())) {
            serverConfig = tmpConfig;

            completedInitApp();
            fspProgressStatus.finishConfig();
            checkVersion(fspProgressStatus);
            return;
        }

        // When offline mode is on but no usable offline config exists, the URL stays null and the
        // exception below is thrown before running is set.
        String serverUrl;
        if (isOffline) {
            serverUrl = null;
        } else {
            serverUrl = appConfig.getStartServerURL();
        }

        if (serverUrl == null || serverUrl.equals("")) {
            throw new IllegalArgumentException(logger.getMessage("FMAIN00002"));
        }
        this.running = true;

        // A fresh key pair is made per request: element 0 is sent in the start message and element
        // 1 is kept to decrypt the AES key returned in the response.
        final String[] newKey = RSAHelper.getRSAKey();
        JSONObject obj = HttpMessageHelper.getStartMessage(newKey[0]);

        AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
            @Override
            public void finish(ResultMessage result) {
                boolean isError = false;

                // On message code FMHTP00012 in offline mode with a stored config JSON, the stored
                // JSON is substituted as a successful response; isError marks this so it is not
                // saved again below.
                if (result.mMessageCode != null && result.mMessageCode.equals("FMHTP00012")) {
                    String configStr = UserConfig.getSharedInstance().getConfigJson();
                    if (isOffline && !configStr.equals("")) {
                        isError = true;

                        result.mJson = HttpMessageHelper.getResponseMessage(configStr);
                        result.mSuccess = true;
                    }
                }

                if (result.mSuccess) {
                    JSONArray array = JSONHelper.getJsonArray(result.mJson, "SvrList");
                    // A response of type "S" with a SvrList array sends the user to server
                    // selection instead of building a config.
                    if (JSONHelper.getJSONValue(result.mJson, "Type").equals("S") && array != null) {
                        logger.write("FMSVC00011", "get server list");

                        FSPConfig.this.running = false;
                        fspProgressStatus.goServerListPage(array);
                    } else {
                        logger.write("FMSVC00011", "get server config");

                        // Otherwise the response becomes the server configuration; the AES key is
                        // optional, and a decrypt failure is logged and leaves the key null while
                        // startup continues.
                        serverConfig = new ServerConfig(result.mJson);
                        String strAESKey = JSONHelper.getJSONValue(result.mJson, "CryptoAESKey");
                        if (AppDataUtility.isNotNull(strAESKey)) {
                            try {
                                String aesMasterKey = RSAHelper.decrypt(newKey[1], strAESKey);
                                // AES 마스터 키 설정
                                serverConfig.setAESMasterKey(aesMasterKey);
                            } catch(Throwable ee) {
                                logger.write("FMSVC00009", "setAesMasterKey", ee);
                                serverConfig.setAESMasterKey(null);
                            }
                        }

                        // Only a real response received in offline mode is persisted as the config
                        // JSON for later fallback.
                        if (isOffline && !isError) {
                            UserConfig.getSharedInstance().setConfigJson(result.mJson.toString());
                        }

                        completedInitApp();
                        fspProgressStatus.finishConfig();
                        checkVersion(fspProgressStatus);
                    }
                } else {
                    // Failures are reported to the progress object under the config stage with the
                    // server's message code and text.
                    fspProgressStatus.error(FSPProgressStatus.PROCESS_CONIFG, result.mMessageCode, result.mMessage);
                }

                // Cleared on every path, including after the server list page and after an error.
                FSPConfig.this.running = false;
            }
        };
        
        // The config stage is reported as started before the request is sent.
        fspProgressStatus.startConfig();
        task.execute(serverUrl, obj);
    }
    
    /**
     * AES마스터 키 처리
     * AES마스터 키를 전통전신 구간으로 주고 받기 위해 RSA 알고리즘을 적용한다.
     */
    private void getAesKey(){
        // Encrypts the site key with the server's RSA public key, sends it with a new public key
        // to the AES key URL, and decrypts the returned AES key with the matching private key.
        logger.write("FMSVC00010", "get aes key");

        try {
            final String rsaPubKey = serverConfig.getCryptoRSAPublicKey();
            String cryptoConnKey = RSAHelper.encrypt(rsaPubKey, AppConfig.getSharedInstance().getSiteKey());

            // 공개키/비밀키를 생성한다.
            final String[] newKey = RSAHelper.getRSAKey();
            JSONObject aesJson = HttpMessageHelper.getAESMessage(newKey[0], cryptoConnKey);

            AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
                public void finish(ResultMessage result) {
                    logger.write("FMSVC00011", "get aes key");

                    if (result.mSuccess) {
                        String strAESKey = JSONHelper.getJSONValue(result.mJson, "CryptoAESKey");
                        try {
                            String aesMasterKey = RSAHelper.decrypt(newKey[1], strAESKey);
                            // AES 마스터 키 설정
                            serverConfig.setAESMasterKey(aesMasterKey);
                        } catch(Throwable ee) {
                            logger.write("FMSVC00009", "getAesKey()", ee);
                            serverConfig.setAESMasterKey(null);
                        }
                    }
                }
            };

            task.execute(serverConfig.getAESKeyUrl(), aesJson);
        } catch(Throwable ee) {
            logger.write("FMSVC00009", "getAesKey()", ee);
            // Any failure while preparing or sending the request leaves the AES master key null.
            serverConfig.setAESMasterKey(null);
        }
    }

    /**
     * With a non-empty file list, storage read/write permission is requested first: granting
     * starts ServerFileManager on the shared handler, and denial sends the end message so progress
     * still finishes; with no files the end message is sent at once.
     */
    protected void downloadServerFile() {
        JSONArray files = serverConfig.getFileLists();
        if (files != null && files.length() > 0) {
            Activity activity = fspProgressStatus.getActivity();
            TedPermission.with(activity)
                    .setPermissionListener(
                            new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                    ServerFileManager file = new ServerFileManager();
                                    file.start(FSPConfig.this.getHandler());
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                    FSPConfig.this.getHandler().sendEmptyMessage(ServerFileManager.MSG_END_ALL_FILE);
                                }
                            })
                    .setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        } else {
            getHandler().sendEmptyMessage(ServerFileManager.MSG_END_ALL_FILE);
        }
    }

    /**
     * Marks initialization done before starting the screen lock, because startScreenLockService
     * returns early while initialized is false.
     */
    private void completedInitApp() {
        initialized = true;
        running = false;

        startScreenLockService();
    }

    public boolean isCompletedInitApp() {
        return initialized;
    }


    /**
     * 메뉴 설정 정보 설정
     * @param config - 메뉴 설정 정보 객체
     */
    public void setMenuConfig(MenuConfig config) {
        // Unlike updateMenuConfig, the previous menu is replaced without being cleared.
        menuConfig = config;
        changeMenuConfig = true;
    }

    /**
     * 서버 설정 정보 설정
     * @param config - 서버 설정 정보 객체
     */
    public void setServerConfig(ServerConfig config) {
        // A null config only clears the field and leaves the initialization flag as it was.
        serverConfig = config;
        if (config != null) {
            completedInitApp();
        }
    }

    /**
     * 업무서버 설정 정보 반환
     * @return
     */
    public ServerConfig getServerConfig() {
        return serverConfig;
    }
    
    /**
     * 전체 메뉴 구성 정보 반환
     * @return
     */
    public MenuConfig getMenuConfig(){
         return menuConfig;
    }

    /**
     * 메뉴 정보 업데이트 처리한다.
     * @param menu - 메뉴
     */
    public void updateMenuConfig(MenuConfig menu) {
        // A null menu is ignored; the old menu is cleared before the new one is stored and the
        // change flag is raised.
        if (menu == null) return;

        // 기존 메뉴 구성 정보 자원 해제
        if(menuConfig != null) {
            menuConfig.clear();
            menuConfig = null;
        }

        menuConfig = menu;
        changeMenuConfig = true;
    }

    /**
     * Returns true once per change and then false until the menu is replaced again.
     */
    public boolean isChangeMenuConfig() {
        boolean oldChangeMenuConfig = changeMenuConfig;
        changeMenuConfig = false;

        return oldChangeMenuConfig;
    }

    /**
     * Starts the screen-lock service only when no binder exists yet and the user has screen lock
     * enabled.
     */
    private void initScreenLockService() {
        if (screenLockServiceBinder != null) return;

        UserConfig userConfig = UserConfig.getSharedInstance();
        if (userConfig == null || userConfig.isUseScreenLock() == false) return;

        screenLockServiceBinder = new ScreenLockServiceBinder(application);

        Intent i = AppHelper.getScreenLockServiceIntent(application);
        application.startService(i);
     }

    /**
     * 화면 잠금 기능을 시작한다.
     */
    public void startScreenLockService() {
       // Does nothing until initialization has completed.
       if (!isCompletedInitApp()) return;

       ServerConfig config = getServerConfig();
       UserConfig userConfig = UserConfig.getSharedInstance();
       long svrTime = config.getScrnLockMills();
       userConfig.getScreenLockSeconds();

       // Stops the lock only when the user has it disabled and the server lock time is zero or
       // less; example: user off and a server time of 300000 goes to the else branch, where
       // initScreenLockService returns without starting because the user setting is off.
       if (userConfig.isUseScreenLock() == false && svrTime <= 0L) {
           stopScreenLockService();
       } else {
           if (screenLockServiceBinder == null) {
               initScreenLockService();
           } else {
               // An existing binder whose service has stopped running is discarded and the service
               // is started again.
               ScreenLockService svc = screenLockServiceBinder.getScreenLockService();
               if (svc != null && svc.isRunning == false) {
                   stopScreenLockService();
                   initScreenLockService();
               }
           }
       }
    }

    /**
     * 화면 잠금 기능을 중지한다.
     */
    public void stopScreenLockService() {
        if (screenLockServiceBinder != null) {
            ScreenLockService svc = screenLockServiceBinder.getScreenLockService();
            if (svc != null) {
                svc.stopScreenLock();
            }
        }

        // Always cleared so initScreenLockService can create a new binder later.
        screenLockServiceBinder = null;
    }

    /**
     * Records user activity and restarts the lock timer, only when a binder exists and the user
     * has screen lock enabled.
     */
    public void updateUsedScreenTime() {
        if (screenLockServiceBinder == null) return;
        if (UserConfig.getSharedInstance().isUseScreenLock() == false) return;

        ScreenLockService svc = screenLockServiceBinder.getScreenLockService();
        if (svc != null) {
            svc.updateLastUsedTime();
            svc.startScreenLock();
        }
    }

    /**
     * 어플리케이션 객체 반환
     * @return -  어플리케이션 객체 반환
     */
    public Application getApplication(){
        return application;
    }
    
    /**
     * 리소스 처리를 위한 프라퍼티 객체 반환한다.
     * @return - ResourceHelper 객체 반환
     */
    public ResourceHelper getResourceHelper(){
        // Created lazily with the name "fsp" on first request.
        if (resourceHelper == null) {
            resourceHelper = new ResourceHelper("fsp", application);
        }
        return resourceHelper;
    }

    /**
     * Created lazily; android.os.Handler's no-argument constructor binds it to the Looper of the
     * thread making the first call.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new DefaultHandler();
        }
        return handler;
    }

    /**
     * After login the menu is fetched from the server's authorized menu URL for the given user.
     */
    public void startAfterLogin(FSPProgressStatus configRequest, String userID) {
        this.fspProgressStatus = configRequest;

        selectMenu(serverConfig.getMenuAuthUrl(), userID);
    }

    /**
     * Servers that allow use without login load the full menu directly; otherwise the login page
     * is shown.
     */
    protected void afterCheckVersion(FSPProgressStatus fspProgressStatus) {
        if (serverConfig.isUseNotLogin()) {
            selectMenu(serverConfig.getMenuAllUrl(), null);
        } else {
            fspProgressStatus.goLoginPage();
        }
    }

    /**
     * Compares the app and server versions as major.minor.patch; if either version does not split
     * into exactly three parts, the check is skipped, and a non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    protected void checkVersion(final FSPProgressStatus fspProgressStatus) {
        AppConfig config = AppConfig.getSharedInstance();
        String myVersion  = config.getAppVersion();
        String serverVersion = serverConfig.getServerVersion();

        String[] my = myVersion.split("\\.");
        String[] svc = serverVersion.split("\\.");

        if (my.length != 3 || svc.length != 3) {
            afterCheckVersion(fspProgressStatus);
            return;
        }

        int m1 = Integer.parseInt(my[0]);
        int s1 = Integer.parseInt(svc[0]);

        int m2 = Integer.parseInt(my[1]);
        int s2 = Integer.parseInt(svc[1]);

        int m3 = Integer.parseInt(my[2]);
        int s3 = Integer.parseInt(svc[2]);

        // A lower major, or equal major with lower minor, forces an update: for example app 1.2.3
        // against server 1.3.0 shows only the alert that leads to the store.
        if (m1 < s1 || (m1 == s1 && m2 < s2)) {
            DialogHelper.alert2(fspProgressStatus.getActivity(), logger.getMessage("FMSVC00025"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    moveToMarket(fspProgressStatus);
                }
            });
        } else {
            // A lower patch offers an optional update: app 1.2.3 against server 1.2.5 shows a
            // confirm, and declining continues startup; app 2.0.1 against server 1.9.5 fails the
            // major test here and continues without a dialog.
            if (m3 < s3 && m1 <= s1 && m2 <= s2) {
                DialogHelper.confirm2(fspProgressStatus.getActivity(), logger.getMessage("FMSVC00026"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveToMarket(fspProgressStatus);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        afterCheckVersion(fspProgressStatus);
                    }
                });
            } else {
                afterCheckVersion(fspProgressStatus);
            }
        }
    }

    /**
     * Opens the server's deploy URL, or a market details URI built from the site key when none is
     * set, then finishes the activity and force-closes the app.
     */
    protected void moveToMarket(FSPProgressStatus configRequest) {
        String url = serverConfig.getAppDeployURL();
        Intent i = new Intent(Intent.ACTION_VIEW);

        if (url == null || url.equals("")) {
            i.setData(Uri.parse("market://details?id=" + AppConfig.getSharedInstance().getSiteKey()));
        } else {
            i.setData(Uri.parse(url));
        }

        // NEW_TASK and CLEAR_TOP let the store page open as its own task from the activity about
        // to be finished.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        configRequest.getActivity().startActivity(i);
        configRequest.getActivity().finish();

        FSPConfig.this.forceClose();
    }

    protected void selectMenu(String url, String userID){
        if (AppDataUtility.isNull(url) || url.startsWith("file://") || url.startsWith("content://")) {
            downloadServerFile();
        } else {
            AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
                public void finish(ResultMessage result) {
                    if (result.mSuccess) {
                        // On success the new menu replaces the old one and raises the change flag,
                        // then menu image download starts on the shared handler; the image stage
                        // is reported only when at least one image is queued.
                        MenuConfig menuConfig = new MenuConfig(result.mJson);

                        FSPConfig.this.updateMenuConfig(menuConfig);
                        fspProgressStatus.finishMenu();

                        MenuImageDownloadManager image = new MenuImageDownloadManager();
                        int totalImageCount = image.startDownload(FSPConfig.this.getHandler());
                        if (totalImageCount > 0) {
                            fspProgressStatus.startMenuImages(totalImageCount);
                        }
                    } else {
                        fspProgressStatus.error(FSPProgressStatus.PROCESS_MENU, result.mMessageCode, result.mMessage);
                    }
                }
            };

            // The menu stage is reported before the request, whose body is built from the user ID,
            // which is null for the no-login path.
            fspProgressStatus.startMenu();
            JSONObject obj = HttpMessageHelper.getMenuMessage(userID);
            task.execute(url, obj);
        }
    }
}
