/*
 * Runs one HTTP POST on a background thread and hands the server's JSON reply back through an
 * Android Handler. run inspects the payload: if it carries isFile equal to "Y" it goes to
 * requestWithFile, which builds a multipart/form-data body from the "params" object and the
 * comma-separated "fileList"; otherwise request sends the JSON text itself as the body. Both paths
 * resolve the URL through ServerConfig, open it via makeUrlConnection, and add the session header
 * via makeSession. On success the handler gets what=0 with arg1=requestId and obj=the parsed
 * JSONObject. Any exception is caught in run and sent as what=1 with the exception message.
 */
package com.sz.fspmobile.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.RSAHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries exactly one request fixed at construction; start() runs it once, and the
 * outcome reaches the caller only as a Handler message, since request, requestWithFile and run all
 * return void.
 */
public class FSPNetworkThread extends Thread {

	/**
	 * Header that names the payload cipher; request also reads it from the response to decide
	 * whether to AES-decrypt the body before decoding it as text.
	 */
	public final static String HEADER_CONTENT_ENCRYPT_TYPE = "FSP_CompressType";
	public final static String HEADER_SITE_KEY = "FSP_SiteKey";
	/**
	 * Multipart framing needs CRLF, not just LF, between boundary lines, part headers and part
	 * bodies.
	 */
	private final static String END_LINE = "\r\n";

	private final String url;//요청할 url
	private final JSONObject jsonObject;//데이터, JSONObject타입
	private final Handler handler;//통신 결과 데이터를 리턴받을 핸들러
	private final int requestId;//요청 아이디
	private final boolean compress;//데이터 압축 여부
	private final Map<String, Object> paraMap;//데이터, Map타입
	private final Context ctx;
	/**
	 * Fallback MIME types, used by getFileMimeType only when the platform lookup gives null or
	 * empty and a file extension was extracted from a plain path.
	 */
	private static final HashMap<String, String> mimeTypeMap = new HashMap<String, String>();
	static {
		mimeTypeMap.put("hwp", "application/x-hwp");
		mimeTypeMap.put("hwt", "application/x-hwt");
	}

	/**
	 * 생성자
	 * @param ctx
	 * @param url
	 * @param jsonObject
	 * @param handler
	 * @param requestId
	 */
	public FSPNetworkThread(Context ctx, String url, JSONObject jsonObject, Handler handler, int requestId) {
		super();
		this.url = url;
		this.jsonObject = jsonObject;
		// With this constructor paraMap is always null, so run builds its payload from jsonObject.
		this.paraMap = null;
		this.handler = handler;
		this.requestId = requestId;
		this.ctx = ctx;
		// compress stays false here, so request neither sends the gzip header nor wraps the body
		// in a GZIPOutputStream.
		this.compress = false;
	}

	/**
	 * @param data
	 * @throws InvalidHttpException
	 * @throws InvalidHttpResponseException
	 * @throws Exception
	 */
	private void request(JSONObject data) throws InvalidHttpException, InvalidHttpResponseException, Exception {

		Logger logger = Logger.getLogger();
		AppConfig appConfig = AppConfig.getSharedInstance();
		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();

		String requestUrl = this.url;

		// "#" in the url or query string is escaped to %23.
		if (AppDataUtility.isNull(requestUrl)) {
			// An empty url falls back to the app's default path resource; either value is then
			// turned into a full address by ServerConfig.getUrl.
			requestUrl = svcConfig.getUrl(this.ctx.getString(R.string.fsp_defaultUrl));
		} else {
			requestUrl = svcConfig.getUrl(this.url);
		}

		// java.net.URL treats everything after a raw "#" as a fragment, which is never sent; for
		// example "a.do?x=1#2" becomes "a.do?x=1%232" so the server receives the whole query.
		URL connUrl = new URL(requestUrl.replace("#", "%23"));
		HttpURLConnection httpConn = makeUrlConnection(connUrl);
		httpConn.addRequestProperty("User-Agent", "FSPMobile On Android");
		httpConn.setDoInput(true);
		httpConn.setDoOutput(true);
		httpConn.setUseCaches(false);
		httpConn.setDefaultUseCaches(false);
		// Both timeouts are in milliseconds, as HttpURLConnection expects, and come from
		// AppConfig.
		httpConn.setConnectTimeout(appConfig.getHttpTimeOut());
		httpConn.setReadTimeout(appConfig.getHttpReadTimeOut());
		httpConn.setAllowUserInteraction(false);
		httpConn.setRequestMethod("POST");
		httpConn.addRequestProperty("Content-Type", "application/json;charset=utf-8");

		// Session 정보 전달
		makeSession(httpConn);

		if (compress)
			httpConn.addRequestProperty("Content-Encoding", "gzip");

		// A null payload is sent as an empty body of zero bytes rather than failing.
		String sendData = "";

		if (data != null) {
			sendData = data.toString();
		}

		byte[] sendByte = null;

		try {
			// The body bytes use the configured HTTP charset; an unsupported charset name is
			// rethrown as InvalidHttpException naming that charset.
			sendByte = sendData.getBytes(appConfig.getHttpEncoding());
		} catch (UnsupportedEncodingException e) {
			StringBuffer buf = new StringBuffer().append("Invalid encoding [").append(AppConfig.getSharedInstance().getHttpEncoding())
					.append("]");
			throw new InvalidHttpException(buf.toString(), e);
		}

		// 암호화는 현재 사용하지 않는다.
		boolean useEncrypt = false;
		String encryptType = null;
		if (useEncrypt && encryptType.equals("AES")) {

			String secretKey = svcConfig.getAESMasterKey();

			//키가 발급받은 상태
			if (secretKey != null && !secretKey.equals("")) {

				sendByte = AESHelper.encryptByte(secretKey, sendByte);
				httpConn.addRequestProperty(HEADER_CONTENT_ENCRYPT_TYPE, "AES");
				httpConn.addRequestProperty(HEADER_SITE_KEY, appConfig.getSiteKey());
			}

			//키를 발급받지 못한 상태
			else {
				logger.debug("AES Key is empty.");
				useEncrypt = false;
				encryptType = null;
			}

		} else if (useEncrypt && encryptType.equals("RSA")) {

			String publicKey = svcConfig.getCryptoRSAPublicKey();

			if (publicKey != null && !publicKey.equals("")) {
				sendByte = RSAHelper.encryptByte(publicKey, sendByte);
				httpConn.addRequestProperty(HEADER_CONTENT_ENCRYPT_TYPE, "RSA");
				httpConn.addRequestProperty(HEADER_SITE_KEY, appConfig.getSiteKey());
			} else {
				logger.debug("RSA Key is empty.");
				useEncrypt = false;
				encryptType = null;
			}
		}

		// Every request header must be set before this point; adding a property after the
		// connection is made throws IllegalStateException.
		httpConn.connect();

		OutputStream out = null;

		// When compressing, close() at the end of the write writes the gzip trailer, so the stream
		// has to be closed before the response is read.
		if (compress)
			out = new GZIPOutputStream(httpConn.getOutputStream());
		else
			out = httpConn.getOutputStream();

		// The log gets the plain JSON text, not the encoded or encrypted bytes actually written.
		logger.write("FMHTP00001",
				new Object[] { new StringBuilder().append(requestUrl).append(",compress=").append(compress).append(",encryptType=")
						.append(useEncrypt ? encryptType : "").toString(), sendData });
		out.write(sendByte);
		out.flush();
		out.close();

		// Only status 200 counts as success; any other code, including other 2xx codes, throws
		// InvalidHttpResponseException carrying the unresolved this.url and the sent text.
		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

			InputStream in = null;
			String encoding = httpConn.getHeaderField("Content-Encoding");
			// Response decompression is chosen by the server's Content-Encoding header,
			// independently of the compress flag used for the request.
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(httpConn.getInputStream());
			} else {
				in = httpConn.getInputStream();
			}

			// AES 일 경우
			String resEncryptType = httpConn.getHeaderField(HEADER_CONTENT_ENCRYPT_TYPE);
			// An AES response is read fully into memory one byte at a time, decrypted with the
			// master key, and the decrypted bytes replace the stream, so decoding below sees plain
			// text.
			if (resEncryptType != null && resEncryptType.equals("AES")) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int value = 0;
				while ((value = in.read()) != -1) {
					buffer.write(value);
				}

				byte[] decrypted = AESHelper.decrypt(svcConfig.getAESMasterKey(), buffer.toByteArray());

				in = new ByteArrayInputStream(decrypted);
			}
			
			// The charset for decoding comes from the response Content-Type via getEncoding,
			// defaulting to utf-8.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, getEncoding(httpConn.getHeaderField("Content-Type"))));
			String line;
			
			StringBuffer result = new StringBuffer();
			// readLine drops line breaks, so multi-line JSON is joined into one line; this keeps
			// it valid because JSON strings cannot hold raw newlines.
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();
			in.close();
			httpConn.disconnect();
			logger.write("FMHTP00002", new Object[] { requestUrl, result.toString() });

			// 후속 처리를 위해 핸들러로 돌려준다.
			Message message = Message.obtain(handler, 0);
			message.arg1 = requestId;
			// A body that is not a JSON object throws JSONException here, which run turns into an
			// error message.
			message.obj = new JSONObject(result.toString());
			message.sendToTarget();
		} else {
			httpConn.disconnect();
			throw new InvalidHttpResponseException(httpConn.getResponseCode(), this.url, sendData);
		}
	}

	/**
	 * 첨부파일이 있을때는 이쪽으로 전송
	 * 
	 * @param data
	 * @throws InvalidHttpException
	 * @throws InvalidHttpResponseException
	 * @throws Exception
	 */
	private void requestWithFile(JSONObject data) throws InvalidHttpException, InvalidHttpResponseException, Exception {

		// The boundary is built from a date-time string; startStr opens each part and endStr, with
		// the trailing "--", closes the whole body.
		String boundary = getBoundary();
		String startStr = "--" + boundary + END_LINE;
		String endStr = "--" + boundary + "--" + END_LINE;

		Logger logger = Logger.getLogger();
		AppConfig appConfig = AppConfig.getSharedInstance();
		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();

		String requestUrl = this.url;

		// "#" in the url or query string is escaped to %23.
		if (AppDataUtility.isNull(requestUrl))
			requestUrl = svcConfig.getUrl(this.ctx.getString(R.string.fsp_defaultUrl));
		else
			requestUrl = svcConfig.getUrl(this.url);

		URL connUrl = new URL(requestUrl.replace("#", "%23"));
		HttpURLConnection httpConn = makeUrlConnection(connUrl);

		httpConn.addRequestProperty("User-Agent", "FSPMobile On Android");
		httpConn.setDoInput(true);
		httpConn.setDoOutput(true);
		httpConn.setUseCaches(false);
		httpConn.setDefaultUseCaches(false);
		httpConn.setConnectTimeout(appConfig.getHttpTimeOut());
		httpConn.setReadTimeout(appConfig.getHttpReadTimeOut());
		httpConn.setAllowUserInteraction(false);

		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Connection", "Keep-Alive");
		// The header carries the bare boundary; the body lines add the leading "--" as multipart
		// requires.
		httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		// Chunked streaming sends the body in 1024-byte chunks without knowing the total length,
		// so large files are not buffered in memory first.
		httpConn.setChunkedStreamingMode(1024);

		// Session 정보 전달
		makeSession(httpConn);

		logger.write("FMHTP00001", new Object[] { requestUrl, data.toString() });

		// 파라매터
		JSONObject args = new JSONObject(data.getString("params"));

		// 파일첨부 + MAP
		DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
		if (args.length() > 0)
			try {
				Iterator<?> iterator = args.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// writeBytes keeps only the low byte of each char, so part headers must be
					// ASCII; the value alone is written as UTF-8 bytes so non-ASCII text survives.
					dos.writeBytes(startStr);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
					dos.writeBytes(END_LINE);
					dos.writeBytes("Content-Type: text/plain; charset=utf-8");
					dos.writeBytes(END_LINE + END_LINE);
					dos.write(args.getString(key).getBytes("utf-8"));
					dos.writeBytes(END_LINE);
				}
			} catch (JSONException e) {
				logger.writeException("httpSend#argument", e);
			}

		String[] localFileList = data.getString("fileList").split(",");
		String[] localFileName = null;
		// Optional display names are matched by index; a file with no name at its index gets
		// "myimage", "myvideo" or "mydoc" plus the index.
		if (data.has("fileListName") && AppDataUtility.isNotNull(data.getString("fileListName")))
			localFileName = data.getString("fileListName").split(",");

		for (int index = 0; index < localFileList.length; index++) {
			File file = new File(Uri.parse(localFileList[index]).getPath());

			// The upload filename is the text after the last "/"; for example "/sdcard/DCIM/a.jpg"
			// gives "a.jpg".
			String filename = localFileList[index].substring(localFileList[index].lastIndexOf("/") + 1);
			boolean imageFile = FileUtils.isImageFile(localFileList[index]);

			if (imageFile) {

				String imageName;
				if (localFileName != null && localFileName.length > index)
					imageName = localFileName[index];
				else
					imageName = "myimage" + index;

				//프로젝트 설정에서 이미지 사이즈를 읽어온다.
				int resizeW = this.ctx.getResources().getInteger(R.integer.fsp_file_attach_max_image);
				// The configured maximum side is clamped: 500 or 4000 become 720, while 1280 stays
				// 1280.
				if (resizeW < 720 || resizeW > 3000) {
					resizeW = 720;
				}

				{
					// decode image size
					BitmapFactory.Options o = new BitmapFactory.Options();
					// This first decode reads only the dimensions, so no pixel memory is used
					// before the sample size is chosen.
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), o);
					// The larger side of the image in pixel.
					int longSide = 0;
					if (o.outHeight < o.outWidth)
						longSide = o.outWidth;
					else
						longSide = o.outHeight;

					// This uses integer division: a long side of 4000 with resizeW 1280 gives 3,
					// which BitmapFactory rounds down to a power of two, 2, decoding at 2000
					// before the exact resize below.
					if (longSide > resizeW)
						o.inSampleSize = longSide / resizeW;
					else
						o.inSampleSize = 1;

					// RGB_565 uses half the memory of ARGB_8888 and drops alpha, which the JPEG
					// output cannot carry anyway.
					o.inPreferredConfig = Bitmap.Config.RGB_565;
					o.inPurgeable = true;
					o.inJustDecodeBounds = false;
					// 1) height, weight, config
					Bitmap bmOutput = BitmapFactory.decodeFile(file.getAbsolutePath(), o);

					// 2) roatate
					ExifInterface ei = new ExifInterface(file.getPath());
					// A missing orientation tag yields 0, and rotateBitmap receives that value.
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					Bitmap bmRotated = FileUtils.rotateBitmap(bmOutput, orientation);

					// 3) resize
					// 비율 유지
					if (bmRotated.getWidth() < bmRotated.getHeight()) {
						if (bmRotated.getHeight() > resizeW) {
							bmRotated = FileUtils.getResizedBitmap(bmRotated, resizeW, 0);
						}
					} else {
						if (bmRotated.getWidth() > resizeW) {
							bmRotated = FileUtils.getResizedBitmap(bmRotated, 0, resizeW);
						}
					}

					dos.writeBytes(startStr);
					dos.writeBytes("Content-Disposition: form-data; name=\"");
					dos.write(imageName.getBytes("utf-8"));
					dos.writeBytes("\";filename=\"");
					dos.write(filename.getBytes("utf-8"));
					dos.writeBytes("\"" + END_LINE);
					dos.writeBytes("Content-Type: " + getFileMimeType(localFileList[index]) + END_LINE);
					dos.writeBytes(END_LINE);
					// The decoded and rotated bitmap is re-encoded as JPEG at quality 100 straight
					// into the request; the original file bytes are not sent.
					bmRotated.compress(Bitmap.CompressFormat.JPEG, 100, dos);
					dos.writeBytes(END_LINE);
				}
			} else if (FileUtils.isVideoFile(localFileList[index])) {

				//First : Send to Thumbnail to server
				String imageName;
				if (localFileName != null && localFileName.length > index)
					imageName = localFileName[index];
				else
					imageName = "myvideo" + index;

				// The thumbnail size comes from an integer resource; the bytes are sent as a
				// separate part before the video itself.
				byte[] byteArray = FileUtils.makeVideoThumbnail(ctx, file, ctx.getResources().getInteger(R.integer.fsp_file_attach_thumb_video));

				dos.writeBytes(startStr);
				dos.writeBytes("Content-Disposition: form-data; name=\"");
				// For a video named "myvideo1" the parts are named "myvideo1_tb" with filename
				// "myvideo1_thumbnail.jpg", then "myvideo1" with the real filename.
				dos.write((imageName + "_tb").getBytes("utf-8"));// Poster
				dos.writeBytes("\";filename=\"");
				dos.write((imageName + "_thumbnail.jpg").getBytes("utf-8"));
				dos.writeBytes("\"" + END_LINE);
				dos.writeBytes("Content-Type: image/jpeg" + END_LINE);
				dos.writeBytes(END_LINE);
				// An OutOfMemoryError while writing the thumbnail is logged, and the part is still
				// closed with CRLF so later parts stay framed.
				try {
					dos.write(byteArray, 0, byteArray.length);
				} catch (OutOfMemoryError ex) {
					logger.writeException("# file add", ex);
				}
				dos.writeBytes(END_LINE);

				//2nd : Send To Video
				InputStream in = getInputStreamFromUri(localFileList[index]);
				dos.writeBytes(startStr);
				dos.writeBytes("Content-Disposition: form-data; name=\"");
				dos.write(imageName.getBytes("utf-8"));
				dos.writeBytes("\";filename=\"");
				dos.write(filename.getBytes("utf-8"));
				dos.writeBytes("\"" + END_LINE);
				dos.writeBytes("Content-Type: " + getFileMimeType(localFileList[index]) + END_LINE);
				dos.writeBytes(END_LINE);
				try {
					int maxBufferSize = 1024;
					byte[] buffer = new byte[maxBufferSize];
					int bytesRead = in.read(buffer, 0, maxBufferSize);
					while (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
						bytesRead = in.read(buffer, 0, maxBufferSize);
					}
					dos.writeBytes(END_LINE);
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					if (in != null) {
						in.close();
					}
				}

			} else {

				// 이미지가 아닌 경우
				String fileName;
				// Files that are neither images nor videos go out byte for byte with no
				// conversion.
				if (localFileName != null && localFileName.length > index)
					fileName = localFileName[index];
				else
					fileName = "mydoc" + index;

				InputStream in = getInputStreamFromUri(localFileList[index]);

				dos.writeBytes(startStr);
				dos.writeBytes("Content-Disposition: form-data; name=\"");
				dos.write(fileName.getBytes("utf-8"));
				dos.writeBytes("\";filename=\"");
				dos.write(filename.getBytes("utf-8"));
				dos.writeBytes("\"" + END_LINE);
				dos.writeBytes("Content-Type: " + getFileMimeType(localFileList[index]) + END_LINE);
				dos.writeBytes(END_LINE);
				try {
					int maxBufferSize = 1024;
					byte[] buffer = new byte[maxBufferSize];
					int bytesRead = in.read(buffer, 0, maxBufferSize);
					while (bytesRead > 0) {
						dos.write(buffer, 0, bytesRead);
						bytesRead = in.read(buffer, 0, maxBufferSize);
					}
					dos.writeBytes(END_LINE);
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					if (in != null) {
						in.close();
					}
				}
			}
		}
		// The closing boundary follows all parts; closing the stream ends the chunked body.
		dos.writeBytes(endStr);
		dos.close();

		// No status check here: for codes of 400 and above getInputStream throws IOException,
		// which run reports as an error.
		InputStream in = httpConn.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(in, getEncoding(httpConn.getHeaderField("Content-Type"))));
		String line;
		StringBuffer result = new StringBuffer();
		while ((line = br.readLine()) != null) {
			result.append(line);
		}
		br.close();
		in.close();
		httpConn.disconnect();
		logger.write("FMHTP00002", new Object[] { requestUrl, result.toString() });
		// 후속 처리를 위해 핸들러로 돌려준다.
		Message message = Message.obtain(handler, 0);
		message.arg1 = requestId;
		message.obj = new JSONObject(result.toString());
		message.sendToTarget();
	}

	/*
	 * 통신 쓰레드 시작 부분
	 */
	@Override
	public void run() {
		Logger logger = Logger.getLogger();
		try {
			// If both payload fields are null, holder stays null and request sends an empty body.
			boolean isFile = false;
			JSONObject holder = null;

			// paraMap wins when both payload fields are set; the map is converted to a JSONObject
			// so both paths read it the same way.
			if (this.paraMap != null) {
				holder = new JSONObject(this.paraMap);
				// Only the exact text "Y" selects multipart; a boolean true reads as "true" and
				// goes to request.
				isFile = holder.has("isFile") && holder.getString("isFile").equals("Y");
			} else if (this.jsonObject != null) {
				holder = this.jsonObject;
				isFile = holder.has("isFile") && holder.getString("isFile").equals("Y");
			}

			if (isFile) {
				requestWithFile(holder);
			} else {
				request(holder);
			}

		} catch (Exception e) {
			logger.writeException("HttpRequest", e);
			// Each failure is logged, then sent as what=1 with arg1=requestId and obj=the
			// exception message, which may be null.
			Message message = Message.obtain(handler, 1);
			message.arg1 = requestId;
			message.obj = e.getMessage();
			message.sendToTarget();
		} catch (InvalidHttpException e) {
			logger.writeException("HttpRequest", e);
			Message message = Message.obtain(handler, 1);
			message.arg1 = requestId;
			message.obj = e.getMessage();
			message.sendToTarget();
		} catch (InvalidHttpResponseException e) {
			logger.writeException("HttpRequest", e);
			Message message = Message.obtain(handler, 1);
			message.arg1 = requestId;
			message.obj = e.getMessage();
			message.sendToTarget();
		}
	}

	/**
	 * 로그인 사용자의 session 정보를 요청 헤더에 담는다.
	 * 
	 * @param httpConn
	 */
	private void makeSession(HttpURLConnection httpConn) {
		FSPUser user = FSPUser.getUser();
		// With no logged-in user no fsp_session header is sent; setRequestProperty replaces any
		// value already set.
		if (user != null) {
			String sessionStr = user.getSessionString();
			httpConn.setRequestProperty("fsp_session", sessionStr);
		}
	}

	private InputStream getInputStreamFromUri(String filePath) throws FileNotFoundException {
		// Any path containing "content" anywhere is opened through the ContentResolver; any other
		// path is opened as a file at the URI's path.
		if (filePath.contains("content")) {
			Uri uri = Uri.parse(filePath);
			return this.ctx.getContentResolver().openInputStream(uri);
		} else {
			File f = new File(Uri.parse(filePath).getPath());
			return new FileInputStream(f);
		}
	}

	private String getFileMimeType(String filePath) {
		String mimeType = null;
		String fileExtension = null;

		// For content: URIs the resolver supplies the type and fileExtension stays null, so the
		// fallback map is never used for them.
		if (filePath.startsWith("content:")) {
			Uri fileUri = Uri.parse(filePath);
			mimeType = this.ctx.getContentResolver().getType(fileUri);
		} else {
			// The extension is the text after the last dot, lowercased: "/sdcard/a.HWP" gives
			// "hwp", and if the platform has no type for it, mimeTypeMap supplies
			// "application/x-hwp".
			int idx = filePath.lastIndexOf(".");
			if (idx > 0) {
				fileExtension = filePath.substring(idx + 1);// Now fileExtension is without dot.
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(fileExtension.toLowerCase());
			} else {
				// A path with no dot is passed to getFileExtensionFromUrl; fileExtension stays
				// null, so the fallback map is skipped.
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
			}
		}
		if ((mimeType == null || mimeType.equals("")) && fileExtension != null) {
			mimeType = mimeTypeMap.get(fileExtension.toLowerCase());
		}

		// This can return null when neither the platform nor the fallback map knows the type.
		return mimeType;
	}

	//HttpResponse
	private static String getEncoding(String contType) {
		// charset이 없거나 빈 값이면 utf-8
		if (contType != null) {
			// "application/json; charset=euc-kr; x=y" gives "euc-kr"; "text/html", a null header
			// or an empty charset value gives "utf-8".
			if (contType.indexOf("charset=") != -1) {
				String tmpEn = contType.substring(contType.indexOf("charset=") + 8);
				if (tmpEn != null && tmpEn.indexOf(";") != -1) {
					tmpEn = tmpEn.substring(0, tmpEn.indexOf(";"));
				}
				if (tmpEn != null && !tmpEn.equals("")) {
					return tmpEn;
				}
			}
		}
		return "utf-8";

	}

	private String getBoundary() {
		// Two uploads started within the same second get the same boundary string.
		return "---------------------------fsp" + AppDataUtility.getDateTimeString("yyyyMMddHHmmss");
	}

	//SSL 
	private static void disableConnectionReuseIfNecessary() {
		// This sets a JVM-wide property, so after the first https request keep-alive is off for
		// every later HttpURLConnection in the process, plain http included.
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * <pre>
	 * if https then HttpsURLConnection ...
	 * otherwise HttpURLConnection
	 * @param url
	 * @return HttpURLConnection
	 * </pre>
	 */
	public static HttpURLConnection makeUrlConnection(URL url) throws IOException {

		// The protocol is compared in lower case; anything other than https gets a plain
		// connection and leaves the keep-alive property untouched.
		if (!url.getProtocol().toLowerCase().equals("https"))
			return (HttpURLConnection) url.openConnection();

		disableConnectionReuseIfNecessary();

		// An https URL yields an HttpsURLConnection, so the cast holds; no socket factory or
		// hostname verifier is set, so platform defaults apply.
		HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

		return https;
	}

}
