/*
 * Bridges native device events into the hosted web pages by posting JavaScript calls onto the
 * current web view. onCreate wires a OnePassManager to mRespHandler, sets up the accelerometer and
 * NFC, marks init complete and loads the intro page. onResume and onPause register and unregister
 * the sensor listener and NFC foreground dispatch, so those events come in only while the activity
 * is resumed. Push data goes from callWebMainMethod to showPushMessage, which either calls a page
 * function for a message ID or hands the bundle to the OnePass manager, whose result comes back
 * through mRespHandler as a dialog. Shake and NFC tag events also end in page calls, and onDestroy
 * may stop three card-related services.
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

public class MyWebViewActivity extends WebMainFrameActivity implements FSPActivity, SensorEventListener {

    private static final String TAG = "MyWebViewActivity";
    /**
     * Set true in onCreate and onResume and false in onPause; public so other code can read
     * whether this activity is in front.
     */
    public boolean isActivityForeground = false;
    /**
     * Becomes true at the end of onCreate, just before the intro page loads, and false again in
     * onDestroy.
     */
    public boolean isCompletedInitMain = false;

    /**
     * Built in onCreate with mRespHandler, so results of requestByPush in showPushMessage come
     * back to that handler.
     */
    private OnePassManager opMgr;

    /**
     * Indexes into SensorEvent.values that onSensorChanged uses to read the three axes.
     */
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;

    //흔들었을 때의 기준 값, 기기마다 차이가 있으니 테스트용으로 직접 입력해봐야한다.
    private static final int SHAKE_THRESHOLD = 800;

    /**
     * accelerormeterSensor stays null on devices without an accelerometer, and onResume checks for
     * that before registering.
     */
    private SensorManager sensorManager;
    private Sensor accelerormeterSensor;
    /* 핸드폰의 가로 축 기울기 값 */
    private float x;
    /* 핸드폰의 세로 축 기울기 값 */
    private float y;
    /* 핸드폰의 높이 축 기울기 값*/
    private float z;
    /* 3 축의 기울기 변화값을 통해 나온 핸드폰의 기울임 값*/
    private float speed;
    /**
     * Time in milliseconds of the last sampled reading; it starts at 0, so the first accelerometer
     * event always passes the 500 ms gap check.
     */
    private long lastTime;
    /**
     * Axis values of the previous sample; they start at 0, so the first sample compares against
     * zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * Static reference to the most recently created instance, set at the start of onCreate.
     */
    public static Context context_main;

    /**
     * Null on devices without NFC; onResume and onPause check it before touching foreground
     * dispatch.
     */
    NfcAdapter nfcAdapter;
    /**
     * Re-delivers tag intents to this same activity (SINGLE_TOP), so they arrive in onNewIntent
     * rather than starting a new instance.
     */
    PendingIntent pendingIntent;

    /**
     * Receives OnePass results; every message carries resultCode and resultMsg in its data bundle.
     */
    Handler mRespHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle recvData = msg.getData();
            String msgTit = "인증처리완료";
            int resultCode = recvData.getInt("resultCode");
            String resultMsg = recvData.getString("resultMsg");

            switch (msg.what) {
                // Result of the request started by showPushMessage; success shows the message in
                // brackets before the completion title, failure appends the formatted error for
                // the code.
                case RespCode.PUSH: // 푸시로 요청한 인증 결과
                    if (resultCode == OnePassManager.RESULT_OK) {
                        showDialog("[" + resultMsg + "]" + msgTit);
                    } else {
                        showDialog(resultMsg + OnePassActivity.getFormatErrorMsg(resultCode));
                    }
                    break;
                default:
                    // Any other message code goes to the default Handler processing.
                    super.handleMessage(msg); // 중요(잊지말자)
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyWebViewActivity.context_main = this;
        isActivityForeground = true;

        // The push ID is set statically from the stored token before the manager is constructed.
        OnePassManager.SetPushID(TokenAttributes.getToken(getApplicationContext()));// 푸시 아이디 셋팅

        opMgr = new OnePassManager(this, mRespHandler);

        opMgr.setProgressResID(-1);

        // Screen size buckets are ordered constants, so >= LARGE matches large and xlarge; a
        // normal phone (2) is below LARGE (3) and gets locked to portrait below.
        boolean device_large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        OnePassManager.SetCheckSelfPermission(false);

        String raonAppId = OnePassManager.GetAppID(this);                 // 라온패스 앱 아이디를 추출합니다.
        Logger.getLogger().debug("#####raonAppID:" + raonAppId);

        if (!device_large) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The intent is mutable so the system can add the tag extras to the intent it delivers.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);

        isCompletedInitMain = true;
        // The intro page loads into the first web view of the list, after the init flag is set.
        getWebview().getWebView().loadUrl("https://www.university.example/intro_i/intro_2024_notice.html");

    }

    /**
     * Shows a non-cancelable alert whose single confirm button only dismisses it; used for OnePass
     * results.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "예시대학교 멀티인증";
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 클릭 이벤트
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    protected FSPWebChromeClient getFSPWebChromeClient(final ApiManager apiManger) {

        CaldaniaWebChromeClient caldaniaWebChromeClient = new CaldaniaWebChromeClient(apiManger, this);
        caldaniaWebChromeClient.setFSPChromeClient(new FSPWebChromeClient.FSPChromeClient() {
            @Override
            public void onReceivedTitle(String title) {
                FSPWebView fspWebView = null;
                // The view is found by identity of its ApiManager, because each chrome client is
                // built for one ApiManager.
                for (FSPWebView v : mWebViewLists) {
                    if (v.getApiManager() == apiManger) {
                        fspWebView = v;
                        break;
                    }
                }
                if (fspWebView == null) return;
                WebAttributes webAttributes = fspWebView.getWebAttributes();

                // A page title is applied only to child views that have no configured title and
                // only when the page title is non-empty, so configured titles take precedence.
                if (fspWebView.isChildView() && (webAttributes == null || AppDataUtility.isNull(webAttributes.getTitle())) && AppDataUtility.isNotNull(title)) {
                    fspWebView.setTitle(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                // A page closing its window removes a web view, and a page opening one gets a new
                // child view from createWebView(true).
                removeWebView();
            }

            @Override
            public FSPWebView createWindow() {
                return createWebView(true);
            }

        });

        return caldaniaWebChromeClient;
    }

    /**
     * Returns true only when every listed permission is granted; otherwise it requests just the
     * denied ones with REQCODE_PERMISSION and returns false, so the outcome arrives later in the
     * permission-result callback.
     */
    public boolean checkPermission(){

        String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The array is copied into an ArrayList because Arrays.asList is fixed-size; the
            // notification permission is added only on API 33 and later.
            List<String> permissionList = new ArrayList<String>(Arrays.asList(PERMISSIONS));
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
            PERMISSIONS = permissionList.toArray(new String[permissionList.size()]);
        }

        List<String> denied_permissions = new ArrayList<String>();
        for(String perm: PERMISSIONS){
            if(ActivityCompat.checkSelfPermission(MyWebViewActivity.this, perm) != PackageManager.PERMISSION_GRANTED){
                denied_permissions.add(perm);
            }
        }

        if(denied_permissions.size() > 0){
            String[] deniedPerms = denied_permissions.toArray(new String[denied_permissions.size()]);
            ActivityCompat.requestPermissions(this, deniedPerms, OnePassConfig.REQCODE_PERMISSION);
            return false;
        }

        return true;

    }

    public FSPWebView getWebview() {
        // Returns the first web view, or null when the list is empty.
        return mWebViewLists.size() <= 0 ? null : mWebViewLists.getFirst();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityForeground = true;
        AppConfig.getSharedInstance().getPushNotificationManager().cancelNotification(this);

        Log.d(TAG, "pns onResume: " + hasLogin());
        // Runs on every resume so that a pending ID-card popup, widget login or push message is
        // handled once the page is in front again.
        callWebMainMethod(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) clearBadge(); // Oreo 이전 버전에서만 배지 초기화

        // This registration pairs with unregisterListener in onPause, so shake detection runs only
        // while the activity is resumed.
        if(accelerormeterSensor != null)
            sensorManager.registerListener(this, accelerormeterSensor, SensorManager.SENSOR_DELAY_GAME);

        if(nfcAdapter != null) //onResume nfcAdapter 반응하게
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityForeground = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        if (nfcAdapter != null) //onPause nfcAdapter 반응 안하게
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCompletedInitMain = false;

        //백그라운드 사용이 "true"가 아니면 서비스를 중지해라. -- 해당 서비스 3개가 다 중지되야 한다.
        if(!"true".equals(UserConfig.getSharedInstance().getString("useBackground", ""))){
            mobileCardServiceStop();
        }

    }

    @Override
    public boolean onPushMessage(final String messageId, final int count, final Bundle otherData) {

        if (hasLogin()) {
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
     * Handles two kinds of push data. Data with a message ID opens that message only when the
     * current page is the main page, and is cleared only then, so it stays pending for a later
     * call. Data without a message ID goes to the OnePass manager as a push request and is cleared
     * at once.
     */
    protected void showPushMessage(final Bundle data) {
        if (hasLogin()) {
            if (PushUtility.getMessageID(data) != null) {
                if (getCurrentWebView().getWebView().getUrl() != null && getCurrentWebView().getWebView().getUrl().contains("kmobile/mobile/main/main.html")) {
                    getCurrentWebView().getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("MyWebMainFrameActivity", "pns.fn_select");
                            loadJavascript("$.pns.fn_select('" + PushUtility.getMessageID(data) + "')");
                        }
                    });

                    FSPConfig.removePushData();
                }
            } else {
                Log.d("MyWebMainFrameActivity", "laon push data = " + data);
                opMgr.requestByPush(data, RespCode.PUSH);
                FSPConfig.removePushData();
            }
        }
    }


    @Override
    public void openPopup(String url, boolean mainStyle, String attrs, final boolean animation) {
        getLogger().debug("### url : " + url);

        if (url.endsWith("pnsmain")) {
            url = getPnsPageUrl("url.main");
        }

        getLogger().debug("### url2 : " + url);
        super.openPopup(url, mainStyle, attrs, animation);

    }

    @Override
    public void linkPage(String url, String attrs) {
        super.linkPage(url, attrs);
    }

    @Override
    public void closePage(boolean mainStyle, boolean animation, String callscript) {
        getLogger().debug("### closepage : " + callscript);
        super.closePage(mainStyle, animation, callscript);
    }

    /**
     * Reads a URL template from the server config extras (empty if absent), fills its
     * placeholders, then resolves it with getUrl. For example,
     * "p/main.html?u=${user_no}&g=${user_gbn}" with SRC_USER_ID "A1" and AUTH "S" becomes
     * "p/main.html?u=A1&g=S". Both ${user_gbn} and ${user_grp_cd} take AUTH, and placeholders not
     * present leave the text unchanged.
     */
    protected String getPnsPageUrl(String key) {
        String pnsUrl = FSPConfig.getInstance().getServerConfig().getExtraString(key, "");
        pnsUrl = pnsUrl.replace("${user_no}", (FSPUser.getUser().getString("SRC_USER_ID")));
        pnsUrl = pnsUrl.replace("${user_gbn}", (FSPUser.getUser().getString("AUTH")));
        pnsUrl = pnsUrl.replace("${user_grp_cd}", (FSPUser.getUser().getString("AUTH")));
        pnsUrl = pnsUrl.replace("${app_version}", UserConfig.getSharedInstance().getCurrentAppVersion());
        pnsUrl = pnsUrl.replace("${new_version}", FSPConfig.getInstance().getServerConfig().getServerVersion());
        pnsUrl = pnsUrl.replace("${msg_gbn_cd}", FSPUser.getUser().getString("MSG_GBN_CD"));
        Log.d("MyWebViewActivity", "pns onResume: " + pnsUrl);

        return FSPConfig.getInstance().getServerConfig().getUrl(pnsUrl);
    }

    @Override
    public void callWebMainMethod(JSONObject json) {
        UserConfig userConfig = UserConfig.getSharedInstance();

        if (hasLogin()) {
            if ((getCurrentWebView().getWebView().getUrl() != null) && (getCurrentWebView().getWebView().getUrl().contains("kmobile/mobile/main/main.html")) && "Y".equals(userConfig.getString("IDCARD_YN", ""))) {
                // The flag is cleared before posting, so the popup opens once and not on every
                // later resume.
                userConfig.setString("IDCARD_YN", ""); //idcard 체크 빈값으로 바꿈. 이미 체크했으니 다시 팝업 안뜨게
                getCurrentWebView().getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript("$.frame.fn_idcardPop();");
                    }
                });
            } else if ((getCurrentWebView().getWebView().getUrl() != null) && (getCurrentWebView().getWebView().getUrl().contains("kmobile/mobile/login/login.html")) && "Y".equals(userConfig.getString("IDCARD_YN", ""))){
                // On this path IDCARD_YN stays "Y", so each resume on the login page repeats the
                // widget login.
                getCurrentWebView().getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript("$.login.fn_widgetLogin();");
                    }
                });
            }
            else {
                Bundle pushData = FSPConfig.getPushData();
                if (pushData != null) {
                    Log.d("pns", "pns " + "pushData " + pushData);
                    showPushMessage(pushData);
                }
            }
        } else {
            Log.d("test", "url :: " + getCurrentWebView().getWebView().getUrl() + " idcardYn : " + userConfig.getString("IDCARD_YN", ""));

            if ((getCurrentWebView().getWebView().getUrl() != null) && (getCurrentWebView().getWebView().getUrl().contains("kmobile/mobile/login/login.html")) && "Y".equals(userConfig.getString("IDCARD_YN", ""))) {
                getCurrentWebView().getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascript("$.login.fn_widgetLogin();");
                    }
                });
            }
        }
    }

    /**
     * Broadcasts a badge-count update of 0 with this package and launcher class; only launchers
     * listening for this action react. It is called only below Oreo.
     */
    public void clearBadge() {
        // 런처 아이콘 배지 개수를 0으로 초기화
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(this));
        sendBroadcast(intent);
    }

    /**
     * Queries all launcher activities and returns the class name of the first one whose package
     * matches this app, compared case-insensitively; it returns null if none matches.
     */
    public String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        //create the intent with default start activity for your application
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            long gabOfTime = (currentTime - lastTime);
            if (gabOfTime > 500) {
                lastTime = currentTime;
                /* 기기 가로 기울임 값 */
                x = event.values[DATA_X];
                /* 기기 세로 기울임 값 */
                y = event.values[DATA_Y];
                /* 기기 높이 기울임 값 */
                z = event.values[DATA_Z];
                /* 3축 기울임 값으로부터 기기 기울임 값을 구한다. */
                speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;

                // speed is the change in the axis sum per millisecond, times 10000. A sum change
                // of 20.2 over 600 ms gives about 337, which is below 800; a change of 60 over 600
                // ms gives 1000 and opens the ID-card popup.
                if (speed > SHAKE_THRESHOLD) {
                    //작업수행
                    getCurrentWebView().getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            loadJavascript("$.frame.fn_idcardPop();");
                        }
                    });
                }
                // The previous values are updated only on sampled events, whether or not a shake
                // fired, so each comparison spans at least 500 ms.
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
     * Handles only the three NFC discovery actions and reads just the first record of the first
     * NDEF message; when no NDEF messages are attached, nothing is reported.
     */
    private void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            try {
                Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (rawMsgs != null && rawMsgs.length > 0) {

                    NdefMessage ndefMessage = (NdefMessage) rawMsgs[0];
                    NdefRecord rec = ndefMessage.getRecords()[0];

                    String src = null;

                    // NDEF Text 레코드에서 언어 코드를 건너뛰고 본문 텍스트를 읽음
                    if (rec.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(rec.getType(), NdefRecord.RTD_TEXT)) {
                        byte[] payload = rec.getPayload();
                        String encoding = "UTF-8";
                        // By the NDEF Text record layout, bit 7 of the status byte selects UTF-16
                        // over UTF-8, and the low 6 bits give the language-code length. Status
                        // 0x02 with "en" means UTF-8 text starting at index 3.
                        if ((payload[0] & 0x80) != 0) {
                            encoding = "UTF-16";
                        }

                        int languageCodeLength = payload[0] & 0x3F;

                        src = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, encoding);
                    }

                    // At least 10 characters are needed: the first 6 form the code and the rest is
                    // parsed as an integer, which drops leading zeros, so "AB12340007" gives code
                    // "AB1234" and number "7".
                    if (src != null && src.length() >= 10) {
                        // 태그 문자열이 자바스크립트 문자열을 벗어나지 않도록 이스케이프
                        String code = src.substring(0, 6).replace("\\", "\\\\").replace("'", "\\'");
                        String number = Integer.toString(Integer.parseInt(src.substring(6)));
                        setJwaseokNo(code, number, true);

                    } else {
                        // A non-text record, or text shorter than 10 characters, is reported to
                        // the page as a failure with empty values.
                        setJwaseokNo("", "", false);
                    }
                }
            } catch (UnsupportedEncodingException | NumberFormatException | IndexOutOfBoundsException e) {
                setJwaseokNo("", "", false);
            }
        }

    }

    /**
     * Calls fn_jwaseokNo only when the current URL contains "main.html"; both values are passed
     * quoted and isType as a bare boolean literal, and on other pages nothing is sent.
     */
    public void setJwaseokNo(final String ganguisilCd, final String jwaseokNo, final boolean isType) {
        if (getCurrentWebView().getWebView().getUrl() != null && getCurrentWebView().getWebView().getUrl().contains("main.html")) {
            getCurrentWebView().getWebView().post(new Runnable() {
                @Override
                public void run() {
                    loadJavascript("$.mcs01002.fn_jwaseokNo('" + ganguisilCd + "', '" + jwaseokNo + "', " + isType + ")");
                }
            });
        }
    }

    /**
     * Matches the fully qualified class name against the running-service list and returns true on
     * the first match.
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
     * Each of the three services is stopped only if the check finds it running.
     */
    public void mobileCardServiceStop() {
        // 실행 중인 모바일 카드 관련 서비스 3개를 각각 확인해서 중지한다.

        if (isServiceRunningCheck(BaseApduService.class.getName())) {
            Intent s1Intent = new Intent(this, BaseApduService.class);
            stopService(s1Intent);
        }
        if (isServiceRunningCheck(QuaviLorNotificationService.class.getName())) {
            Intent notiIntent = new Intent(this, QuaviLorNotificationService.class);
            stopService(notiIntent);
        }
        if (isServiceRunningCheck(McardHceService.class.getName())) {
            Intent capsIntent = new Intent(this, McardHceService.class);
            stopService(capsIntent);
        }

    }

}
