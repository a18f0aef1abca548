package com.sz.fspmobile.api;

import static com.sz.fspmobile.api.Bridge.code;
import static com.sz.fspmobile.api.Bridge.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sz.fspmobile.R;
import com.sz.fspmobile.api.image.MultipleImageSelectActivity;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.api.ui.FileListActivity;
import com.sz.fspmobile.api.ui.PopupWebViewActivity;
import com.sz.fspmobile.push.PushMessageNotification;
import com.sz.fspmobile.receiver.DevicePolicyReceiver;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.RSAHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each API class answers a page of the running app through the bridge: the page's prompt goes to
 * the web frame's chrome client, ApiManager finds the class in fsp_apis.xml, and the result comes
 * back as the page's callback. A wrong call comes back as the error the API's code returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BridgeApiTest {
    private static final int OK = ErrorCode.OK.ordinal();
    private static final int INVALID_METHOD = ErrorCode.INVALID_METHOD.ordinal();
    private static final int ERROR = ErrorCode.ERROR.ordinal();
    private static final int NO_RESULT = ErrorCode.NO_RESULT.ordinal();
    private static final int JSON_ERROR = ErrorCode.JSON_ERROR.ordinal();

    private Bridge page;

    @Before
    public void setUp() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        page = new Bridge();
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void unknownApiIsNotFound() {
        assertEquals(ErrorCode.API_NOT_FOUND.ordinal(), code(page.call("NoSuchApi", "run")));
    }

    @Test
    public void onlyTheAppsOwnPagesReachTheApis() {
        assertNull(page.sendFrom("https://outside.example/page.html", "AppApi", "getTitleText", "[]", false));
        assertEquals(OK, code(page.call("AppApi", "getTitleText")));
    }

    @Test
    public void appApiSetsTitleBarsAndOrientationOverridesBackAndAsksBeforeRemovingTheLastPage() throws Exception {
        assertEquals(OK, code(page.call("AppApi", "setTitleText", "Notices")));
        assertEquals("Notices", message(page.call("AppApi", "getTitleText")));
        page.call("AppApi", "showTitlebar", false);
        assertEquals("false", message(page.call("AppApi", "isShowTitlebar")));
        page.call("AppApi", "showMenubar", true);
        assertEquals("true", message(page.call("AppApi", "isShowMenubar")));
        page.call("AppApi", "showBack", false);
        assertEquals("false", message(page.call("AppApi", "isShowBack")));
        page.call("AppApi", "showTitleIcon", true);
        assertEquals("false", message(page.call("AppApi", "isShowTitleIcon"))); // the web frame has no title icon
        assertEquals("true", message(page.call("AppApi", "overrideBack", "goHome")));
        page.frame.onBackPressed();
        assertTrue(shadowOf(page.web).getLastLoadedUrl().contains("goHome();"));
        assertEquals(ERROR, code(page.call("AppApi", "showTitlebar")));
        assertEquals(INVALID_METHOD, code(page.call("AppApi", "fly")));
        assertEquals("1", message(page.call("AppApi", "getScreenOrientation"))); // portrait
        assertEquals(OK, code(page.call("AppApi", "setScreenOrientation", "2")));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.frame.getRequestedOrientation());
        page.call("AppApi", "setScreenOrientation", "0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.frame.getRequestedOrientation());
        assertEquals(ERROR, code(page.call("AppApi", "setScreenOrientation", "landscape")));
        JSONObject device = new JSONObject(message(page.call("AppApi", "getDeviceInfo")));
        android.view.Display display = page.frame.getWindowManager().getDefaultDisplay();
        assertEquals(display.getWidth(), device.getInt("winWidth"));
        assertEquals(display.getHeight(), device.getInt("winHeight"));
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        assertEquals("en", device.getString("lang"));
        assertEquals("true", message(page.call("AppApi", "remove")));
        assertEquals("Do you want to exit?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()); // the only page: confirm first
        assertFalse(page.frame.isFinishing());
    }

    @Test
    public void fspmobileAppApiPostsTransactionsAndAnswersAppInfoUrlsAndLocalFiles() throws Exception {
        assertEquals(NO_RESULT, code(page.call("FSPmobileAppApi", "transaction", "/fsp/transaction", new JSONObject().put("course", "CS101"), new JSONObject())));
        page.run.runUntilTrue(() -> code(page.lastCallback("cb1")) == OK);
        JSONObject reply = new JSONObject(message(page.lastCallback("cb1")));
        assertTrue(reply.getBoolean("success"));
        assertEquals("CS101", reply.getJSONObject("data").getJSONObject("Request").getString("course"));
        assertEquals(ERROR, code(page.call("FSPmobileAppApi", "transaction", "/fsp/transaction")));
        JSONObject info = new JSONObject(message(page.call("FSPmobileAppApi", "getAppInfo")));
        assertEquals("kr.ac.caldania.kmobile", info.getString("siteKey"));
        assertEquals("KMOBILE", info.getString("serverID"));
        JSONObject url = new JSONObject(message(page.call("FSPmobileAppApi", "getURL", "/app/notice.html")));
        assertEquals("http://127.0.0.1:18080/app/notice.html", url.getString("URL"));
        assertEquals(ERROR, code(page.call("FSPmobileAppApi", "getURL")));
        assertEquals(INVALID_METHOD, code(page.call("FSPmobileAppApi", "fly")));
        File guide = new File(page.frame.getFilesDir(), "fspmobile/KMOBILE/html/guide.html");
        guide.getParentFile().mkdirs();
        Files.write(guide.toPath(), "<b>Room 101</b>\nLet's meet at gate 2\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("file://" + guide.getPath(), message(page.call("FSPmobileAppApi", "getLocalURL", "html", "/html/guide.html")));
        // the quote escaped, as the callback's '...' reads it back
        assertEquals("<b>Room 101</b>Let\\u0027s meet at gate 2", message(page.call("FSPmobileAppApi", "getLocalFileContents", "html", "html/guide.html")));
        assertEquals("invalid fileName.", message(page.call("FSPmobileAppApi", "getLocalFileContents", "html", "../../shared_prefs/x.xml")));
    }

    @Test
    public void networkApiTellsTheConnectionAndTurnsWifiOff() {
        assertEquals("true", message(page.call("NetworkApi", "isNetworkStatus")));
        android.net.wifi.WifiManager wifi = page.frame.getSystemService(android.net.wifi.WifiManager.class);
        wifi.setWifiEnabled(true);
        assertEquals("ok", message(page.call("NetworkApi", "setNetworkStatus", 1, false)));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(ERROR, code(page.call("NetworkApi", "setNetworkStatus", 1)));
    }

    @Test
    public void sharedDataApiKeepsListsAndRemovesValues() throws Exception {
        assertEquals(OK, code(page.call("SharedDataApi", "setValue", "campus", "north")));
        page.call("SharedDataApi", "setValues", new JSONObject().put("gate", "3").put("room", "101"));
        assertEquals("3", message(page.call("SharedDataApi", "getValue", "gate")));
        page.call("SharedDataApi", "remove", "gate");
        assertEquals("{\"result\":{\"campus\":\"north\",\"gate\":\"\"}}", message(page.call("SharedDataApi", "getValues", "campus,gate")));
        page.call("SharedDataApi", "removes", "campus,gate");
        assertEquals("{\"result\":{\"room\":\"101\"}}", message(page.call("SharedDataApi", "getValueAll")));
        page.call("SharedDataApi", "removeAll");
        assertEquals("{\"result\":{}}", message(page.call("SharedDataApi", "getValueAll")));
        page.call("SharedDataApi", "setValue", "hall", "Kim's Hall");
        assertEquals("Kim's Hall", message(page.call("SharedDataApi", "getValue", "hall"))); // a quote in the answer's literal
        assertEquals(INVALID_METHOD, code(page.call("SharedDataApi", "clear")));
    }

    @Test
    public void databaseApiRunsSql() throws Exception {
        JSONArray sql = new JSONArray().put("create table lecture (name text)").put("insert into lecture values ('Algebra')").put("bad sql");
        JSONObject done = new JSONObject(message(page.call("DatabaseApi", "exec", sql, new JSONObject())));
        assertEquals("[true,true,false]", done.getJSONArray("result").toString());
        JSONObject rows = new JSONObject(message(page.call("DatabaseApi", "query", "select name from lecture", new JSONObject())));
        assertEquals(1, rows.getInt("count"));
        assertTrue(rows.getJSONArray("result").toString().contains("Algebra"));
        assertEquals(ERROR, code(page.call("DatabaseApi", "query", "select 1")));
        assertEquals(ERROR, code(page.call("DatabaseApi", "query", "select name from nosuch", new JSONObject())));
    }

    @Test
    public void phoneApiOpensTheDialer() {
        assertEquals("true", message(page.call("PhoneApi", "dial", "0531234567")));
        Intent dial = page.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0531234567", dial.getDataString());
        assertEquals(JSON_ERROR, code(page.call("PhoneApi", "call")));
    }

    @Test
    public void extRunApiStartsWhatFspExtApisNamesTheBrowserDialerAndContacts() {
        while (page.nextStarted() != null) { } // the start's own
        assertEquals("true", message(page.call("ExtRunApi", "run", "OnePassActivity")));
        assertEquals("kr.ac.caldania.kmobile.OnePassActivity", page.nextStarted().getComponent().getClassName());
        assertEquals("false", message(page.call("ExtRunApi", "run", "NoSuchApp")));
        assertEquals("true", message(page.call("ExtRunApi", "browser", "www.caldania.ac.kr")));
        Intent browser = page.nextStarted();
        assertEquals("http://www.caldania.ac.kr", browser.getDataString());
        assertEquals("com.android.chrome", browser.getPackage());
        page.call("ExtRunApi", "dialer", "0531234567");
        Intent dial = page.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0531234567", dial.getDataString());
        page.call("ExtRunApi", "dialer");
        assertNull(page.nextStarted().getData());
        assertEquals("true", message(page.call("ExtRunApi", "contact")));
        assertEquals("content://contacts/people", page.nextStarted().getDataString());
        assertEquals("true", message(page.call("ExtRunApi", "run", "sms?0531234567")));
        Intent sms = page.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0531234567", sms.getDataString());
        assertEquals(ERROR, code(page.call("ExtRunApi", "browser")));
        assertEquals(INVALID_METHOD, code(page.call("ExtRunApi", "launch")));
    }

    @Test
    public void smsApiSendsToEachNumberAndAnswersEachSend() throws Exception {
        page.grant(permission.SEND_SMS);
        assertEquals(NO_RESULT, code(page.call("SmsApi", "send", new JSONObject().put("callNo", "01011112222,01033334444").put("msg", "Class moved"))));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("01033334444", sent.getDestinationAddress());
        assertEquals("Class moved", sent.getText());
        smsSent(2);
        assertEquals(OK, code(page.lastCallback("cb1")));
        page.call("SmsApi", "send", new JSONObject().put("callNo", "01055556666").put("msg", "Room 204"));
        smsSent(1);
        assertEquals(OK, code(page.lastCallback("cb2")));
        assertEquals(JSON_ERROR, code(page.call("SmsApi", "send")));
        page.call("SmsApi", "send", new JSONObject().put("callNo", "01011112222,01033334444").put("msg", "Exam moved"));
        page.frame.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        page.idle();
        smsSent(1);
        assertEquals("ERROR_GENERIC_FAILURE", message(page.lastCallback("cb4"))); // the first failed, the last went
    }

    /** The radio's report of each message sent. */
    private void smsSent(int count) {
        for (int i = 0; i < count; i++) {
            page.frame.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
            page.idle();
        }
    }

    @Test
    public void snsApiOpensTheAccountOnTheWebInTheAppOrItsMarketPage() throws Exception {
        while (page.nextStarted() != null) { } // the start's own
        assertEquals(OK, code(page.call("SnsApi", "facebook", new JSONObject().put("account", "caldania").put("linkWeb", true))));
        assertEquals("https://www.facebook.com/caldania", page.nextStarted().getDataString());
        page.call("SnsApi", "naverBlog", new JSONObject().put("account", "caldania"));
        assertEquals("market://details?id=com.nhn.android.blog", page.nextStarted().getDataString());
        PackageInfo blog = new PackageInfo();
        blog.packageName = "com.nhn.android.blog";
        shadowOf(page.frame.getPackageManager()).installPackage(blog);
        page.call("SnsApi", "naverBlog", new JSONObject().put("account", "caldania"));
        Intent app = page.nextStarted();
        assertEquals("naverblog:", app.getDataString());
        assertEquals("com.nhn.android.blog", app.getPackage());
        assertEquals(ERROR, code(page.call("SnsApi", "instagram")));
    }

    @Test
    public void utilApiOpensAPopupWebView() throws Exception {
        String url = AppServer.ROOT + "/app/popup.html";
        assertEquals(OK, code(page.call("UtilApi", "popupWebViewUrl", new JSONObject().put("popupViewUrl", url).put("buttonSize", 24))));
        Activity popup = page.run.start(page.nextStarted());
        assertTrue(popup instanceof PopupWebViewActivity);
        assertEquals(url, AppRun.webUrl(popup));
        popup.findViewById(R.id.imgClose).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(INVALID_METHOD, code(page.call("UtilApi", "fax")));
    }

    @Test
    public void barcodeApiAnswersWithTheScannedCode() throws Exception {
        page.grant(permission.CAMERA);
        assertEquals(NO_RESULT, code(page.call("BarcodeApi", "getValue")));
        Intent scan = page.nextStarted();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertNotNull(page.frame.getPackageManager().resolveActivity(scan, 0)); // the scanner is declared
        shadowOf(page.frame).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ROOM-101"));
        assertEquals("ROOM-101", message(page.lastCallback("cb1")));
        assertEquals(INVALID_METHOD, code(page.call("BarcodeApi", "scan")));
    }

    @Test
    public void caldaniaBarcodeApiPromptsAndReportsACancelledScan() throws Exception {
        page.grant(permission.CAMERA);
        page.call("CaldaniaBarcodeApi", "getValue");
        Intent scan = page.nextStarted();
        assertTrue(scan.hasExtra("PROMPT_MESSAGE"));
        shadowOf(page.frame).receiveResult(scan, Activity.RESULT_CANCELED, null);
        String cb = page.lastCallback("cb1");
        assertEquals(ERROR, code(cb));
        assertEquals("cancelled.", message(cb));
    }

    @Test
    public void cellLocationApiAnswersTheCell() throws Exception {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(310, 4021);
        shadowOf(page.frame.getSystemService(TelephonyManager.class)).setCellLocation(cell);
        JSONObject loc = new JSONObject(message(page.call("CellLocationApi", "getLocation")));
        assertEquals(4021, loc.getInt("cellId"));
        assertEquals(310, loc.getInt("lac"));
        assertEquals(INVALID_METHOD, code(page.call("CellLocationApi", "getCell")));
    }

    @Test
    public void gpsApiAnswersTheNextFixAndTracksUntilStopped() throws Exception {
        page.grant(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        assertEquals("true", message(page.call("GpsApi", "isUse")));
        assertEquals(NO_RESULT, code(page.call("GpsApi", "getLocation")));
        LocationManager lm = page.frame.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.89);
        shadowOf(lm).simulateLocation(fix);
        fix.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(lm).simulateLocation(fix);
        page.idle();
        assertEquals(35.89, new JSONObject(message(page.lastCallback("cb2"))).getDouble("lat"), 1e-9);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true); // the provider GpsListener then takes
        assertEquals(OK, code(page.call("GpsApi", "addListener")));
        assertEquals(NO_RESULT, code(page.call("GpsApi", "start", new JSONObject().put("minTime", 0))));
        fix.setLatitude(36.01);
        shadowOf(lm).simulateLocation(fix);
        page.idle();
        assertEquals(36.01, new JSONObject(message(page.lastCallback("cb4"))).getDouble("lat"), 1e-9);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        page.idle();
        assertEquals(200, code(page.lastCallback("cb3"))); // the provider's status, as the result code
        assertEquals(OK, code(page.call("GpsApi", "removeListener")));
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        page.idle();
        assertEquals(200, code(page.lastCallback("cb3")));
        assertEquals("true", message(page.call("GpsApi", "stop")));
        fix.setLatitude(36.2);
        shadowOf(lm).simulateLocation(fix);
        page.idle();
        assertEquals(36.01, new JSONObject(message(page.lastCallback("cb4"))).getDouble("lat"), 1e-9);
        assertEquals(ERROR, code(page.call("GpsApi", "start")));
    }

    @Test
    public void notificationApiVibratesSetsSoundModeAndBadge() throws Exception {
        page.grant(permission.VIBRATE); // granted at install if declared
        org.robolectric.shadows.ShadowVibrator vibrator = shadowOf(page.frame.getSystemService(android.os.Vibrator.class));
        assertEquals(OK, code(page.call("NotificationApi", "vibrator", 2.7)));
        assertEquals(2000, vibrator.getMilliseconds());
        page.call("NotificationApi", "vibrator", 0.5);
        assertEquals(1000, vibrator.getMilliseconds()); // under a second: the default
        assertEquals(OK, code(page.call("NotificationApi", "changeSoundMode", 1)));
        assertEquals(1, new JSONObject(message(page.call("NotificationApi", "getSoundMode"))).getInt("soundMode"));
        assertEquals(OK, code(page.call("NotificationApi", "setBadgeCount", 3)));
        assertEquals(3, badgeBroadcast().getIntExtra("badge_count", -1));
        assertEquals(3, shadowOf(page.frame.getSystemService(NotificationManager.class)).getNotification(PushMessageNotification.UNREAD_NOTI_ID).number);
        assertEquals(ERROR, code(page.call("NotificationApi", "toast", "no options")));
    }

    @Test
    public void caldaniaNotificationApiSetsTheBadgeAndClearsNotifications() {
        assertEquals(OK, code(page.call("CaldaniaNotificationApi", "setBadgeCount", 5)));
        assertEquals(5, badgeBroadcast().getIntExtra("badge_count", -1));
        assertEquals(5, shadowOf(page.frame.getSystemService(NotificationManager.class)).getNotification(PushMessageNotification.UNREAD_NOTI_ID).number);
        assertEquals(ERROR, code(page.call("CaldaniaNotificationApi", "setBadgeCount")));
    }

    private Intent badgeBroadcast() {
        Intent found = null;
        for (Intent i : shadowOf(page.frame.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void screenCaptureApiSavesTheScreen() {
        File shot = new File(message(page.call("ScreenCaptureApi", "screenshot")));
        assertTrue(shot.length() > 0);
        assertEquals(INVALID_METHOD, code(page.call("ScreenCaptureApi", "record")));
    }

    @Test
    public void fspmobileAppApiKeepsEncodesAndEncryptsValues() throws Exception {
        assertEquals(OK, code(page.call("FSPmobileAppApi", "setValues", new JSONObject().put("campus", "north").put("room", "101"))));
        JSONObject got = new JSONObject(message(page.call("FSPmobileAppApi", "getValues", "campus,gate"))).getJSONObject("result");
        assertEquals("north", got.getString("campus"));
        assertEquals("", got.getString("gate"));
        JSONObject encoded = new JSONObject(message(page.call("FSPmobileAppApi", "getEncodedValues",
                new JSONObject().put("campus", "base64").put("room", "AES").put("gate", "BASE64")))).getJSONObject("result");
        assertEquals("bm9ydGg=", encoded.getString("campus"));
        assertEquals("101", AESHelper.decrypt(page.server.aesKey, encoded.getString("room"))); // the start config's key
        assertEquals("", encoded.getString("gate"));
        String sealed = message(page.call("FSPmobileAppApi", "encrypt", "Room 101", "AES"));
        assertEquals("Room 101", AESHelper.decrypt(page.server.aesKey, sealed));
        assertEquals("Room 101", message(page.call("FSPmobileAppApi", "decrypt", sealed, "AES")));
        String rsa = message(page.call("FSPmobileAppApi", "encrypt", "Room 101", "RSA"));
        assertEquals("Room 101", RSAHelper.decrypt(page.server.rsaKeys[1], rsa));
        assertEquals("RSA is not supported for decryption.", message(page.call("FSPmobileAppApi", "decrypt", rsa, "RSA")));
        assertEquals(ERROR, code(page.call("FSPmobileAppApi", "encrypt", "Room 101", "DES")));
        assertEquals(ERROR, code(page.call("FSPmobileAppApi", "setValues")));
    }

    @Test
    public void fspmobileAppApiMakesReadsAndRemovesTheWebSession() throws Exception {
        assertEquals(OK, code(page.call("FSPmobileAppApi", "makeWebSession", new JSONObject().put("USER_ID", "student").put("USER_NAME", "Kim Student"))));
        assertTrue(CookieManager.getInstance().getCookie(AppServer.ROOT).startsWith("fspmob_auth=kr.ac.caldania.kmobile|"));
        String session = message(page.call("FSPmobileAppApi", "getWebSession"));
        JSONObject user = new JSONObject(AESHelper.decrypt(page.server.aesKey, session.substring("kr.ac.caldania.kmobile|".length())));
        assertEquals("student", user.getString("USER_ID"));
        JSONObject values = new JSONObject(message(page.call("FSPmobileAppApi", "getLoginValues", new JSONObject().put("USER_ID", "BASE64").put("USER_NAME", "")))).getJSONObject("result");
        assertEquals("c3R1ZGVudA==", values.getString("USER_ID"));
        assertEquals("Kim Student", values.getString("USER_NAME"));
        assertEquals(OK, code(page.call("FSPmobileAppApi", "removeWebSession")));
        page.idle();
        assertNull(CookieManager.getInstance().getCookie(AppServer.ROOT));
        assertEquals("", message(page.call("FSPmobileAppApi", "getWebSession")));
        assertEquals("User Data is empty.", message(page.call("FSPmobileAppApi", "getLoginValues", new JSONObject().put("USER_ID", ""))));
    }

    @Test
    public void fspmobileAppApiLocksTheDeviceShowsTheKeyboardAndMovesToAMenu() throws Exception {
        KeyguardManager keyguard = page.frame.getSystemService(KeyguardManager.class);
        assertEquals("true", message(page.call("FSPmobileAppApi", "lockScreen", "000000")));
        assertFalse(keyguard.isKeyguardLocked()); // not a device admin
        shadowOf(page.frame.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(page.frame, DevicePolicyReceiver.class));
        page.call("FSPmobileAppApi", "lockScreen", "000000");
        assertTrue(keyguard.isKeyguardLocked());
        InputMethodManager keyboard = page.frame.getSystemService(InputMethodManager.class);
        assertEquals(OK, code(page.call("FSPmobileAppApi", "keyboardShow")));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(OK, code(page.call("FSPmobileAppApi", "keyboardHide")));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        while (page.nextStarted() != null) { } // the start's own
        page.call("FSPmobileAppApi", "moveMenu", "M99");
        assertNull(page.nextStarted());
        assertEquals("true", message(page.call("FSPmobileAppApi", "moveMenu", "M01")));
        Intent menu = page.nextStarted();
        assertEquals("kr.ac.caldania.kmobile.MyWebMainFrameActivity", menu.getComponent().getClassName());
        assertEquals("/app/notice.html", menu.getStringExtra("MenuUrl"));
        assertTrue(page.frame.isFinishing());
    }

    @Test
    public void mediaPlayApiPlaysAfterTheMobileDataConfirm() {
        String url = AppServer.ROOT + "/app/lecture.mp4";
        assertEquals("true", message(page.call("MediaPlayApi", "play", url)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.idle();
        Intent view = page.nextStarted();
        assertEquals(url, view.getDataString());
        assertEquals("video/mp4", view.getType());
        assertEquals("media url is empty.", message(page.call("MediaPlayApi", "play", "")));
    }

    @Test
    public void sensorApiSendsEachReading() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sm = page.frame.getSystemService(SensorManager.class);
        shadowOf(sm).addSensor(accelerometer);
        assertEquals(NO_RESULT, code(page.call("SensorApi", "start", new JSONArray().put(Sensor.TYPE_ACCELEROMETER))));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
        page.idle();
        JSONObject reading = new JSONObject(message(page.lastCallback("cb1")));
        assertEquals(Sensor.TYPE_ACCELEROMETER, reading.getInt("type"));
        assertEquals(9.8, reading.getJSONArray("values").getDouble(1), 1e-6);
        assertEquals(OK, code(page.call("SensorApi", "stop")));
        assertEquals("failed sensor start.", message(page.call("SensorApi", "start", new JSONArray().put(Sensor.TYPE_PRESSURE))));
    }

    @Test
    public void nfcApiSendsTheTagRecords() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(page.frame)).setEnabled(true);
        assertEquals("true", message(page.call("NfcApi", "isUse")));
        assertEquals(NO_RESULT, code(page.call("NfcApi", "start")));
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "Seat 12"));
        Intent scanned = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag});
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(page.frame, scanned);
        page.idle();
        JSONArray records = new JSONArray(message(page.lastCallback("cb2")));
        assertEquals("Seat 12", records.getJSONObject(0).getString("Data"));
        assertEquals(INVALID_METHOD, code(page.call("NfcApi", "write")));
    }

    @Test
    public void authenticationApiOpensTheBiometricPrompt() {
        assertEquals(NO_RESULT, code(page.call("AuthenticationApi", "biometry")));
        page.idle();
        assertNotNull(page.frame.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        ((ShadowBiometricManager) Shadow.extract(page.frame.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        assertEquals(OK, code(page.call("AuthenticationApi", "biometry")));
        assertEquals(INVALID_METHOD, code(page.call("AuthenticationApi", "fingerprint")));
    }

    @Test
    public void fileApiDownloadsUploadsAndPicksFiles() throws Exception {
        page.grant(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE);
        page.call("FileApi", "download", AppServer.ROOT + "/app/timetable.html");
        page.run.runUntilTrue(() -> code(page.lastCallback("cb1")) == OK);
        File saved = new File(FSPEnvironment.getDownloadSavePath(page.frame), "timetable.html");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("/app/timetable.html"));
        Intent view = page.nextStarted();
        while (!Intent.ACTION_VIEW.equals(view.getAction())) view = page.nextStarted(); // after the start's permission request
        assertEquals("text/html", view.getType());
        assertEquals(FileUtils.getUri(page.frame, saved), view.getData());

        String url = AppServer.ROOT + "/app/week1.html";
        assertEquals(OK, code(page.call("FileApi", "downloadAsync", url, new JSONObject().put("toastMsg", "Saving the timetable"))));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(page.frame.getSystemService(DownloadManager.class)).getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals("week1.html", request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/week1.html"));
        assertEquals("Saving the timetable", ShadowToast.getTextOfLatestToast());

        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "Week 1: sets".getBytes(StandardCharsets.UTF_8));
        page.call("FileApi", "upload", AppServer.ROOT + "/fsp/upload", "file://" + notes.getAbsolutePath(), "", "", new JSONObject().put("course", "CS101"), false);
        page.run.runUntilTrue(() -> code(page.lastCallback("cb3")) == OK);
        JSONObject reply = new JSONObject(message(page.lastCallback("cb3")));
        assertEquals("200", reply.getString("code"));
        assertEquals("CS101", reply.getJSONObject("data").getJSONObject("Fields").getString("course"));
        JSONObject sent = reply.getJSONObject("data").getJSONArray("Files").getJSONObject(0);
        assertEquals("fspUpload0", sent.getString("name"));
        assertEquals("notes.txt", sent.getString("filename")); // no save name given: the file's own
        assertEquals("text/plain", sent.getString("type"));
        assertEquals(12, sent.getInt("size"));

        assertEquals("application/x-hwp", message(page.call("FileApi", "getFileMimeType", "thesis.HWP"))); // the API's own table
        File syllabus = new File(Environment.getExternalStorageDirectory(), "syllabus.pdf");
        for (File f : new File[] {syllabus, new File(Environment.getExternalStorageDirectory(), "photo.jpg")}) f.createNewFile();
        page.call("FileApi", "openFileDialog", new JSONObject().put("fileExtension", "PDF,txt"));
        Intent open = page.nextStarted();
        FileListActivity list = (FileListActivity) page.run.start(open);
        assertEquals(2, list.getListView().getCount());
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(list.getListView()).performItemClick(1);
        list.findViewById(R.id.btnOk).performClick();
        shadowOf(page.frame).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String[] picked = message(page.lastCallback("cb5")).split(",");
        java.util.Arrays.sort(picked);
        assertEquals("file://" + notes.getAbsolutePath() + " file://" + syllabus.getAbsolutePath(), picked[0] + " " + picked[1]);
        assertEquals("{\"code\":4}", message(page.call("FileApi", "upload", AppServer.ROOT + "/fsp/upload")));
        assertEquals(ERROR, code(page.call("FileApi", "getFileSize")));
        page.call("FileApi", "upload", AppServer.ROOT + "/fsp/upload", "file://" + notes.getAbsolutePath()); // no names or types given
        page.run.runUntilTrue(() -> code(page.lastCallback("cb8")) == OK);
        assertEquals("text/plain", new JSONObject(message(page.lastCallback("cb8"))).getJSONObject("data").getJSONArray("Files").getJSONObject(0).getString("type"));
    }

    @Test
    public void fileApi2PicksAFileInTheFileList() throws Exception {
        page.grant(permission.READ_EXTERNAL_STORAGE);
        File syllabus = new File(Environment.getExternalStorageDirectory(), "syllabus.pdf");
        Files.write(syllabus.toPath(), new byte[] {1, 2, 3});
        new File(Environment.getExternalStorageDirectory(), "photo.jpg").createNewFile();
        assertEquals(NO_RESULT, code(page.call("FileApi2", "openFileDialog", new JSONObject().put("fileExtension", "pdf").put("single", "Y"))));
        Intent open = page.nextStarted();
        FileListActivity list = (FileListActivity) page.run.start(open);
        ListView files = list.getListView();
        assertEquals(1, files.getCount());
        shadowOf(files).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(page.frame).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("file://" + syllabus.getAbsolutePath(), message(page.lastCallback("cb1")));
        assertEquals("3", message(page.call("FileApi2", "getFileSize", "file://" + syllabus.getAbsolutePath())));
        assertEquals(INVALID_METHOD, code(page.call("FileApi2", "delete")));
    }

    @Test
    public void cameraApiTakesPicksAndEncodesPhotosResized() throws Exception {
        ContentProvider media = Robolectric.setupContentProvider(DeviceTables.class, MediaStore.AUTHORITY);
        page.grant(permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE);
        assertEquals(NO_RESULT, code(page.call("CameraApi", "getPicture", new JSONObject().put("targetWidth", 20))));
        Intent capture = page.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo where the app's file provider points (cache-path "cache").
        File photo = new File(page.frame.getCacheDir(), output.getPath().substring("/cache/".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page.frame).receiveResult(capture, Activity.RESULT_OK, null);
        page.idle();
        assertEquals("file://" + photo.getAbsolutePath(), message(page.lastCallback("cb1")));
        assertEquals(20, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        File lecture = image("DCIM/Camera/lecture.jpg");
        JSONObject options = new JSONObject().put("fileName", "file://" + lecture).put("targetWidth", 8); // its own size, not the last call's
        byte[] jpeg = java.util.Base64.getDecoder().decode(message(page.call("CameraApi", "getByteString", options)));
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageRow(lecture, 0, 100));
        options = new JSONObject().put("targetHeight", 15).put("returnType", "D").put("saveType", "PNG");
        assertEquals(NO_RESULT, code(page.call("CameraApi", "getPictureFromAlbum", options)));
        Intent chooser = page.nextStarted();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = page.nextStarted(); // after the start's own
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        shadowOf(page.frame).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        byte[] png = java.util.Base64.getDecoder().decode(message(page.lastCallback("cb3")));
        Bitmap resized = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(20, resized.getWidth());
        assertEquals(15, resized.getHeight());
        assertEquals(JSON_ERROR, code(page.call("CameraApi", "getPicture")));
    }

    @Test
    public void schedulerApiSavesEventsAndFindsThemAPageAtATime() throws Exception {
        Robolectric.setupContentProvider(DeviceTables.class, "com.android.calendar");
        page.grant(permission.READ_CALENDAR, permission.WRITE_CALENDAR);
        String[] titles = {"Algebra", "Biology", "Chemistry"};
        for (int i = 0; i < 3; i++) {
            page.call("SchedulerApi", "save", new JSONObject().put("calendar_id", "1").put("title", titles[i]).put("eventLocation", "Hall 3")
                    .put("dtstart", "2026121" + (6 + i) + "090000").put("dtend", "2026121" + (6 + i) + "103000"));
        }
        assertEquals("3", message(page.lastCallback("cb3")));
        JSONObject rules = new JSONObject().put("condKeys", new JSONArray().put("eventLocation")).put("condValues", new JSONArray().put("Hall 3"))
                .put("startPos", 1).put("fetchSize", 1);
        page.call("SchedulerApi", "query", new JSONArray().put("title").put("eventLocation"), rules);
        JSONArray found = new JSONObject(message(page.lastCallback("cb4"))).getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals("Biology", found.getJSONObject(0).getString("title")); // the second by start time
        page.call("SchedulerApi", "delete");
        assertEquals(INVALID_METHOD, code(page.lastCallback("cb5")));
    }

    @Test
    public void contactApiQueriesFindsSavesAndUpdatesContacts() throws Exception {
        ContentProvider contacts = Robolectric.setupContentProvider(DeviceTables.class, ContactsContract.AUTHORITY);
        page.grant(permission.READ_CONTACTS, permission.WRITE_CONTACTS);
        contacts.insert(Data.CONTENT_URI, contactRow(1, "Kim Minji", StructuredName.CONTENT_ITEM_TYPE, "Kim Minji", null));
        contacts.insert(Data.CONTENT_URI, contactRow(1, "Kim Minji", Phone.CONTENT_ITEM_TYPE, "010-1234-5678", Phone.TYPE_MOBILE));
        contacts.insert(Data.CONTENT_URI, contactRow(2, "Lee Junho", StructuredName.CONTENT_ITEM_TYPE, "Lee Junho", null));
        contacts.insert(Data.CONTENT_URI, contactRow(2, "Lee Junho", Email.CONTENT_ITEM_TYPE, "junho@caldania.ac.kr", Email.TYPE_WORK));
        for (int id = 1; id <= 2; id++) {
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.CONTACT_ID, String.valueOf(id));
            raw.put(RawContacts.ACCOUNT_NAME, "phone");
            contacts.insert(RawContacts.CONTENT_URI, raw);
        }
        JSONArray all = new JSONObject(message(page.call("ContactApi", "query", new JSONArray().put("*"), new JSONObject()))).getJSONArray("data");
        assertEquals(2, all.length());
        assertEquals("Kim Minji", all.getJSONObject(0).getString("displayName"));
        assertEquals("mobile", all.getJSONObject(0).getJSONArray("phoneNums").getJSONObject(0).getString("type"));
        JSONArray fromSecond = new JSONObject(message(page.call("ContactApi", "query", new JSONArray().put("*"), new JSONObject().put("startPos", 1)))).getJSONArray("data");
        assertEquals(1, fromSecond.length());
        assertEquals("Lee Junho", fromSecond.getJSONObject(0).getString("displayName"));
        JSONObject lee = new JSONObject(message(page.call("ContactApi", "getContactById", "2"))).getJSONObject("data");
        assertEquals("junho@caldania.ac.kr", lee.getJSONArray("emails").getJSONObject(0).getString("value"));
        JSONObject park = new JSONObject().put("displayName", "Park Sora").put("names", new JSONObject().put("familyName", "Park"))
                .put("phoneNums", new JSONArray().put(new JSONObject().put("type", "work").put("value", "053-950-1234")));
        assertEquals(ERROR, code(page.call("ContactApi", "save", park)));
        shadowOf(AccountManager.get(page.frame)).addAccount(new Account("sora@caldania.ac.kr", "com.google"));
        assertEquals("3", message(page.call("ContactApi", "save", park)));
        assertEquals("053-950-1234", column(contacts, Data.CONTENT_URI, Phone.NUMBER, "raw_contact_id = 3 and mimetype = ?", Phone.CONTENT_ITEM_TYPE));
        assertEquals("Park", column(contacts, Data.CONTENT_URI, StructuredName.FAMILY_NAME, "raw_contact_id = 3 and mimetype = ?", StructuredName.CONTENT_ITEM_TYPE));
        JSONObject junho = new JSONObject().put("id", "2").put("names", new JSONObject().put("givenName", "Junho"));
        assertEquals("2", message(page.call("ContactApi", "save", junho)));
        assertEquals("Junho", column(contacts, Data.CONTENT_URI, StructuredName.GIVEN_NAME, "contact_id = '2' and mimetype = ?", StructuredName.CONTENT_ITEM_TYPE));
        assertEquals("sora@caldania.ac.kr", column(contacts, RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, "contact_id = ?", "2"));
        assertEquals("phone", column(contacts, RawContacts.CONTENT_URI, RawContacts.ACCOUNT_NAME, "contact_id = ?", "1")); // another contact's: untouched
    }

    private static String column(ContentProvider provider, Uri uri, String column, String selection, String arg) {
        try (Cursor c = provider.query(uri, new String[] {column}, selection, new String[] {arg}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static ContentValues contactRow(int contactId, String displayName, String mimeType, String data1, Integer type) {
        ContentValues row = new ContentValues();
        row.put(Data.CONTACT_ID, String.valueOf(contactId)); // as the page's id argument: these columns have no type
        row.put(Data.RAW_CONTACT_ID, contactId + 10);
        row.put(Data.DISPLAY_NAME, displayName);
        row.put(Data.MIMETYPE, mimeType);
        row.put(Data.DATA1, data1);
        row.put(Data.DATA2, type);
        for (String column : new String[] {Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6}) row.putNull(column);
        return row;
    }

    @Test
    public void multipleImageSelectApiAnswersOnceWithThePickedImages() throws Exception {
        ContentProvider media = Robolectric.setupContentProvider(DeviceTables.class, MediaStore.AUTHORITY);
        page.grant(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
        File lecture = image("DCIM/Camera/lecture.jpg");
        File board = image("Pictures/board.jpg");
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageRow(lecture, 0, 100));
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageRow(board, 90, 200));
        pickBoth(new JSONObject().put("targetWidth", 20));
        JSONArray picked = new JSONArray(message(page.lastCallback("cb1")));
        File dir = new File(FSPEnvironment.getImageFilePath(page.frame));
        assertEquals("[\"file://" + dir + "/fsp_2.jpg\",\"file://" + dir + "/fsp_1.jpg\"]", picked.toString().replace("\\/", "/"));
        Bitmap rotated = BitmapFactory.decodeFile(new File(dir, "fsp_2.jpg").getPath());
        assertEquals(15, rotated.getWidth());
        assertEquals(20, rotated.getHeight());
        assertEquals(20, BitmapFactory.decodeFile(new File(dir, "fsp_1.jpg").getPath()).getWidth());
        pickBoth(new JSONObject().put("resizeFile", "N"));
        assertEquals(1, ((RecordingWebView) Shadow.extract(page.web)).loaded.stream().filter(u -> u.contains("executeCallback('cb2', {errorCode:0,")).count());
        assertEquals("[\"file://" + board + "\",\"file://" + lecture + "\"]", message(page.lastCallback("cb2")).replace("\\/", "/"));
    }

    /** Picks both images of the "All" folder in the picker the page's call opens. */
    private void pickBoth(JSONObject options) {
        assertEquals(NO_RESULT, code(page.call("MultipleImageSelectApi", "getPictureFromAlbum", options)));
        Intent open = page.nextStarted();
        MultipleImageSelectActivity picker = (MultipleImageSelectActivity) page.run.start(open);
        ListView folders = picker.findViewById(R.id.gridList);
        page.run.runUntilTrue(() -> folders.getCount() == 3); // Pictures, Camera, All
        folders.getAdapter().getView(2, null, folders).performClick();
        GridView images = picker.findViewById(R.id.gridDetail);
        page.run.runUntilTrue(() -> images.getCount() == 2);
        images.getAdapter().getView(0, null, images).performClick();
        images.getAdapter().getView(1, null, images).performClick();
        picker.findViewById(R.id.btnOk).performClick();
        shadowOf(page.frame).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File image(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static ContentValues imageRow(File file, int orientation, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.ORIENTATION, orientation);
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        return row;
    }
}
