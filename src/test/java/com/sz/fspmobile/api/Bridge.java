package com.sz.fspmobile.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.sz.fspmobile.activity.WebMainFrameActivity;
import java.time.Duration;
import java.util.List;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.extend.ExtIntroActivity;
import kr.ac.caldania.kmobile.server.AppServer;

import org.json.JSONArray;
import org.robolectric.shadow.api.Shadow;

/**
 * A page in the running app's web main frame: sends bridge calls as the page script does
 * (prompt "fsp:" + [api, method, args, callbackId, isAsync]) and reads the callback the app loads back.
 */
class Bridge {
    final AppServer server;
    final AppRun run;
    final WebMainFrameActivity frame;
    final WebView web;
    private int callbackNo;

    Bridge() throws Exception {
        run = AppRun.restart();
        server = run.server;
        try {
            run.start(new Intent(run.app(), ExtIntroActivity.class));
            frame = run.runUntilScreen(WebMainFrameActivity.class);
            run.runUntilTrue(() -> AppRun.webUrl(frame) != null);
        } catch (RuntimeException | Error e) {
            server.stop();
            throw e;
        }
        web = AppRun.find(frame.getWindow().getDecorView(), WebView.class);
    }

    void close() {
        server.stop();
    }

    /** Calls api.method(args) from the page and returns the callback script the app sends back. */
    String call(String api, String method, Object... args) {
        return send(api, method, new JSONArray(java.util.Arrays.asList(args)).toString(), false);
    }

    String send(String api, String method, String args, boolean async) {
        List<String> loaded = ((RecordingWebView) Shadow.extract(web)).loaded;
        String pageUrl = loaded.stream().filter(u -> !u.startsWith("javascript:")).reduce((a, b) -> b).orElse(null);
        return sendFrom(pageUrl, api, method, args, async);
    }

    /** As send, from the page at this URL. */
    String sendFrom(String pageUrl, String api, String method, String args, boolean async) {
        String id = "cb" + (++callbackNo);
        AppRun.pagePrompt(web, pageUrl, api, method, args, id, async);
        idle();
        return lastCallback(id);
    }

    /** The page's answer for this id: its latest callback other than "no result yet", else that one; or null. */
    String lastCallback(String id) {
        String last = null;
        for (String url : ((RecordingWebView) Shadow.extract(web)).loaded) {
            if (!url.contains("executeCallback('" + id + "'")) continue;
            if (last == null || !url.contains("errorCode:1,")) last = url;
        }
        return last;
    }

    /** The errorCode of a callback. */
    static int code(String callback) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("errorCode:(\\d+)").matcher(String.valueOf(callback));
        if (!m.find()) throw new AssertionError("no callback: " + callback);
        return Integer.parseInt(m.group(1));
    }

    /** The message of a callback, as the page's script reads its quoted literal. */
    static String message(String callback) {
        StringBuilder text = new StringBuilder();
        for (int i = callback.indexOf("message:'") + 9; callback.charAt(i) != '\''; i++) {
            char c = callback.charAt(i);
            if (c == '\\') {
                c = callback.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(callback.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 'r') {
                    c = '\r';
                }
            }
            text.append(c);
        }
        return text.toString();
    }

    /** Grants permissions as the user would: the host grants only those the app's manifest asks for. */
    void grant(String... permissions) throws Exception {
        String[] declared = frame.getPackageManager().getPackageInfo(frame.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String p : permissions) if (!java.util.Arrays.asList(declared).contains(p)) throw new AssertionError(p + " not in the manifest");
        shadowOf(frame.getApplication()).grantPermissions(permissions);
    }

    /** The next activity the app asked Android to start, or null. */
    Intent nextStarted() {
        return shadowOf(frame.getApplication()).getNextStartedActivity();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
