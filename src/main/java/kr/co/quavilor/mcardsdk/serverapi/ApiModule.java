/*
 * Wraps the SDK's server endpoints for an Android app. Each public method checks its arguments on
 * the caller's thread and throws McardException on bad input. It then builds a Data envelope from
 * a common header and a request object. That request runs on one shared background thread through
 * a Retrofit service built on first use, and the outcome is posted to the main looper as one
 * listener callback: the success method, onApiError, onHttpError or onOtherError. uidRequest
 * encrypts an app id, saves it in private SharedPreferences, and every other call reads that saved
 * value back, so uidRequest must have stored it first or those calls send a null app id.
 */
package kr.co.quavilor.mcardsdk.serverapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kr.co.quavilor.mcardsdk.R;
import kr.co.quavilor.mcardsdk.exception.McardException;
import kr.co.quavilor.mcardsdk.serverapi.data.CommonResult;
import kr.co.quavilor.mcardsdk.serverapi.data.CommunicationBody;
import kr.co.quavilor.mcardsdk.serverapi.data.Data;
import kr.co.quavilor.mcardsdk.serverapi.data.accept_terms.AcceptTermsReq;
import kr.co.quavilor.mcardsdk.serverapi.data.card_issue.CardIssueReq;
import kr.co.quavilor.mcardsdk.serverapi.data.card_list.CardListReq;
import kr.co.quavilor.mcardsdk.serverapi.data.card_valid_check.CardValidCheckReq;
import kr.co.quavilor.mcardsdk.serverapi.data.sms_num_request.SmsNumRequestReq;
import kr.co.quavilor.mcardsdk.serverapi.data.sms_verify.SmsVerifyReq;
import kr.co.quavilor.mcardsdk.serverapi.data.uid_request.UidRequestReq;
import kr.co.quavilor.mcardsdk.util.AesUtil;
import kr.co.quavilor.mcardsdk.util.ConvertUtil;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Instance fields hold the lazily built client, the preferences handle and the current app id,
 * while the worker executor is static and so shared by every instance.
 */
public class ApiModule {

    /**
     * A single worker thread runs the requests one at a time, in the order they were submitted. A
     * slow call, which can wait up to the 10-second read timeout, therefore delays every request
     * queued behind it.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Name of the private preferences file that keeps the saved app id across process restarts;
     * KEY_APP_ID is the entry inside it.
     */
    private static final String SDK_PREFERENCE_KEY = "kr.co.quavilor.mcardsdk.repo";

    private static final String KEY_APP_ID = "appid";

    /**
     * Each of these is sent as the API name in the common header of its request, one per endpoint
     * method below.
     */
    public static final String API_NAME_UID_REQUEST = "uidRequest";
    public static final String API_NAME_CARD_LIST = "cardList";
    public static final String API_NAME_CARD_VALID_CHECK = "cardValidCheck";
    public static final String API_NAME_CARD_ISSUE = "cardIssue";
    public static final String API_NAME_SMS_NO_REQUEST = "smsNoRequest";
    public static final String API_NAME_SMS_VALID_CHECK = "smsValidCheck";
    public static final String API_NAME_ACCEPT_TERMS = "acceptTerms";

    /**
     * Built on first use by retrofitInstance and getApiService, not in the constructor, so
     * creating the module does no client setup.
     */
    private Retrofit retrofit;
    private ApiService apiService;
    private String packageName = null;
    private String baseUrl;

    /**
     * Last app id computed by uidRequest or reloaded from preferences. Each call overwrites it
     * before building its request, and the request object is handed the String at that moment, so
     * later overwrites do not alter requests already queued.
     */
    private String appid = "";
    private SharedPreferences preferences;
    /**
     * Created on the first uidRequest and reused for every later save.
     */
    private SharedPreferences.Editor editor;

    /**
     * Holds the process-wide instance that getInstance hands out.
     */
    private static final class ApiModuleHolder {
        private static ApiModule apiModule;
    }

    /**
     * Creates the instance on the first call, using that context's package name and resources.
     * Later calls return the same instance even when given a different context, whose package name
     * is then only logged.
     */
    public static ApiModule getInstance(Context context) {
        Log.d("ApiModule", "getInstance package : " + context.getPackageName());
        if (ApiModuleHolder.apiModule == null) {
            ApiModuleHolder.apiModule = new ApiModule(context.getPackageName(), context);
        }
        return ApiModuleHolder.apiModule;
    }

    /**
     * Reads the base URL from the mcard_server_url string resource and opens the preferences file
     * in private mode. The package name is kept because uidRequest mixes it into the encrypted app
     * id.
     */
    public ApiModule(String packageName, Context context) {
        this.packageName = packageName;
        baseUrl = context.getString(R.string.mcard_server_url);

        if (preferences == null) {
            preferences = context.getSharedPreferences(SDK_PREFERENCE_KEY, Context.MODE_PRIVATE);
        }
    }

    /**
     * Builds the Retrofit client once. It is only reached inside the worker's try block, so a base
     * URL that Retrofit rejects (for example one whose path lacks a trailing slash) surfaces as
     * onOtherError on the first request, not at construction.
     */
    private Retrofit retrofitInstance() {
        if (retrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // The two string literals never match, so the level is always NONE and no request or
            // response bodies reach the log.
            loggingInterceptor.setLevel("product".equals("dev") ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
            // Only the read timeout is set; the other OkHttp timeouts keep their defaults. The
            // scalars converter comes before Gson because Retrofit tries converter factories in
            // order, so plain String bodies are handled as text and the Data envelopes fall
            // through to Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(loggingInterceptor)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    /**
     * Creates the Retrofit proxy for ApiService once and reuses it afterwards; in the shown
     * methods it is called only from the single worker thread.
     */
    private ApiService getApiService() {
        if (apiService == null) {
            apiService = retrofitInstance().create(ApiService.class);
        }

        return apiService;
    }

    /**
     * Posts to the main looper so listener callbacks run on the UI thread and never on the worker.
     * The async handler, created anew for each post, keeps these messages from being held back by
     * sync barriers.
     */
    private void runOnMainThread(Runnable runnable) {
        HandlerCompat.createAsync(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Sent as the OS type in the uidRequest body.
     */
    private static final int OS_TYPE_ANDROID = 1;
    /**
     * Every request shares this header: the endpoint's API name, the fixed values "1.0" and
     * "Mobile", the value of ConvertUtil.getDateTime() taken on the caller's thread when the call
     * is made, and an empty last field.
     */
    private Data.Header getCommonHeader(String apiName) {
        return new Data.Header(
                apiName,
                "1.0",
                "Mobile",
                ConvertUtil.getDateTime(),
                "");
    }

    /**
     * Tags which endpoint an error callback came from. The numbers 1 to 7 follow the order of the
     * public request methods and are kept in the package-visible field what.
     */
    public enum API_WHAT {
        apiUidRequest(1),
        apiCardList(2),
        apiCardValidCheck(3),
        apiCardIssue(4),
        apiSmsNumRequest(5),
        apiSmsVerify(6),
        apiAcceptTerms(7);

        int what;
        API_WHAT(int what) {
            this.what = what;
        }
    }

    /**
     * Failure callbacks that every endpoint listener inherits. Each request ends in either its own
     * success method or exactly one of these: onApiError for an HTTP success with a nonzero result
     * code, onHttpError for a non-2xx status with the raw error body, and onOtherError for any
     * exception from setup, network, parsing or a missing body.
     */
    public interface Error {
        void onApiError(API_WHAT apiWhat, int errorCode, String resString);
        void onHttpError(API_WHAT apiWhat, int statusCode, String resString);
        void onOtherError(API_WHAT apiWhat, Exception e);
    }

    /**
     * Receives the response object, re-serialized to JSON text, when the result code is 0; every
     * listener below follows the same pattern.
     */
    public interface UidRequestListener extends Error {
        void onUidRequest(String resString);
    }

    /**
     * Requires a listener, exactly one non-empty value among device_key and device_no, and a
     * non-empty token. Any other input throws before anything is stored or sent.
     */
    public void uidRequest(String device_key, String device_no, String token, final UidRequestListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("UidRequestListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        // Exclusive-or check where null and empty both count as missing. Both missing and both
        // present are rejected: device_key "k1" with device_no "" passes, while "k1" with "n1"
        // throws invalidDeviceKey.
        if ((device_key == null || device_key.isEmpty()) && (device_no == null || device_no.isEmpty()) ||
                (device_key != null && device_no != null && !device_key.isEmpty() && !device_no.isEmpty())) {
            throw new McardException("uidRequest. device_key 나 device_no 중 하나의 파라미터만 입력해야 합니다.",
                    McardException.ErrorType.invalidDeviceKey);
        }

        if (token == null || token.isEmpty()) {
            throw new McardException("uidRequest. token is null.", McardException.ErrorType.invalidToken);
        }

        // Whichever identifier was given is passed to AesUtil.encAES together with the text
        // token|packageName. For token "t9" and package "com.example.app", that text is
        // "t9|com.example.app". The absent identifier becomes an empty string, so the request
        // sends "" rather than null.
        try {
            if (device_key != null && !device_key.isEmpty()) {
                if (device_no != null && !device_no.isEmpty()) {
                    appid = AesUtil.encAES(device_key, token + "|" + packageName);
                } else {
                    device_no = "";
                    appid = AesUtil.encAES(device_key, token + "|" + packageName);
                }
            } else {
                device_key = "";
                appid = AesUtil.encAES(device_no, token + "|" + packageName);
            }
        } catch (Exception e) {
            throw new McardException(e.getMessage(), McardException.ErrorType.encFail);
        }

        if (editor == null) {
            editor = preferences.edit();
        }

        // commit writes synchronously on the caller's thread, so the app id is on disk before the
        // request is queued. Later calls that read KEY_APP_ID see it even if this request itself
        // fails.
        editor.putString(KEY_APP_ID, appid);
        editor.commit();

        // Sends both identifiers (one of them empty), the freshly encrypted app id and the Android
        // OS type.
        UidRequestReq req = new UidRequestReq(device_key, device_no, appid, OS_TYPE_ANDROID);
        CommunicationBody<UidRequestReq, JsonObject> body = new CommunicationBody<>(req, null);
        Data<UidRequestReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_UID_REQUEST), body);

        // Everything below runs on the worker thread. Only the listener calls are posted back to
        // the main thread.
        executor.execute(() -> {
            try {
                // execute() blocks this worker until the response arrives or a timeout expires,
                // which is why the call is kept off the caller's thread.
                Response<Data<UidRequestReq, JsonObject>> apiRes = getApiService().postUidRequest(data).execute();
                Headers headers = apiRes.headers();
                Log.d("ApiModule", "uidRequest headers : " + headers.toString());
                if (apiRes.isSuccessful()) {
                    Log.d("ApiModule", "apiRes Successful()");
                    // The inner response object is turned back into JSON text and parsed as
                    // CommonResult to read its result code; listeners receive that same text. A
                    // missing body or result object throws here and ends in onOtherError.
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);
                        // Code 0 is the only success value. Any other code, for example 1001, goes
                        // to onApiError along with the full response text.
                        if (commonResult.result.code == 0) {
                            listener.onUidRequest(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiUidRequest, commonResult.result.code, resString);
                        }
                    });
                } else {
                    // For a non-2xx status, the error body is read here on the worker, because
                    // reading it is network I/O that Android forbids on the main thread.
                    final String resString = apiRes.errorBody().string();
                    Log.d("ApiModule", "uidRequest res statusCode : " + apiRes.code() + " , error : " + resString);

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpError(API_WHAT.apiUidRequest, apiRes.code(), resString);
                        }
                    });
                }
            } catch (Exception e) {
                // Covers the whole worker body, including client setup, I/O and parsing.
                // Exceptions thrown later inside the posted listener calls fall outside this try
                // and are not reported.
                Log.d("ApiModule", "exception");
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiUidRequest, e));
            }
        });
    }

    public interface CardListListener extends Error {
        void onCardList(String resString);
    }

    /**
     * Only a null uid is rejected here; an empty uid is sent as is, unlike cardIssue,
     * smsNumRequest, smsVerify and acceptTerms.
     */
    public void cardList(String uid, final CardListListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("CardListListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        if (uid == null) {
            throw new McardException("cardList. uid is null.", McardException.ErrorType.invalidUid);
        }

        // Reloads the app id saved by uidRequest. If none was ever saved, this yields null and the
        // request carries a null app id.
        appid = preferences.getString(KEY_APP_ID, null);
        Log.d("ApiModule", "cardList appid : " + appid);

        CardListReq cardListReq = new CardListReq(uid, appid);
        CommunicationBody<CardListReq, JsonObject> body = new CommunicationBody<>(cardListReq, null);
        Data<CardListReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_CARD_LIST), body);

        // Response handling matches uidRequest: code 0 goes to onCardList, other codes to
        // onApiError, non-2xx statuses to onHttpError and exceptions to onOtherError.
        executor.execute(() -> {
            try {
                Response<Data<CardListReq, JsonObject>> apiRes = getApiService().postCardListRequest(data).execute();

                if (apiRes.isSuccessful()) {
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);

                        if (commonResult.result.code == 0) {
                            listener.onCardList(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiCardList, commonResult.result.code, resString);
                        }
                    });
                } else {
                    // Read on the worker for the same reason as in uidRequest, before posting to
                    // the main thread.
                    String errorMsg = apiRes.errorBody().string();

                    runOnMainThread(() -> listener.onHttpError(API_WHAT.apiCardList, apiRes.code(), errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiCardList, e));
            }
        });
    }

    public interface CardValidCheckListener extends Error {
        void onCardValidCheck(String resString);
    }

    /**
     * Same contract as cardList, including acceptance of an empty uid, but against the
     * cardValidCheck endpoint.
     */
    public void cardValidCheck(String uid, final CardValidCheckListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("CardValidCheckListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        if (uid == null) {
            throw new McardException("cardValidCheck. uid is null.", McardException.ErrorType.invalidUid);
        }

        // Like cardList, this sends null if uidRequest never saved an app id.
        appid = preferences.getString(KEY_APP_ID, null);

        CardValidCheckReq checkReq = new CardValidCheckReq(uid, appid);
        CommunicationBody<CardValidCheckReq, JsonObject> body = new CommunicationBody<>(checkReq, null);
        Data<CardValidCheckReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_CARD_VALID_CHECK), body);

        executor.execute(() -> {
            try {
                Response<Data<CardValidCheckReq, JsonObject>> apiRes = getApiService().postCardValidCheck(data).execute();
                if (apiRes.isSuccessful()) {
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);

                        if (commonResult.result.code == 0) {
                            listener.onCardValidCheck(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiCardValidCheck, commonResult.result.code, resString);
                        }
                    });
                } else {
                    String errorMsg = apiRes.errorBody().string();

                    runOnMainThread(() -> listener.onHttpError(API_WHAT.apiCardValidCheck, apiRes.code(), errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiCardValidCheck, e));
            }
        });
    }

    public interface CardIssueListener extends Error {
        void onCardIssue(String resString);
    }

    /**
     * Needs non-empty uid, mid and cu_code, checked in that order, so the first bad one decides
     * the ErrorType. The app id is loaded before the checks, but nothing is sent unless all three
     * pass.
     */
    public void cardIssue(String uid, String mid, String cu_code, final CardIssueListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("CardIssueListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        appid = preferences.getString(KEY_APP_ID, null);
        if (uid == null || uid.isEmpty()) {
            throw new McardException("cardIssue. uid is null or empty.", McardException.ErrorType.invalidUid);
        }

        if (mid == null || mid.isEmpty()) {
            throw new McardException("cardIssue. mid is null or empty.", McardException.ErrorType.invalidMid);
        }

        if (cu_code == null || cu_code.isEmpty()) {
            throw new McardException("cardIssue. cu_code is null or empty.", McardException.ErrorType.invalidCuCode);
        }

        CardIssueReq issueReq = new CardIssueReq(uid, mid, cu_code, appid);
        CommunicationBody<CardIssueReq, JsonObject> body = new CommunicationBody<>(issueReq, null);
        Data<CardIssueReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_CARD_ISSUE), body);

        // Same four-way result handling as the other calls, with success going to onCardIssue.
        executor.execute(() -> {
            try {
                Response<Data<CardIssueReq, JsonObject>> apiRes = getApiService().postCardIssue(data).execute();
                if (apiRes.isSuccessful()) {
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);

                        if (commonResult.result.code == 0) {
                            listener.onCardIssue(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiCardIssue, commonResult.result.code, resString);
                        }
                    });
                } else {
                    String errorMsg = apiRes.errorBody().string();

                    runOnMainThread(() -> listener.onHttpError(API_WHAT.apiCardIssue, apiRes.code(), errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiCardIssue, e));
            }
        });
    }

    public interface SmsNumRequestListener extends Error {
        void onSmsNumRequest(String resString);
    }

    /**
     * Rejects a null or empty uid with invalidUid. The app id comes from preferences, as in the
     * other calls.
     */
    public void smsNumRequest(String uid, final SmsNumRequestListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("SmsNumRequestListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        appid = preferences.getString(KEY_APP_ID, null);
        if (uid == null || uid.isEmpty()) {
            throw new McardException("smsNumRequest. uid is null or empty.", McardException.ErrorType.invalidUid);
        }

        SmsNumRequestReq smsNumRequestReq = new SmsNumRequestReq(uid, appid);
        CommunicationBody<SmsNumRequestReq, JsonObject> body = new CommunicationBody<>(smsNumRequestReq, null);
        Data<SmsNumRequestReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_SMS_NO_REQUEST), body);

        // Result handling matches the other calls, with success going to onSmsNumRequest.
        executor.execute(() -> {
            try {
                Response<Data<SmsNumRequestReq, JsonObject>> apiRes = getApiService().postSmsNumRequest(data).execute();
                if (apiRes.isSuccessful()) {
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);

                        if (commonResult.result.code == 0) {
                            listener.onSmsNumRequest(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiSmsNumRequest, commonResult.result.code, resString);
                        }
                    });
                } else {
                    String errorMsg = apiRes.errorBody().string();

                    runOnMainThread(() -> listener.onHttpError(API_WHAT.apiSmsNumRequest, apiRes.code(), errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiSmsNumRequest, e));
            }
        });
    }

    public interface SmsVerifyListener extends Error {
        void onSmsVerify(String resString);
    }

    /**
     * Requires non-empty uid and sms_no, checking uid first. The request pairs them with the saved
     * app id.
     */
    public void smsVerify(String uid, String sms_no, final SmsVerifyListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("SmsVerifyListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        appid = preferences.getString(KEY_APP_ID, null);
        if (uid == null || uid.isEmpty()) {
            throw new McardException("smsVerify. uid is null or empty.", McardException.ErrorType.invalidUid);
        }

        if (sms_no == null || sms_no.isEmpty()) {
            throw new McardException("smsVerify. sms_no is null or empty.", McardException.ErrorType.invalidSmsNo);
        }

        SmsVerifyReq smsVerifyReq = new SmsVerifyReq(uid, sms_no, appid);
        CommunicationBody<SmsVerifyReq, JsonObject> body = new CommunicationBody<>(smsVerifyReq, null);
        Data<SmsVerifyReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_SMS_VALID_CHECK), body);

        // A nonzero result code, such as a rejected sms_no, arrives through onApiError rather than
        // as an exception.
        executor.execute(() -> {
            try {
                Response<Data<SmsVerifyReq, JsonObject>> apiRes = getApiService().postSmsVerify(data).execute();
                if (apiRes.isSuccessful()) {
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);

                        if (commonResult.result.code == 0) {
                            listener.onSmsVerify(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiSmsVerify, commonResult.result.code, resString);
                        }
                    });
                } else {
                    String errorMsg = apiRes.errorBody().string();

                    runOnMainThread(() -> listener.onHttpError(API_WHAT.apiSmsVerify, apiRes.code(), errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiSmsVerify, e));
            }
        });
    }

    public interface AcceptTermsListener extends Error {
        void onAcceptTerms(String resString);
    }

    /**
     * terms_yn and privacy_yn must each be exactly "Y" or "N", case-sensitive, so "y" or "Yes"
     * throws. The terms value is checked before the privacy value.
     */
    public void acceptTerms(String uid, String terms_yn, String privacy_yn, final AcceptTermsListener listener) throws McardException {
        if (listener == null) {
            throw new McardException("AcceptTermsListener is null object.", McardException.ErrorType.noApiRequestListener);
        }

        appid = preferences.getString(KEY_APP_ID, null);
        if (uid == null || uid.isEmpty()) {
            throw new McardException("acceptTerms. uid is null or empty.", McardException.ErrorType.invalidUid);
        }

        if (terms_yn == null || terms_yn.isEmpty() || (!terms_yn.equals("Y") && !terms_yn.equals("N"))) {
            throw new McardException("acceptTerms. terms_yn must be Y or N", McardException.ErrorType.invalidTermsYN);
        }

        if (privacy_yn == null || privacy_yn.isEmpty() || (!privacy_yn.equals("Y") && !privacy_yn.equals("N"))) {
            throw new McardException("acceptTerms. privacy_yn must be Y or N", McardException.ErrorType.invalidPrivacyYN);
        }

        AcceptTermsReq acceptTermsReq = new AcceptTermsReq(uid, terms_yn, privacy_yn, appid);
        CommunicationBody<AcceptTermsReq, JsonObject> body = new CommunicationBody<>(acceptTermsReq, null);
        Data<AcceptTermsReq, JsonObject> data = new Data<>(getCommonHeader(API_NAME_ACCEPT_TERMS), body);

        // Follows the same four-way result split as every other call, ending in onAcceptTerms on
        // code 0.
        executor.execute(() -> {
            try {
                Response<Data<AcceptTermsReq, JsonObject>> apiRes = getApiService().postAcceptTerms(data).execute();
                if (apiRes.isSuccessful()) {
                    String resString = new Gson().toJson(apiRes.body().getBody().getResponse());
                    CommonResult commonResult = new Gson().fromJson(resString, CommonResult.class);
                    int resultCode = commonResult.result.code;
                    runOnMainThread(() -> {
                        Log.d("ApiModule", "CommonResult code : " + commonResult.result.code + " desc : " + commonResult.result.desc);

                        if (commonResult.result.code == 0) {
                            listener.onAcceptTerms(resString);
                        } else {
                            listener.onApiError(API_WHAT.apiAcceptTerms, commonResult.result.code, resString);
                        }
                    });
                } else {
                    String errorMsg = apiRes.errorBody().string();

                    runOnMainThread(() -> listener.onHttpError(API_WHAT.apiAcceptTerms, apiRes.code(), errorMsg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnMainThread(() -> listener.onOtherError(API_WHAT.apiAcceptTerms, e));
            }
        });
    }
}
