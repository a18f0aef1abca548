package com.sz.pns.base.service;

import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.net.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 파라미터 맵을 JSON 으로 POST 하고 결과를 핸들러로 보내는 일회용 스레드.
 * what 0(성공)은 obj 에 JSONObject, what 1(실패)은 obj 에 메시지, arg1 은 요청 아이디.
 */
public class NetworkThread extends Thread {
	private final String url;
	private final Map<String, Object> paramMap;
	private final Handler handler;
	private final int requestId;

	public NetworkThread(String url, Map<String, Object> paramMap, Handler handler, int requestId) {
		this.url = url;
		this.paramMap = paramMap;
		this.handler = handler;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		msg.arg1 = requestId;
		try {
			AppConfig appConfig = AppConfig.getSharedInstance();
			HttpURLConnection conn = HttpConnection.makeUrlConnection(new URL(url));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(appConfig.getHttpTimeOut());
			conn.setReadTimeout(appConfig.getHttpReadTimeOut());
			conn.addRequestProperty("User-Agent", "FSPMobile On Android");
			conn.addRequestProperty("Content-Type", "application/json;charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(new JSONObject(paramMap).toString().getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
			}
			msg.what = NetworkService.SUCCESS;
			msg.obj = new JSONObject(buf.toString("UTF-8"));
		} catch (Exception e) {
			msg.what = NetworkService.FAIL;
			msg.obj = e.getMessage();
		}
		handler.sendMessage(msg);
	}
}
