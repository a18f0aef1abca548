/*
 * Sends one POST request per call and returns the response body as one string, optionally
 * gzip-compressing the request and encrypting it with AES or RSA, and AES-decrypting a response
 * marked as such. Every public post and postAuth overload ends in the six-argument post. That
 * method opens the connection through makeUrlConnection, adds headers, writes the body, checks the
 * status and reads back the text. The first Set-Cookie header of a successful response is stored
 * in the instance, and getCookieValue parses it later, so a lookup reflects only the latest post
 * made on the same object. All instances share one static socket factory, created once when the
 * class loads.
 */
package com.sz.fspmobile.net;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.RSAHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpConnection {

	public static final String CONTENT_TYPE_COMPRESS = "application/octet-stream";
	public static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * Sent only on encrypted requests; HEADER_CONTENT_ENCRYPT_TYPE is also read from responses to
	 * decide whether to AES-decrypt.
	 */
	public static final String HEADER_SITE_KEY = "FSP_SiteKey";
	public static final String HEADER_CONTENT_ENCRYPT_TYPE = "FSP_CompressType";

	/**
	 * Stays null if its constructor throws in the static block; makeUrlConnection then falls back
	 * to a plain TLS context.
	 */
	private static SSLSocketFactoryExtended sslSocketFactoryExtended;

	/**
	 * Raw value of the most recent Set-Cookie header; null until a successful post finds one, and
	 * overwritten by each later one.
	 */
	private String mCookie = null;

	static {
		try {
			sslSocketFactoryExtended = new SSLSocketFactoryExtended();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * For https URLs this replaces the process-wide default socket factory and turns off
	 * keep-alive for the whole JVM before opening, then sets FSPHostnameVerifier on this one
	 * connection; any other protocol is opened as is. Errors while installing the factory are
	 * printed and ignored, so the connection still opens with whatever default was already in
	 * place.
	 */
	public static HttpURLConnection makeUrlConnection(URL url)
			throws IOException {
		HttpURLConnection conn = null;
		if (url.getProtocol().toLowerCase().equals("https")) {
			disableConnectionReuseIfNecessary();
			try {
				if (sslSocketFactoryExtended != null) {
					HttpsURLConnection
							.setDefaultSSLSocketFactory(sslSocketFactoryExtended);
				} else {
					// fall back to the platform's default trust managers
					SSLContext sc = SSLContext.getInstance("TLS");

					// Null key and trust managers make the platform defaults apply.
					sc.init(null, null, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sc
							.getSocketFactory());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpsURLConnection https = (HttpsURLConnection) url
					.openConnection();
			https.setHostnameVerifier(new FSPHostnameVerifier());
			conn = https;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	public HttpConnection() {
	}

	// ////////////////////////////////////////////////////////////////////////
	// public methods

	public String post(String url, String sendData) throws InvalidHttpException,
			InvalidHttpResponseException {
		// Plain JSON post with no compression, no encryption and no session header.
		return post(url, sendData, false, null);
	}

	public String post(String url, String sendData, boolean compress,
			String encryptType) throws InvalidHttpException,
			InvalidHttpResponseException {
		return post(url, sendData, CONTENT_TYPE_JSON, false, compress,
				encryptType);
	}

	public String postAuth(String url, String sendData)
			throws InvalidHttpException, InvalidHttpResponseException {
		return postAuth(url, sendData, false, null);
	}

	public String postAuth(String url, String sendData, boolean compress,
			String encryptType) throws InvalidHttpException,
			InvalidHttpResponseException {
		// Same as post, but addSession adds the fsp_session header and switches the log message
		// code.
		return post(url, sendData, CONTENT_TYPE_JSON, true, compress,
				encryptType);
	}

	/**
	 * Headers, including the encryption headers, must all be set before connect(); the body is
	 * written only afterwards. InvalidHttpException and InvalidHttpResponseException extend
	 * Throwable rather than Exception, so they pass the catch block unchanged. Any other
	 * Exception, such as I/O, timeout or crypto errors, is logged and wrapped in
	 * InvalidHttpException.
	 */
	public String post(String url, String sendData, String contentType,
			boolean addSession, boolean compress, String encryptType)
			throws InvalidHttpException, InvalidHttpResponseException {

		// check parameters
		if (url == null) {
			throw new InvalidHttpException(
					"HTTP URL must be specified.(empty string)");
		}

		String payload;
		// A null body is sent as an empty payload, which is still encrypted or compressed if
		// requested.
		if (sendData == null) {
			payload = "";
		} else {
			payload = sendData;
		}
		AppConfig appConfig = AppConfig.getSharedInstance();
		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();

		Logger logger = Logger.getLogger();

		HttpURLConnection httpConn = null;
		try {
			// create URLConnection
			final String encodedUrl = url.replace("#", "%23");
			final URL connUrl = new URL(encodedUrl);
			httpConn = HttpConnection
					.makeUrlConnection(connUrl);

			// request headers
			httpConn.addRequestProperty("User-Agent", "FSPMobile On Android");
			httpConn.addRequestProperty(
					"Accept",
					"text/xml,text/html,application/xml,application/xhtml+xml"
							+ ",text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setDefaultUseCaches(false);
			httpConn.setConnectTimeout(appConfig.getHttpTimeOut());
			httpConn.setReadTimeout(appConfig.getHttpReadTimeOut());
			httpConn.setAllowUserInteraction(false);
			httpConn.setRequestMethod("POST");

			// content compress option
			if (compress) {
				// Only announces the compression; the body is actually gzipped by wrapping the
				// output stream after connect().
				httpConn.addRequestProperty("Content-Encoding", "gzip");
			}

			// Content-Type
			if ((contentType != null) && (!contentType.equals(""))) {
				httpConn.addRequestProperty("Content-Type", contentType);
			} else {
				httpConn.addRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			}

			String messageCode = "FMHTP00001";
			// make session header
			if (addSession) {
				messageCode = "FMHTP00004";
				makeSession(httpConn);
			}

			// content
			byte[] sendByte;
			try {
				sendByte = payload.getBytes(appConfig.getHttpEncoding());
			} catch (UnsupportedEncodingException e) {
				StringBuffer buf = new StringBuffer("Invalid encoding [");
				buf.append(AppConfig.getSharedInstance().getHttpEncoding());
				buf.append("]");
				throw new InvalidHttpException(buf.toString(), e);
			}

			// Encryption runs before compression, so with both options the gzip stream carries
			// ciphertext. If the key for the requested type is empty, encryptType is set to null:
			// the body goes out unencrypted, without encryption headers, and the log shows an
			// empty type.
			if ((encryptType != null) && (encryptType.equals("AES"))) {
				String key = svcConfig.getAESMasterKey();
				if ((key == null) || (key.equals(""))) {
					logger.debug("AES Key is empty.");
					encryptType = null;
				} else {
					sendByte = AESHelper.encryptByte(key, sendByte);
					httpConn.addRequestProperty(HEADER_CONTENT_ENCRYPT_TYPE,
							"AES");
					httpConn.addRequestProperty(HEADER_SITE_KEY,
							appConfig.getSiteKey());
				}
			} else if ((encryptType != null) && (encryptType.equals("RSA"))) {
				String key = svcConfig.getCryptoRSAPublicKey();
				if ((key == null) || (key.equals(""))) {
					logger.debug("RSA Key is empty.");
					encryptType = null;
				} else {
					sendByte = RSAHelper.encryptByte(key, sendByte);
					httpConn.addRequestProperty(HEADER_CONTENT_ENCRYPT_TYPE,
							"RSA");
					httpConn.addRequestProperty(HEADER_SITE_KEY,
							appConfig.getSiteKey());
				}
			}

			// connect
			httpConn.connect();

			// get outputStream - after connecting
			OutputStream out;
			if (compress) {
				out = new GZIPOutputStream(httpConn.getOutputStream());
			} else {
				out = httpConn.getOutputStream();
			}

			// start logging
			StringBuffer result = new StringBuffer();
			// The logged payload has its PWD field masked, while the bytes actually sent are
			// unchanged.
			logger.write(
					messageCode,
					new Object[] {
							encodedUrl
									+ ",compress="
									+ compress
									+ ",encryptType="
									+ (encryptType == null ? "" : encryptType),
							maskPasswordForLog(payload) });

			// send request
			out.write(sendByte);
			out.flush();
			// Closing a GZIPOutputStream writes the gzip trailer, so the body is complete only
			// after this call.
			out.close();

			// check response
			int resCode = httpConn.getResponseCode();
			// Only 200 counts as success; 201 or 204 also throw. The connection is
			// disconnected in the finally block on this path.
			if (resCode != HttpURLConnection.HTTP_OK) {
				throw new InvalidHttpResponseException(
						httpConn.getResponseCode(), encodedUrl, payload);
			}

			// get content
			InputStream in;
			// Response decompression follows the server's header and does not depend on the
			// compress argument.
			String encoding = httpConn.getHeaderField("Content-Encoding");
			if ((encoding != null) && encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(httpConn.getInputStream());
			} else {
				in = httpConn.getInputStream();
			}

			// decrypt
			String resEncryptType = httpConn
					.getHeaderField(HEADER_CONTENT_ENCRYPT_TYPE);
			// Only "AES" responses are decrypted, with the same master key used for sending; the
			// whole body is buffered first because decrypt takes a byte array. Any other value
			// leaves the bytes as they arrived.
			if ((resEncryptType != null) && (resEncryptType.equals("AES"))) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int value;
				while ((value = in.read()) != -1) {
					bo.write(value);
				}
				byte[] decrypted = AESHelper
						.decrypt(svcConfig.getAESMasterKey(), bo.toByteArray());
				in = new ByteArrayInputStream(decrypted);
			}

			// read response
			BufferedReader br = null;
			// readLine drops line terminators, so a multi-line body is joined without newlines,
			// e.g. "a\nb" is returned as "ab".
			br = new BufferedReader(new InputStreamReader(in,
					appConfig.getHttpEncoding()));
			String line = null;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();
			in.close();

			// Header index 0 is the status line, whose key is null, so the scan starts at 1; it
			// stops at the first Set-Cookie or when the keys run out, so later cookies are not
			// stored.
			int i = 1;
			while (true) {
				String headerName = httpConn.getHeaderFieldKey(i);
				if (headerName != null && headerName.toLowerCase().equals("set-cookie")) {
					mCookie = httpConn.getHeaderField(i);
					break;
				} else if (headerName == null) {
					break;
				}
				i++;
			}

			httpConn.disconnect();

			// end logging
			logger.write("FMHTP00002",
					new Object[] { encodedUrl, result.toString() });
			return result.toString();

		} catch (Exception e) {
			logger.writeException("HttpConnection#post", e);
			throw new InvalidHttpException(e);
		} finally {
			// Runs on every exit, including the non-200 throw and wrapped failures.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	private static void disableConnectionReuseIfNecessary() {
		// A JVM-wide setting that affects every later HttpURLConnection, not only https ones.
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * Returns the payload with PWD replaced by "****" when it parses as a JSON object containing
	 * PWD; non-JSON text, or JSON without PWD, is returned as given.
	 */
	private static String maskPasswordForLog(String payload) {
		try {
			JSONObject json = new JSONObject(payload);
			if (json.has("PWD")) {
				json.put("PWD", "****");
				return json.toString();
			}
		} catch (JSONException e) {
			// not a JSON payload
		}
		return payload;
	}

	/**
	 * Splits the stored cookie into name=value pairs at ';', skipping spaces in names but keeping
	 * them in values. For "JSESSIONID=abc; Path=/" and "JSESSIONID", the name collects
	 * "JSESSIONID", '=' starts the value "abc", and the ';' finds the match and returns "abc". The
	 * indexOf test is only a quick reject, since a substring hit need not be an exact name.
	 */
	public String getCookieValue(String cookieName) {
		if (mCookie == null || mCookie.equals("")
				|| mCookie.indexOf(cookieName) < 0) {
			return null;
		}

		char c;
		boolean inValue = false;
		StringBuffer key = new StringBuffer();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < mCookie.length(); i++) {
			c = mCookie.charAt(i);
			if (c == ';') {
				inValue = false;
				if (key.toString().equals(cookieName)) {
					return data.toString();
				}
				data.setLength(0);
				key.setLength(0);
			} else if (c == '=') {
				// inValue turns true at the first '=' and then marks value characters; any later '='
				// stays part of the value.
				if (!inValue) {
					inValue = true;
				} else {
					data.append(c);
				}
			} else if (inValue) {
				data.append(c);
			} else if (c != ' ') {
				key.append(c);
			}
		}
		// last pair without a trailing ';'
		if (key.toString().equals(cookieName)) {
			return data.toString();
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////
	// private methods

	private void makeSession(HttpURLConnection httpConn) {
		FSPUser user = FSPUser.getUser();
		if (user != null) {
			httpConn.setRequestProperty("fsp_session", user.getSessionString());
		}
	}

}
