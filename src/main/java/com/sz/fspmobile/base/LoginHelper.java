/*
 * Posts a login request on its own thread and reports the outcome to a Handler. send stores the
 * URL and JSON body, clears the last result and starts a thread that executes run. run sends
 * MSG_START_LOGIN, then either MSG_END_LOGIN after saving the response JSON and the JSESSIONID
 * cookie, or MSG_ERROR_LOGIN carrying a code and a text.
 */
package com.sz.fspmobile.base;

import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.HttpConnection;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.net.InvalidHttpException;
import com.sz.fspmobile.net.InvalidHttpResponseException;
import com.sz.fspmobile.util.AppHelper;

import org.json.JSONObject;

public class LoginHelper implements Runnable {
    public static final String SESSION_KEY = "JSESSIONID";
    public static final int MSG_START_LOGIN = 71;
    public static final int MSG_END_LOGIN = 72;
    public static final int MSG_ERROR_LOGIN = 73;
    private String requestUrl;
    private JSONObject requestData;
    private JSONObject responseData;
    private String sessionId;
    private Handler handler;

    public JSONObject getResponseData() {
        return this.responseData;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public LoginHelper(Handler handler) {
        this.handler = handler;
    }

    /**
     * Every failure path sends one error message and stops. A transport failure and a bad HTTP
     * status both use FMHTP00012, with the status code as text for the latter. An unparsable reply
     * uses FMHTP00013, a server-side failure its own error code and message, and anything else
     * thrown FMHTP00003.
     */
    public void run() {
        this.handler.sendEmptyMessage(MSG_START_LOGIN);
        Logger logger = Logger.getLogger();

        try {
            HttpConnection http = new HttpConnection();

            String rtnData;
            try {
                rtnData = http.post(this.requestUrl, this.requestData.toString());
            } catch (InvalidHttpException e) {
                Message msg = this.makeMessage("FMHTP00012", e.getMessage());
                this.handler.sendMessage(msg);
                return;
            } catch (InvalidHttpResponseException ee) {
                Message msg = this.makeMessage("FMHTP00012", "" + ee.getResponseCode());
                this.handler.sendMessage(msg);
                return;
            }

            JSONObject json = HttpMessageHelper.getResponseMessage(rtnData);
            if (json == null) {
                Message msg = this.makeMessage("FMHTP00013", "invalid json");
                this.handler.sendMessage(msg);
            } else if (HttpMessageHelper.isSuccessResult(json)) {
                // The session ID and response are stored before MSG_END_LOGIN is sent, so a
                // handler getting that message can read them through the getters.
                this.sessionId = http.getCookieValue("JSESSIONID");
                this.responseData = json;
                logger.write("FMCLO00003");
                this.handler.sendEmptyMessage(MSG_END_LOGIN);
            } else {
                Message msg = this.makeMessage(HttpMessageHelper.getErrorCode(json), HttpMessageHelper.getErrorMsg(json));
                this.handler.sendMessage(msg);
            }
        } catch (Throwable e) {
            logger.write("FMHTP00003", e);
            Message msg = this.makeMessage("FMHTP00003", e.getMessage());
            this.handler.sendMessage(msg);
        }

    }

    /**
     * Clearing the result fields means the getters return null until a later run succeeds; each
     * call starts a new thread that shares this object's fields.
     */
    public void send(String url, JSONObject data) {
        this.requestUrl = url;
        this.requestData = data;
        this.responseData = null;
        this.sessionId = null;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Wraps the code and text into a MSG_ERROR_LOGIN message through AppHelper.makeHandlerMessage.
     */
    private Message makeMessage(String code, String msg) {
        return AppHelper.makeHandlerMessage(this.handler, MSG_ERROR_LOGIN, code, msg);
    }
}
