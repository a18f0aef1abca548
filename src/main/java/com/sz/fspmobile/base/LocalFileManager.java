/*
 * Copies files bundled in the app's assets into per-server download folders on a background
 * thread. getFiles reads the file list from an XML resource into a JSONArray of attribute objects.
 * start stores the handler and passes that array to a Worker thread, which calls moveFile for each
 * entry. moveFile either unzips an archive or copies a single file into the folder that
 * ServerConfig gives for the entry, then records the result in UserConfig. The handler gets
 * message 63 before the first file and 64 after the last, whatever failed in between.
 */
package com.sz.fspmobile.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import com.sz.fspmobile.R;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.JSONHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalFileManager {
    private static final String LOG_TAG = "LocalFileManager";
    private static final String KEY_serverID = "serverID";
    private static final String KEY_name = "name";
    private static final String KEY_type = "type";
    private static final String KEY_localPath = "localPath";
    private static final String KEY_file = "file";
    private static final String KEY_time = "time";
    private static final String KEY_targetPath = "targetPath";
    protected Handler handler = null;
    private UserConfig userConfig = null;
    private Logger logger = null;
    protected Context context = null;

    public LocalFileManager(Context context) {
        this.context = context;
        this.userConfig = UserConfig.getSharedInstance();
        this.logger = Logger.getLogger();
    }

    /**
     * Walks the parser events and turns every file start tag into an object with six attributes.
     * An absent attribute becomes a null value, which org.json's put drops, so moveFile later
     * fails on that key if it reads it with getString, and the entry is skipped. The loop starts
     * at -1, so the first pass only advances the parser.
     */
    public JSONArray getFiles() {
        JSONArray list = new JSONArray();
        XmlResourceParser xp = this.context.getResources().getXml(R.xml.fsp_localfile);
        int eventType = -1;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && xp.getName().equals("file")) {
                String serverID = xp.getAttributeValue(null, "serverID");
                String name = xp.getAttributeValue(null, "name");
                String type = xp.getAttributeValue(null, "type");
                String localPath = xp.getAttributeValue(null, "localPath");
                String time = xp.getAttributeValue(null, "time");
                String targetPath = xp.getAttributeValue(null, "targetPath");

                try {
                    JSONObject json = new JSONObject();
                    json.put("serverID", serverID);
                    json.put("name", name);
                    json.put("type", type);
                    json.put("localPath", localPath);
                    json.put("time", time);
                    json.put("targetPath", targetPath);
                    list.put(json);
                } catch (JSONException e) {
                    this.logger.writeException("LocalFileManager", e);
                }
            }

            // Parser errors are only logged, and the loop keeps calling next until END_DOCUMENT.
            try {
                eventType = xp.next();
            } catch (XmlPullParserException e) {
                this.logger.writeException("LocalFileManager", e);
            } catch (IOException ioe) {
                this.logger.writeException("LocalFileManager", ioe);
            }
        }

        xp.close();
        return list;
    }

    /**
     * The handler has to be stored before the worker runs, because the worker sends its first
     * message at once.
     */
    public void start(Handler handler, JSONArray files) {
        this.handler = handler;
        Worker worker = new Worker(files);
        worker.start();
    }

    /**
     * Logs any failure and throws it again, which leaves the Worker to move on to the next entry.
     * The modified time is recorded only after the archive or file has been fully written.
     */
    private void moveFile(JSONObject file) throws Throwable {
        String serverID = file.getString("serverID");
        String localPath = file.getString("localPath");
        String name = file.getString("name");
        String type = file.getString("type");
        String targetPath = file.getString("targetPath");
        // An absent time is read with "0" as the fallback in JSONHelper, so it parses to 0.
        long time = Long.parseLong(JSONHelper.getJSONValue(file, "time", "0"));
        File saveRoot = ServerConfig.getDownloadFileRootUrl(serverID, type, targetPath);
        FileUtils.changeMode(saveRoot);
        AssetManager assertManager = this.context.getResources().getAssets();
        boolean isZip = false;
        // An entry is treated as an archive when its type is "Z" or its path ends in .zip in any
        // case, so "web/App.ZIP" is unzipped whatever its type.
        if (type != null && type.equals("Z") || localPath.toLowerCase().endsWith(".zip")) {
            isZip = true;
        }

        InputStream in = null;
        boolean isOutOpened = false;
        FileOutputStream out = null;
        ZipInputStream zis = null;

        try {
            this.logger.write("FMHTP00005", localPath);
            in = assertManager.open(localPath, AssetManager.ACCESS_STREAMING);
            if (isZip) {
                // The stored listing begins with a root line naming the target folder, followed by
                // whatever FileUtils.unzip returns.
                StringBuffer buf = new StringBuffer();
                buf.append("root:" + saveRoot.getAbsolutePath() + "\n");
                zis = new ZipInputStream(in);
                buf.append(FileUtils.unzip(zis, saveRoot, false));
                this.userConfig.setZipFileList(serverID, name, buf.toString());
                this.userConfig.setModifiedTime(serverID, name, time);
            } else {
                // any other file is copied into saveRoot under the last part of its name
                File saveFile = new File(saveRoot, name.substring(name.lastIndexOf("/") + 1));
                out = new FileOutputStream(saveFile);
                isOutOpened = true;
                byte[] buffer = new byte[2048];
                int readCnt;
                while ((readCnt = in.read(buffer)) != -1) {
                    out.write(buffer, 0, readCnt);
                }
                this.userConfig.setModifiedTime(serverID, name, time);
            }
        } catch (Throwable e) {
            this.logger.writeException("파일 압축 해제 에러:", e);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }

            // The flag guards the close because out is still null when opening the asset or
            // creating the output file failed.
            if (isOutOpened) {
                out.close();
            }

            if (zis != null) {
                zis.close();
            }

        }

    }

    /**
     * Handles the entries in order. An exception on one entry is logged with its path and the loop
     * goes on, so message 64 is sent even when every copy fails.
     */
    private class Worker extends Thread {
        private JSONArray files = null;

        Worker(JSONArray files) {
            this.files = files;
        }

        public void run() {
            LocalFileManager.this.handler.sendEmptyMessage(63);

            for (int i = 0; i < this.files.length(); ++i) {
                String localPath = null;

                try {
                    JSONObject json = this.files.getJSONObject(i);
                    localPath = json.getString("localPath");
                    LocalFileManager.this.moveFile(json);
                } catch (Throwable e) {
                    LocalFileManager.this.logger.writeException("#로컬 파일 압축 해제 에러: " + localPath, e);
                }
            }

            LocalFileManager.this.handler.sendEmptyMessage(64);
        }
    }
}
