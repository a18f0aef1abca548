package kr.ac.caldania.kmobile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.net.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON 본문을 비동기로 POST 하고 결과를 Bundle{RESULT, COMMAND_ID, DATA} 로 핸들러에 보낸다.
 */
public class HTTPRequest {

    public static void response(Context context, final String url, final String commandId, final String body, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                String data;
                try {
                    HttpURLConnection conn = HttpConnection.makeUrlConnection(new URL(url));
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.addRequestProperty("Content-Type", "application/json;charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                    }
                    result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    try (InputStream in = result ? conn.getInputStream() : conn.getErrorStream()) {
                        byte[] b = new byte[4096];
                        int n;
                        while (in != null && (n = in.read(b)) != -1) {
                            buf.write(b, 0, n);
                        }
                    }
                    data = buf.toString("UTF-8");
                } catch (Exception e) {
                    data = e.getMessage();
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("RESULT", result);
                bundle.putString("COMMAND_ID", commandId);
                bundle.putString("DATA", data);
                Message msg = handler.obtainMessage();
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
