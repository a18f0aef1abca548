package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.processor.RegReq;
import com.dalleria.common.OPHandler;
import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpManager;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.lifecycle.IOPLifeCycleListener;
import com.dalleria.common.lifecycle.OPLifeCycle;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.touchen.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.common.KeyMaterialProvider;
import com.dalleria.touchen.onepass.sdk.common.QrParser;
import com.dalleria.touchen.onepass.sdk.common.SdkInitializer;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.touchen.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.touchen.onepass.sdk.structs.QrRequest;
import com.dalleria.touchen.onepass.sdk.tokenmanager.OnePassTokenDbHelper;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AuthKeyManager;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;
import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * <div lang="ko">원패스 SDK Manager 클래스</div>
 */
public class OnePassManager implements IOPLifeCycleListener {

    private static final String TAG = OnePassManager.class.getSimpleName();

    /**
     * <div lang="ko">Allowed AAID Count</div>
     */
    public static final String RESULT_ALLOWEDCOUNT = "allowedaaidcount";
    public static final String RESULT_ASMPROCESSSTATUS = "asmprocessstatus";
    /**
     * <div lang="ko">등록된 Public key </div>
     */
    public static final String RESULT_CERT_DER = "";
    public static final String RESULT_CERT_PEM = "";
    /**
     * <div lang="ko">결과코드</div>
     */
    public static final String RESULT_CODE = "resultCode";
    /**
     * <div lang="ko">결과 데이터(WebService 결과. XML-Parsing되거나 파라미터로 넘겨지는 것)</div>
     */
    public static final String RESULT_DATA = "resultData";
    public static final String RESULT_HTTP_OK = "";
    public static final String RESULT_ISSUPPORTEDDEVICE = "issupporteddevice";
    public static final String RESULT_JWT = "JsonWebToken";
    /**
     * <div lang="ko">Limit Target</div>
     */
    public static final String RESULT_LIMITTARGET = "limitTarget";
    /**
     * <div lang="ko">Local Fail Allow Count</div>
     */
    public static final String RESULT_LOCALFAILALLOWCNT = "localFailAllowCnt";
    /**
     * <div lang="ko">Local Fail Count </div>
     */
    public static final String RESULT_LOCALFAILCNT = "localFailCnt";
    /**
     * <div lang="ko">Local Fail Lock Time </div>
     */
    public static final String RESULT_LOCALFAILLOCKTIME = "localFailLockTime";
    /**
     * <div lang="ko">Local Fail Type</div>
     */
    public static final String RESULT_LOCALFAILTYPE = "localFailType";
    /**
     * <div lang="ko">Password Lock Start Date/ Radius Start Date</div>
     */
    public static final String RESULT_LOCKDT = "lockDt";
    /**
     * <div lang="ko">Password 는 Leftcount / Radius는 ReuseCount</div>
     */
    public static final String RESULT_LOCKSTATUS = "lockStatus";
    /**
     * <div lang="ko">결과 텍스트</div>
     */
    public static final String RESULT_MSG = "resultMsg";
    /**
     * <div lang="ko">multi sign data</div>
     */
    public static final String RESULT_MULTISIGNDATA = "multiSignData";
    /**
     * <div lang="ko">multi sign data (Parcelable)</div>
     */
    public static final String RESULT_MULTISIGNDATA_PARCELABLE = "multiSignDataParcelable";
    /**
     * <div lang="ko">multi sign data : signed data</div>
     */
    public static final String RESULT_MULTISIGNEDDATA_SIGNEDDATA = "signedData";
    /**
     * <div lang="ko">multi sign data : signReqId</div>
     */
    public static final String RESULT_MULTISIGNEDDATA_SIGNREQID = "signReqId";
    /**
     * <div lang="ko">multi sign data : signType</div>
     */
    public static final String RESULT_MULTISIGNEDDATA_SIGNTYPE = "signType";
    public static final short RESULT_OK = 1200;
    public static final String RESULT_P7SIGNEDDATA = "p7SignedData";
    public static final String RESULT_P7SIGNEDDATALIST = "p7SignedDataList";
    public static final String RESULT_PDFSIGNEDDATA = "PDFSignedData";
    public static final String RESULT_PDFSIGNEDDATALIST = "PDFSignedDataList";
    /**
     * <div lang="ko">팝업에 표기될 plain data</div>
     */
    public static final String RESULT_PLAINDATA = "plainData";
    public static final String RESULT_PLAINDATALIST = "plainDataList";
    /**
     * <div lang="ko">RA 에 해당되는 DB 의 광역이탈 허용 카운트</div>
     */
    public static final String RESULT_RVALUE = "RValue";
    public static final String RESULT_SECURETOKEN = "securetoken";
    /**
     * <div lang="ko">인증결과 sessionkey</div>
     */
    public static final String RESULT_SESSIONKEY = "sessionKey";
    /**
     * <div lang="ko">Supported AAID</div>
     */
    public static final String RESULT_SUPPORTEDAAIDS = "supportedaaids";
    /**
     * <div lang="ko">앱에서 생성 된 transaction uid</div>
     */
    public static final String RESULT_TRANID = "";
    /**
     * <div lang="ko">transaction content</div>
     */
    public static final String RESULT_TRANSACTIONCONTENT = "transactionContent";
    /**
     * <div lang="ko">bg color - 투명색</div>
     */
    public static final int BACKGROUND_TRANSPARENT = -1;
    /**
     * <div lang="ko">bg color - 약투명색</div>
     */
    public static final int BACKGROUND_TRANSLUCENT = -2;
    /**
     * <div lang="ko">bg color - 하얀 배경</div>
     */
    public static final int BACKGROUND_DEFAULT = 0;
    /**
     * <div lang="ko">생체 종류 - 지문인증기 타입임을 알려주는 값</div>
     */
    public static final String AUTHENTICATOR_FINGERPRINT = "Fingerprint";
    /**
     * <div lang="ko">생체 종류 - 홍채인증기 타입임을 알려주는 값</div>
     */
    public static final String AUTHENTICATOR_IRIS = "Iris";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_REG_1 = "";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_DREG_2 = "";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_AUTH_3 = "";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_CHANGE_4 = "";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_REGCONFIRM_5 = "";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_REREG_6 = "";
    /**
     * <div lang="ko">업무코드 번호, multiplex 인증기 사용시 사용</div>
     */
    public static final String BIZ_SIMPLE_AUTH_7 = "";
    /**
     * <div lang="ko">asm 상태 - 인증 시작시점</div>
     */
    public static final int ASM_STATUS_AUTH_START = 1;
    /**
     * <div lang="ko">asm 상태 - 인증 성공시점</div>
     */
    public static final int ASM_STATUS_AUTH_SUCCESS = 2;
    /**
     * <div lang="ko">asm 상태 - 인증 실패시점</div>
     */
    public static final int ASM_STATUS_AUTH_FAIL = 3;
    /**
     * <div lang="ko">asm 상태 - 등록 시작시점</div>
     */
    public static final int ASM_STATUS_REG_START = 4;
    /**
     * <div lang="ko">asm 상태 - 등록 성공시점</div>
     */
    public static final int ASM_STATUS_REG_SUCCESS = 5;
    /**
     * <div lang="ko">asm 상태 - 등록 실패시점</div>
     */
    public static final int ASM_STATUS_REG_FAIL = 6;
    public static final String APPEND_RESULT_CODE = "APPENDRESULT";
    public static final String APPEND_RESULT_MSG = "APPENDMESSAGE";
    private static final String WHAT_KEY = "WHAT";
    private static pendingData currentRequest = null;
    private static final int MSG_REQUEST = 10000;
    private static final int MSG_REGISTRATION = 10001;
    private static final int MSG_SUPPORT_CHECK = 10002;
    private static final int MAX_DATA_SIZE = 239;
    private static Map<String, Object> pendingRequests = null;
    private static boolean busy = false;
    private static boolean lightStatusBar = false;
    private static int statusBarColor = 0;
    private static int navigationBarColor = 0;
    private static boolean lightNavigationBar = false;
    private static boolean deviceIdForAppToApp = false;
    private static SSLSocketFactory sslSocketFactory = null;
    private static OPHandler pushResponseHandler = new PushHandler();
    static int pushWhat = -1;
    static Context appContext = null;
    static Handler pushHandler = null;
    String userId;
    String clientId;
    String deviceSecret;
    String topsUrl;
    String uniqueId;
    Context context;
    Handler responseHandler = null;
    int progressResId;
    byte[][] plainDataToCompare = null;
    boolean plainDataVisible = false;
    String plainDataCharset = "UTF-8";
    String asmTranId = null;
    boolean customViewEnabled = false;
    OPLifeCycle lifeCycle = null;
    String verifyType = null;
    Boolean plainDataRequested = false;
    ProcessController processController = null;
    private OPHandler httpHandler = new ResponseHandler(this);
    private OPHandler messageHandler = new MessageHandler(this);

    /**
     * <div lang="ko">OnePassManager 생성자</div>
     * @param context <div lang="ko">컨텍스트</div>
     */
    public OnePassManager(Context context) {
        OnePassLogger.d(TAG, "OnePassManager", RegReq.unscramble(""));
        OnePassLogger.i(TAG, "OnePassManager", op_oa.G("") + context.getClass());
        this.context = context;

        setBusy(false);

        SdkConfig.setPackageName(this.context.getPackageName());

        lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(TAG, "OnePassManager", RegReq.unscramble(""));
    }

    /**
    * <div lang="ko">OnePassManager 생성자 (응답 핸들러 지정)</div>
    *
    * @param responseHandler <div lang="ko">응답 핸들러</div>
    * @param context <div lang="ko">컨텍스트</div>
    */
    public OnePassManager(Context context, Handler responseHandler) {
        OnePassLogger.d(TAG, "OnePassManager", RegReq.unscramble(""));
        OnePassLogger.i(TAG, "OnePassManager", op_oa.G("") + context.getClass());
        this.context = context;

        this.responseHandler = responseHandler;
        progressResId = 0;

        setBusy(false);

        SdkConfig.setPackageName(this.context.getPackageName());

        lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(TAG, "OnePassManager", RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">one touch 사용 여부 설정</div>
     * @param use <div lang="ko">사용 여부</div>
     */
    public static void setOneTouch(boolean  use) {
        SdkConfig.setOneTouch(use);
    }

    /**
     * <div lang="ko">OnePassManager 자원 해제</div>
     */
    public void release() {
        OnePassLogger.d(TAG, "release", RegReq.unscramble(""));
        clearState();

        OnePassLogger.d(TAG, "release", op_oa.G(""));
    }

    private void clearState() {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        /* 일 처리 중임을 나타내는 flag */
        setBusy(false);

        this.context = null;
        this.responseHandler = null;
        if (processController != null) {
            processController.close();
            processController = null;
        }
        SdkConfig.setAllowedAaids(null);
        SdkConfig.setAuthInfo(null);
        SdkConfig.setUiHelper(null);

        SdkInitializer.releaseResources();
        RaonUtil.Release();
        if (pendingRequests != null) {
            if (pendingRequests.size() <= 0) {
                pendingRequests.clear();
            }
            pendingRequests = null;
        }
        uniqueId = "";

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));


    }
    
    /**
     * <div lang="ko">삼성 패스 앱 정보 설정</div>
     * @param appID <div lang="ko">앱 id</div>
     * @param certHash <div lang="ko">인증서 hash</div>
     */
    public static void setInfoSamsungPass(String appID, String certHash) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + appID);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + certHash);
        AdditionalSPassResponseContext.setAppId(appID);
        AdditionalSPassResponseContext.setAppCertHash(certHash);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">Caller 에 해당되는 Response Handler(콜백 핸들러)를 저장한다.</div>
     * @param responseHandler <div lang="ko">핸들러</div>
     */
    public void setResponseHandler(Handler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * <div lang="ko">초기화 관련값을 입력하는 함수</div>
     * @param topsUrl <div lang="ko">tops url</div>
     * @param clientId <div lang="ko">client id</div>
     * @param deviceSecret <div lang="ko">device secret</div>
     */
    public void setInitInfo(String topsUrl, String clientId, String deviceSecret) {
        setInitValues(topsUrl, clientId, deviceSecret, "");
    }

    /**
     * <div lang="ko">초기화 관련값을 입력하는 함수</div>
     * @param topsUrl <div lang="ko">tops url</div>
     * @param clientId <div lang="ko">client id</div>
     * @param deviceSecret <div lang="ko">device secret</div>
     * @param userId <div lang="ko">사용자 id</div>
     */
    public void setInitInfo(String topsUrl, String clientId, String deviceSecret, String userId) {
        setInitValues(topsUrl, clientId, deviceSecret, userId);
    }

    /**
     * <div lang="ko">초기화 관련 값 설정하는 함수</div>
     * @param topsUrl <div lang="ko">tops url</div>
     * @param clientId <div lang="ko">client id</div>
     * @param deviceSecret <div lang="ko">device secret</div>
     * @param userId <div lang="ko">사용자 id</div>
     */
    private void setInitValues(String topsUrl, String clientId, String deviceSecret, String userId) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + topsUrl);
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + clientId);
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G(""));
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + userId);

        this.topsUrl = topsUrl;
        this.clientId = clientId;
        this.deviceSecret = deviceSecret;
        this.userId = userId;
        uniqueId = "";
        
        SdkConfig.setClientId(this.clientId);
        SdkConfig.setDeviceSecret(this.deviceSecret);
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

    }

    /**
     * <div lang="ko">tops url 을 설정한다.</div>
     * @param topsUrl <div lang="ko">tops url</div>
     */
    public void setTopsUrl(String topsUrl) { this.topsUrl = topsUrl; }

    /**
     * <div lang="ko">커스텀 뷰 사용 여부 설정</div>
     * @param enable <div lang="ko">커스텀 뷰 사용 여부</div>
     */
    public void enableCustomView(boolean enable) { customViewEnabled = enable; }

    /**
     * <div lang="ko">UAF request 주소를 설정한다.</div>
     * @param url <div lang="ko">UAF request 주소</div>
     */
    public static void SetUAFRequestPath(String url)
    {
        ResponseUrlProvider.setUafRequestPath(url);
    }

    /**
     * <div lang="ko">인증결과를 서버에 전달할 주소를 설정한다.</div>
     * @param url <div lang="ko">인증결과 서버전달 주소</div>
     */
    public static void SetUAFResponsePath(String url)
    {
        ResponseUrlProvider.setUafResponsePath(url);
    }

    /**
     * <div lang="ko">Device 등록/해제를 서버에 전달할 주소를 설정한다.</div>
     * @param url <div lang="ko">Device 등록/해제 서버전달 주소</div>
     */
    public static void SetDeviceBizRequestPath(String url)
    {
        ResponseUrlProvider.setDeviceBizPath(url);
    }

    /**
     * <div lang="ko">Device 이외 Biz 정보를 서버에 전달할 주소를 설정한다.</div>
     * @param url <div lang="ko">Biz 정보 서버전달 주소</div>
     */
    public static void SetBizRequestPath(String url)
    {
        ResponseUrlProvider.setBizPath(url);
    }

    /**
     * <div lang="ko">token request 주소를 설정한다.</div>
     * @param url <div lang="ko">token request 주소</div>
     */
    public static void SetTokenRequestPath(String url)
    {
        ResponseUrlProvider.setTokenPath(url);
    }

    /**
     * <div lang="ko">사용자 id 를 설정하는 함수(초기 설정 시 설정할 수 있다)</div>
     * @param id <div lang="ko">사용자 id</div>
     */
    public void setUserID(String id) {
        userId = id;
    }

    /**
     * <div lang="ko">progress bar 에 해당되는 리소스아이디 설정</div>
     * @param resID <div lang="ko">다이얼로그 리소스 아이디</div>
     */
    public void setProgressResID(int resID) {
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + resID);
        progressResId = resID;
    }

    public void setPlainDataToCompare(byte[][] value) {
        plainDataToCompare = value;
    }

    /**
     * <div lang="ko">전자서명 생성 시 추가 서명 평문 데이터 설정</div>
     * @param value <div lang="ko">추가 서명 평문 데이터</div>
     */
    public void setPlainDataToCompare(byte[] value) {
        plainDataToCompare = new byte[1][];
        plainDataToCompare[0] = value;
    }

    /**
     * <div lang="ko">사용자 ID 를 설정하는 함수(초기 설정 시 설정할 수 있다)</div>
     * @param uid <div lang="ko">사용자 id</div>
     */
    public void setUID(String uid) {
        uniqueId = uid;
    }

    /**
     * <div lang="ko">팝업 title 설정</div>
     * @param title <div lang="ko">팝업 title</div>
     */
    public static void SetPopupTitle(String title) {
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + title);
        SdkConfig.setPopupTitle(title);
    }

    /**
     * <div lang="ko">앱에 설정한 테마(Theme)를 팝업에 적용하는 함수</div>
     * @param value <div lang="ko">값</div>
     */
    public static void SetPopupTheme(int value){
        SdkConfig.setPopupTheme(value);

    }

    /**
     * <div lang="ko">App ID 를 가져오는 함수</div>
     * @param context <div lang="ko">컨텍스트</div>
     * @return <div lang="ko">app id</div>
     */
    public static String GetAppID(Context context) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        String facetId = null;

        try {
            facetId = UAFFacetID.getFacetId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return facetId;
    }
    /**
     * <div lang="ko">Device Id 를 가져오는 함수</div>
     * @param context <div lang="ko">컨텍스트</div>
     * @return <div lang="ko">device id</div>
     */
    public static String GetDeviceID(Context context){
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return SdkConfig.getDeviceId(context);
    }

    /**
     * <div lang="ko">Device Id 를 가져오는 함수에 대한 동작을 설정하는 함수(false: 패스 앱에서 생성한 Device ID 사용, true: 앱 고유의 값을 이용)</div>
     * @param enable <div lang="ko">false: 패스 앱에서 생성한 Device ID 사용, true: 앱 고유의 값을 이용</div>
     */
    public static void SetDeviceIDForAppToApp(boolean enable){
        deviceIdForAppToApp = enable;
    }

    /**
     * <div lang="ko">Device Id 를 가져오기 위한 설정된 값을 확인하는 함수</div>
     * @return <div lang="ko">false: 패스 앱에서 생성한 Device ID 사용, true: 앱 고유의 값을 이용</div>
     */
    public static boolean GetDeviceIDForAppToApp(){
        return deviceIdForAppToApp;
    }
    /**
     * <div lang="ko">app 및 SDK 팝업 내부에서 사용하는 폰트를 지정한다.getAssets() 을 사용하여 font 경로를 생성하여 넣어주면 된다.</div>
     * @param typeface <div lang="ko">typeface</div>
     * @param typefaceSecondary <div lang="ko">typefaceSecondary</div>
     */
    public static void SetFont(Typeface typeface, Typeface typefaceSecondary) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        SdkConfig.setPrimaryTypeface(typeface);
        SdkConfig.setSecondaryTypeface(typefaceSecondary);
    }

    /**
     * <div lang="ko">Icon 이미지의 백그라운드를 SDK 내부에서 변경설정하는 함수. displayMode = 0 일때(하얀 백그라운드, Default 값), -1(지정 배경 없이 테두리만 존재), -2(약간 투명한 백그라운드)</div>
     *
     * @param displayMode <div lang="ko">화면 처리 mode</div>
     */
    @SuppressWarnings("unused")
    private static void applyDisplayMode(int displayMode) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        SdkConfig.setDisplayMode(displayMode);
    }

    /**
     * <div lang="ko">verify type 을 설정하는 함수</div>
     * @param verifyType <div lang="ko">verify type</div>
     */
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * <div lang="ko">Push Id 를 설정하는 함수</div>
     * @param id <div lang="ko">Push id</div>
     */
    public static void SetPushID(String id) {
        SdkConfig.setPushId(id);
    }

    /**
     * <div lang="ko">일반 request</div>
     * @param data <div lang="ko">tops 에서 전달 받은 data(rawData)</div>
     * @param whatResult <div lang="ko">결과 what (callback 핸들러)</div>
     * @return <div lang="ko">return code</div>
     */
    public int request(String data, int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        if (data == null || data.isEmpty()) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

            return 6028;
        }

        if (responseHandler == null) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

            return 6028;
        }

        int ret = sendRequestMessage(data, -1, whatResult);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        return ret;
    }

    /**
     * <div lang="ko">push 로 전달 받은 bundle 로 request</div>
     * @param bundle <div lang="ko">번들</div>
     * @param whatResult <div lang="ko">결과 what (callback 핸들러)</div>
     * @return <div lang="ko">return code</div>
     */
    public int requestByPush(Bundle bundle, int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        if (bundle == null) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

            return 6028;
        }

        if (responseHandler == null) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

            return 6028;
        }

        String data = bundle.getString("");

        topsUrl = bundle.getString(op_oa.G(""));

        int ret = sendRequestMessage(data, -1, whatResult);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return ret;
    }

    /**
     * <div lang="ko">QR 코드 request</div>
     * @param qrString <div lang="ko">QR string</div>
     * @param whatResult <div lang="ko">결과 what (callback 핸들러)</div>
     * @return <div lang="ko">return code</div>
     */
    public int requestByQR(String qrString, int whatResult) {

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + whatResult);

        int ret = 6028;

        if (qrString == null || qrString.isEmpty()) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return ret;
        }

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + qrString);

        if (responseHandler == null) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return ret;
        }

        try {
            QrRequest qrRequestData = QrParser.parseQr(qrString);

            topsUrl = qrRequestData.url;

            ret = sendRequestMessage(qrRequestData.data, -1, whatResult);
        } catch (OPException e) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble("") + e.getMessage());
            ret = e.getCode();
        }

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        return ret;
    }

    /**
     * <div lang="ko">plain data 획득 request</div>
     * @param data <div lang="ko">tops 에서 전달 받은 data(rawData)</div>
     * @param whatResult <div lang="ko">결과 what (callback 핸들러)</div>
     * @return <div lang="ko">return code</div>
     */
    public int getPlainData(String data, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        if (data == null || data.isEmpty()) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6028;
        }

        if (responseHandler == null) {
            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6028;
        }

        int ret = sendRequestMessage(data, 7, whatResult);

        {
            plainDataRequested = true;
        }

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return ret;
    }

    /**
     * <div lang="ko">request Bundle 만들어서 넘기는 함수</div>
     * @param data <div lang="ko">데이터</div>
     * @param option <div lang="ko">옵션</div>
     * @param whatResult <div lang="ko">결과 what</div>
     * @return <div lang="ko">return code</div>
     */
    private int sendRequestMessage(String data, int option, int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        RaonUtil.checkTimeStart(op_oa.G(""));
        RaonUtil.checkTimeStart(RegReq.unscramble(""));

        /* 일 처리 중일때, busy 에러 리턴*/
        if (isBusy()) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return 6073;
        }

        /* 일 처리 중임을 나타내는 flag */
        setBusy(true);

        /* Handler 호출 결과값을 받기 위해서는 번들형태로 데이터를 넘겨줘야 한다.*/
        Bundle bundle = new Bundle();
        bundle.putString(op_oa.G(""), data);
        bundle.putInt(RegReq.unscramble(""), option);
        bundle.putInt(WHAT_KEY, whatResult);

        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_REQUEST; /* 일 처리를 나타내는 what 값 */
        msg.setData(bundle); /* 번들객체에 데이터 담기 */

        messageHandler.sendMessage(msg); /* 메시지 전송 */

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        return RESULT_OK;
    }

    /**
     * <div lang="ko">registration Bundle 만들어서 넘기는 함수</div>
     * @param serviceTranId <div lang="ko">서비스 tran id</div>
     * @param callerName <div lang="ko">호출자 이름</div>
     * @param rawData <div lang="ko">데이터</div>
     * @param extras <div lang="ko">추가 정보 bundle</div>
     * @param whatResult <div lang="ko">결과 what</div>
     * @return <div lang="ko">return code</div>
     */
    private int sendRegistrationMessage(String serviceTranId, String callerName, String rawData, Bundle extras, int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + serviceTranId);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + callerName);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + rawData);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + extras);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + whatResult);

        /* 일 처리 중일때, busy 에러 리턴*/
        if (isBusy()) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return 6073;
        }

        /* 일 처리 중임을 나타내는 flag */
        setBusy(true);

        /* Handler 호출 결과값을 받기 위해서는 번들형태로 데이터를 넘겨줘야 한다.*/
        Bundle bundle = new Bundle();
        bundle.putString(op_oa.G(""), serviceTranId);
        bundle.putString(RegReq.unscramble(""), callerName);
        bundle.putString(op_oa.G(""), rawData);
        bundle.putBundle(RegReq.unscramble(""), extras);
        bundle.putInt(WHAT_KEY, whatResult);

        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_REGISTRATION; /* 일 처리를 나타내는 what 값 */
        msg.setData(bundle); /* 번들객체에 데이터 담기 */

        messageHandler.sendMessage(msg); /* 메시지 전송 */

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        return RESULT_OK;
    }

    /**
     * <div lang="ko">register request</div>
     * @param what <div lang="ko">what</div>
     * @param key <div lang="ko">key</div>
     * @return <div lang="ko">key</div>
     */
    private String registerRequest(int what, String key) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + what);

        if (pendingRequests == null) {
            pendingRequests = new HashMap<String, Object>();
        }

        if (key == null || key.isEmpty()) {
            KeyMaterialProvider kmp = new KeyMaterialProvider();
            key = kmp.generateId();
        }
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + key);

        pendingData pending = new pendingData(responseHandler, what);
        pendingRequests.put(key, pending);
        currentRequest = pending;

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return key;
    }

    /**
     * <div lang="ko">request</div>
     * @param key <div lang="ko">key</div>
     * @param doLock <div lang="ko">가져온 후 삭제 여부</div>
     * @return <div lang="ko">결과</div>
     */
    private static pendingData takeRequest(String key, boolean doLock) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        if(pendingRequests == null){
            OnePassLogger.w(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

            return currentRequest;
        }

        pendingData pd = (pendingData)pendingRequests.get(key);
        if (doLock) {
            pendingRequests.remove(key);
        }

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return pd;
    }

    /**
     * <div lang="ko">App 으로 응답하는 함수</div>
     * @param key <div lang="ko">key</div>
     * @param bundle <div lang="ko">bundle</div>
     */
    public static void ResponseToApp(String key, Bundle bundle) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + key);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + bundle);

        SdkConfig.setDisplayName(null);
        setBusy(false);

        pendingData pd = OnePassManager.takeRequest(key, true);

        currentRequest = null;

        if (!(pd instanceof pendingData)) {
            OnePassLogger.w(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return;
        }
        Handler nHandler = pd.handler;
        Message respMsg = nHandler.obtainMessage();

        respMsg.setData(bundle);
        respMsg.what = pd.what;

        nHandler.sendMessage(respMsg); /* 메시지 전송 */

        RaonUtil.checkTimeEnd(op_oa.G(""));

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

    }

    /**
     * <div lang="ko">일반 등록</div>
     * @param serviceTranId <div lang="ko">서비스 tran id</div>
     * @param callerName <div lang="ko">호출자 이름</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return 값</div>
     */
    public int registration(String serviceTranId, String callerName, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        Bundle extra = null;

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return sendRegistrationMessage(serviceTranId, callerName, "", extra, whatResult);
    }

    /**
     * <div lang="ko">일반 인증</div>
     * @param serviceTranId <div lang="ko">서비스 tran id</div>
     * @param callerName <div lang="ko">호출자 이름</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return 값</div>
     */
    public int authentication(String serviceTranId, String callerName, int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        Bundle extra = null;

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        return sendRegistrationMessage(serviceTranId, callerName, "", extra, whatResult);
    }

    /**
     * <div lang="ko">일반 해지</div>
     *
     * @param serviceTranId <div lang="ko">서비스 tran id</div>
     * @param callerName <div lang="ko">호출자 이름</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return 값</div>
     */
    public int deregistration(String serviceTranId, String callerName, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        Bundle extra = null;

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return sendRegistrationMessage(serviceTranId, callerName, "", extra, whatResult);
    }

    /**
     * <div lang="ko">등록 전문이나 인증 전문에서 사용하기 위한 서비스트랜잭션ID를 생성하는 함수</div>
     * @return <div lang="ko">서비스 tran id</div>
     */
    public String getServiceTranId() {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        // 서비스 트랜 아이디를 생성
        KeyMaterialProvider kmp = new KeyMaterialProvider();

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return kmp.generateId();
    }

    /**
     * <div lang="ko">AAID 정보를 이용하여 해당 정보에 대한 Supported Device 여부를 확인</div>
     * @param aaids <div lang="ko">확인할 AAID 목록</div>
     * @param policy <div lang="ko">결과 what (callback 핸들러)</div>
     * @return <div lang="ko">return 값</div>
     */
    public int isSupportedDevice(String[] aaids, int policy) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        if (aaids == null || aaids.length <= 0 || policy < 0) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

            return 6028;
        }

        /* 일 처리 중일때, busy 에러 리턴*/
        if (isBusy()) {
            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return 6073;
        }

        /* 일 처리 중임을 나타내는 flag */
        setBusy(true);

        /* Handler 호출 결과값을 받기 위해서는 번들형태로 데이터를 넘겨줘야 한다.*/
        Bundle bundle = new Bundle();
        bundle.putStringArray(op_oa.G(""), aaids);
        bundle.putInt(WHAT_KEY, policy);

        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_SUPPORT_CHECK; /* 일 처리를 나타내는 what 값 */
        msg.setData(bundle); /* 번들객체에 데이터 담기 */

        messageHandler.sendMessage(msg); /* 메시지 전송 */

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
        return RESULT_OK;
    }

    /**
     * <div lang="ko">Device 정보를 서버에 업데이트하는 static function</div>
     * @param context <div lang="ko">컨텍스트</div>
     * @param responseHandler <div lang="ko">응답 핸들러</div>
     * @param what <div lang="ko">결과</div>
     * @param pushURL <div lang="ko">푸쉬 url</div>
     */
    public static void UpdateDeviceInfo(Context context, Handler responseHandler, int what, String pushURL) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        RegistrationPush("", context, responseHandler, what, pushURL);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

    }

    /**
     * <div lang="ko">Push ID 등 장치 정보를 서버에 업데이트하기 위한 flow request 생성</div>
     * @param pUrl <div lang="ko">push id</div>
     * @param what <div lang="ko">결과</div>
     */
    public void registrationPush(String pUrl, int what) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + pUrl);
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + what);

        pushWhat = what;

        DeviceInfoUpdateContext deviceInfoUpdateContext = new DeviceInfoUpdateContext();

        deviceInfoUpdateContext.init(context);
        deviceInfoUpdateContext.setPushId(pUrl);

        String blockData = deviceInfoUpdateContext.toJSON();

        if (blockData != null && !blockData.isEmpty()) {
            RaonHttpRequest.response(context, ResponseUrlProvider.getDeviceBizUrl(), RegReq.unscramble(""), blockData, httpHandler);
        }

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">Push ID 등 장치 정보를 서버에 업데이트하기 위한 flow request 생성, static function</div>
     * @param pUrl <div lang="ko">push id</div>
     * @param context <div lang="ko">컨텍스트</div>
     * @param responseHandler <div lang="ko">응답 핸들러</div>
     * @param what <div lang="ko">결과</div>
     * @param pushURL <div lang="ko">푸쉬 url</div>
     */
    public static void RegistrationPush(String pUrl, Context context, Handler responseHandler, int what, String pushURL) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + pUrl);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + what);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + pushURL);

        appContext = context;
        pushHandler = responseHandler;
        pushWhat = what;

        DeviceInfoUpdateContext deviceInfoUpdateContext = new DeviceInfoUpdateContext();

        deviceInfoUpdateContext.init(context);
        deviceInfoUpdateContext.setPushId(pUrl);

        String blockData = deviceInfoUpdateContext.toJSON();

        if (blockData != null && !blockData.isEmpty()) {
            RaonHttpRequest.response(context, pushURL+ResponseUrlProvider.getDeviceBizPath(), op_oa.G(""), blockData, pushResponseHandler);
        }

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
    }

    /**
     * <div lang="ko">Caller의 Push ID 등 장치 정보를 서버에 업데이트하기 위한 flow request 생성</div>
     * @param what <div lang="ko">결과 what</div>
     */
    public void updateDeviceInfo(int what) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + what);

        registrationPush("", what);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

    }

    /**
     * <div lang="ko">취소 팝업 수행 옵션 설정</div>
     * @param enable <div lang="ko">가능여부</div>
     */
    public static void EnableCancelPopup(boolean enable) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + enable);

        ResponseUrlProvider.setCancelPopupEnabled(enable);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">백KEY 사용 여부를 설정하는 함수</div>
     * @param enable <div lang="ko">백KEY 사용 여부</div>
     */
    public static void EnableBackKey(boolean enable) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + enable);

        ResponseUrlProvider.setBackKeyEnabled(enable);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

    }

    /**
     * <div lang="ko">self permission 체크 여부를 설정하는 함수</div>
     * @param enable <div lang="ko">self permission 체크 여부</div>
     */
    public static void SetCheckSelfPermission(boolean enable) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + enable);

        ResponseUrlProvider.setSelfPermissionCheck(enable);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">원패스 로그파일을 생성할 수 있도록 설정한다. true인 경우 원패스는 로그를 디바이스에 생성하며, false인 경우 로그를 생성하지 않는다.</div>
     * @param writable <div lang="ko">쓸 수 있는지 여부</div>
     */
    public static void SetWriteableLog(boolean writable){
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OPLoggerManager.SetIsWritableLog(writable);

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">원패스 로그파일을 생성할 수 있도록 설정한다. true인 경우 원패스는 로그를 디바이스에 생성하며, false인 경우 로그를 생성하지 않는다.</div>
     * @param writable <div lang="ko">쓸 수 있는지 여부</div>
     * @param logPath <div lang="ko">로그파일을 쓰기를 원하는 경로 설정(ex:/sdcard/)</div>
     */
    public static void SetWriteableLog(boolean writable, String logPath){
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OPLoggerManager.SetIsWritableLog(writable);
        ResponseUrlProvider.setLogPath(logPath);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
    }

    /**
     * <div lang="ko">FIDO Server SSL 인증서 검사 여부.</div>
     * @param verify <div lang="ko">검증 여부</div>
     * @deprecated 사용하지 않음
     */
    @Deprecated
    public static void SetVerifyServerCertChain(boolean verify) {
    }

    /**
     * <div lang="ko">FIDO Server SSL 인증서 검사 여부.</div>
     * @param verify <div lang="ko">검증 여부</div>
     * @param certIn <div lang="ko">검증서 Internal CA</div>
     * @deprecated 사용하지 않음
     */
    @Deprecated
    public static void SetVerifyServerCertChain(boolean verify, byte[] certIn) {
    }

    public static void SetCACertificate(byte[] certificate) {
        SdkConfig.setCaCertificate(certificate);
    }

    /**
     * <div lang="ko">Host name 검사 설정</div>
     * @param hostName <div lang="ko">Check할 Host Name</div>
     */
    public static void SetVerifyHostName(String hostName) {
        ResponseUrlProvider.setVerifyHostName(hostName);
    }

    /**
     * <div lang="ko">SDK version return</div>
     * @return <div lang="ko">buildversion</div>
     */
    public static String GetVersion() {
        return "";
    }

    /**
     * <div lang="ko">byte array 토큰 저장</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param extras <div lang="ko">추가 정보</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    public int saveTokenByteArray(String svcId, byte[] extras, int whatResult) {
        return saveTokenBytes(svcId, extras, 2, whatResult);
    }

    /**
     * <div lang="ko">토큰 저장</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param extras <div lang="ko">추가 정보</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    public int saveToken(String svcId, String extras, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        byte[] byteExtra;

        if (svcId == null || svcId.length() <= 0) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6028;
        }

        int detailErrCode = lookupTokenStatus(svcId);

        // 6041: 토큰이 이미 존재함
        if (detailErrCode == 6041) {
            OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G(""));
        }

        try {
            byteExtra = extras.getBytes(AuthKeyManager.charsetName);
        } catch (Exception e) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G("") + e.getMessage());

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6039;
        }

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return saveTokenBytes(svcId, byteExtra, 1, whatResult);
    }

    /**
     * <div lang="ko">saveTokenBytes</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param extras <div lang="ko">추가 정보</div>
     * @param flag <div lang="ko">type</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    private int saveTokenBytes(String svcId, byte[] extras, int flag, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        if (svcId == null || svcId.length() <= 0) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6028;
        }

        int detailErrCode = lookupTokenStatus(svcId);

        // 6041: 토큰이 이미 존재함
        if (detailErrCode == 6041) {
            OnePassLogger.i(TAG, RegReq.unscramble(""),
                    op_oa.G(""));
        }

        if (extras.length > MAX_DATA_SIZE) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.e(TAG, RegReq.unscramble(""),
                    op_oa.G("") + extras.length);

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6049;
        }

        int ret = RESULT_OK;

        AuthKeyManager am = new AuthKeyManager(context);

        try {
            am.registerKey(svcId, extras);
        } catch (OPException e) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G("") + e.getMessage());

            ret = e.getCode();
        }

        if (ret != RESULT_OK) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G("") + ret);

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return ret;
        }

        KeyMaterialProvider kmp = new KeyMaterialProvider();
        String serviceTranId = kmp.generateId();
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + serviceTranId);

        AuthKeyManager.setAccount(svcId, flag);

        ret = sendRegistrationMessage(serviceTranId, "", "", null, whatResult);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return ret;
    }

    /**
     * <div lang="ko">토큰 조회</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    public int getToken(String svcId, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return getTokenInternal(svcId, 1, whatResult);
    }

    /**
     * <div lang="ko">byte array 토큰 조회</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    public int getTokenByteArray(String svcId, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return getTokenInternal(svcId, 2, whatResult);
    }

    /**
     * <div lang="ko">토큰 조회</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param flag <div lang="ko">type</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    private int getTokenInternal(String svcId, int flag, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + svcId);
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + flag);
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + whatResult);

        int ret = 6028;

        if (svcId == null || svcId.length() <= 0) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return ret;
        }

        int detailErrCode = lookupTokenStatus(svcId);

        // 6042: 토큰이 존재하지 않음
        if (detailErrCode == 6042) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return 6042;
        }

        KeyMaterialProvider kmp = new KeyMaterialProvider();
        String serviceTranId = kmp.generateId();
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + serviceTranId);
        AuthKeyManager.setAccount(svcId, flag);

        ret = sendRegistrationMessage(serviceTranId, "", RegReq.unscramble(""), null, whatResult);
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        return ret;
    }

    /**
     * <div lang="ko">deleteToken</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @param whatResult <div lang="ko">결과</div>
     * @return <div lang="ko">return code</div>
     */
    public int deleteToken(String svcId, int whatResult) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        int ret = 6028;

        if (svcId == null || svcId.isEmpty()) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return ret;
        }

        if (isBusy()) {
            return 6073;
        }

        AuthKeyManager am = new AuthKeyManager(context);
        am.clearAccount(svcId);

        KeyMaterialProvider kmp = new KeyMaterialProvider();
        String serviceTranId = kmp.generateId();
        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + serviceTranId);

        Bundle bundle = new Bundle();
        bundle.putString(RegReq.unscramble(""), svcId);

        ret = sendRegistrationMessage(serviceTranId, "", op_oa.G(""), bundle, whatResult);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
        return ret;
    }

    /**
     * <div lang="ko">토큰 존재 여부 확인</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @return <div lang="ko">return code</div>
     */
    public int checkToken(String svcId) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + svcId);

        int ret = 6028;
        try {
            if (svcId == null || svcId.length() <= 0) {
                OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G(""));

                OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
                return ret;
            }

            ret = lookupTokenStatus(svcId);

            OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
            return ret;

        } catch (Exception e) {
            OnePassLogger.e(TAG, RegReq.unscramble(""), op_oa.G("") + e.getMessage());
            ret = 6039;
        }

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
        return ret;

    }

    /**
     * <div lang="ko">토큰 존재 여부 확인</div>
     * @param svcId <div lang="ko">서비스 아이디</div>
     * @return <div lang="ko">해당 서비스 아이디의 토큰이 이미 존재하면 6041, 없으면 6042</div>
     */
    private int lookupTokenStatus(String svcId) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + svcId);

        OnePassTokenDbHelper op = new OnePassTokenDbHelper(context);
        String key = op.select(svcId);

        int result = 6042;

        if (key != null && !key.isEmpty() && key.length() > 0) {
            result = 6041;
        }

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
        return result;
    }

    // SSLSocketFactory 설정
    public static void SetSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    // SSLSocketFactory 반환
    public static SSLSocketFactory GetSSLSocketFactory() {
        return sslSocketFactory;
    }

    public void setPlainDataVisible(boolean visible, String charset) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + visible);
        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + charset);
        plainDataVisible = visible;
        plainDataCharset = charset;
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    private static boolean isBusy() {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + busy);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        return busy;
    }

    private static void setBusy(boolean b) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + b);

        busy = b;

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

    }

    public static void SetLightStatusBar(boolean light) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + light);

        lightStatusBar = light;

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    public static boolean GetLightStatusBar() {
        return lightStatusBar;
    }

    public static void SetNavigationBarColor(int color, boolean useLightIcon){
        navigationBarColor = color;
        lightNavigationBar = useLightIcon;
    }

    public static int GetNavigationBarColor(){
        return navigationBarColor;
    }

    public static Boolean IsLightNavigationBar(){
        return lightNavigationBar;
    }


    /**
     * <div lang="ko">SDK 화면의 상태 바 색상을 설정하는 함수</div>
     * @param color status bar 색상 리소스 id
     */
    public static void SetStatusBarColor(int color) {
        statusBarColor = color;
    }

    /**
     * SetStatusBarColor 함수에서 지정한 색상으로 status bar를 변경시키는 함수
     * @param object status bar 를 변경할 액티비티
     */
    public static void ChangeStatusBarColor(Activity object) {
        if (Build.VERSION.SDK_INT >= 21 && statusBarColor > 0) {
            object.getWindow().setStatusBarColor(object.getResources().getColor(statusBarColor));
        }
    }

    /**
     * <div lang="ko">디바이스 정보 수집 기능 사용 여부를 설정하는 함수</div>
     * @param enable <div lang="ko">설정값</div>
     */
    public static void EnableCollectingPersonalInfo(boolean enable) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + enable);

        SdkConfig.setPersonalInfoEnabled(enable);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
    }

    /**
     * <div lang="ko">UICCID 수집 기능 사용 여부를 설정하는 함수</div>
     * @param enable <div lang="ko">설정값</div>
     */
    public static void EnableCollectingUICCID(boolean enable) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + enable);

        SdkConfig.setUiccIdEnabled(enable);

        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
    }


    /**
     * <div lang="ko">asm 상태 체크 할지 여부 설정 0을 세팅할 경우 비활성화 상태, what 값은 whatResult값과 같은 값을 사용해야 함</div>
     * @param whatResult <div lang="ko">api의 whatResult값, what 값으로 사용</div>
     */
    public void setCheckASMProcessStatus(int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + whatResult);

        if (whatResult > 0) {
            // whatResult값을 what값으로 등록
            asmTranId = registerRequest(whatResult, null);
        } else {
            // 0 이 들어올 경우 asm 상태 체크 사용 중지
            asmTranId = null;
        }

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

    }

    private static void applyConfigInt(int configInt) {
        SdkConfig.setConfigValue(configInt);
    }

    /**
     * <div lang="ko">서버 검증시 connection timeout 및 read timeout 설정</div>
     * @param connectionTimeout <div lang="ko">콘넥션 타임아웃</div>
     * @param readTimeout <div lang="ko">읽기 타임아웃</div>
     */
    @Deprecated
    public static void SetHttpConnectionTimeout(int connectionTimeout, int readTimeout){
        RaonHttpManager.setConnectionTimeoutSec(connectionTimeout);
        RaonHttpManager.setReadTimeoutSec(readTimeout);
    }

    /**
     * <div lang="ko">SDK를 사용하기 전 초기화 준비</div>
     * @param context <div lang="ko">컨텍스트</div>
     */
     public static void PrepareInit(Context context) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
        SdkInitializer.prepare(context);

        RaonUtil.getDeviceIMEI(context);
        RaonUtil.getDeviceIMSI(context);

        SdkInitializer initializer = new SdkInitializer(context);
        initializer.run();
        initializer.finishInit();

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">transactionContent 전달</div>
     * @param rawData <div lang="ko">tops 에서 전달 받은 data(rawData)</div>
     * @param whatResult <div lang="ko">결과 what (callback 핸들러)</div>
     * @return <div lang="ko">return code</div>
     */
    public int getTransactionContent(String rawData, int whatResult) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + whatResult);


        if (rawData == null || rawData.isEmpty()) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return 6028;
        }

        OnePassLogger.i(TAG, op_oa.G(""), RegReq.unscramble("") + rawData);

        if (responseHandler == null) {
            OnePassLogger.e(TAG, op_oa.G(""), RegReq.unscramble(""));

            OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
            return 6028;
        }

        int ret = sendRequestMessage(rawData, 9, whatResult);

        {
            plainDataRequested = true;
        }

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        return ret;
    }

    /**
    * <div lang="ko">ASM list를 response 하기 전에 UI 를 통해 선택하게 하는 API</div>
    * @param iAsmListUIHelper <div lang="ko">ASM list를 response 하기 전에 선택하기 위한 callback interface.</div>
    */
    public void setASMListUIHelper(IOnePassAsmListUIHelper iAsmListUIHelper) {
        SdkConfig.setUiHelper(iAsmListUIHelper);
    }

    /**
    * <div lang="ko">AAID 를 지정하여 첫번째 request 부터 fingerprint or iris 팝업 부터 표시되게 하는 API</div>
    * @param allowedAaids <div lang="ko">local aaid allow list</div>
    */
    public static void SetLocalAAIDAllowList(String[] allowedAaids) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        SdkConfig.setLocalAaidAllowList(allowedAaids);
    }


    /**
    * <div lang="ko">service transaction challenge 생성</div>
    * @param rawData <div lang="ko">challenge 원본 데이터</div>
    * @return <div lang="ko">rawData 의 SHA-256 해시를 Base64URL 로 인코딩한 값</div>
    * @throws OPException <div lang="ko">에러코드</div>
    */
    public static String makeSvcTrChallenge(String rawData)
            throws OPException {
        try {
            return OPBase64URLHelper.encodeToString(
                    OPSha256.digest(rawData.getBytes("UTF-8"))
            );
        } catch (UnsupportedEncodingException e) {
            throw new OPException(e.getMessage());
        }
    }

    /**
    * <div lang="ko">Device Id 를 지정하는 함수</div>
    * @param deviceId <div lang="ko">디바이스 id</div>
    * @param context <div lang="ko">컨텍스트</div>
    */
    public static void SetDeviceID(String deviceId, Context context) {
        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));

        OnePassLogger.i(TAG, RegReq.unscramble(""), op_oa.G("") + deviceId);

        RaonUtil.SetDeviceID(deviceId, context);


        OnePassLogger.d(TAG, RegReq.unscramble(""), op_oa.G(""));
    }

    @Override
    public void onStopBackground(boolean isCalledInFinish) {
        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));

        if (lifeCycle != null) {
            lifeCycle.removeObserver();
        }

        if (customViewEnabled == false) {
            if (processController != null) {
                processController.onBackground();
            }
        }

        OnePassLogger.d(TAG, op_oa.G(""), RegReq.unscramble(""));
    }

    /**
     * <div lang="ko">서버 응답(RaonHttpRequest: HTTP 상태, 본문 JSON)을 앱에 돌려줄 결과 번들(resultCode, resultMsg, resultData)로 바꾼다</div>
     */
    static Bundle toResultBundle(Bundle reply) {
        Bundle bundle = new Bundle();
        String data = reply.getString(RESULT_DATA);
        if (reply.getInt(RESULT_CODE) != HttpURLConnection.HTTP_OK || data == null) {
            bundle.putInt(RESULT_CODE, ProcessController.ERROR_SERVER);
            bundle.putString(RESULT_MSG, reply.getString(RESULT_MSG));
            return bundle;
        }
        try {
            JSONObject obj = new JSONObject(data);
            bundle.putInt(RESULT_CODE, obj.optInt(RESULT_CODE, ProcessController.ERROR_SERVER));
            bundle.putString(RESULT_MSG, obj.optString(RESULT_MSG));
            bundle.putString(RESULT_DATA, obj.optString(RESULT_DATA));
        } catch (JSONException e) {
            bundle.putInt(RESULT_CODE, ProcessController.ERROR_SERVER);
            bundle.putString(RESULT_MSG, e.getMessage());
        }
        return bundle;
    }

    private void startProcess(String key, String rawData, int option) {
        if (topsUrl != null && !topsUrl.isEmpty()) {
            ResponseUrlProvider.setBaseUrl(topsUrl);
        }
        processController = new ProcessController(context, key, option);
        processController.start(rawData);
    }

    /**
     * <div lang="ko">요청 대기 정보: 결과를 받을 앱 핸들러와 what</div>
     */
    static class pendingData {
        final Handler handler;
        final int what;

        pendingData(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }
    }

    /**
     * <div lang="ko">앱 요청 처리: 요청을 등록하고 ProcessController(서버, UAF client) 또는 DiscoveryActivity 에 넘긴다</div>
     */
    static class MessageHandler extends OPHandler {
        private final OnePassManager manager;

        MessageHandler(OnePassManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int what = data.getInt(WHAT_KEY);
            String key;
            switch (msg.what) {
                case MSG_REQUEST:
                    key = manager.registerRequest(what, null);
                    String rawData = data.getString(op_oa.G(""));
                    if (rawData == null || rawData.isEmpty()) {
                        OnePassLogger.e(TAG, "MessageHandler", "no request data");
                        Bundle error = new Bundle();
                        error.putInt(RESULT_CODE, 6028);
                        error.putString(RESULT_MSG, "no request data (6028)");
                        ResponseToApp(key, error);
                        return;
                    }
                    manager.startProcess(key, rawData, data.getInt(RegReq.unscramble("")));
                    break;
                case MSG_REGISTRATION:
                    key = manager.registerRequest(what, data.getString(op_oa.G("")));
                    manager.startProcess(key, data.getString(op_oa.G("")), -1);
                    break;
                case MSG_SUPPORT_CHECK:
                    key = manager.registerRequest(what, null);
                    Intent intent = new Intent();
                    intent.putExtra(SendUAFResponse.unscramble(""), key);
                    intent.putExtra(SendUAFResponse.unscramble(""), data.getStringArray(op_oa.G("")));
                    new DiscoveryActivity().startDiscovery(intent, manager.context);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * <div lang="ko">단말 정보 등록(registrationPush) 응답을 앱에 돌려준다</div>
     */
    static class ResponseHandler extends OPHandler {
        private final OnePassManager manager;

        ResponseHandler(OnePassManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            if (manager.responseHandler == null) {
                return;
            }
            Message respMsg = manager.responseHandler.obtainMessage(pushWhat);
            respMsg.setData(toResultBundle(msg.getData()));
            manager.responseHandler.sendMessage(respMsg);
        }
    }

    /**
     * <div lang="ko">RegistrationPush(static) 응답을 지정된 핸들러에 돌려준다</div>
     */
    static class PushHandler extends OPHandler {
        @Override
        public void handleMessage(Message msg) {
            if (pushHandler == null) {
                return;
            }
            Message respMsg = pushHandler.obtainMessage(pushWhat);
            respMsg.setData(toResultBundle(msg.getData()));
            pushHandler.sendMessage(respMsg);
        }
    }

}
