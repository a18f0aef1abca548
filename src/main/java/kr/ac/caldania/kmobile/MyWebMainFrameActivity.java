/*
 * Hosts the app's main web frame and turns Android events into JavaScript calls on the current web
 * view. onCreate sets up the OnePass manager, permissions, the accelerometer and NFC foreground
 * dispatch. onResume registers the sensor and NFC listeners and onPause releases them. On each
 * resume, callWebMainMethod uses the login state, the current page URL and the stored IDCARD_YN
 * flag to choose between the ID card popup, widget login and replaying pending push data. Shakes,
 * NFC text tags and push results become loadJavascript calls posted to the web view, and onDestroy
 * stops card-related services unless background use is enabled.
 */
package kr.ac.caldania.kmobile;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.fspmobile.api.base.ApiManager;
import com.sz.fspmobile.api.base.FSPWebChromeClient;
import com.sz.fspmobile.api.base.WebAttributes;
import com.sz.fspmobile.base.FSPActivity;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.push.PushUtility;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.view.FSPWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.ac.caldania.kmobile.caps.QuaviLorNotificationService;
import kr.ac.caldania.kmobile.custom.CaldaniaWebChromeClient;
import kr.ac.caldania.kmobile.utils.TokenAttributes;
import kr.co.quavilor.mcardsdk.McardHceService;

import org.json.JSONObject;

public class MyWebMainFrameActivity extends WebMainFrameActivity
        implements FSPActivity, SensorEventListener {

    /**
     * Set true in onCreate and onResume and false in onPause, so it tracks whether this activity
     * is between resume and pause.
     */
    public boolean isActivityForeground = false;
    /**
     * Becomes true only as the last step of onCreate and false again in onDestroy, marking the
     * window in which every field set up in onCreate is ready.
     */
    public boolean isCompletedInitMain = false;

    PendingIntent pendingIntent;
    NfcAdapter nfcAdapter;

    /**
     * Static reference to the most recently created instance, assigned in onCreate and never
     * cleared here.
     */
    public static Context context_main;

    private static final String TAG = "MyWebMainFrameActivity";
    private SensorManager sensorManager;
    private Sensor accelerormeterSensor;
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;

    /**
     * Compared against the scaled speed computed in onSensorChanged; readings above it trigger the
     * ID card popup.
     */
    private static final int SHAKE_THRESHOLD = 800;

    private boolean isFrameVisible;
    /**
     * Created in onCreate with mRespHandler, so results of requestByPush come back through that
     * handler.
     */
    private OnePassManager opMgr;

    /**
     * Axis values from the last accepted accelerometer sample, all zero until the first sample is
     * stored.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    private float x, y, z;

    private float speed;

    /**
     * Time in milliseconds of the last accepted sample; starting at zero makes the first event's
     * gap huge, so its speed is close to zero.
     */
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must build the frame and its web views first, because later calls read
        // mWebViewLists and the current web view.
        super.onCreate(savedInstanceState);
        context_main = this;
        isActivityForeground = true;
        // Passes the stored push token to OnePass before the manager is built, so push-based
        // authentication can address this device.
        String token = TokenAttributes.getToken(getApplicationContext());
        OnePassManager.SetPushID(token);

        opMgr = new OnePassManager(this, mRespHandler);
        opMgr.setProgressResID(-1); //progress no spin settings.

        // Masks the screen layout down to its size bucket; large and extra-large screens keep free
        // rotation, and every smaller size is locked to portrait below.
        boolean device_large = ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        OnePassManager.SetCheckSelfPermission(false);
        Logger.getLogger().debug("#####raonAppID:" + OnePassManager.GetAppID(this));

        if (!device_large)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        checkPermission();

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // NFC foreground dispatch delivers tags through this intent. SINGLE_TOP routes them to
        // onNewIntent on this instance instead of a new activity, and FLAG_MUTABLE lets the system
        // add the tag extras.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE
        );

        isCompletedInitMain = true;


    }

    /**
     * Shows a modal dialog that cannot be cancelled and has one button that only dismisses it;
     * used for OnePass push results.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msgTit = "강원대학교 멀티인증";
        builder.setTitle(msgTit).setMessage(message).setCancelable(false).setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Receives OnePass responses. The bundle carries resultCode and resultMsg, and msg.what picks
     * the case: RespCode.PUSH shows a success or error dialog, and other codes go to the default
     * Handler behaviour.
     */
    Handler mRespHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle recvData = msg.getData();
            // The -1 default is overwritten at once; getInt returns 0 if the bundle has no
            // resultCode.
            int resultCode  = -1;
            String msgTit =  "인증처리완료";
            resultCode = recvData.getInt("resultCode");
            String resultMsg = recvData.getString("resultMsg");

            switch (msg.what) {
                case RespCode.PUSH: {
                    if(resultCode == OnePassManager.RESULT_OK)
                        showDialog("[" + resultMsg + "]" + msgTit);
                    else
                        showDialog(resultMsg + OnePassActivity.getFormatErrorMsg(resultCode));
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    };

    @Override
    protected FSPWebChromeClient getFSPWebChromeClient(final ApiManager apiManger) {
        CaldaniaWebChromeClient webChromeClient = new CaldaniaWebChromeClient(apiManger, this);

        webChromeClient.setFSPChromeClient(new FSPWebChromeClient.FSPChromeClient() {

            @Override
            public void onReceivedTitle(String title) {

                FSPWebView fspWebView = null;
                // Finds the web view that owns this ApiManager by reference comparison; if none
                // matches, the title is dropped.
                for (FSPWebView v : mWebViewLists) {
                    if (v.getApiManager() == apiManger) {
                        fspWebView = v;
                        break;
                    }
                }
                if (fspWebView == null) return;
                WebAttributes webAttributes = fspWebView.getWebAttributes();
                // The page title is applied only to child views whose attributes have no preset
                // title and only when the page reported a non-empty one, so explicit titles are
                // never overwritten.
                if(fspWebView.isChildView() &&
                        (webAttributes == null || AppDataUtility.isNull(webAttributes.getTitle())) &&
                        AppDataUtility.isNotNull(title)) {
                    fspWebView.setTitle(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                removeWebView();
            }

            // Pages that open a new window get a child web view created by the frame.
            @Override
            public FSPWebView createWindow() {
                return createWebView(true);
            }
        });
        return webChromeClient;
    }

    /**
     * Requests every permission in the list that is not yet granted, using
     * OnePassConfig.REQCODE_PERMISSION as the request code. Returns true only when all of them are
     * already granted; otherwise it starts the request and returns false.
     */
    public boolean checkPermission() {
        String[] deny_permissions = new String[]{

                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Android 13 and later make notification posting a runtime permission, so it is added to
        // the list only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            List<String> tempDenyPermissionList = new ArrayList<>(Arrays.asList(deny_permissions));
            tempDenyPermissionList.add(Manifest.permission.POST_NOTIFICATIONS);
            deny_permissions = tempDenyPermissionList.toArray(new String[tempDenyPermissionList.size()]);
        }

        List<String> denied_permissions = new ArrayList<String>();

        for (String permission : deny_permissions) {
            int permissionResult = ActivityCompat.checkSelfPermission(this, permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED)
                denied_permissions.add(permission);
        }

        if (denied_permissions.size() > 0) {
            String[] deniedArray = denied_permissions.toArray(new String[denied_permissions.size()]);

            ActivityCompat.requestPermissions(this, deniedArray, OnePassConfig.REQCODE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Returns the first web view in the frame's list, or null when the list is empty.
     */
    public FSPWebView getWebview(){
        if(mWebViewLists.size() <= 0){
            return null;
        }else {
        return mWebViewLists.getFirst();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivityForeground = true;
        // Clears any shown push notification, since the user is now in the app.
        AppConfig.getSharedInstance().getPushNotificationManager().cancelNotification(this);
        Log.d(TAG, "pns onResume: "+hasLogin());
        // Passes null so the JSON branch is skipped and only the login, page and pending-push
        // checks run.
        callWebMainMethod(null);
        // Below Android O the launcher badge is reset by broadcast; from O on this step is
        // skipped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            clearBadge();
        }
        if (accelerormeterSensor != null) {
            // SENSOR_DELAY_GAME gives frequent samples, but onSensorChanged still accepts at most
            // one about every 500 ms.
            sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (nfcAdapter != null) {
            // Null filters and tech lists let every tag go to this activity while it is in the
            // foreground. Android requires this dispatch to be disabled again in onPause.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityForeground = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCompletedInitMain = false;
        String useBackground = UserConfig.getSharedInstance().getString("useBackground", "");
        if(!"true".equals(useBackground)) {
            // Services keep running after the activity is gone only when the useBackground user
            // setting is the string "true"; any other value, including missing, stops them.
            mobileCardServiceStop();
        }
    }

    @Override
    public boolean onPushMessage(String messageId, int count, final Bundle otherData) {
        if(hasLogin()){
            getCurrentWebView().getWebView().post(new Runnable() {
                @Override
                public void run() {
                    loadJavascript("$.pns.fn_setBadge(" + PushUtility.getBadgeCount(otherData) + ")");
                }
            });

            return true;
        }
        return false;
    }


    protected boolean hasLogin() {
        return FSPUser.isLogin();
    }
    /**
     * Handles pending push data for a logged-in user only. Data with a message ID is shown in the
     * web page. Data without one goes to OnePass as an authentication request, and the answer
     * arrives in mRespHandler with RespCode.PUSH.
     */
    protected void showPushMessage(final Bundle data) {
        int what = RespCode.PUSH;
        if(hasLogin()) {
            if (PushUtility.getMessageID(data) != null) {
                String url = getCurrentWebView().getWebView().getUrl();
                // The message is opened only when the main page is loaded. Otherwise the push data
                // is kept, and the next resume tries again.
                if(url != null && url.contains("kmobile/mobile/main/main.html")) {
                    getCurrentWebView().getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "pns.fn_select");
                            // JSONObject.quote escapes the ID into a valid JavaScript string
                            // literal before it is put into the script.
                            loadJavascript("$.pns.fn_select(" + JSONObject.quote(PushUtility.getMessageID(data)) + ")");
                        }
                    });
                    FSPConfig.removePushData();
                }
            } else {
                Log.d(TAG, "laon push data" + data);
                try {
                    // Errors from the OnePass request are only printed, and the push data is still
                    // removed afterwards, so a failed request is not retried.
                    opMgr.requestByPush(data, what);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FSPConfig.removePushData();
            }
        }
    }


    @Override
    public void openPopup(String url, boolean mainStyle, String attrs, boolean animation) {
        getLogger().debug("### url : " + url );
        // A URL ending in "pnsmain" is replaced by the server's "url.main" template with user
        // values filled in; every other URL passes through unchanged.
        if(url.endsWith("pnsmain")) {
            url = getPnsPageUrl( "url.main" );
        }
        getLogger().debug("### url2 : " + url );
        super.openPopup(url, mainStyle, attrs, animation);
    }

    @Override
    public void linkPage(String url, String attrs) {
        super.linkPage(url, attrs);
    }

    @Override
    public void closePage(boolean mainStyle, boolean animation, String callscript) {
        getLogger().debug( "### closepage : " + callscript );
        super.closePage(mainStyle, animation, callscript);
    }


    /**
     * Reads the server extra named by gubun (empty if absent) and replaces each ${...} placeholder
     * with user, version or message values. Both ${user_gbn} and ${user_grp_cd} take the AUTH
     * value. The finished path is resolved to a full URL by the server config.
     */
    protected String getPnsPageUrl( String gubun ) {
        String str = FSPConfig.getInstance().getServerConfig().getExtraString( gubun, "" );
        str = str.replace( "${user_no}",  FSPUser.getUser().getString("SRC_USER_ID"));
        str = str.replace( "${user_gbn}",  FSPUser.getUser().getString("AUTH"));
        str = str.replace( "${user_grp_cd}",  FSPUser.getUser().getString("AUTH"));
        str = str.replace( "${app_version}", UserConfig.getSharedInstance().getCurrentAppVersion() );
        str = str.replace( "${new_version}", FSPConfig.getInstance().getServerConfig().getServerVersion() );
        str = str.replace("${msg_gbn_cd}", FSPUser.getUser().getString("MSG_GBN_CD"));
        Log.d(TAG, "pns onResume: "+str);
        return FSPConfig.getInstance().getServerConfig().getUrl(str);
    }

    @Override
    public void callWebMainMethod(JSONObject json) {
        // A JSON argument with an m2key starts the notification service with MID, MM_KEY and UID
        // extras, and the page checks below are skipped.
        if (json != null && json.has("m2key")) {
            startService(new Intent(this, QuaviLorNotificationService.class).putExtra("MID", json.optString("mid", null))
                    .putExtra("MM_KEY", json.optString("m2key", null)).putExtra("UID", json.optString("uid", null)));
            return;
        }
        UserConfig config = UserConfig.getSharedInstance();
        if (hasLogin()) {
            String url = getCurrentWebView().getWebView().getUrl();
            // With IDCARD_YN equal to "Y" on the main page, the flag is cleared before the popup
            // is queued, so later resumes do not reopen it.
            if (url != null && url.contains("kmobile/mobile/main/main.html") && "Y".equals(config.getString("IDCARD_YN", ""))) {
                config.setString("IDCARD_YN", "");
                getCurrentWebView().getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript("$.frame.fn_idcardPop();");
                    }
                });
            } else if(url != null && url.contains("kmobile/mobile/login/login.html") && "Y".equals(config.getString("IDCARD_YN", ""))) {
                getCurrentWebView().getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript("$.login.fn_widgetLogin();");
                    }
                });
            } else {
                // With no ID card request pending, any stored push data is replayed through
                // showPushMessage.
                Bundle pushData = FSPConfig.getPushData();
                if (pushData != null) {
                    Log.d("pns", "pns pushData " + pushData);
                    showPushMessage(pushData);
                }
            }
        } else {
            // When logged out, only the login-page widget login case applies; pending push data
            // waits until the user has logged in.
            Log.d("test", "url :: " + getCurrentWebView().getWebView().getUrl() + " idcardYn : " + config.getString("IDCARD_YN", ""));
            if(getCurrentWebView().getWebView().getUrl() != null) {
                if (getCurrentWebView().getWebView().getUrl().contains("kmobile/mobile/login/login.html") && "Y".equals(config.getString("IDCARD_YN", ""))) {
                    getCurrentWebView().getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            loadJavascript("$.login.fn_widgetLogin();");
                        }
                    });
                }
            }
        }
    }
    public void clearBadge(){
        // Broadcasts a zero badge count with this package and its launcher activity name, for
        // launchers that listen for this action.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(this));


        sendBroadcast(intent);
    }

    /**
     * Returns the first launcher activity that belongs to the given package (package names
     * compared ignoring case), or null if none is found.
     */
    public String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent , 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName()) ) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){

            long currentTime = System.currentTimeMillis();

            long gabOfTime = (currentTime - lastTime);


            // Only one sample about every 500 ms is used; samples in between are dropped without
            // updating the stored values.
            if(gabOfTime > 500) {
                lastTime = currentTime;

                x = event.values[SensorManager.DATA_X];
                y = event.values[SensorManager.DATA_Y];
                z = event.values[SensorManager.DATA_Z];

                // Sum of the axis changes divided by the elapsed milliseconds, scaled by 10000.
                // For example, a summed change of 50 over 600 ms gives 50 / 600 * 10000 ≈ 833,
                // which is above 800 and triggers the popup.
                speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;


                if (speed > SHAKE_THRESHOLD) {
                    getCurrentWebView().getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            loadJavascript("$.frame.fn_idcardPop();");
                        }
                    });
                }

                // The new values become the baseline for the next accepted sample whether or not a
                // shake was detected.
                lastX = event.values[DATA_X];
                lastY = event.values[DATA_Y];
                lastZ = event.values[DATA_Z];
            }
        }
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resolveIntent(intent);
    }
    /**
     * Reads the first record of the first NDEF message. A well-known Text record is decoded into a
     * code and a number for the page, and any other tag or a parse failure sends empty values with
     * false.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            try {
                Parcelable[] ndefMessageArray
                        = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                if (ndefMessageArray != null && ndefMessageArray.length > 0) {
                    NdefMessage ndefMessage = (NdefMessage) ndefMessageArray[0];

                    String resultText = null;

                    NdefRecord record = ndefMessage.getRecords()[0];
                    if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                            && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT))
                    {
                        byte[] payload = record.getPayload();
                        // In the NFC Text record status byte, bit 7 (octal 0200) selects UTF-16
                        // over UTF-8, and the low six bits (octal 0077) give the length of the
                        // language code that comes before the text.
                        String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
                        int languageCodeLength = payload[0] & 0077;

                        resultText =
                                new String(payload, languageCodeLength + 1,
                                        payload.length - languageCodeLength -1,
                                        textEncoding);
                    }
                    if(resultText != null && resultText.length() >= 10) {

                        // Needs at least 10 characters. For example, "1234560007" gives
                        // ganguisilCd "123456", and the rest is parsed as an integer, so jwaseokNo
                        // is "7" without its leading zeros.
                        String ganguisilCd = resultText.substring(0,6);
                        String jwaseokNo = Integer.toString(Integer.parseInt(resultText.substring(6)));

                        setJwaseokNo(ganguisilCd, jwaseokNo, true);
                    } else {
                        setJwaseokNo("","",false);
                    }
                }
            } catch (UnsupportedEncodingException | NumberFormatException | IndexOutOfBoundsException e) {
                setJwaseokNo("","",false);
            }
        }
    }
    /**
     * Sends the values to the page script only when the current URL contains "main.html";
     * otherwise the scan is ignored. The values are quoted as JavaScript strings, and isType is
     * sent as a bare boolean.
     */
    public void setJwaseokNo(String ganguisilCd, String jwaseokNo, boolean isType) {
        if(getCurrentWebView().getWebView().getUrl() != null) {
            if (getCurrentWebView().getWebView().getUrl().contains("main.html")) {
                getCurrentWebView().getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript("$.mcs01002.fn_jwaseokNo(" + JSONObject.quote(ganguisilCd) + ", " + JSONObject.quote(jwaseokNo) + ", " + isType + ")");
                    }
                });
            }
        }
    }

    /**
     * Compares the given class name with the class name of each running service that
     * ActivityManager reports.
     */
    public boolean isServiceRunningCheck(String serviceName) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Each of the three services is stopped only if it is reported as running, so this step does
     * nothing when none of them is active.
     */
    public void mobileCardServiceStop() {
        if(isServiceRunningCheck(BaseApduService.class.getName())) {
            Intent s1Intent = new Intent(this, BaseApduService.class);
            stopService(s1Intent);
        }
        if(isServiceRunningCheck(QuaviLorNotificationService.class.getName())) {
            Intent notiIntent = new Intent(this, QuaviLorNotificationService.class);
            stopService(notiIntent);
        }
        if(isServiceRunningCheck(McardHceService.class.getName())) {
            Intent capsIntent = new Intent(this, McardHceService.class);
            stopService(capsIntent);
        }
    }
}
