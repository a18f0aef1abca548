/*
 * Exposes native screen-chrome and device queries to the web layer. execute matches the method
 * name and hands off to one protected method per operation, and each of those wraps its outcome in
 * an FSPResult. getDeviceInfo works with any activity, but every other operation casts the shared
 * activity field to FSPApiActivity, so execute checks that interface first. Setters post their UI
 * change through runOnUiThread and return OK "true" at once. Getters read the activity state on
 * the calling thread and return it as a string, and argument errors or runtime failures surface as
 * an ERROR result through the single catch in execute.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppApi extends BaseFSPApi {

    @Override
    public FSPResult execute(String method, JSONArray args, String callbackName) {

        // This stays null only until the else or catch branch sets it, because every matched
        // method returns directly.
        FSPResult result = null;

        try {

            // 기본 API
            if (method.equals("getDeviceInfo")) {

                // This is checked before the interface test, so device info is available even when
                // the hosting activity does not implement FSPApiActivity.
                return getDeviceInfo();

            }

            // This guards every branch below, since each of them casts activity to FSPApiActivity;
            // without it they would throw ClassCastException and end as a generic ERROR.
            if (!(activity instanceof FSPApiActivity)) {
                return new FSPResult(FSPResult.ErrorCode.INVALID_ACCESS, "Activity is not implement FSPApiActivity interface.");
            }

            if (method.equals("showMenubar")) {

                // args.getBoolean(0) throws JSONException when the argument is missing or is
                // neither a boolean nor the string true/false, and the catch below turns that into
                // an ERROR result; the other args.get calls behave the same way.
                return setVisibleMenubar(args.getBoolean(0));

            } else if (method.equals("isShowMenubar")) {

                return isShowMenubar();

            } else if (method.equals("showTitlebar")) {

                return setVisibleTitlebar(args.getBoolean(0));

            } else if (method.equals("isShowTitlebar")) {

                return isShowTitlebar();

            } else if (method.equals("getScreenOrientation")) {

                return getScreenOrientation();

            } else if (method.equals("setScreenOrientation")) {

                return setScreenOrientation(args.getString(0));

            } else if (method.equals("showBack")) {

                return setVisibleBackButton(args.getBoolean(0));

            } else if (method.equals("isShowBack")) {

                return isShowBackButton();

            } else if (method.equals("showBack")) {

                return setVisibleBackButton(args.getBoolean(0));

            } else if (method.equals("isShowBack")) {

                return isShowBackButton();

            } else if (method.equals("showTitleIcon")) {

                return setVisibleTitleIcon(args.getBoolean(0));

            } else if (method.equals("isShowTitleIcon")) {

                return isShowTitleIcon();

            } else if (method.equals("setTitleText")) {

                return setTitleText(args.getString(0));

            } else if (method.equals("getTitleText")) {

                return getTitleText();

            } else if (method.equals("remove")) {

                return remove();

            } else if (method.equals("overrideBack")) {

                return overrideBack(args.getString(0));

            } else {

                // Any name not matched above, including a misspelled one, lands here as
                // INVALID_METHOD rather than as an exception.
                result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);

            }

        } catch (Exception e) {

            logger.writeException("AppApi#execute", e);

            // The exception message goes back to the caller; for example, a non-numeric
            // setScreenOrientation argument ends here through NumberFormatException.
            result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());

        }

        return result;
    }

    /** 기본 backbuton 복구를 해제한다. */
    protected FSPResult overrideBack(String functionName) throws Exception {

        // Unlike the visibility setters, this activity call runs on the calling thread rather than
        // through runOnUiThread.
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));
        ((FSPApiActivity) activity).overrideBack(functionName);

        return result;
    }

    protected FSPResult remove() throws Exception {

        // The OK result is built before the removal is queued, so "true" only means the request
        // was accepted.
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));

        Activity myActivity = this.getActivity();

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the returned result can reach the caller before the change happens.
        myActivity.runOnUiThread(new Runnable() {
            public void run() {

                ((FSPApiActivity) activity)
                        .remove();

            }
        });

        return result;
    }

    /** showMenubar */
    protected FSPResult setVisibleMenubar(final boolean isshow) throws Exception {

        // This follows the remove pattern: success is reported without waiting for the menubar to
        // change, and a failure inside the posted block cannot reach this result.
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));

        Activity myActivity = this.getActivity();

        myActivity.runOnUiThread(new Runnable() {
            public void run() {

                ((FSPApiActivity) activity)
                        .setVisibleMenubar(isshow);

            }
        });

        return result;

    }

    /** showTitlebar */
    protected FSPResult setVisibleTitlebar(final boolean isshow) throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));

        Activity myActivity = this.getActivity();

        myActivity.runOnUiThread(new Runnable() {
            public void run() {

                ((FSPApiActivity) activity)
                        .setVisibleTitlebar(isshow);

            }
        });

        return result;
    }

    /** showBack */
    protected FSPResult setVisibleBackButton(final boolean isshow) throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));

        Activity myActivity = this.getActivity();

        myActivity.runOnUiThread(new Runnable() {
            public void run() {

                ((FSPApiActivity) activity)
                        .setVisibleBackButton(isshow);

            }
        });

        return result;
    }

    /** showTitleIcon */
    protected FSPResult setVisibleTitleIcon(final boolean isshow) throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));

        Activity myActivity = this.getActivity();

        myActivity.runOnUiThread(new Runnable() {
            public void run() {

                ((FSPApiActivity) activity)
                        .setVisibleTitleIcon(isshow);

            }
        });

        return result;
    }

    /** setTitleText */
    protected FSPResult setTitleText(final String titleText) throws Exception {

        // The title string is passed through unchanged, and the final parameter lets the anonymous
        // Runnable capture it.
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));

        Activity myActivity = this.getActivity();

        myActivity.runOnUiThread(new Runnable() {
            public void run() {

                ((FSPApiActivity) activity)
                        .setTitleText(titleText);

            }
        });

        return result;
    }

    /** isShowMenubar */
    protected FSPResult isShowMenubar() throws Exception {

        // The flag is read synchronously from the activity and turned into text, so true reaches
        // the caller as the string "true".
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(((FSPApiActivity) activity).isShowMenubar()));

        return result;
    }

    /** isShowTitlebar */
    protected FSPResult isShowTitlebar() throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(((FSPApiActivity) activity).isShowTitlebar()));

        return result;
    }

    /** isShowBack */
    protected FSPResult isShowBackButton() throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(((FSPApiActivity) activity).isVisibleBackButton()));

        return result;
    }

    /** isShowTitleIcon */
    protected FSPResult isShowTitleIcon() throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(((FSPApiActivity) activity).isVisibleTitleIcon()));

        return result;
    }

    /** getTitleText */
    protected FSPResult getTitleText() throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(((FSPApiActivity) activity).getTitleText()));

        return result;
    }

    /** getScreenOrientation */
    protected FSPResult getScreenOrientation() throws Exception {

        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(((FSPApiActivity) activity).getScreenOrientation()));

        return result;
    }

    protected FSPResult setScreenOrientation(final String orientation) throws Exception {

        // The orientation arrives as a string and must parse as an int: "1" becomes 1, while
        // "landscape" throws NumberFormatException, which execute catches.
        int orientationValue = Integer.parseInt(orientation);

        // This result carries no message, unlike the other setters that return "true", and the
        // activity call runs on the calling thread.
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK);

        ((FSPApiActivity) activity).setScreenOrientation(orientationValue);

        return result;
    }

    /** getDeviceInfo */
    protected FSPResult getDeviceInfo() throws Exception {

        // Width and height come from the default display in pixels, read through the older Display
        // getters rather than window metrics.
        WindowManager mgr = (WindowManager) this.getActivity().getSystemService(this.getActivity().WINDOW_SERVICE);
        Display dsp = mgr.getDefaultDisplay();

        int width = dsp.getWidth();
        int height = dsp.getHeight();

        JSONObject json = new JSONObject();

        AppConfig config = AppConfig.getSharedInstance();

        json.put("uuid", config.getDeviceUuid());           // 기기 UUID
        json.put("osType", config.getDeviceOSType());       // 디바이스 OS 타입
        json.put("sdkVersion", config.getSDKVersion());     //SDK 버전
        json.put("osVersion", config.getDeviceOSVersion()); // os 버전
        json.put("productName", config.getDeviceProductName()); // 제조사명
        json.put("model", config.getDeviceModel());         // 모델명
        // Passes false to getPhoneNumber; what that flag selects is decided inside AppConfig.
        json.put("phoneNo", AppConfig.getSharedInstance().getPhoneNumber(false)); // 핸드폰 번호
        // Display getOrientation is the older form of getRotation, so this holds the rotation
        // constant of the default display.
        json.put("orientation", dsp.getOrientation()); //기기 방향
        json.put("winWidth", width);//스크린 가로 사이즈(px)
        json.put("winHeight", height);//스크린 세로 사이즈(px)

        //java단에서 언어 설정을 읽어와서 저장
        java.util.Locale locale = getActivity().getResources().getConfiguration().locale;
        // getLanguage returns only the language code, for example "ko" for a Korean locale, with
        // no country part.
        String strLanguage = locale.getLanguage();
        json.put("lang", strLanguage);

        // The JSON object is handed to FSPResult as a structured message instead of a string.
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, json);

        return result;
    }
}
