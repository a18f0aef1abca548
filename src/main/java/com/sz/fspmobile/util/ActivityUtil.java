/*
 * Static Android helpers that build Handler messages carrying a code and text under fixed Bundle
 * keys, read the top activity of the foremost running task, and write crash dumps to a file in the
 * app's dump directory. They also find the launcher activity of this package. The Throwable
 * saveDump turns the stack trace into text and passes it to the String overload, which does the
 * file writing.
 */
package com.sz.fspmobile.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ActivityUtil {

    /**
     * Bundle keys under which the messages below store the code and text; receivers must read with
     * the same keys.
     */
    public static final String HANDLER_MSG_COL_ID = "MSG_ID";
    public static final String HANDLER_MSG_COL_NM = "MSG";

    public static Message makeHandlerMessage(Handler handler,
                                             int handleCode,
                                             String errorCode,
                                             String sendMessage) {
        // obtainMessage sets the handler as target, so the caller can send it with sendToTarget.
        Message msg = handler.obtainMessage();
        msg.what = handleCode;
        Bundle data = new Bundle();
        data.putString(HANDLER_MSG_COL_ID, errorCode);
        data.putString(HANDLER_MSG_COL_NM, sendMessage);
        msg.setData(data);
        return msg;
    }

    /**
     * This variant leaves out MSG_ID, so reading that key from the Bundle gives null.
     */
    public static Message makeHandlerMessage(Handler handler,
                                             int handleCode,
                                             String sendMessage) {
        Message msg = handler.obtainMessage();
        msg.what = handleCode;
        Bundle data = new Bundle();
        data.putString(HANDLER_MSG_COL_NM, sendMessage);
        msg.setData(data);
        return msg;
    }

    public static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the foreground one; newer Android versions limit this list to
        // the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(1);
        ComponentName curr = null;
        if (rt != null && rt.size() > 0) {
            curr = rt.get(0).topActivity;
        }
        return curr;
    }

    public static boolean sameActivity(Context context, String targetClassName) {
        ComponentName curr = getTopActivity(context);
        // No task information counts as a mismatch.
        if (curr == null) {
            return false;
        } else {
            // Compares the fully qualified class name, so the caller must pass the full name.
            return curr.getClassName().equals(targetClassName);
        }
    }


    public static void saveDump(Context context,
                                String fileName,
                                Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String msg = sw.toString();
        saveDump(context, fileName, msg);
        // The stack trace is already captured in msg, so closing the writer after the dump is
        // written loses nothing.
        pw.close();
        Logger log = Logger.getLogger();
        log.debug("#### write #####");
    }

    public static void saveDump(Context context, String fileName, String exceptionMsg) {
        FileOutputStream fo = null;
        BufferedOutputStream bo = null;
        try {
            String saveRootPath = FSPEnvironment.getDumpFilePath(context);
            File dir = new File(saveRootPath);
            // The mkdirs result is ignored; if the directory cannot be made, opening the file
            // throws and is caught below.
            dir.mkdirs();
            File file = new File(dir, fileName);

            // Opens without append, so an existing dump with the same file name is overwritten.
            fo = new FileOutputStream(file);
            bo = new BufferedOutputStream(fo);

            // The file starts with a "model/release" line, followed by the exception text.
            String model = Build.MODEL;
            String osVer = Build.VERSION.RELEASE;
            bo.write(model.getBytes());
            bo.write("/".getBytes());
            bo.write(osVer.getBytes());
            bo.write("\n".getBytes());
            bo.write(exceptionMsg.getBytes());
            bo.flush();
        } catch (Throwable ce) {
            ce.printStackTrace();
        } finally {
            try {
                // Closing the buffered stream also closes fo; the second close is a harmless
                // repeat.
                if (bo != null) bo.close();
                if (fo != null) fo.close();
            } catch (Exception ce) {
            }
        }
    }

    /**
     * Queries every MAIN/LAUNCHER activity and returns the class name of the first one in this
     * package, matching the package name case-insensitively, or null if none matches.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }

        return null;
    }
}
