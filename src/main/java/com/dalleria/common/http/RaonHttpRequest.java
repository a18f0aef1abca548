package com.dalleria.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPGson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * POSTs a request body to a server with RaonHttpManager's timeouts, request properties and TLS
 * settings. The caller's header goes in the "header" request property. The result Bundle holds
 * "resultCode" (the HTTP status, or -1 when no answer came), "resultData" (the response body) and
 * "resultMsg" (the status line or the error).
 */
public class RaonHttpRequest {
    private static final String TAG = "RaonHttpRequest";

    /** Sends data (a String as it is, any other object as JSON) on a thread; the result Bundle goes to handler. */
    public static void response(Context context, String url, String header, Object data, Handler handler) {
        String body = data instanceof String ? (String) data : OPGson.gson.toJson(data);
        new SyncRequestThread(context, url, body, header, handler).start();
    }

    public static Bundle responseToSync(Context context, String url, String body, String header) {
        Bundle bundle = new Bundle();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(RaonHttpManager.getConnectionTimeoutSec() * 1000);
            conn.setReadTimeout(RaonHttpManager.getReadTimeoutSec() * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (header != null && !header.isEmpty()) {
                conn.setRequestProperty("header", header);
            }
            if (RaonHttpManager.getRequestProperty() != null) {
                for (Map.Entry<String, String> e : RaonHttpManager.getRequestProperty().entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (conn instanceof HttpsURLConnection) {
                SSLSocketFactory factory = RaonHttpManager.getSSLSocketFactory();
                if (factory == null) {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[]{new RaonTrustManager(context)}, null);
                    factory = sslContext.getSocketFactory();
                }
                ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            bundle.putInt("resultCode", code);
            bundle.putString("resultMsg", conn.getResponseMessage());
            bundle.putString("resultData", in == null ? "" : readAll(in));
        } catch (Exception e) {
            OnePassLogger.e(TAG, "responseToSync", String.valueOf(e));
            bundle.putInt("resultCode", -1);
            bundle.putString("resultMsg", String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bundle;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
