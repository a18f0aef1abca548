/*
 * Runs a biometric registration, authentication and release flow against a OnePass server inside a
 * web-frame activity, and reports each outcome in a dialog. onCreate sets up the OnePassManager
 * and reads the target url, user id and verify type from the launching intent. It then asks the
 * server for the allowed authenticator ids and also sends a registration request. Server replies
 * arrive on mResHandler, or on mHttpRespHandler for the AAID list, while SDK results arrive on
 * mRespHandler. A successful SDK step sends a confirm request, and that reply's dialog loads the
 * target url. mSvcTrId ties each request to its later confirm, so a confirm has to follow the
 * doExecute that set it.
 */
package kr.ac.caldania.kmobile;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.dalleria.touchen.onepass.sdk.context.AllowedAAIDContext;
import com.dalleria.touchen.onepass.sdk.context.InitAuthNrContext;
import com.dalleria.touchen.onepass.sdk.context.InitDeviceContext;
import com.dalleria.touchen.onepass.sdk.context.OnePassContext;
import com.dalleria.touchen.onepass.sdk.context.RequestAuthContext;
import com.dalleria.touchen.onepass.sdk.context.RequestDregContext;
import com.dalleria.touchen.onepass.sdk.context.RequestRegContext;
import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.view.FSPWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the web frame activity so that the flow can end by loading the target page in the same
 * screen with loadUrl, and so that it can override back handling for its web views.
 */
public class OnePassActivity extends WebMainFrameActivity {
    private SharedPreferences prefs;
    private Button mBtnReg, mBtnAuth;
    private Button mBtnChangePin, mBtnChangePattern, mBtnDreg;
    private String TAG = "kr.ac.example.mobile";
    private String CLASS_NAME = "OnePassActivity";
    /**
     * The service endpoint and ids are read from OnePassConfig once, when the activity object is
     * built. mConfirmUrl is the single server address that every request in this class posts to;
     * the command id is what tells the requests apart.
     */
    private String mSvcUrl = OnePassConfig.getSvcUrl();
    private String mSvcId = OnePassConfig.getSvcId();
    private String mSiteId = OnePassConfig.getSiteId();
    private String mConfirmUrl = OnePassConfig.getConfirmUrl();
    public ArrayList<WebView> weblist = new ArrayList<WebView>();
    /**
     * Overwritten by every message that reaches mRespHandler. It becomes null when the SDK bundle
     * carries no sessionKey.
     */
    private String mSessionKey;
    /**
     * Login id from the intent's userId extra. It is sent as the loginId of the requests, and
     * setClientId replaces it when that method runs.
     */
    private String mClientId;
    /**
     * Each doExecute takes a new value from the manager. resultConfirm sends whatever value the
     * most recent doExecute left here.
     */
    private String mSvcTrId;
    /**
     * Static, so the list outlives this activity and is shared by all of its instances. It stays
     * null until a server reply contains aaidAllowList, and a reply without that key leaves the
     * previous list in place.
     */
    private static String[] arrAAID = null;
    private OnePassManager opMgr;
    private CheckBox mChkTC;
    private WebView web;
    /**
     * An auth request carries tranData only while isTc is true. Both start out false and null.
     */
    private boolean isTc = false;
    private String tranData = null;
    /**
     * Filled from the intent's gbn extra, and sent with the AAID query and with every flow
     * request.
     */
    private String mVerifyType ="";
    /**
     * Page loaded by the confirm and unsupported-device dialogs when the flow ends without closing
     * the activity.
     */
    private String moveUrl = "";
    /**
     * Chooses which prompt result code 109 shows. While it is false, the prompt offers device
     * initialisation; while it is true, it offers user initialisation.
     */
    private boolean countReg = false;

    /**
     * Order matters here. The manager needs its response handler and init info before
     * checkAllowedAAID can lead to isSupportedDevice. The extras must be read before either
     * request is sent, because they supply the verify type and login id. The intent must carry an
     * extras bundle with url, userId and gbn, since getExtras() is used without a check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onepass);
        init_layout();

        opMgr = new OnePassManager(OnePassActivity.this, mRespHandler);
        opMgr.setProgressResID(R.layout.op_waiting);
        opMgr.setInitInfo(mSvcUrl, mSiteId, mSvcId);
        OMSFingerPrintManager.SetUseBiometric(true);
        OMSFingerPrintManager.SetDefalutDialogTheme(true);
        // The signing-certificate hash of this package is looked up by package name and passed
        // together with the Samsung Pass app key.
        String hash = OnePassUtil.getAppCertByPkgName(this, this.getPackageName());
        OnePassManager.setInfoSamsungPass("SAMSUNG_PASS_APP_KEY", hash);
        OnePassLogger.d(CLASS_NAME, "onCreate()", "hash: "+hash);

        Intent intent = getIntent();
        moveUrl = intent.getExtras().getString("url");
        mClientId = intent.getExtras().getString("userId");
        mVerifyType = intent.getExtras().getString("gbn");
        Log.d(TAG,"onepass mVerifyType : "+mVerifyType);

        prefs = PreferenceManager.getDefaultSharedPreferences(OnePassActivity.this);
        webViewLayout = findViewById(R.id.webViewLayout);
        // createWebView relies on webViewLayout, which the previous line assigns.
        createWebView(isFirstWebViewToChild());

        // Two requests start here and their replies are handled independently. The AAID query's
        // reply goes through the device check and then calls doExecute(TYPE_REG) again; the
        // registration request below is sent right away.
        checkAllowedAAID();
        doExecute(OnePassConfig.TYPE_REG);
    }


    /**
     * For REQCODE_PERMISSION, one denied entry is enough to show a non-cancelable dialog whose
     * button closes the activity. An empty grantResults array counts as success, so no dialog
     * appears. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case OnePassConfig.REQCODE_PERMISSION: {
                boolean s_success = true;
                for(int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) s_success = false;
                }
                if (!s_success) { // 권한 거부 시 종료
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("onePass")
                            .setMessage("권한이 없어 앱을 종료합니다.")
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    builder.show();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Receives the server reply for every doExecute and resultConfirm request. Bundle.getBoolean
     * returns false when RESULT is missing, which sends the message to the error branch below.
     */
    Handler mResHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Boolean result = msg.getData().getBoolean("RESULT");
            String commandId = msg.getData().getString("COMMAND_ID");
            String data = msg.getData().getString("DATA");
            String resultMsg = null;
            OnePassLogger.d(CLASS_NAME,"mResHandler","result: "+result);
            OnePassLogger.d(CLASS_NAME,"mResHandler","commandId: "+commandId);

            if (data != null && !data.equals("")) {
                String trId = null;
                try {
                    JSONObject obj = new JSONObject(data);
                    resultMsg = obj.getString("resultMsg");
                    String resultCode = obj.getString("resultCode");
                    OnePassLogger.d(CLASS_NAME,"mResHandler","resultMsg: "+resultMsg);
                    OnePassLogger.d(CLASS_NAME,"mResHandler","resultCode: "+resultCode);

                    // Here, a code other than "000" produces a dialog only for the release and
                    // auth commands. For registration and init commands, processing simply
                    // continues to the trId below. For example, code "240" on auth shows resultMsg
                    // followed by "\n(error code : 240)", while code "101" goes to the
                    // two-argument showDialog, which closes the activity without showing anything.
                    if (!resultCode.equals("000")) {
                        if (commandId.equals("requestServiceRelease") ||
                                commandId.equals("requestServiceAuth")) {
                            if (!resultCode.equals("101")) {
                                showDialog(resultMsg + getFormatErrorMsg(Integer.parseInt(resultCode)));
                            } else {
                                showDialog(resultMsg, Integer.parseInt(resultCode));
                            }
                        }
                    }
                    // If any key read in this block is missing, the JSONException skips the rest
                    // of the block and trId stays null. The switch below still runs with that null
                    // value.
                    JSONObject resultData = obj.getJSONObject("resultData");
                    trId = resultData.getString("trId");
                    OnePassLogger.d(CLASS_NAME, "mResHandler", "trId: " + trId);
                } catch (JSONException e) {
                    Logger.getLogger().debug(e.getMessage());
                }

                // A successful server step hands its trId to the SDK. The RespCode value chosen
                // here decides which case of mRespHandler receives the SDK's result.
                if (result) {
                    switch (commandId) {
                        case "requestServiceInitDevice":
                        case "requestServiceInitAuthnr":
                        case "requestServiceRegist":
                            int what = RespCode.REG;
                            if (opMgr.request(trId, what) != OnePassManager.RESULT_OK) {
                                OnePassLogger.d(CLASS_NAME,"mResHandler","OPM REG error occured");
                            }
                            break;
                        case "requestServiceRelease":
                            what = RespCode.DREG;
                            if (opMgr.request(trId, what) != OnePassManager.RESULT_OK) {
                                OnePassLogger.d(CLASS_NAME,"mResHandler","OPM DREG error occured");
                            }
                            break;
                        case "requestServiceAuth":
                            what = RespCode.AUTH;
                            if (opMgr.request(trId, what) != OnePassManager.RESULT_OK) {
                                // When the SDK refuses the auth request, the flow starts over with
                                // a new AAID query and a new registration request.
                                checkAllowedAAID();
                                doExecute(OnePassConfig.TYPE_REG);
                                OnePassLogger.d(CLASS_NAME, "mResHandler", "OPM AUTH error occured");
                            }
                            break;
                        // Confirm replies end the flow. The message dialog's button loads moveUrl.
                        case "command_reg_confirm":
                        case "command_authchange_confirm":
                        case "command_dreg_confirm":
                            showDialog(resultMsg);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failed reply is expected to hold errMsg. If the key is missing or the body
                    // cannot be parsed, the dialog is shown with a null message.
                    String errMsg = null;
                    try {
                        JSONObject b = new JSONObject(data);
                        errMsg = b.getString("errMsg");
                    } catch (JSONException e) {
                        Logger.getLogger().debug(e.getMessage());
                    } catch (NullPointerException e) {
                        Logger.getLogger().debug(e.getMessage());
                    }
                    showDialog(errMsg);
                }
            } else {
                showDialog("response data is null");
            }
        }
    };

    /**
     * Receives the OnePassManager's results, both for request and for isSupportedDevice, and
     * switches on msg.what. When REG, AUTH or DREG succeeds, parseJWT runs first, then
     * resultConfirm sends the matching confirm command, whose reply arrives on mResHandler. A
     * failure passes the SDK's code to the coded showDialog.
     */
    Handler mRespHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle recvData = msg.getData();
            int resultCode = recvData.getInt("resultCode");
            String resultMsg = recvData.getString("resultMsg");
            OnePassLogger.d(CLASS_NAME,"mRespHandler","RespHandler msg: "+msg);
            mSessionKey = recvData.getString("sessionKey");

            switch (msg.what) {
                case RespCode.REG:
                    if (resultCode == OnePassManager.RESULT_OK) {
                        parseJWT(recvData);
                        resultConfirm("command_reg_confirm");

                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "Reg Success END");
                    } else {
                        showDialog(resultMsg, resultCode);
                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "Reg Failed");
                    }
                    break;
                case RespCode.AUTH:
                    if (resultCode == OnePassManager.RESULT_OK) {
                        parseJWT(recvData);
                        resultConfirm("command_authchange_confirm");

                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "Auth Success");
                    } else {
                        showDialog(resultMsg, resultCode);
                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "Auth Failed");
                    }
                    break;
                case RespCode.DREG:
                    if (resultCode == OnePassManager.RESULT_OK) {
                        parseJWT(recvData);
                        resultConfirm("command_dreg_confirm");

                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "Dreg Success");
                    } else {
                        showDialog(resultMsg, resultCode);
                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "Dreg Failed");
                    }
                    break;
                // This is the answer to isSupportedDevice from doCheckAllowedAAID. A supported
                // device triggers a registration request. An unsupported device shows a message
                // with resultCode, and that value chooses the showDialog branch.
                case OnePassConfig.TYPE_CHECK_DEVICE:
                    if (resultCode == OnePassManager.RESULT_OK) {
                        boolean isSupported = recvData.getBoolean("issupporteddevice");
                        if (isSupported) {
                            OnePassLogger.d(CLASS_NAME, "mRespHandler", "Check Device Success : " + resultMsg);
                            doExecute(OnePassConfig.TYPE_REG);
                        } else {
                            showDialog("지원 불가능한 단말입니다.", resultCode);
                        }
                    } else {
                        showDialog(resultMsg, resultCode);
                        OnePassLogger.d(CLASS_NAME, "mRespHandler", "resultMsg Failed: " + resultCode);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Handles only the AAID list reply. When RESULT is false or missing, the message is dropped,
     * so no device check follows and no dialog is shown.
     */
    private Handler mHttpRespHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String commandID = msg.getData().getString("COMMAND_ID");
            String strData = msg.getData().getString("DATA");
            Boolean bResult = msg.getData().getBoolean("RESULT");
            OnePassLogger.d(CLASS_NAME,"mHttpRespHandler","commandID is: "+commandID);
            OnePassLogger.d(CLASS_NAME,"mHttpRespHandler","strData is: "+strData);

            if(bResult) {
                switch(commandID) {
                    case "command_allowed_aaid":
                        doCheckAllowedAAID(strData);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    // 허용된 인증장치(AAID) 목록 요청
    private void checkAllowedAAID() {
        // The query carries only the site, service and verify type. Its reply goes to
        // mHttpRespHandler rather than mResHandler.
        AllowedAAIDContext context = new AllowedAAIDContext();
        context.setSiteId(mSiteId);
        context.setSvcId(mSvcId);
        context.setVerifyType(mVerifyType);

        String sendData = context.toJSON();
        HTTPRequest.response(this, mConfirmUrl, "command_allowed_aaid", sendData, mHttpRespHandler);
    }
    /**
     * Copies each entry's aaid string from resultData.aaidAllowList into arrAAID in list order.
     * The array is then passed to isSupportedDevice, whose answer returns on mRespHandler as
     * TYPE_CHECK_DEVICE. A parse error partway through leaves the later slots null, and a missing
     * list keeps the earlier arrAAID, which may be null. isSupportedDevice is called in every
     * case.
     */
    private void doCheckAllowedAAID(String recvData) {
        try {
            JSONObject objRoot = new JSONObject(recvData);
            JSONObject objAllowedList = objRoot.getJSONObject("resultData");
            if (objAllowedList.has("aaidAllowList")) {
                JSONArray objAAIDAllowList = objAllowedList.getJSONArray("aaidAllowList");
                arrAAID = new String[objAAIDAllowList.length()];

                for(int j=0; j<objAAIDAllowList.length(); j++) {
                    JSONObject objAAID = objAAIDAllowList.getJSONObject(j);
                    arrAAID[j] = objAAID.getString("aaid");
                }
            }
        }  catch(JSONException e) {
            Logger.getLogger().debug(e.getMessage());
        }
        opMgr.isSupportedDevice(arrAAID,OnePassConfig.TYPE_CHECK_DEVICE);
    }

    /**
     * Builds the request body for one flow type and posts it to mConfirmUrl under the matching
     * command id; mResHandler receives the reply. Every variant carries the new svcTrId, site,
     * service, verify type, device id and app id. Registration sets loginId only when mClientId is
     * non-null, while the other types always set it.
     */
    private void doExecute(final int type) {
        String commandId = null;
        String sendData = null;
        // A new transaction id is taken on every call, and the latest one is what resultConfirm
        // later sends.
        mSvcTrId = opMgr.getServiceTranId();
        OnePassLogger.d(CLASS_NAME,"onepass","type: "+type);

        switch (type) {
            case OnePassConfig.TYPE_REG: {
                RequestRegContext reqReg = new RequestRegContext();
                reqReg.setSvcTrId(mSvcTrId);
                reqReg.setSiteId(mSiteId);
                reqReg.setSvcId(mSvcId);
                reqReg.setVerifyType(mVerifyType);
                reqReg.setAppId(OnePassManager.GetAppID(this));
                reqReg.setDeviceId(OnePassManager.GetDeviceID(this));
                if (this.mClientId != null) {
                    reqReg.setLoginId(this.mClientId);
                }
                commandId = "requestServiceRegist";
                sendData = reqReg.toJSON();
            }
            break;
            case OnePassConfig.TYPE_DREG: {
                RequestDregContext reqDreg = new RequestDregContext();
                reqDreg.setSvcTrId(mSvcTrId);
                reqDreg.setSiteId(mSiteId);
                reqDreg.setSvcId(mSvcId);
                reqDreg.setLoginId(mClientId);
                reqDreg.setVerifyType(mVerifyType);
                reqDreg.setDeviceId(OnePassManager.GetDeviceID(this));
                reqDreg.setAppId(OnePassManager.GetAppID(this));
                commandId = "requestServiceRelease";
                sendData = reqDreg.toJSON();
            }
            break;
            case OnePassConfig.TYPE_AUTH: {
                RequestAuthContext reqAuth = new RequestAuthContext();
                reqAuth.setSvcTrId(mSvcTrId);
                reqAuth.setSiteId(mSiteId);
                reqAuth.setSvcId(mSvcId);
                reqAuth.setLoginId(mClientId);
                reqAuth.setVerifyType(mVerifyType);
                reqAuth.setDeviceId(OnePassManager.GetDeviceID(this));
                reqAuth.setAppId(OnePassManager.GetAppID(this));
                // Transaction data is attached only while the isTc flag is set; otherwise the auth
                // body has no tranData.
                if (isTc) {
                    reqAuth.setTranData(tranData);
                }
                commandId = "requestServiceAuth";
                sendData = reqAuth.toJSON();
            }
            break;
            case OnePassConfig.TYPE_REG_INITDEVICE:
                InitDeviceContext initDevice = new InitDeviceContext();
                initDevice.setSvcTrId(mSvcTrId);
                initDevice.setSiteId(mSiteId);
                initDevice.setSvcId(mSvcId);
                initDevice.setLoginId(mClientId);
                initDevice.setVerifyType(mVerifyType);
                initDevice.setAppId(OnePassManager.GetAppID(this));
                initDevice.setDeviceId(OnePassManager.GetDeviceID(this));

                commandId = "requestServiceInitDevice";
                sendData = initDevice.toJSON();
                break;
            case OnePassConfig.TYPE_REG_INITAUTHNR:
                InitAuthNrContext initAuthNrContext = new InitAuthNrContext();
                initAuthNrContext.setSvcTrId(mSvcTrId);
                initAuthNrContext.setSiteId(mSiteId);
                initAuthNrContext.setSvcId(mSvcId);
                initAuthNrContext.setLoginId(mClientId);
                initAuthNrContext.setVerifyType(mVerifyType);
                initAuthNrContext.setDeviceId(OnePassManager.GetDeviceID(this));
                initAuthNrContext.setAppId(OnePassManager.GetAppID(this));

                commandId = "requestServiceInitAuthnr";
                sendData = initAuthNrContext.toJSON();
                break;
            // An unknown type leaves commandId and sendData null. The check below only logs this,
            // and the request is still sent with those null values.
            default:
                break;
        }

        if (sendData == null || sendData.isEmpty()) {
            OnePassLogger.d(CLASS_NAME,"doExecute()","ERROR");
        }
        Log.d(TAG,"onepass mConfirmUrl: "+mConfirmUrl);
        Log.d(TAG,"onepass command: "+commandId);
        HTTPRequest.response(this, mConfirmUrl, commandId, sendData, mResHandler);
    }

    /**
     * Stores resultData.loginId in the default shared preferences under "clientId", then updates
     * mClientId. getString also accepts a nested object, because org.json converts it to text, and
     * that text is parsed again here. commit() writes synchronously. A missing key leaves both the
     * preference and mClientId unchanged.
     */
    private void setClientId(String data) {
        try {
            OnePassLogger.d(CLASS_NAME, "setClientId()", "setClientId Start");
            JSONObject recvData = new JSONObject(data);
            JSONObject resultData = new JSONObject(recvData.getString("resultData"));

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(OnePassActivity.this);

            SharedPreferences.Editor editor = prefs.edit();
            String clientId = resultData.getString("loginId");

            editor.putString("clientId", clientId);
            editor.commit();
            OnePassLogger.d(CLASS_NAME, "setClientId()", "clientId : " + clientId);
            mClientId = clientId;
        } catch (JSONException e) {
            getLogger().debug(e.getMessage());
        }
        return;
    }

    /**
     * Sends only the svcTrId left by the latest doExecute. The commandId decides which confirm
     * case of mResHandler shows the server's message.
     */
    private void resultConfirm(String commandId) {
        OnePassContext context = new OnePassContext();
        context.setSvcTrId(mSvcTrId);

        String sendData = context.toJson();
        OnePassLogger.d(CLASS_NAME,"mConfirmUrl","mConfirmUrl"+mConfirmUrl);
        OnePassLogger.d(CLASS_NAME,"commandId","commandId"+commandId);
        HTTPRequest.response(this, mConfirmUrl, commandId, sendData, mResHandler);
    }

    /**
     * Builds the suffix appended to dialog messages. For example, 109 becomes "\n(error code :
     * 109)".
     */
    public static String getFormatErrorMsg(int errorcode) {
        return String.format("\n(error code : %d)", errorcode);
    }

    /**
     * Maps a result code to what happens next: some codes close the activity at once, some offer a
     * retry through a registration path, and some keep the user in the app by loading moveUrl. For
     * 101, 9003 and 241 the builder is never shown; the activity just finishes.
     */
    private void showDialog(String message, int type) {
        OnePassLogger.d(CLASS_NAME,"showDialog()","Error Type: "+type);
        OnePassLogger.d(CLASS_NAME,"showDialog()","Error Msg: "+message);
        String onepassTitle = "예시대학교 멀티인증";
        AlertDialog.Builder builder = new AlertDialog.Builder(OnePassActivity.this);

        switch (type) {
            case 101:
            case 9003:
            case 241:
                finish();
                break;
            case 109:
                // countReg decides between offering device initialisation (false) and user
                // initialisation (true) for code 109.
                if(!countReg) {
                    builder.setTitle(onepassTitle)
                            .setMessage(message + "\n단말 초기화 등록을 진행하시겠습니까?" + getFormatErrorMsg(type))
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The activity stays open while the request runs. Its reply
                                    // arrives on mResHandler, since the handler belongs to this
                                    // object.
                                    doExecute(OnePassConfig.TYPE_REG_INITDEVICE);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    builder.show();
                } else {
                    builder.setTitle(onepassTitle)
                            .setMessage(message + "\n사용자 초기화 등록을 진행하시겠습니까?"  + getFormatErrorMsg(type))
                            .setCancelable(false)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // finish() only schedules the close, so doExecute still runs
                                    // afterwards within this click.
                                    finish();
                                    doExecute(OnePassConfig.TYPE_REG_INITAUTHNR);
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    builder.show();
                }
                break;
            // The server wants a registration first, so OK sends a new TYPE_REG request and Cancel
            // closes the activity.
            case 110:
                builder.setTitle(onepassTitle)
                        .setMessage(message + "\n등록을 진행하시겠습니까?" + getFormatErrorMsg(type))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doExecute(OnePassConfig.TYPE_REG);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.show();
                break;
            // No fingerprint is enrolled on the device. OK leads to confirmClose, and choosing no
            // there leaves the activity open without sending a further request.
            case 239:
                builder.setTitle(onepassTitle)
                        .setMessage("디바이스 내 지문 등록이 안되어있습니다. 지문 등록이 필요합니다." + getFormatErrorMsg(type))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                confirmClose();
                            }
                        });
                builder.show();
                break;
            // A fingerprint was added to the device, so OK re-registers through device
            // initialisation and Cancel closes the activity.
            case 240:
                builder.setTitle(onepassTitle)
                        .setMessage("디바이스에 지문이 추가되어 재등록이 필요합니다.\n재등록 하시겠습니까?" + getFormatErrorMsg(type))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doExecute(OnePassConfig.TYPE_REG_INITDEVICE);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.show();
                break;
            // Too many attempts. The fixed message ignores both the server's message and the code,
            // and OK closes the activity.
            case 243:
                builder.setTitle(onepassTitle)
                        .setMessage("인증 횟수 초과로 다시 시도해주시기바랍니다.")
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                builder.show();
                break;
            // For these unsupported-device codes, the activity stays open and loads moveUrl
            // instead of closing.
            case 5:
            case 6026:
            case 6027:
            case 6029:
            case 9005:
                builder.setTitle(onepassTitle)
                        .setMessage(message + "\n" + "지원 가능한 단말이 아닙니다." + getFormatErrorMsg(type))
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadUrl(moveUrl);
                            }
                        });
                builder.show();
                break;
            // Any other code shows the message as it is, without the code suffix, and OK closes
            // the activity.
            default:
                builder.setTitle(onepassTitle)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                OnePassLogger.d(CLASS_NAME,"mResHandler1","message"+id);
                                finish();
                            }
                        });
                builder.show();
                break;
        }
    }

    /**
     * Unlike the coded default case, OK here loads moveUrl in this activity rather than closing
     * it. It serves the confirm replies and server errors, and the message may be null.
     */
    private void showDialog(String message) {
        String onepassTitle = "예시대학교 멀티인증";
        AlertDialog.Builder builder = new AlertDialog.Builder(OnePassActivity.this);
        builder.setTitle(onepassTitle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        OnePassLogger.d(CLASS_NAME,"mResHandler","message"+id);
                        loadUrl(moveUrl);
                    }
                });
        builder.show();
    }


    private void init_layout() {
    }

    /**
     * Copies the SDK's JsonWebToken to the clipboard and shows a toast; a missing or empty token
     * returns before either happens. Below Honeycomb (API 11), the older text-only clipboard is
     * used, because ClipData is not available there.
     */
    private void parseJWT(Bundle data) {
        String jwt = data.getString("JsonWebToken");
        if (jwt == null || jwt.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(jwt);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("onepass jwt", jwt);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(this, "received JWT(copy to clibboard)", Toast.LENGTH_LONG).show();
    }

    /**
     * On the one feed page, back is passed to the page's script by calling backFunctionName().
     * Elsewhere the web view goes back in its history, or the frame's remove() runs when there is
     * no history left. When there is no inner WebView, the whole frame web view is removed.
     */
    @Override
    protected void pressBack(){

        Log.d(TAG,"script1"+backFunctionName);
        FSPWebView fspWebView = getCurrentWebView();

        WebView web = fspWebView.getWebView();
        if(web != null){

            if(web.getUrl().equalsIgnoreCase("https://mobile.university.example/app/mobile/info/kFeedAlmMain.html") || web.getUrl().equalsIgnoreCase("https://mobile.university.example/app/mobile/info/kFeedAlmMain.html")){
                Log.d(TAG,"script2"+backFunctionName);
                loadJavascript(backFunctionName+"();");

            }else {
                if (web.canGoBack() == true) {
                    web.goBack();
                } else {
                    remove();
                }
            }
        }else{
            removeWebView();
        }
    }

    /**
     * Asks whether to close the app. Yes moves the task to the background, then finishes it and
     * removes it from the recent tasks list; no only dismisses the dialog.
     */
    public void confirmClose(){
        androidx.appcompat.app.AlertDialog.Builder d = new androidx.appcompat.app.AlertDialog.Builder(OnePassActivity.this);

        d.setMessage("앱을 종료하시겠습니까?");
        d.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveTaskToBack(true);
                finishAndRemoveTask();
            }
        }).setNegativeButton("아니요",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        d.show();
    }
}
