/*
 * Runs as an Android bound service that watches for user inactivity and opens a lock-screen
 * activity. Once startScreenLock schedules the timer task, it runs every interval milliseconds on
 * the Timer thread and compares the seconds since lastUsedTime with the limit from
 * getUserInterval. When the limit is reached it sets isViewScreen and launches the activity
 * supplied by the app config, then does nothing until closePasswordScreen clears the flag and
 * restarts the idle clock. stopScreenLock cancels the timer, drops the task and stops the service;
 * clients reach the instance through LocalBinder.
 */
package com.sz.fspmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenLockService extends Service {

    protected boolean mustCheckTime = false;

    protected Logger logger;

    protected LocalBinder myBinder = new LocalBinder();

    protected Timer timer = null;

    protected TimerTask task = null;

    public volatile boolean isRunning = false;

    /**
     * True while the lock screen is showing; each tick returns early while it is set, so the
     * activity is started once per lock. Written on the Timer thread and by callers on other
     * threads, hence volatile.
     */
    protected volatile boolean isViewScreen = false;

    protected int interval = 5000;

    /**
     * Starts at 0, so until updateLastUsedTime runs, the measured idle time equals the whole epoch
     * time and any positive limit is already reached.
     */
    protected volatile long lastUsedTime;

    protected UserConfig userConfig;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public ScreenLockService() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        logger = Logger.getLogger();
        userConfig = UserConfig.getSharedInstance();
        if (logger != null) logger.write("FMSVC00001", getClass().getName());
        // The task and timer are only created here; nothing runs until startScreenLock schedules
        // them.
        task = newTask();
        timer = new Timer();
    }

    private TimerTask newTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (isViewScreen) return;
                if (!isRunning) {
                    stopScreenLock();
                    return;
                }
                // Limit in seconds; zero or less disables locking for this tick. Example:
                // lastUsedTime 100000 ms, now 400000 ms gives caltime 300, so a limit of 300 opens
                // the lock screen.
                long interval = getUserInterval();
                if (interval > 0) {
                    long nowMillis = System.currentTimeMillis();
                    long caltime = (nowMillis - lastUsedTime)/1000;
                    if (caltime >= interval) {
                        isViewScreen = true;
                        open();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            stopScreenLock();
            timer = null;
        }
        logger.write("FMSVC00002", getClass().getName());
        logger = null;
        userConfig = null;
    }

    public void updateLastUsedTime() {
        lastUsedTime = System.currentTimeMillis();
    }

    public void closePasswordScreen() {
        isViewScreen = false;
        updateLastUsedTime();
    }

    public void startScreenLock() {
        if(isRunning) return;
        isRunning = true;
        // A cancelled Timer cannot be scheduled again, and stopScreenLock nulls task, so a fresh
        // Timer and task are made in that case.
        if (task == null) {
            timer = new Timer();
            task = newTask();
        }
        // First run with no delay, then every interval milliseconds (5000 by default).
        timer.scheduleAtFixedRate(task, 0, interval);
    }

    public void stopScreenLock() {
        if (logger != null) logger.write("FMSVC00007", getClass().getName());
        if (timer != null) {
            isRunning = false;
            timer.cancel();
            timer.purge();
            task = null;
        }
        // Runs even when timer is null, so calling this always asks the service to stop.
        this.stopSelf();
    }

    public class LocalBinder extends Binder {
        ScreenLockService getService() {
            return ScreenLockService.this;
        }
    }

    private void open() {
        MyAppConfig myAppConfig = AppConfig.getSharedInstance().getMyAppConfig();
        Intent intent = myAppConfig.getScreenLockPageIntent(this);
        startActivity(intent);
    }

    /**
     * Takes the user's seconds only when positive and below the server limit (milliseconds divided
     * by 1000); otherwise it returns the server value. Example: user 60, server 300000 gives 60;
     * user 0 or 600 gives 300; no server config gives 0, which disables locking whatever the user
     * set.
     */
    private long getUserInterval() {
        long userInterval = userConfig.getScreenLockSeconds();
        long serverInterval = 0;
        ServerConfig serverConfig = FSPConfig.getInstance().getServerConfig();
        if (serverConfig != null) serverInterval = serverConfig.getScrnLockMills() / 1000;
        if (userInterval > 0 && userInterval < serverInterval) {
            return userInterval;
        } else {
            return serverInterval;
        }
    }
}
