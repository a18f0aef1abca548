package kr.ac.caldania.kmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kr.ac.caldania.kmobile.server.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as the host would under Robolectric: starts the activities the app asks for, runs its
 * main looper while its worker threads talk to the stand-in server, and prints each screen reached.
 */
public class AppRun {
    public final AppServer server;
    public final List<Activity> screens = new ArrayList<>();

    public AppRun(AppServer server) {
        this.server = server;
        // The app binds its screen lock service (BIND_AUTO_CREATE): the host creates it for the binding.
        create(new Intent(app(), com.sz.fspmobile.service.ScreenLockService.class));
    }

    /** Restarts the app (see {@link #restartApp()}) and starts the stand-in server it talks to. */
    public static AppRun restart() throws java.io.IOException {
        restartApp();
        return new AppRun(new AppServer().start());
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher entry of the app's own package (the certificate demo has another). */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        for (android.content.pm.ResolveInfo r : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (r.activityInfo.name.startsWith(app().getPackageName() + ".")) {
                return start(main.setClassName(r.activityInfo.packageName, r.activityInfo.name));
            }
        }
        throw new AssertionError("no launcher");
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            Activity a = c.get();
            screens.add(a);
            System.out.println("screen: " + cls.getSimpleName());
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<Object[]> forResult = new ArrayList<>();

    /** Starts an activity the app asked for, remembering a caller that waits for its result. */
    private Activity startFor(Intent next) {
        Activity caller = null;
        org.robolectric.shadows.ShadowActivity.IntentForResult r = null;
        for (Activity s : screens) {
            org.robolectric.shadows.ShadowActivity.IntentForResult p = shadowOf(s).peekNextStartedActivityForResult();
            if (p != null && p.intent.filterEquals(next)) {
                caller = s;
                r = shadowOf(s).getNextStartedActivityForResult();
                break;
            }
        }
        Activity a = start(next);
        if (caller != null) forResult.add(new Object[] {caller, r, a});
        return a;
    }

    /** Hands the result of each finished activity to the activity that started it for a result. */
    private void deliverResults() {
        for (java.util.Iterator<Object[]> it = forResult.iterator(); it.hasNext();) {
            Object[] f = it.next();
            Activity started = (Activity) f[2];
            if (started.isFinishing()) {
                it.remove();
                org.robolectric.shadows.ShadowActivity.IntentForResult r = (org.robolectric.shadows.ShadowActivity.IntentForResult) f[1];
                shadowOf((Activity) f[0]).receiveResult(r.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            }
        }
    }

    /** Runs the app until a screen of the given class is up (starting each screen it asks for). */
    public <T extends Activity> T runUntilScreen(Class<T> cls) {
        return cls.cast(runUntil(a -> cls.isInstance(a)));
    }

    public Activity runUntil(Predicate<Activity> done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            deliverResults();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity a = startFor(next);
                if (done.test(a)) return a;
                continue;
            }
            if (!screens.isEmpty() && done.test(last())) return last();
            pause();
        }
        throw new AssertionError("screen not reached; screens: " + screens + ", dialog: " + dialogText());
    }

    /** Runs the app until the condition holds. */
    public void runUntilTrue(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached; dialog: " + dialogText());
            deliverResults();
            idle();
            pause();
        }
    }

    public Activity last() {
        return screens.get(screens.size() - 1);
    }

    /** Runs what the main looper holds, its clock moving on as real time passes; starts the services asked for. */
    public void idle() {
        Intent svc;
        while ((svc = shadowOf(app()).getNextStartedService()) != null) {
            startService(svc);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    public final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();

    /** Creates (once) and starts a service as the host would, and serves its binder to those who bind it. */
    public android.app.Service startService(Intent intent) {
        android.app.Service s = create(intent);
        s.onStartCommand(intent, 0, 1);
        return s;
    }

    /**
     * Delivers a message (action com.google.android.c2dm.intent.RECEIVE, its data as extras) or a new token as the
     * host's binding does: creates the service the manifest names for com.google.firebase.MESSAGING_EVENT and hands
     * the intent to its handleIntent.
     */
    public void deliverPush(Intent intent) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        android.content.pm.ServiceInfo si = app().getPackageManager().resolveService(event, 0).serviceInfo;
        ((com.google.firebase.messaging.FirebaseMessagingService) create(event.setClassName(si.packageName, si.name))).handleIntent(intent);
    }

    /** Waits for the app's first notification and taps it, as the user would (its content intent is sent). */
    public void tapNotification() throws android.app.PendingIntent.CanceledException {
        android.app.NotificationManager nm = app().getSystemService(android.app.NotificationManager.class);
        runUntilTrue(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
    }

    private android.app.Service create(Intent intent) {
        String name = intent.getComponent().getClassName();
        android.app.Service s = services.get(name);
        try {
            if (s == null) {
                Class<? extends android.app.Service> cls = Class.forName(name).asSubclass(android.app.Service.class);
                s = Robolectric.buildService(cls, intent).create().get();
                services.put(name, s);
                android.os.IBinder binder = s.onBind(intent);
                if (binder != null) {
                    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The message of the latest dialog, or null. */
    public static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) {
            return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
        }
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            android.widget.TextView t = d.findViewById(android.R.id.message);
            return t == null ? null : String.valueOf(t.getText());
        }
        return null;
    }

    /** Sends a bridge call from the page in this web view as the page script does: prompt "fsp:" + [api, method, args, callbackId, isAsync]. */
    public static void pagePrompt(WebView web, String api, String method, String args, String callbackId, boolean async) {
        pagePrompt(web, shadowOf(web).getLastLoadedUrl(), api, method, args, callbackId, async);
    }

    /** As above, from the page at this URL. */
    public static void pagePrompt(WebView web, String pageUrl, String api, String method, String args, String callbackId, boolean async) {
        String prompt = "fsp:" + new JSONArray().put(api).put(method).put(args).put(callbackId).put(async);
        shadowOf(web).getWebChromeClient().onJsPrompt(web, pageUrl, "", prompt, new JsPromptResult(r -> { }));
    }

    /** The URL the web view on this screen last loaded. */
    public static String webUrl(Activity a) {
        WebView w = find(a.getWindow().getDecorView(), WebView.class);
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    public static <V> V find(android.view.View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                V f = find(g.getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The app keeps its state in static singletons, which outlive a test here: clear them as a new
     * process would and run the Application's start again.
     */
    public static void restartApp() {
        resetSingletons();
        // The host's own last-resort handler, to which the app's crash handler hands on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!(e instanceof ThreadDeath)) e.printStackTrace();
        });
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void resetSingletons() {
        String[] classes = {"com.sz.fspmobile.base.FSPConfig", "com.sz.fspmobile.config.AppConfig", "com.sz.fspmobile.config.UserConfig", "com.sz.fspmobile.config.FSPUser",
                "com.sz.fspmobile.log.Logger", "com.sz.fspmobile.log.MessageHelper", "com.sz.fspmobile.util.FSPEnvironment",
                "com.sz.fspmobile.api.base.ApiHelper", "com.sz.fspmobile.api.base.ExtApiHelper", "com.sz.fspmobile.base.MenuImageHelper",
                "com.sz.fspmobile.db.DatabaseAdapter", "com.sz.fspmobile.db.PushMessageMgr", "com.sz.fspmobile.api.GpsListener",
                "com.sz.fspmobile.api.nfc.NfcListener"};
        for (String name : classes) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                            && f.getType() != String.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // androidx's FileProvider keeps the roots it read first: the directories of an earlier test.
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
