/*
 * Exposes file operations to a script bridge. execute maps a method name and JSON arguments to one
 * of several jobs: a multipart POST upload of local files, a download into an app folder with a
 * progress dialog, a download queued with the system DownloadManager, MIME type and size lookups,
 * or a file picker activity. Long-running work runs in the AsyncTask subclasses, which report
 * through sendAsyncResult using the callback id stored in callbackName. The fields callbackName,
 * progressDialog and fileTotalSize are shared between the entry methods and those tasks, so a new
 * call replaces what a running one reads. The upload, the queued download and (below Android 13)
 * the picker start only after TedPermission grants storage access, and a denial sends nothing
 * back.
 */
package com.sz.fspmobile.api;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.ui.FileListActivity;
import com.sz.fspmobile.api.ui.FileListIntentParam;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.net.FSPHostnameVerifier;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.Base64;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.JSONHelper;
import com.sz.fspmobile.util.StringOperator;
import com.sz.pns.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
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

public class FileApi2 extends BaseFSPApi {
    /**
     * Fallback MIME types keyed by lowercase extension. getFileMimeType consults this map only
     * when the platform MimeTypeMap returns null or an empty type for an extension taken after the
     * last dot.
     */
    private static final HashMap<String, String> mimeTypeMap = new HashMap<>();

    static {
        mimeTypeMap.put("hwp", "application/x-hwp");
        mimeTypeMap.put("hwt", "application/x-hwt");
    }

    /**
     * Process-wide default HTTPS socket factory captured by trustAllHosts. After a trust-everyone
     * upload has read its response, this value is set back as the default.
     */
    private SSLSocketFactory defaultSSLSocketFactory = null;
    /**
     * Hostname verifier read from the upload connection before FSPHostnameVerifier replaces it. It
     * is put back on that connection after the response is read.
     */
    private HostnameVerifier defaultHostnameVerifier = null;
    /**
     * Built by trustAllHosts from a TLS context whose trust manager performs no checks. It stays
     * null if building the context fails, and in that case the upload connection keeps its own
     * factory.
     */
    private SSLSocketFactory trustAllSocketFactory = null;

    /**
     * A single dialog shared by download and upload. makeDialog creates it on the UI thread,
     * onProgressUpdate moves its bar, and onPostExecute dismisses it; the upload task also sets it
     * to null afterwards.
     */
    ProgressDialog progressDialog = null;

    /**
     * Replaces the field on every call. The horizontal style lets setMax and setProgress show byte
     * counts, and the dialog is not cancelable so the user cannot close it while a task is still
     * writing to it.
     */
    void makeDialog(Context context, String fileName, String title) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMessage(fileName);
        progressDialog.setCancelable(false);
    }


    /**
     * Values placed in the "code" field of the JSON built by makeError, and returned inside ERROR
     * results.
     */
    public static int OK = 0;
    public static int FILE_NOT_FOUND_ERROR = 1;
    public static int INVALID_URL_ERROR = 2;
    public static int CONNECTION_ERROR = 3;
    public static int INVALID_ARGUMENT = 4;

    /**
     * Callback id of the latest async call (upload, download, downloadAsync or openFileDialog),
     * read later by the task callbacks and by onActivityResult. There is only one slot, so
     * overlapping calls all report to the most recent id.
     */
    private String callbackName = null;

    /**
     * Any exception is logged and returned as ERROR with its message, for example a JSONException
     * when a required argument is missing. getFileMimeType and getFileSize answer at once. The
     * other calls store callbackId first so that their later result can be routed back.
     */
    @Override
    public FSPResult execute(String methodName, JSONArray args, String callbackId) {
        try {
            FSPResult result;
            if (methodName.equals("upload")) {
                callbackName = callbackId;
                result = upload(args);
            } else if (methodName.equals("getFileMimeType")) {
                String fileUri = args.getString(0);
                result = getMimeType(fileUri);
            } else {
                switch (methodName) {
                    case "download":
                        callbackName = callbackId;
                        JSONObject options = null;
                        // The second argument is optional. When present it must be a JSON object;
                        // otherwise getJSONObject throws and the catch below turns that into an
                        // ERROR result.
                        if (args.length() >= 2) {
                            options = args.getJSONObject(1);
                        }
                        result = download(args.getString(0), options);
                        break;
                    case "getFileSize":
                        result = getFileSizeIF(args.getString(0));
                        break;
                    case "downloadAsync":
                        callbackName = callbackId;
                        options = null;
                        if (args.length() >= 2) {
                            options = args.getJSONObject(1);
                        }
                        result = downloadAsync(args.getString(0), options);
                        break;
                    case "openFileDialog":
                        callbackName = callbackId;
                        result = openFileDialog(args.getJSONObject(0));
                        break;
                    default:
                        result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
                        break;
                }
            }
            return result;
        } catch (Exception e) {
            logger.writeException("FileApi", e);
            return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
        }
    }

    /**
     * Returns OK even when no type can be found, in which case the data is null.
     */
    protected FSPResult getMimeType(String fileUri) {
        return new FSPResult(FSPResult.ErrorCode.OK, getFileMimeType(fileUri));
    }

    /**
     * Returns the size as a decimal string. The value is "0" when the file cannot be resolved,
     * because getFileSize swallows every error.
     */
    protected FSPResult getFileSizeIF(String fileUri) {
        return new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(getFileSize(fileUri)));
    }

    /**
     * The arguments are: [0] server URL; [1] comma-separated paths or content URIs; [2] optional
     * comma-separated upload names; [3] optional comma-separated MIME types; [4] optional JSON
     * object of extra form fields; [5] optional trust-everyone flag. The method returns NO_RESULT
     * with keepCallback, and UploadFile.onPostExecute delivers the real outcome.
     */
    protected FSPResult upload(JSONArray args) {
        if (args.length() < 2) {
            FSPResult result = new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT));
            return result;
        }

        FSPResult result;
        try {
            final String serverUrl = args.getString(0);
            // getJsonString maps null, "" and the literal "null" to null, so an absent file list
            // is rejected as INVALID_ARGUMENT.
            String tmpFileName = getJsonString(args.getString(1));
            if (tmpFileName == null) {
                return new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT));
            }
            // Splitting is done on every comma, so a path that itself contains a comma turns into
            // two entries.
            final String[] localFileName = tmpFileName.split(",");
            String[] saveFileName = null;
            String[] mimeType = null;

            if (args.length() >= 2) {
                String tmp = args.optString(2);
                tmp = getJsonString(tmp);
                if (tmp != null)
                    saveFileName = tmp.split(",");
                if (saveFileName == null || localFileName.length != saveFileName.length) {
                    saveFileName = new String[localFileName.length];
                    for (int i = 0; i < localFileName.length; i++) {
                        saveFileName[i] = getDownloadFileName(localFileName[i]);
                    }
                }
            }
            if (args.length() >= 2) {
                String tmp = args.optString(3);
                tmp = getJsonString(tmp);
                if (tmp != null)
                    mimeType = tmp.split(",");
                // MIME types follow the same count rule. When they are derived, any type that
                // cannot be resolved is sent as "file". A supplied list of the right length is
                // used exactly as given.
                if (mimeType == null || localFileName.length != mimeType.length) {
                    mimeType = new String[localFileName.length];
                    for (int i = 0; i < localFileName.length; i++) {
                        mimeType[i] = getFileMimeType(localFileName[i]);
                        if (mimeType[i] == null)
                            mimeType[i] = "file";
                    }
                }
            }
            JSONObject params = null;
            if (args.length() >= 5) {
                params = args.optJSONObject(4);
            }
            final boolean trustEveryone;
            // When the sixth argument is absent, the connection uses the platform's normal
            // certificate and hostname checks.
            if (args.length() >= 6) {
                trustEveryone = args.optBoolean(5);
            } else {
                trustEveryone = false;
            }

            final Activity activity = getActivity();
            final JSONObject finalParams = params;
            final String[] finalSaveFileName = saveFileName;
            final String[] finalMimeType = mimeType;
            // The upload starts only inside the grant callback, which can run after this method
            // has returned. For that reason every value the callback uses is captured in a final
            // local first.
            TedPermission.Builder builder = TedPermission.with(getActivity());
            builder.setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // Totals the sizes of all files. The task later overwrites fileTotalSize with
                    // each single file's size before setting the dialog maximum.
                    for (String nm : localFileName) {
                        fileTotalSize += getFileSize(nm);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The title carries the file count. The message is a waiting text
                            // rather than a file name, because one dialog serves every file.
                            makeDialog(getActivity(), getActivity().getString(R.string.fsp_file_upload_wating), getActivity().getString(R.string.fsp_file_upload_title, String.valueOf(localFileName.length)));
                            progressDialog.show();
                        }
                    });
                    UploadFile upload = new UploadFile();
                    upload.execute(serverUrl, localFileName, finalSaveFileName, finalMimeType, trustEveryone, finalParams);
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                }
            }).setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
            // This is returned straight away, before the permission prompt is answered.
            result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
            result.setKeepCallback(true);
        } catch (JSONException | IllegalArgumentException e) {
            logger.writeException("FileApi#upload", e);
            result = new FSPResult(FSPResult.ErrorCode.ERROR, makeError(INVALID_ARGUMENT, e.getMessage()));
        } catch (Exception e) {
            logger.writeException("FileApi#upload", e);
            result = new FSPResult(FSPResult.ErrorCode.ERROR, makeError(CONNECTION_ERROR, e.getMessage()));
        }

        return result;
    }

    protected FSPResult download(String path, JSONObject options) {
        Log.d("call file", "Download start");
        FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
        result.setKeepCallback(true);
        final Activity activity = getActivity();

        String localSaveFileName = null;
        if (options != null) {
            localSaveFileName = JSONHelper.getJsonString(options, "saveName");
        }
        if (localSaveFileName == null || localSaveFileName.equals("")) {
            localSaveFileName = getDownloadFileName(path);
        }
        final String finalLocalSaveFileName = localSaveFileName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeDialog(activity, finalLocalSaveFileName, activity.getString(R.string.fsp_file_down_title));
                progressDialog.show();
            }
        });
        logger.write("FileApi#download", Log.DEBUG, "start download:" + path + " save name:" + localSaveFileName);
        DownloadFile f = new DownloadFile();
        // DownloadFile receives the URL and the save name. It encodes the URL, fetches it, writes
        // the file, then tries to open it.
        f.execute(new String[]{path, localSaveFileName});

        return result;
    }

    /**
     * Returns OK at once, so the caller gets no completion callback. DownloadManager does the
     * transfer and shows the notification. The options read are saveName, title, desc, showToast
     * and toastMsg, and each falls back to a default when it is absent or empty.
     */
    protected FSPResult downloadAsync(final String path, final JSONObject options) {
        FSPResult result = new FSPResult(FSPResult.ErrorCode.OK);

        final Activity activity = getActivity();

        TedPermission.with(getActivity()).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                String localSaveFileName = null;
                if (options != null) {
                    localSaveFileName = JSONHelper.getJsonString(options, "saveName");
                }
                if (localSaveFileName == null || localSaveFileName.equals("")) {
                    localSaveFileName = getDownloadFileName(path);
                }

                logger.write("FileApi#downloadAsync", Log.DEBUG, "start download:" + path + " save name:" + localSaveFileName);

                String title = JSONHelper.getJsonString(options, "title");
                // An empty or missing title falls back to the save name. An empty description
                // falls back to the download title string.
                if (title == null || title.equals("")) {
                    title = localSaveFileName;
                }
                String description = JSONHelper.getJsonString(options, "desc");
                if (description == null || description.equals("")) {
                    description = activity.getString(R.string.fsp_file_down_title);
                }

                boolean isShow = true;
                String showToast = JSONHelper.getJsonString(options, "showToast");
                // The toast is suppressed only by "0", "n" or "false"; the last two are matched
                // ignoring letter case. Any other value, or no value, keeps the toast.
                if (showToast != null && (showToast.equals("0") || showToast.equalsIgnoreCase("n") || showToast.equalsIgnoreCase("false"))) {
                    isShow = false;
                }
                String showToastMsg = JSONHelper.getJsonString(options, "toastMsg");
                if (showToastMsg == null || showToastMsg.equals("")) {
                    showToastMsg = activity.getString(R.string.fsp_file_down_wating);
                }
                doDownloadAsync(path, localSaveFileName, title, description, isShow, showToastMsg);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        }).setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
        return result;
    }

    /**
     * Queues the request into the public Downloads directory under saveFileName. The notification
     * stays visible after completion. The toast only confirms that the download was queued, not
     * that it finished.
     */
    protected void doDownloadAsync(String path, String saveFileName, String title, String description, boolean showToast, String toastMsg) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        request.setTitle(title);
        request.setDescription(description);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveFileName);

        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        if (showToast) {
            Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The parameters are [0] the URL and [1] the save name. doInBackground returns null on success
     * or an error text on failure, and onPostExecute turns that into OK or into ERROR with
     * CONNECTION_ERROR.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... sUrlAndFileName) {
            try {

                String url = sUrlAndFileName[0];
                int idx = url.lastIndexOf("/");
                int idxQueryString = url.indexOf("?");
                if (idxQueryString > 0) {
                    /*
                    Querystring이 있는경우...
                    parameter value부분을 인코딩 해준다.
                     */
                    url = url.substring(0, idxQueryString);
                    String param = sUrlAndFileName[0].substring(idxQueryString + 1);
                    String[] params = param.split("&");
                    StringBuilder temp = new StringBuilder();
                    for (int i = 0; i < params.length; i++) {
                        if (!params[i].contains("="))
                            continue;
                        // The limit of -1 keeps an empty value, so "k=" splits into ["k", ""] and
                        // is rebuilt as "k=".
                        String[] n = params[i].split("=", -1);
                        if (!temp.toString().equals(""))
                            temp.append("&");

                        // name부분은 인코딩 적용 하지 않음
                        temp.append(n[0]);
                        temp.append("=");
                        temp.append(encode(n[1]));
                    }
                    if (!temp.toString().equals(""))
                        url = url + "?" + temp;
                } else if (idx >= 0) {
                    //파일명에 대해 인코딩을 수행해 준다.
                    url = url.substring(0, idx) + "/" + encode(url.substring(idx + 1));
                }

                URL fileURL = new URL(url);
                String localPath = getDownloadSavePath(getActivity());
                URLConnection connection;
                // Both branches call openConnection. The HTTPS cast only checks the type, so the
                // default socket factory and hostname verifier still apply here.
                if (fileURL.getProtocol().equalsIgnoreCase("https")) {
                    connection = (HttpsURLConnection) fileURL.openConnection();
                } else {
                    connection = fileURL.openConnection();
                }

                byte[] tmpByte = new byte[8192];
                ((HttpURLConnection) connection).connect();

                // Content-Length is -1 when the server sends none. This value becomes the dialog
                // maximum, and progress is then reported as a running byte total.
                fileTotalSize = ((HttpURLConnection) connection).getContentLength();
                logger.write("FileApi#download", Log.DEBUG, "file size:" + fileTotalSize);
                progressDialog.setMax((int) fileTotalSize);

                // The file is placed in the folder chosen by getPath, under the save name exactly
                // as given. FileOutputStream truncates any existing file with that name.
                File file = new File(localPath + "/" + sUrlAndFileName[1]);
                try (InputStream is = ((HttpURLConnection) connection).getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    int readByte;
                    int totRead = 0;
                    while ((readByte = is.read(tmpByte)) > 0) {
                        fos.write(tmpByte, 0, readByte);
                        totRead += readByte;

                        publishProgress(totRead);
                    }
                } finally {
                    ((HttpURLConnection) connection).disconnect();
                }
                // Opening is attempted only after both streams are closed. A RuntimeException from
                // it is logged but does not turn a finished download into a failure.
                try {
                    downloadFileOpen(sUrlAndFileName[1]);
                } catch (RuntimeException e) {
                    logger.writeException("FileApi#download", e);
                }
            } catch (Throwable t) {
                logger.writeException("FileApi#download", t);
                return String.valueOf(t.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // null means success. Any other string is wrapped in a CONNECTION_ERROR payload, for
            // example {"code":3,"data":"timeout"}.
            FSPResult rtn = result == null ? new FSPResult(FSPResult.ErrorCode.OK)
                    : new FSPResult(FSPResult.ErrorCode.ERROR, makeError(CONNECTION_ERROR, result));
            sendAsyncResult(callbackName, rtn);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null)
                progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Written by the upload permission callback, by DownloadFile and by UploadFile, and read to
     * set the dialog maximum. It holds whichever size was set last.
     */
    long fileTotalSize;

    /**
     * Takes its parameters in the order upload passes them. It returns [HTTP status or -1,
     * response body or error text]. A screen-dim wake lock is held from onPreExecute until
     * onPostExecute.
     */
    private class UploadFile extends AsyncTask<Object, Integer, Object[]> {
        PowerManager.WakeLock wakeLock = null;

        @Override
        protected Object[] doInBackground(Object... param) {
            String serverUrl = (String) param[0];
            String[] uploadFiles = (String[]) param[1];
            String[] saveFileNames = (String[]) param[2];
            String[] mimeTypes = (String[]) param[3];
            final boolean isTrustEveryone = (boolean) param[4];
            JSONObject params = (JSONObject) param[5];


            // Every part begins with startStr, and the body ends with endStr. The boundary is made
            // from the current time to the second.
            String boundary = getBoundary();
            String startStr = "--" + boundary + "\r\n";
            String endStr = "--" + boundary + "--\r\n";

            URL url;
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            BufferedReader resIn = null;
            try {
                url = new URL(serverUrl);
                if (url.getProtocol().equalsIgnoreCase("https")) {

                    // With trust-everyone, this connection gets the socket factory from
                    // trustAllHosts and FSPHostnameVerifier. The saved defaults are written back
                    // after the response has been read.
                    if (!isTrustEveryone) {
                        conn = (HttpsURLConnection) url.openConnection();
                    } else {
                        trustAllHosts();
                        HttpsURLConnection tmpConn = (HttpsURLConnection) url.openConnection();
                        if (trustAllSocketFactory != null)
                            tmpConn.setSSLSocketFactory(trustAllSocketFactory);
                        defaultHostnameVerifier = tmpConn.getHostnameVerifier();
                        tmpConn.setHostnameVerifier(new FSPHostnameVerifier());
                        conn = tmpConn;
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
                // Chunked mode with 1024-byte chunks streams the body as it is written. The total
                // length does not need to be known, and the whole upload is never held in memory.
                conn.setChunkedStreamingMode(1024);
                dos = new DataOutputStream(conn.getOutputStream());

                // Each extra field becomes a text/plain part. The key goes through writeBytes,
                // which keeps only the low byte of each char, so only ASCII keys pass through
                // unchanged. Values are written as UTF-8.
                if (params != null) {
                    try {
                        Iterator<String> ir = params.keys();
                        while (ir.hasNext()) {
                            String key = ir.next();

                            dos.writeBytes(startStr);
                            dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
                            dos.writeBytes("\r\n");
                            dos.writeBytes("Content-Type: text/plain; charset=utf-8");

                            dos.writeBytes("\r\n\r\n");
                            dos.write(params.getString(key).getBytes(StandardCharsets.UTF_8));
                            dos.writeBytes("\r\n");
                        }
                    } catch (JSONException e) {
                        logger.writeException("FileApi#upload#argument", e);
                    } catch (Exception e) {
                        logger.writeException("FileApi#upload", e);
                        return new Object[]{-1, e.getMessage()};
                    }
                }

                InputStream in;
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;
                int maxBufferSize = 1024;

                // Each file becomes a part named "fspUpload" plus its index (fspUpload0,
                // fspUpload1 and so on). Its filename is written in UTF-8, and its Content-Type
                // comes from mimeTypes at the same index.
                for (int i = 0; i < uploadFiles.length; i++) {
                    in = null;
                    try {
                        // The dialog maximum is reset to each file's own size, so the progress bar
                        // starts again from zero for every file.
                        fileTotalSize = getFileSize(uploadFiles[i]);
                        progressDialog.setMax((int) fileTotalSize);

                        in = getInputStreamFromUri(uploadFiles[i]);

                        dos.writeBytes(startStr);
                        dos.writeBytes("Content-Disposition: form-data; name=\"fspUpload" + i + "\";filename=\"");
                        dos.write(saveFileNames[i].getBytes(StandardCharsets.UTF_8));
                        dos.writeBytes("\"\r\n");
                        dos.writeBytes("Content-Type: " + mimeTypes[i] + "\r\n");
                        dos.writeBytes("\r\n");

                        bytesAvailable = in.available();
                        bufferSize = maxBufferSize;
                        buffer = new byte[bufferSize];
                        bytesRead = in.read(buffer, 0, bufferSize);
                        int totRead = 0;
                        // Copies the file in pieces of up to 1024 bytes. Progress is published as
                        // the running byte count of the current file.
                        while (bytesRead > 0) {
                            try {
                                dos.write(buffer, 0, bytesRead);
                            } catch (OutOfMemoryError e) {
                                logger.writeException("FileApi#upload", e);
                                e.printStackTrace();
                                in.close();
                                return new Object[]{-1, "outofMemoryerror"};
                            }

                            bytesAvailable = in.available();
                            bufferSize = maxBufferSize;
                            bytesRead = in.read(buffer, 0, bufferSize);
                            totRead += bytesRead;
                            publishProgress(totRead);
                        }
                        publishProgress(totRead);
                        dos.writeBytes("\r\n");
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        if (in != null)
                            in.close();
                    }
                }

                // The terminator follows the last file. Closing dos finishes the chunked body, and
                // that must happen before the response can be read.
                dos.writeBytes(endStr);
                StringBuilder res = new StringBuilder();

                dos.close();


                // The charset comes from the response Content-Type header: the text after
                // "charset=" up to any ';'. For example, "text/plain; charset=ISO-8859-1; x=1"
                // gives "ISO-8859-1". Otherwise UTF-8 is used.
                String resEncoding = "utf-8";
                String contType = conn.getHeaderField("Content-Type");
                if (contType != null && contType.contains("charset=")) {
                    String tmpEn = contType.substring(contType.indexOf("charset=") + "charset=".length());
                    if (tmpEn.contains(";"))
                        tmpEn = tmpEn.substring(0, tmpEn.indexOf(";"));
                    if (!tmpEn.equals(""))
                        resEncoding = tmpEn;
                }

                resIn = new BufferedReader(new InputStreamReader(conn.getInputStream(), resEncoding));
                String line = null;
                // readLine drops line breaks, so a body with several lines is joined into one
                // string with no newlines.
                while ((line = resIn.readLine()) != null) {
                    res.append(line);
                }
                resIn.close();

                // For a status of 400 or higher, getInputStream throws before this point. Such
                // responses therefore reach the catch and are reported as -1 with the exception
                // message, not with their status.
                Object[] returnMessage = new Object[]{conn.getResponseCode(), res.toString()};
                conn.disconnect();
                if (isTrustEveryone && url.getProtocol().equalsIgnoreCase("https")) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(defaultHostnameVerifier);
                    HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
                }

                return returnMessage;
            } catch (Exception e) {
                logger.writeException("FileApi#upload", e);
                return new Object[]{-1, e.getMessage()};
            } finally {
                closeQuietly(dos);
                closeQuietly(resIn);
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);

            releaseWakeLock();

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.cancel();
                progressDialog = null;
            }

            JSONObject rtnObj = new JSONObject();
            try {
                rtnObj.put("code", result[0].toString());
            } catch (JSONException e) {
            }
            try {
                // Text that is not a JSON object, such as a JSON array or plain text, fails to
                // parse here and is stored as a plain string instead.
                JSONObject json = new JSONObject(result[1].toString());
                rtnObj.put("data", json);
            } catch (JSONException e) {
                try {
                    rtnObj.put("data", result[1].toString());
                } catch (JSONException e2) {

                }
            }
            FSPResult rtn = new FSPResult(FSPResult.ErrorCode.OK, rtnObj);
            sendAsyncResult(callbackName, rtn);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Acquired before doInBackground starts, so that the screen stays on for the whole
            // transfer.
            acquireWakeLock(getActivity());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progressDialog != null)
                progressDialog.setProgress(progress[0]);
        }

        /**
         * The 600000 ms timeout is 10 minutes. After that the system lets the lock go even if the
         * upload is still running.
         */
        private void acquireWakeLock(Context context) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.sz.fspmob:mywakelock");
            wakeLock.acquire(600000);
        }

        /**
         * Sets the field to null after releasing, so that a second call does nothing.
         */
        private void releaseWakeLock() {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

    }

    /**
     * Accepts null and ignores any IOException raised while closing.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Treats null, "" and the text "null" the same, since a JSON null can arrive as the string
     * "null".
     */
    private String getJsonString(String str) {
        return str != null && !str.equals("") && !str.equals("null") ? str : null;
    }

    /**
     * Produces {"code": code} with no data field.
     */
    private JSONObject makeError(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Produces {"code": code, "data": message}. The catch only logs, so the method always returns
     * an object.
     */
    private JSONObject makeError(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Saves the current default socket factory, then builds trustAllSocketFactory from a trust
     * manager that lists no accepted issuers and performs no checks. If building fails, the
     * exception is ignored and trustAllSocketFactory keeps its earlier value, which is null on the
     * first call.
     */
    private void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{};
            }

            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) {
            }
        }};

        // Build the all-trusting socket factory for the upload connection
        try {
            defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            trustAllSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
    }

    /**
     * A fixed prefix followed by 14 date-and-time digits, so two uploads started within the same
     * second get the same boundary.
     */
    private String getBoundary() {
        return "---------------------------fsp" + AppDataUtility.getDateTimeString("yyyyMMddHHmmss");
    }


    /**
     * Loads the whole file into memory and returns [MIME type, Base64 content]. The MIME type may
     * be null. An IOException is passed to the caller after both streams are closed.
     */
    public String[] readFile(String fileName) throws IOException {
        byte[] buffer = new byte[1024];
        BufferedInputStream bi = null;
        ByteArrayOutputStream bo = null;
        try {
            bi = new BufferedInputStream(getInputStreamFromUri(fileName), 1024);
            bo = new ByteArrayOutputStream();
            int read;
            // read returns -1 only at the end of the stream, so looping while the result is at
            // least 0 copies everything.
            while ((read = bi.read(buffer, 0, 1024)) >= 0)
                bo.write(buffer, 0, read);
            String encodeStr = Base64.encodeBytes(bo.toByteArray());
            String content = getFileMimeType(fileName);

            return new String[]{content, encodeStr};
        } finally {
            if (bi != null) bi.close();
            if (bo != null) bo.close();
        }
    }


    private InputStream getInputStreamFromUri(String path) throws FileNotFoundException {
        final Activity activity = getActivity();

        if (path.startsWith("content:")) {
            Uri uri = Uri.parse(path);
            return activity.getContentResolver().openInputStream(uri);
        } else {
            File f = new File(Uri.parse(path).getPath());
            return new FileInputStream(f);
        }
    }

    /**
     * content: URIs are turned into a file path through the MediaStore DATA column. Any exception
     * returns 0, and File.length also gives 0 for a file that does not exist.
     */
    private long getFileSize(String path) {
        try {
            File f;
            if (path.startsWith("content:")) {
                Uri uri = Uri.parse(path);
                f = new File(getPathFromURI(uri, getActivity()));
            } else {
                f = new File(Uri.parse(path).getPath());
            }

            return f.length();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0L;
    }


    /**
     * For content: URIs the ContentResolver supplies the type. Otherwise the text after the last
     * dot is lowercased and looked up in MimeTypeMap. Without a dot past index 0,
     * getFileExtensionFromUrl picks the extension. The fallback map applies only when an extension
     * was cut: if the platform lacks "hwp", then "doc.HWP" yields "application/x-hwp".
     */
    protected String getFileMimeType(String fileUri) {

        final Activity activity = getActivity();

        String mimeType = null;
        String ext = null;
        if (fileUri.startsWith("content:")) {
            Uri fileUrl = Uri.parse(fileUri);
            mimeType = activity.getContentResolver().getType(fileUrl);
        } else {
            int idx = fileUri.lastIndexOf(".");
            if (idx > 0) {
                ext = fileUri.substring(idx + 1);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(ext.toLowerCase());
            } else {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri));
            }
        }
        if ((mimeType == null || mimeType.equals("")) && ext != null) {
            mimeType = mimeTypeMap.get(ext.toLowerCase());
        }
        return mimeType;
    }


    @Override
    public boolean isAsync(String args) {
        return false;
    }


    /**
     * Opens the saved file with ACTION_VIEW through the URI from FileUtils, and from Android N
     * grants read access to it. With a known type, a missing viewer is only logged. With no type,
     * the bare intent is started, and an ActivityNotFoundException then reaches the
     * RuntimeException catch in DownloadFile.
     */
    private void downloadFileOpen(String localFileName) {
        Context context = getActivity();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(getDownloadSavePath(getActivity()) + "/" + localFileName);
        String mimeType = getFileMimeType(localFileName);
        if (mimeType != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(FileUtils.getUri(getActivity(), file), mimeType);
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            context.startActivity(intent);
        }
    }

    private String getDownloadFileName(String path) {
        String localFileName;
        int idx = path.indexOf("?");
        String[] tmpAry = (idx >= 0 ? path.substring(0, idx) : path).split("/");
        localFileName = tmpAry[tmpAry.length - 1];
        return localFileName;
    }


    /**
     * options must contain fileExtension; a missing one throws in toLowerCase, and execute reports
     * that as ERROR. "single" turns on single selection only for "y" or "true", ignoring case. The
     * selection arrives later through onActivityResult.
     */
    protected FSPResult openFileDialog(final JSONObject options) {
        FSPResult result;

        FileListIntentParam param = new FileListIntentParam();
        param.setFileExtensions(JSONHelper.getJsonString(options, "fileExtension").toLowerCase()); //allow extensions
        if (options.has("single")) {
            String single = JSONHelper.getJSONValue(options, "single");
            param.setSingleMode(single != null && (single.equalsIgnoreCase("y") || single.equalsIgnoreCase("true"))); //single selection
        }

        checkPremission(param);
        result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
        result.setKeepCallback(true);

        return result;
    }

    /**
     * Starts FileListActivity with the request code FSP_API_FILE. Going through FSPApiActivity
     * passes this object along so that the result can come back to its onActivityResult.
     */
    public void checkPremissionCallback(final FileListIntentParam param) {
        Intent intent = new Intent(activity, FileListActivity.class);
        intent.putExtra("param", param);
        if (activity instanceof FSPApiActivity) {
            FSPApiActivity fspApiActivity = (FSPApiActivity) activity;
            fspApiActivity.startActivityForResult(this, intent, FSP_API_FILE);
        } else {
            activity.startActivityForResult(intent, FSP_API_FILE);
        }
    }

    protected void checkPremission(final FileListIntentParam param) {
        // From Android 13 no READ_EXTERNAL_STORAGE request is made, and the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPremissionCallback(param);
        } else {
            TedPermission.with(getActivity()).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    checkPremissionCallback(param);
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                }
            }).setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        }
    }


    private void sendResultOpenFileDialog(String[] filePath) {
        FSPResult result;

        if (filePath == null || filePath.length == 0) {
            result = new FSPResult(FSPResult.ErrorCode.OK, "");
        } else if (filePath.length == 1) {
            result = new FSPResult(FSPResult.ErrorCode.OK, "file://" + filePath[0]);
        } else {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < filePath.length; i++) {
                if (i > 0) buf.append(",");
                buf.append("file://");
                buf.append(filePath[i]);
            }
            result = new FSPResult(FSPResult.ErrorCode.OK, buf.toString());
        }

        sendAsyncResult(callbackName, result);
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == FSP_API_FILE) {
            if (resultCode != Activity.RESULT_OK) {
                sendResultOpenFileDialog(null);
            } else {
                sendResultOpenFileDialog(result.getStringArrayExtra("fileList"));
            }
            return true;
        }
        return false;
    }


    /**
     * Shorthand for encode(str, "utf-8").
     */
    private static String encode(String str) {
        return encode(str, "utf-8");
    }

    /**
     * URLEncoder uses form encoding, which turns spaces into '+'. Replacing '+' with "%20" makes
     * the output valid in paths and query values: "a b+c" first becomes "a+b%2Bc" and then
     * "a%20b%2Bc". An unsupported encoding returns the input unchanged.
     */
    private static String encode(String str, String encoding) {
        if (str == null)
            return null;
        try {
            return StringOperator.replaceString(URLEncoder.encode(str, encoding), "+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }


    /**
     * Uses the app-specific external "download" folder when external storage is mounted and either
     * the device is on Android 13+ or WRITE_EXTERNAL_STORAGE is granted. In every other case it
     * uses a "download" folder in the cache directory. The folder is created when it is missing.
     */
    private String getPath(Context context) {
        String dirName = "download";
        File filePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = new File(context.getExternalFilesDir(null), dirName);
            } else {
                filePath = new File(context.getCacheDir(), dirName);
            }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = new File(context.getExternalFilesDir(null), dirName);
            } else {
                filePath = new File(context.getCacheDir(), dirName);
            }
        } else {
            filePath = new File(context.getCacheDir(), dirName);
        }

        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        return filePath.getAbsolutePath();
    }

    /**
     * Public entry point used by DownloadFile and downloadFileOpen to locate saved files.
     */
    public String getDownloadSavePath(Context context) {
        return getPath(context);
    }


    /**
     * Reads the DATA column of the first row that MediaStore returns for the URI. An empty result
     * or a missing column throws, and getFileSize catches that. managedQuery leaves the cursor's
     * lifetime to the activity.
     */
    public String getPathFromURI(Uri contentUri, Activity ctx) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


}
