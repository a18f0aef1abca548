/*
 * Exposes device file operations to script callers: multipart upload to a server, download with a
 * progress dialog or through the system DownloadManager, MIME type and size lookup, and a local
 * file picker. execute dispatches by method name, and most operations first request storage
 * permission through TedPermission before doing any work. Upload, progress download and the picker
 * answer later through sendAsyncResult with the callbackName saved at dispatch, so they return
 * NO_RESULT with keepCallback set. The two AsyncTask classes share this instance's progressDialog
 * and fileTotalSize, so a second call started before the first finishes overwrites callbackName
 * and the dialog.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.ui.FileListActivity;
import com.sz.fspmobile.api.ui.FileListIntentParam;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.net.FSPHostnameVerifier;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.Base64;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.JSONHelper;
import com.sz.fspmobile.util.StringOperator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 파일( 업로드. 다운로드 ...) 관련 API
 * 
 */

public class FileApi extends BaseFSPApi {
	/**
	 * CRLF terminator that multipart framing needs between each header line, the blank separator
	 * line and each part body.
	 */
	private final static String END_LINE = "\r\n";
	private final static String JSON_CODE_NM = "code";
	private final static String JSON_DATA_NM = "data";

	/**
	 * Extension-to-MIME fallback table with lowercase keys, consulted by getFileMimeType only when
	 * the platform lookup yields nothing and an extension was extracted.
	 */
	private final static HashMap<String, String> mimeTypeMap = new HashMap<String, String>();

	static {
		mimeTypeMap.put("hwp", "application/x-hwp");
		mimeTypeMap.put("hwt", "application/x-hwt");
	}

	/**
	 * Codes placed in the "code" field of the JSON built by makeError and returned to the script
	 * on failure.
	 */
	public static int OK = 0;
	public static int FILE_NOT_FOUND_ERROR = 1;
	public static int INVALID_URL_ERROR = 2;
	public static int CONNECTION_ERROR = 3;
	public static int INVALID_ARGUMENT = 4;

	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;
	private SSLSocketFactory trustAllSSLSocketFactory = null;

	/**
	 * Set by execute for upload, download, downloadAsync and openFileDialog, and read when the
	 * background task or picker result finishes.
	 */
	private String callbackName = null;

	/**
	 * Byte total used as the progress maximum: upload's permission callback adds every file's
	 * size, UploadFile overwrites it per file, and DownloadFile sets it from Content-Length.
	 */
	long fileTotalSize;

	/**
	 * Shared by both tasks: makeDialog creates it, the tasks update its progress, and UploadFile
	 * nulls it when done.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Builds the dialog without showing it; setCancelable(false) keeps the user from dismissing it
	 * mid-transfer, and callers show it on the UI thread.
	 */
	void makeDialog(Context context, String fileName, String title) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(title);
		progressDialog.setMessage(fileName);
		progressDialog.setCancelable(false);

	}

	@Override
	public FSPResult execute(String method, JSONArray args, String callbackName) {
		FSPResult result;
		try {
			if (method.equals("upload")) {
				this.callbackName = callbackName;
				result = upload(args);
			} else if (method.equals("getFileMimeType")) {
				result = getMimeType(args.getString(0));
			} else if (method.equals("download")) {
				this.callbackName = callbackName;
				JSONObject options = null;
				// The options object is optional for both download variants; when it is absent,
				// null is passed on and defaults are derived from the URL.
				if (args.length() >= 2) {
					options = args.getJSONObject(1);
				}

				result = download(args.getString(0), options);

			} else if (method.equals("downloadAsync")) {
				this.callbackName = callbackName;
				JSONObject options = null;
				if (args.length() >= 2) {
					options = args.getJSONObject(1);
				}

				result = downloadAsync(args.getString(0), options);
			} else if (method.equals("getFileSize")) {
				result = getFileSizeIF(args.getString(0));
			} else if (method.equals("openFileDialog")) {
				this.callbackName = callbackName;
				result = openFileDialog(args.getJSONObject(0));
			} else {
				// Unrecognized method names get INVALID_METHOD rather than an exception.
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}

			return result;
		} catch (Exception e) {
			logger.writeException("FileApi", e);
			return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}
	}

	/*
	 * 파일의 MIME TYPE 반환
	 */
	protected FSPResult getMimeType(String file) {

		// The result value is null when neither the platform nor the local table knows the type.
		return new FSPResult(FSPResult.ErrorCode.OK, getFileMimeType(file));
	}

	/*
	 * 파일의 파일 사이즈 반환
	 */
	protected FSPResult getFileSizeIF(String file) {

		// getFileSize swallows resolution errors and returns 0, so 0 can mean empty, missing or
		// unresolvable.
		return new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(getFileSize(file)));
	}

	/*
	 * 서버로 파일 업로드 [0] String - 전송 요청할 서버 URL
	 * 
	 * [1] String - 전송할 파일 URI ","로 여러개 구성 가능
	 * 
	 * [2] String - 전송한 파일명, 언어 구분자. 파일 저장시에 그대로 사용되며, 값이 없으면 업로드한 파일명 그대로 사용 ","로 여러개 구성 가능
	 * 
	 * [3] String - 전송한 파일 MIME 타입 ","로 여러개 구성 가능.
	 * 
	 * [4] Object - 데이터 넘길 전송 파라미터 정보
	 * 
	 * [5] boolean - 원격 통신시 일체의 인증서 검증 무시
	 */
	protected FSPResult upload(JSONArray args) {
		// The server URL and file list are required; every later slot is optional.
		if (args.length() < 2) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT));
		}

		try {
			String serverUrl = args.getString(0);
			// getJsonString turns "" and the text "null" (what getString yields for a JSON null)
			// into null, which is rejected as INVALID_ARGUMENT.
			String tmpFileName = getJsonString(args.getString(1));

			if (tmpFileName == null) {
				return new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT));
			}

			final String[] localFileName = tmpFileName.split(",");
			String[] saveFileName = null;
			String[] mimeType = null;

			if (args.length() >= 3) {
				tmpFileName = getJsonString(args.optString(2));
				if (tmpFileName != null) {
					saveFileName = tmpFileName.split(",");
				}
			}
			if (saveFileName == null || localFileName.length != saveFileName.length) {
				saveFileName = new String[localFileName.length];
				for (int i = 0; i < localFileName.length; i++) {
					saveFileName[i] = getDownloadFileName(localFileName[i]);
				}
			}

			if (args.length() >= 4) {
				tmpFileName = getJsonString(args.optString(3));
				if (tmpFileName != null) {
					mimeType = tmpFileName.split(",");
				}
			}
			// Same count rule for MIME types; the fallback looks each file up and uses "file" when
			// the lookup finds nothing.
			if (mimeType == null || localFileName.length != mimeType.length) {
				mimeType = new String[localFileName.length];
				for (int i = 0; i < localFileName.length; i++) {
					mimeType[i] = getFileMimeType(localFileName[i]);
					if (mimeType[i] == null) {
						mimeType[i] = "file";
					}
				}
			}

			// Final copies so the anonymous listener can capture them.
			final String[] mimeTypes = mimeType;
			final String[] saveFileNames = saveFileName;

			JSONObject params = null;
			if (args.length() >= 5) {
				params = args.optJSONObject(4);
			}

			boolean trustEveryone = false;
			if (args.length() >= 6) {
				trustEveryone = args.optBoolean(5);
			}

			final Activity activity = getActivity();
			final JSONObject finalParams = params;
			final boolean finalTrustEveryone = trustEveryone;

			// Only onPermissionGranted starts work: it sums sizes, shows the dialog on the UI
			// thread and runs UploadFile; the denied branch sends no callback result.
			TedPermission.with(getActivity())
					.setPermissionListener(new PermissionListener() {
						@Override
						public void onPermissionGranted() {

							for (String nm : localFileName) {
								// Adds to the shared field without resetting it first;
								// doInBackground overwrites it per file before using it as the
								// dialog maximum.
								fileTotalSize += getFileSize(nm);
							}

							activity.runOnUiThread(new Runnable() {
								public void run() {
									makeDialog(getActivity(), getActivity().getString(R.string.fsp_file_upload_wating), getActivity().getString(R.string.fsp_file_upload_title, String.valueOf(localFileName.length)));
									progressDialog.show();
								}
							});

							UploadFile upload = new UploadFile();
							// Argument order must match the casts in doInBackground: URL, file
							// URIs, save names, MIME types, trust flag, then the parameter object.
							upload.execute(serverUrl, localFileName, saveFileNames, mimeTypes, finalTrustEveryone, finalParams);

						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
						}
					})
					.setDeniedMessage(activity.getString(R.string.fsp_file_permission))
					.setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
					.check();

			// The real outcome arrives later through UploadFile.onPostExecute, so the caller's
			// callback is kept open.
			FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
			result.setKeepCallback(true);

			return result;

		} catch (JSONException e) {
			logger.writeException("FileApi#upload", e);
			return new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT, e.getMessage()));
		} catch (IllegalArgumentException ie) {
			logger.writeException("FileApi#upload", ie);
			return new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT, ie.getMessage()));
		} catch (Exception ee) {
			logger.writeException("FileApi#upload", ee);
			// Errors other than argument errors, thrown before any connection is opened, are still
			// reported as CONNECTION_ERROR.
			return new FSPResult(FSPResult.ErrorCode.ERROR, makeError(CONNECTION_ERROR, ee.getMessage()));
		}
	}

	/**
	 * Returns at once with a kept callback; after permission is granted DownloadFile saves the
	 * file under the download path, opens it and sends OK or CONNECTION_ERROR.
	 */
	protected FSPResult download(final String url, final JSONObject options) {
		final FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		result.setKeepCallback(true);

		final Activity activity = this.getActivity();
		TedPermission.with(getActivity())
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						String localSaveFileName = null;
						if (options != null)
							localSaveFileName = JSONHelper.getJsonString(options, "saveName");

						if (localSaveFileName == null || localSaveFileName.equals(""))
							localSaveFileName = getDownloadFileName(url);

						final String alertShowFileNm = localSaveFileName;

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								makeDialog(activity, alertShowFileNm, activity.getString(R.string.fsp_file_down_title));
								progressDialog.show();
							}
						});

						logger.write("FileApi#download", Log.DEBUG, "start download:" + url + " save name:" + localSaveFileName);

						DownloadFile f = new DownloadFile();
						// Element order url then save name matches the sUrlAndFileName indexes in
						// DownloadFile.
						f.execute(new String[]{url, localSaveFileName});
					}

					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {
					}
				})
				.setDeniedMessage(activity.getString(R.string.fsp_file_permission))
				.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
				.check();

		return result;
	}

	/**
	 * Returns OK immediately without keeping the callback, because the system DownloadManager
	 * performs the transfer and nothing here reports its completion.
	 */
	protected FSPResult downloadAsync(final String url, final JSONObject options) {
		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK);

		final Activity activity = this.getActivity();
		TedPermission.with(getActivity())
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						String localSaveFileName = null;
						if (options != null)
							localSaveFileName = JSONHelper.getJsonString(options, "saveName");

						if (localSaveFileName == null || localSaveFileName.equals(""))
							localSaveFileName = getDownloadFileName(url);

						logger.write("FileApi#downloadAsync", Log.DEBUG, "start download:" + url + " save name:" + localSaveFileName);

						// Title defaults to the save name and the description to the localized
						// download title when the options omit them or leave them empty.
						String title = JSONHelper.getJsonString(options, "title");
						if (title == null || title.equals(""))
							title = localSaveFileName;

						String description = JSONHelper.getJsonString(options, "desc");
						if (description == null || description.equals(""))
							description = activity.getString(R.string.fsp_file_down_title);

						// The toast is suppressed only by "0", or "n" or "false" in any case; a
						// missing or other value shows it.
						boolean isShow = true;
						String showToast = JSONHelper.getJsonString(options, "showToast");
						if (showToast != null && (
								showToast.equals("0") || showToast.equalsIgnoreCase("n") || showToast.equalsIgnoreCase("false")))
							isShow = false;

						String showToastMsg = JSONHelper.getJsonString(options, "toastMsg");
						if (showToastMsg == null || showToastMsg.equals(""))
							showToastMsg = activity.getString(R.string.fsp_file_down_wating);

						doDownloadAsync(url, localSaveFileName, title, description, isShow, showToastMsg);
					}

					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {
					}
				})
				.setDeniedMessage(activity.getString(R.string.fsp_file_permission))
				.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.check();

		return result;
	}

	/**
	 * Queues one DownloadManager request targeting the public Downloads directory under
	 * saveFileName and returns once it is enqueued, not when the download ends.
	 */
	protected void doDownloadAsync(
			String path, String saveFileName,
			String title, String description, boolean showToast, String toastMsg) {

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
		request.setTitle(title);
		request.setDescription(description);
		// Media scanning and the notification that stays after completion need API 11 or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // honeycomb
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveFileName);
		DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
		if (showToast) {
			Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	/**
	 * Treats null, empty and the literal "null" alike as no value, so callers test only for null.
	 */
	private String getJsonString(String str) {
		if (str == null || str.equals("") || str.equals("null")) {
			return null;
		}
		return str;
	}

	private JSONObject makeError(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_CODE_NM, code);
		} catch (JSONException e) {
		}

		return json;
	}

	/**
	 * A null message makes org.json remove the "data" key, so the error then carries only "code".
	 */
	private JSONObject makeError(int code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_CODE_NM, code);
			json.put(JSON_DATA_NM, message);
		} catch (JSONException e) {
		}

		return json;
	}

	private void trustAllHosts() {
		final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}};

		try {
			defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

			final SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			trustAllSSLSocketFactory = sc.getSocketFactory();

		} catch (Exception e) {
		}
	}

	// 서버에 보낼때 구분
	private String getBoundary() {
		// The boundary is a fixed dash prefix, "fsp" and a 14-digit second-resolution timestamp;
		// it must not occur inside any part body.
		return "---------------------------fsp" + AppDataUtility.getDateTimeString("yyyyMMddHHmmss");
	}

	/**
	 * 선택한 파일 읽기 - 서버에 보낼 수 있는 형태로 파일을 읽음
	 */
	public String[] readFile(String fileName) throws FileNotFoundException, IOException {
		int numRead = 0;
		byte[] buffer = new byte[1024];

		BufferedInputStream bi = null;
		ByteArrayOutputStream bo = null;
		String ss[], encodeStr;

		try {
			bi = new BufferedInputStream(getInputStreamFromUri(fileName), 1024);
			bo = new ByteArrayOutputStream();

			// read returns -1 only at end of stream, so short reads simply loop again.
			while ((numRead = bi.read(buffer, 0, 1024)) >= 0) {
				bo.write(buffer, 0, numRead);
			}

			encodeStr = Base64.encodeBytes(bo.toByteArray());
			String content = getFileMimeType(fileName);
			ss = new String[]{content, encodeStr};
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException ee) {
			throw ee;
		} finally {
			if (bi != null)
				bi.close();
			if (bo != null)
				bo.close();
		}

		return ss;
	}

	private InputStream getInputStreamFromUri(String uri) throws FileNotFoundException {
		File f;
		Activity activity = this.getActivity();
		if (uri.startsWith("content:")) {
			Uri content_URI = Uri.parse(uri);
			return activity.getContentResolver().openInputStream(content_URI);
		} else {
			Uri tmp = Uri.parse(uri);
			f = new File(tmp.getPath());
			return new FileInputStream(f);
		}
	}

	/**
	 * Content URIs are first mapped to a filesystem path by FSPEnvironment.getPathFromURI; any
	 * exception along the way yields 0, as does File.length for a missing file.
	 */
	private long getFileSize(String uri) {
		File f;
		try {
			if (uri.startsWith("content:")) {
				Uri content_URI = Uri.parse(uri);

				f = new File(FSPEnvironment.getPathFromURI(content_URI, getActivity()));
			} else {
				Uri tmp = Uri.parse(uri);
				f = new File(tmp.getPath());
			}
			return f.length();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 파일의 MIME 타입을 찾음.
	 */
	protected String getFileMimeType(String file) {
		String ext = null;
		String mimeType = null;
		Activity activity = this.getActivity();

		if (file.startsWith("content:")) {
			Uri uri = Uri.parse(file);
			ContentResolver cR = activity.getContentResolver();
			mimeType = cR.getType(uri);
		} else {
			int idx = file.lastIndexOf(".");
			// idx > 0 excludes a leading dot, so ".profile" and names without a dot go through
			// getFileExtensionFromUrl instead.
			if (idx > 0) {
				ext = file.substring(idx + 1);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(ext.toLowerCase());
			} else {
				MimeTypeMap map = MimeTypeMap.getSingleton();
				mimeType = map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file));
			}
		}

		// The local table is reached only when ext was set, so content URIs and dotless names
		// never use it.
		if (mimeType == null || mimeType.equals("")) {
			if (ext != null)
				mimeType = mimeTypeMap.get(ext.toLowerCase());
		}

		return mimeType;
	}

	@Override
	public boolean isAsync(String methodName) {
		return false;
	}

	/**
	 * 다운로드한 파일을 알맞는 APP으로 열기
	 */
	private void downloadFileOpen(String localFileName) {
		Context context = this.getActivity();
		String fileName = localFileName;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		File file = new File(FSPEnvironment.getDownloadSavePath(getActivity()) + "/" + fileName);
		String mimeType = getFileMimeType(fileName);

		if (mimeType != null) {
			try {
				// From Android N the file is exposed through a content URI from FileUtils.getUri,
				// so the viewer needs the read grant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				intent.setDataAndType(FileUtils.getUri(getActivity(), file), mimeType);

				// Only a missing handler is caught here; DownloadFile also logs any
				// RuntimeException thrown from this method.
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 다운로드 파일 명 만들기
	 */
	private String getDownloadFileName(String url) {
		int idx = url.indexOf("?");
		String[] str = (idx >= 0 ? url.substring(0, idx) : url).split("/");
		String fileName = str[str.length - 1];
		return fileName;
	}

	/**
	 * 로컬 파일에서 1개 이상의 파일을 선택함
	 */
	protected FSPResult openFileDialog(JSONObject options) {
		FileListIntentParam param = new FileListIntentParam();
		param.setFileExtensions(JSONHelper.getJsonString(options, "fileExtension").toLowerCase());

		if (options.has("single")) {
			String str = JSONHelper.getJSONValue(options, "single");
			param.setSingleMode(str != null && (str.equalsIgnoreCase("y") || str.equalsIgnoreCase("true")));
		}

		// The chosen paths come back through onActivityResult, so this call returns a kept, empty
		// result.
		checkPremission(param);
		FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		result.setKeepCallback(true);

		return result;
	}

	//권한체크
	protected void checkPremission(final FileListIntentParam param) {
		TedPermission.with(getActivity())
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						// The FSP_API_FILE request code lets onActivityResult recognize the reply;
						// FSPApiActivity also receives this instance so it can route the result
						// back here.
						Intent intent = new Intent(activity, FileListActivity.class);
						intent.putExtra("param", param);

						if (activity instanceof FSPApiActivity) {
							((FSPApiActivity) activity).startActivityForResult(FileApi.this, intent, FSP_API_FILE);
						} else {
							activity.startActivityForResult(intent, FSP_API_FILE);
						}
					}

					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {
					}
				})
				.setDeniedMessage(activity.getString(R.string.fsp_file_permission))
				.setPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
				.check();
	}

	private void sendResultOpenFileDialog(String[] filePath) {
		FSPResult result;
		if (filePath == null || filePath.length == 0) {
			result = new FSPResult(FSPResult.ErrorCode.OK, "");
		} else if (filePath.length == 1) {
			result = new FSPResult(FSPResult.ErrorCode.OK, "file://" + filePath[0]);
		} else {
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < filePath.length; i++) {
				if (i > 0) buf.append(",");
				buf.append("file://" + filePath[i]);
			}

			result = new FSPResult(FSPResult.ErrorCode.OK, buf.toString());

		}

		sendAsyncResult(callbackName, result);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returns true only for FSP_API_FILE so other request codes stay with other handlers; a
		// cancelled picker is reported as an empty success, not an error.
		if (requestCode == FSP_API_FILE) {
			if (resultCode != Activity.RESULT_OK) {
				sendResultOpenFileDialog(null);
			} else {
				String[] fileList = intent.getStringArrayExtra("fileList");
				sendResultOpenFileDialog(fileList);
			}
			return true;
		}

		return  false;
	}

	/**
	 * UPLOAD 기능 구현부. ProgressBar를 표시하기 위해 AsyncTask로 구현.
	 *
	 * @see FileApi#upload(JSONArray)
	 *
	 * [0] String - 전송 요청할 서버 URL
	 *
	 * [1] String - 전송한 파일 URI
	 *
	 * [2] String - 전송한 파일명, 언어 구분자
	 *
	 * [3] String - 전송한 파일 MIME 타입
	 *
	 * [4] boolean - 원격 통신시 일체의 인증서 검증 무시
	 *
	 * [5] Object - 데이터 넘길 전송 파라미터 정보
	 */
	private class UploadFile extends AsyncTask<Object, Integer, Object[]> {

		/**
		 * Held from onPreExecute until onPostExecute so the device does not sleep during a long
		 * upload.
		 */
		PowerManager.WakeLock wakeLock = null;

		private void acquireWakeLock(Context context) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, as well as the CPU.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.sz.fspmob:mywakelock");
			wakeLock.acquire();
		}

		private void releaseWakeLock() {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}

		/**
		 * 파일전송 작업. params - 전송할 파일 정보
		 */
		@Override
		protected Object[] doInBackground(Object... params) {

			// [0] Object - 전송 요청할 서버 URL
			String serverUrl = (String) params[0];

			// [1] Object - 전송한 파일 URI
			String[] uploadFiles = (String[]) params[1];

			// [2] Object - 전송한 파일명, 언어 구분자.
			String[] saveFileNames = (String[]) params[2];

			// [3] Object - 전송한 파일 MIME 타입
			String[] mimeTypes = (String[]) params[3];

			// [4] Object - 원격 통신시 일체의 인증서 검증 무시 여부
			boolean isTrustEveryone = (Boolean) params[4];

			// [5] Object - 데이터 넘길 전송 파라미터 정보
			JSONObject args = (JSONObject) params[5];

			// 서버에 보낼때 구분자로 사용할 boundary
			String boundary = getBoundary();
			// startStr opens every part; endStr, with trailing "--", must be written exactly once
			// after the last part to close the body.
			String startStr = "--" + boundary + END_LINE;
			String endStr = "--" + boundary + "--" + END_LINE;

			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			BufferedReader in = null;
			try {
				URL url = new URL(serverUrl);

				//https로 처리
				if (url.getProtocol().toLowerCase().equals("https")) {
					if (!isTrustEveryone) {
						conn = (HttpsURLConnection) url.openConnection();
					} else {
						trustAllHosts();
						conn = (HttpsURLConnection) url.openConnection();
						if (trustAllSSLSocketFactory != null) {
							((HttpsURLConnection) conn).setSSLSocketFactory(trustAllSSLSocketFactory);
						}
						defaultHostnameVerifier = ((HttpsURLConnection) conn).getHostnameVerifier();
						((HttpsURLConnection) conn).setHostnameVerifier(new FSPHostnameVerifier());
					}
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setConnectTimeout(AppConfig.getSharedInstance().getHttpTimeOut());
				conn.setReadTimeout(AppConfig.getSharedInstance().getHttpReadTimeOut());

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				// Chunked streaming sends the body as it is written, so no Content-Length is
				// needed and large files are not buffered whole.
				conn.setChunkedStreamingMode(1024);

				dos = new DataOutputStream(conn.getOutputStream());

				// 서버 전송에 필요한 추가 정보가 있으면 param명/파라미터 값 형태로 설정한다.
				if (args != null) {
					try {
						Iterator<String> ir = args.keys();

						while (ir.hasNext()) {
							String key = ir.next();

							dos.writeBytes(startStr);
							dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
							dos.writeBytes(END_LINE);
							dos.writeBytes("Content-Type: text/plain; charset=utf-8");
							dos.writeBytes(END_LINE);
							dos.writeBytes(END_LINE);
							// writeBytes keeps only the low byte of each char, so header text and
							// keys must be ASCII; values are written as real UTF-8 bytes.
							dos.write(args.getString(key).getBytes("utf-8"));
							dos.writeBytes(END_LINE);
						}
					} catch (JSONException e) {
						logger.writeException("FileApi#upload#argument", e);
					}
				}

				// 선택한 File 데이터 전송처리 - Loop처리 후 File의 데이터를 전송한다.
				for (int i = 0; i < uploadFiles.length; i++) {

					InputStream is = null;

					try {
						// The maximum is reset per file, so the bar restarts for every file
						// instead of showing overall progress.
						fileTotalSize = getFileSize(uploadFiles[i]);
						// The cast to int wraps for files of 2^31 bytes or more.
						progressDialog.setMax((int) fileTotalSize);

						is = getInputStreamFromUri(uploadFiles[i]);

						dos.writeBytes(startStr);
						// Parts are named by position: fspUpload0, fspUpload1 and so on, with the
						// save name as the filename.
						dos.writeBytes("Content-Disposition: form-data; name=\"" + "fspUpload" + i + "\";filename=\"");
						// Save names may be non-ASCII, so they bypass writeBytes and go out as
						// UTF-8 bytes.
						dos.write(saveFileNames[i].getBytes("utf-8"));
						dos.writeBytes("\"" + END_LINE);
						dos.writeBytes("Content-Type: " + mimeTypes[i] + END_LINE);
						dos.writeBytes(END_LINE);

						int bytesAvailable = is.available();
						int maxBufferSize = 1024;
						int bufferSize = maxBufferSize;
						byte[] buffer = new byte[bufferSize];
						int bytesRead = is.read(buffer, 0, bufferSize);
						int totRead = 0;
						// Writes each chunk, reads the next, and publishes the running count for
						// the current file.
						while (bytesRead > 0) {
							try {
								dos.write(buffer, 0, bytesRead);
							} catch (OutOfMemoryError e) {
								logger.writeException("FileApi#upload", e);
								Object[] returnMessage = {-1, "outofMemoryerror"};
								e.printStackTrace();

								is.close();
								return returnMessage;
							}
							bytesAvailable = is.available();
							bufferSize = maxBufferSize;
							bytesRead = is.read(buffer, 0, bufferSize);
							totRead += bytesRead;
							publishProgress(totRead);
						}
						publishProgress(totRead);
						dos.writeBytes(END_LINE);
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					} finally {
						if (is != null)
							is.close();
					}
				}

				dos.writeBytes(endStr);
				dos.close();

				//서비스 응답처리
				StringBuffer res = new StringBuffer("");
				String resEncoding;
				String tmpEn;

				// Charset comes from the response Content-Type, e.g. "text/html; charset=euc-kr;
				// x=1" gives "euc-kr"; otherwise UTF-8 is used.
				resEncoding = "utf-8";
				String contType = conn.getHeaderField("Content-Type");
				if (contType != null) {
					if (contType.indexOf("charset=") != -1) {
						tmpEn = contType.substring(contType.indexOf("charset=") + 8);
						if (tmpEn != null && tmpEn.indexOf(";") != -1) {
							tmpEn = tmpEn.substring(0, tmpEn.indexOf(";"));
						}
						if (tmpEn != null && !tmpEn.equals("")) {
							resEncoding = tmpEn;
						}
					}
				}

				in = new BufferedReader(new InputStreamReader(conn.getInputStream(), resEncoding));
				String str;
				// readLine strips line breaks, so a multi-line body is joined with no separators.
				while ((str = in.readLine()) != null) {
					res.append(str);
				}
				in.close();

				// HttpURLConnection.getInputStream throws for status 400 and above, so only lower
				// codes arrive here; the others end in the catch with -1.
				Object[] returnMessage = {conn.getResponseCode(), res.toString()};
				conn.disconnect();

				//원래의 인증서 처리로 복원
				if (isTrustEveryone && url.getProtocol().toLowerCase().equals("https")) {
					((HttpsURLConnection) conn).setHostnameVerifier(defaultHostnameVerifier);
					HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
				}

				return returnMessage;
			} catch (Exception e) {
				logger.writeException("FileApi#upload", e);

				// The message may be null, in which case onPostExecute sees a null second element.
				Object[] returnMessage = {-1, e.getMessage()};
				return returnMessage;
			} finally {
				// Closing again after the normal path is harmless; exceptions here are ignored so
				// the connection is always disconnected.
				try {
					if (dos != null)
						dos.close();
				} catch (IOException e) {
				}
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);

			//PowerManager 점유해제
			releaseWakeLock();

			// Progressbar 닫기
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog.cancel();
				progressDialog = null;
			}

			JSONObject json;
			JSONObject rtnObj = new JSONObject();

			try {
				rtnObj.put("code", result[0].toString());
			} catch (JSONException e) {
			}

			try {
				// A body that parses as JSON is embedded as an object; any other body is passed
				// through as a string.
				json = new JSONObject(result[1].toString());
				try {
					rtnObj.put("data", json);
				} catch (JSONException e) {
				}
			} catch (JSONException e) {
				try {
					rtnObj.put("data", result[1].toString());
				} catch (JSONException ee) {
				}
			}

			FSPResult rtn = new FSPResult(FSPResult.ErrorCode.OK, rtnObj);
			sendAsyncResult(callbackName, rtn);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			acquireWakeLock(getActivity());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null) {
				// The value is the cumulative byte count for the file currently being sent.
				progressDialog.setProgress(values[0]);
			}

		}
	}


	/**
	 * Shortcut for UTF-8 URL encoding, used to rebuild download URLs.
	 */
	private static String encode(String args) {
		return encode(args, "utf-8");
	}

	/**
	 * URL 인코딩
	 */
	private static String encode(String s, String enc) {
		if (s == null) return null;

		try {
			return StringOperator.replaceString(URLEncoder.encode(s, enc), "+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 파일 다운로드 기능 처리를 위한 AsyncTask 처리
	 * is.read() 함수가 완벽히 데이터 로딩을 하지 않기때문에 while 반복을 통해 처리해야 한다.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {

		/**
		 * 파일 다운로드 작업
		 */

		@Override
		protected String doInBackground(String... sUrlAndFileName) {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				String url = sUrlAndFileName[0];
				int idx = url.lastIndexOf("/");
				int idxQueryString = url.indexOf("?");

				if (idxQueryString > 0) {
					url = url.substring(0, idxQueryString);

					String param = sUrlAndFileName[0].substring(idxQueryString + 1);
					String[] params = param.split("&");
					String temp = "";
					for (int i = 0; i < params.length; i++) {
						if (params[i].indexOf("=") >= 0) {
							// Limit -1 keeps an empty value, so "k=" gives kv[1] == "" instead of
							// a missing element.
							String[] kv = params[i].split("=", -1);
							if (!temp.equals("")) temp += "&";
							temp += kv[0];
							temp += "=";
							temp += encode(kv[1]);
						}
					}

					if (!temp.equals("")) {
						url += "?" + temp;
					}
				} else {
					if (idx >= 0) {
						url = url.substring(0, idx) + "/" + encode(url.substring(idx + 1));
					}
				}

				URL fileURL = new URL(url);
				String localPath = FSPEnvironment.getDownloadSavePath(getActivity());

				if (fileURL.getProtocol().toLowerCase().equals("https")) {
					HttpsURLConnection https = (HttpsURLConnection) fileURL.openConnection();
					conn = https;

				} else {
					conn = (HttpURLConnection) fileURL.openConnection();
				}

				byte[] tmpByte = new byte[8192];

				conn.connect();

				// getContentLength is -1 when the server sends no length, and that value then
				// becomes the dialog maximum.
				fileTotalSize = conn.getContentLength();
				logger.write("FileApi#download", Log.DEBUG, "file size:" + fileTotalSize);
				progressDialog.setMax((int) fileTotalSize);

				is = conn.getInputStream();

				// Saved under the unencoded save name, replacing any existing file of that name.
				File file = new File(localPath + "/" + sUrlAndFileName[1]);
				fos = new FileOutputStream(file);

				int totRead = 0;
				int readByte;
				while ((readByte = is.read(tmpByte)) > 0) {
					fos.write(tmpByte, 0, readByte);
					totRead += readByte;
					publishProgress(totRead);
				}

				is.close();
				fos.close();
				conn.disconnect();

				//다운로드된 파일 Open
				try {
					// Opening runs on this background thread; its RuntimeExceptions are only
					// logged, so the download still counts as successful.
					downloadFileOpen(sUrlAndFileName[1]);
				} catch (RuntimeException e) {
					logger.writeException("FileApi#download", e);
				}
			} catch (Throwable e) {
				logger.writeException("FileApi#download", e);
				return e.toString();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
			// null is the success signal checked in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			FSPResult rtn = result == null ? new FSPResult(FSPResult.ErrorCode.OK)
					: new FSPResult(FSPResult.ErrorCode.ERROR, makeError(CONNECTION_ERROR, result));
			sendAsyncResult(callbackName, rtn);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress is the cumulative byte count read so far.
			if (progressDialog != null) {
				progressDialog.setProgress(values[0]);
			}
		}
	}

}
