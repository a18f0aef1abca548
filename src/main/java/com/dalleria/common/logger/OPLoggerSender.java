package com.dalleria.common.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Sends the zipped logs of OPLoggerManager's zip folder: by mail (a send intent with the zips
 * attached) or to the log server (one POST per zip, to host svcInfo data and port svcInfo key).
 */
public class OPLoggerSender {
    private static final String CLASS_NAME = "OPLoggerSender";
    private static OPLoggerSender instance = null;

    private String tag;
    private String userId;
    private String siteId;
    private String svcId;
    private String deviceMac;
    private String svcKey;
    private String svcData;
    private String emailAddress;
    private String mailTitle;
    private String mailContent;

    public static OPLoggerSender getInstance(String tag) {
        if (instance == null)
            instance = new OPLoggerSender();
        instance.tag = tag;
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setSvcInfo(String key, String data) {
        this.svcKey = key;
        this.svcData = data;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setMailTitle(String mailTitle) {
        this.mailTitle = mailTitle;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    private File[] zipFiles() {
        String dir = OPLoggerManager.getInstance(tag).getZipDirPath();
        File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
        return files == null || files.length == 0 ? null : files;
    }

    public boolean sendToEmail(Context context) {
        File[] files = zipFiles();
        if (files == null) {
            return false;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (File file : files) {
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".oplogger", file));
            }
        } catch (IllegalArgumentException e) {
            OnePassLogger.e(tag, CLASS_NAME, "sendToEmail", String.valueOf(e.getMessage()));
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mailContent);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, mailTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Starts the upload; the handler gets "sendResult" when it ends. False when there is nothing to send. */
    public boolean sendToServer(final Handler handler) {
        final File[] files = zipFiles();
        if (files == null || svcData == null || svcData.isEmpty()) {
            return false;
        }
        new Thread(() -> {
            boolean result = true;
            for (File file : files) {
                result &= post(file);
            }
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("sendResult", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }).start();
        return true;
    }

    private boolean post(File file) {
        HttpURLConnection conn = null;
        try {
            String host = svcData.contains("://") ? svcData : "http://" + svcData;
            conn = (HttpURLConnection) new URL(svcKey == null || svcKey.isEmpty() ? host : host + ":" + svcKey).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/zip");
            conn.setRequestProperty("fileName", file.getName());
            conn.setRequestProperty("userId", userId);
            conn.setRequestProperty("siteId", siteId);
            conn.setRequestProperty("svcId", svcId);
            conn.setRequestProperty("deviceId", deviceMac);
            try (OutputStream out = conn.getOutputStream()) {
                Files.copy(file.toPath(), out);
            }
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            OnePassLogger.e(tag, CLASS_NAME, "post", String.valueOf(e.getMessage()));
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
